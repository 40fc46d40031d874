/*
 * Runs the guest login screen: it shows a verification image, sends the typed code with the fixed
 * account "Guest" and a fresh random password, then loads the desktop (VM) and application lists
 * and opens LocalWIActivity, or returns to MainActivity when both lists are empty. Network calls
 * run on plain worker threads, and WIInterface listener callbacks carry the flow from login to VM
 * list to app list. Any work that touches views is posted as a message to the static UiHandler,
 * which runs it on the main thread. The isCancel flag is set by the progress dialog's cancel and
 * checked at each step so a cancelled flow stops quietly.
 */
package com.huawei.ahdp.wi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.MainActivity;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.Constant;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.OnCancelCallback;
import com.huawei.ahdp.utils.TimeoutListener;
import com.huawei.ahdp.utils.WccCrypter;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Acts as the WIInterface listener registered in onCreate, so results of its requests come back
 * through the on...Done methods below; callbacks this screen does not use are left empty.
 */
public class GuestLoginActivity extends BaseActivity implements TimeoutListener, OnCancelCallback, WIInterface.WIInterfaceListener {
	/**
	 * Message codes understood by UiHandler; onCancel also posts the literal code 50, which is
	 * handled there.
	 */
	public static final int DIS_PROGRESS = 1;
	public static final int DES_PROGRESS = 2;
	public static final int STAET_LOCAL_WI = 3;
	public static final int DIS_VERIFY_IMAGE = 4;
	public static final int DIS_VERIFY_MAINACTIVITY = 5;
	public static final int DIS_VERIFY_TOAST = 6;
	public static final int GET_VERIFY_CODE = 7;
	
	/**
	 * Sizes in initLayout are these fractions of the shorter or longer side of the visible window,
	 * so the form scales with the screen.
	 */
	private float loginLogoHeightSize = 0.1f;
	private float loginLogoWidthSize = 0.5f;
	private float loginLogoMarginTop = 0.15625f;

	private float loginWidthSize = 0.75f;
	private float loginHeightSize = 0.308f;
	private float loginPaddingSize = 0.0334f;
	private float loginUserHeightSize = 0.08f;
	private float loginUserMargintSize = 0.016f;
	private float loginUserPaddingSize = 0.016f;

	private float loginButtonHeightSize = 0.08f;
	private float loginButtonMargintopSize = 0.03f;
	private float loginButtonMargintSize = 0.016f;

	/**
	 * Static so worker threads can post to it; replaced on each onCreate and holding the activity
	 * only weakly.
	 */
	private static UiHandler m_uiHandler = null;

	private String ServerName = null;
	String ServerUrl = null;
	private String UserNameInput = null;
	String Domain = null;

	private int patternOn = 0;
	private String pattern = null;
	
	/**
	 * Set to 1 in startWILocal and passed on as the "guestlogin" extra.
	 */
	private int isAnonymous = 0;
	
	private EditText userNameControl = null;
	private ImageView imageControl = null;
	int vmCount = 0;
	int appCount = 0;
	
	/**
	 * Generated anew for every login attempt and later handed to LocalWIActivity in encrypted
	 * form.
	 */
	String guestPassword = null;
	
	private CancellableProgressDialog m_progressDialog = null;
	String clientMac = null;
	Context context=null;
	
	/**
	 * Written by onCancel and read by the worker threads and callbacks; whoever sees it true
	 * clears it and stops the flow.
	 */
	boolean isCancel = false;
	
	String strGuestVerifyCode=null;
	/**
	 * Verification image passed in by the starting activity; shown first so no extra request is
	 * needed.
	 */
	private Bitmap bitmap=null;
	/**
	 * Set when login fails with result code 410408; it suppresses the new verification image after
	 * the failure and is passed to LocalWIActivity.
	 */
	private boolean isEmergencyMode = false;

	ErrorCodeHandler mHandleErrorCode = null;

	/**
	 * Runs on the main thread through DIS_VERIFY_IMAGE; a null bitmap means fetching the image
	 * failed, so a toast is shown and the old image stays.
	 */
	final void disGuestVerifyCodeDialog(Bitmap bitmap) {
		if(bitmap == null){
			Toast.makeText(GuestLoginActivity.this, R.string.get_verify_code_fail, Toast.LENGTH_LONG).show();
		}else{
			if(imageControl != null){
				imageControl.setImageBitmap(bitmap);					
			}
		}
	}
	
	/**
	 * Only starts the request off the main thread; the view changes when a bitmap reaches
	 * onGetVerifyCodeDone and is posted back.
	 */
	final void getVerifyImage(){
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				WIInterface.verifyCodeServlet(ServerUrl, context);								
			}
		}).start();
	}
	
	/**
	 * Called from the app-list worker thread, so navigation is posted to the main thread rather
	 * than done here.
	 */
	final void getListEmpty(){
		   Message msg = new Message();
		   msg.what = DIS_VERIFY_MAINACTIVITY;
		   if (m_uiHandler != null) {
			   m_uiHandler.sendMessage(msg);
		   }   
	}
	
	final void backToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * Gets the device MAC address for the login request, falling back to the copy saved in
	 * preferences. A live address is stored only when none is saved yet, so the first one seen is
	 * kept.
	 */
	private void getNetInfo() {
		// 获取空间的物理地址Mac
		clientMac = DeviceUtils.getWlanMacAddress();
		if (clientMac == null || clientMac.equals("")) {
			SharedPreferences sharedPreferences = getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE);
			clientMac = sharedPreferences.getString("ID_MAC", null);
			// Neither a live nor a saved address exists: the dialog offers the system settings,
			// and login still goes ahead with a null MAC.
			if (clientMac == null || clientMac.equals("")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.prompt);
				alertDialog.setMessage(R.string.message);
				alertDialog.setPositiveButton(R.string.go_set, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
						// Uses the same request code as LocalWIActivity, so coming back from
						// settings makes onActivityResult finish this screen.
						startActivityForResult(mIntent, R.layout.main_tab_layout);
					}
				});
				alertDialog.setNegativeButton(R.string.alp_cmd_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.setCancelable(true);
				alertDialog.create().show();
			}
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE);
			String mac_address = sharedPreferences.getString("ID_MAC", null);
			if(mac_address == null || mac_address.equals("")){
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("ID_MAC", clientMac);
				// commit writes synchronously, so the value is on disk before the method returns.
				editor.commit();
			}
		}
	}

	/**
	 * Sizes the logo, form, code field and button from the visible window. Example: a 1080x1920
	 * window gives shortSide 1080 and longSide 1920, so the logo is (int)(0.5*1080+0.5)=540 px
	 * wide and (int)(0.1*1920+0.5)=192 px tall.
	 */
	private void initLayout(int orientation) {
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		visible_width = getWindow().getDecorView().getWidth();
		visible_height = getWindow().getDecorView().getHeight();
		// Before the first layout pass (as in onCreate) the decor view still reports 0, so the
		// visible display frame is used instead.
		if (0 == visible_width || 0 == visible_height) {
			visible_width = rect.width();
			visible_height = rect.height();
		}

		// shorter and longer side of the visible area, independent of orientation
		float shortSide = visible_height > visible_width ? visible_width : visible_height;
		float longSide = visible_width > visible_height ? visible_width : visible_height;

		// The logo margin below checks the orientation in the current resources, not this
		// parameter; in landscape it uses 3% of the long side, so this field only affects the
		// portrait branch.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loginLogoMarginTop = 0.05625f;
		} else {
			loginLogoMarginTop = 0.15625f;
		}

		ImageView imageView = (ImageView) findViewById(R.id.loginLogo);
		if (imageView != null) {
			LinearLayout.LayoutParams head_image_params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			head_image_params.width = (int) (loginLogoWidthSize * shortSide + 0.5f);
			head_image_params.height = (int) (loginLogoHeightSize * longSide + 0.5f);
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Example: longSide 1920 gives (int)(57.6+0.5)=58 px.
				head_image_params.topMargin = (int) (longSide * 0.03 + 0.5f);
			}else{
				head_image_params.topMargin = (int) (loginLogoMarginTop * longSide + 0.5f);				
			}

			imageView.setLayoutParams(head_image_params);
			imageView.setVisibility(View.VISIBLE);
		}

		LinearLayout loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		if (loginLayout != null) {
			ViewGroup.LayoutParams loginLayout_params = loginLayout.getLayoutParams();
			loginLayout_params.width = (int) (loginWidthSize * shortSide + 0.5f);
			loginLayout_params.height = (int) (loginHeightSize * longSide + 0.5f);
			loginLayout.setLayoutParams(loginLayout_params);

			int padding = (int) (loginPaddingSize * shortSide + 0.5f);
			loginLayout.setPadding(padding, padding, padding, padding);
		}

		LinearLayout loginUserLayout = (LinearLayout) findViewById(R.id.loginUserLayout);
		userNameControl = (EditText) findViewById(R.id.loginUser);
		String language = Locale.getDefault().getLanguage();
		// French, Spanish, German and Portuguese get a smaller pixel text size for the code field;
		// e.g. French at shortSide 1080 gives 1080*0.026=28.08 px. Other languages keep the size
		// from the layout.
		if ("fr".equals(language) || "es".equals(language)) { 
			userNameControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide * 0.026f);
		} else if("de".equals(language)){
			userNameControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide * 0.032f);
		}else if ("pt".equals(language)) { 
			userNameControl.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide * 0.030f);
		}
		imageControl = (ImageView)findViewById(R.id.verifyimage);
		imageControl.setImageBitmap(bitmap);
		if (loginUserLayout != null) {
			LinearLayout.LayoutParams loginUserLayout_params = (LinearLayout.LayoutParams) loginUserLayout.getLayoutParams();
			loginUserLayout_params.height = (int) (loginUserHeightSize * longSide + 0.5f);
			loginUserLayout_params.topMargin = (int) (loginUserMargintSize * shortSide + 0.5f);
			loginUserLayout_params.leftMargin = (int) (loginUserMargintSize * shortSide + 0.5f);
			loginUserLayout_params.rightMargin = (int) (loginUserMargintSize * shortSide + 0.5f);
			loginUserLayout_params.bottomMargin = (int) (loginUserMargintSize * shortSide + 0.5f);
			loginUserLayout.setLayoutParams(loginUserLayout_params);

			int padding = (int) (loginUserPaddingSize * shortSide + 0.5f);
			loginUserLayout.setPadding(padding, padding, padding, padding);
			
		}
		// Tapping the image asks the server for a new code image.
		imageControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVerifyImage();
				
			}
		});
		
		final LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.loginButton);
		if (buttonLayout != null) {
			LinearLayout.LayoutParams buttonLayout_params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
			buttonLayout_params.height = (int) (loginButtonHeightSize * longSide + 0.5f);

			buttonLayout_params.topMargin = (int) (loginButtonMargintopSize * shortSide + 0.5f);
			buttonLayout_params.leftMargin = (int) (loginButtonMargintSize * shortSide + 0.5f);
			buttonLayout_params.rightMargin = (int) (loginButtonMargintSize * shortSide + 0.5f);
			buttonLayout_params.bottomMargin = (int) (loginButtonMargintSize * shortSide + 0.5f);
			buttonLayout.setLayoutParams(buttonLayout_params);
			TextView buttonLayout_text = (TextView) findViewById(R.id.loginButtonText);
			buttonLayout_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortSide * 0.035f);
			
			// Saved before the listener is set so the pressed colour can be undone on release.
			final Drawable background = buttonLayout.getBackground();
			buttonLayout.setOnTouchListener(new android.view.View.OnTouchListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Press turns the button blue; release restores the saved background and
					// starts login. Returning true consumes the gesture, which is what makes the
					// ACTION_UP event arrive.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						buttonLayout.setBackgroundColor(Color.BLUE);
					}

					if (MotionEvent.ACTION_UP == event.getAction()) {
						buttonLayout.setBackground(background);
						login();
					}
					return true;
				}
			});
		}

	}

	final void login() {
		ServerUrl = ServerUrl.toLowerCase(Locale.ENGLISH);
		if (false == ServerUrl.startsWith("https://")&& false == ServerUrl.startsWith("http://")) {
			ServerUrl = "https://" + ServerUrl;
		}else {
			if (false == ServerUrl.startsWith("https://") && ServerUrl.startsWith("http://")) {
				ServerUrl = "https://" + ServerUrl.substring(7);
			}
		}
		
		if(userNameControl != null){
			strGuestVerifyCode = userNameControl.getText().toString();
            // An empty code only shows a hint toast; no progress dialog and no request.
            if(strGuestVerifyCode == null || strGuestVerifyCode.isEmpty()){
            	Message msg = new Message();
            	msg.what = DIS_VERIFY_TOAST;
            	msg.obj = bitmap;
            	if (m_uiHandler != null) {
            	   m_uiHandler.sendMessage(msg);
            	}     
            	return;
            }
		}
		// The dialog is shown on the calling (main) thread before the worker starts, so cancelling
		// it can reach a request already in progress.
		displayProgressDialogMain();
		
		new Thread() {
			@Override
			public void run() {
				isCancel = false;
				// A random password of Constant.WCC_LEN characters is made for each attempt; the
				// account name is always "Guest".
				guestPassword = WccCrypter.generateRandomString(Constant.WCC_LEN.getValue());
				// Blocks this worker thread; the flow continues in onLoginDone.
				WIInterface.login(null, ServerUrl, Domain, "Guest", guestPassword, null, clientMac, strGuestVerifyCode, "android", AppState.pendingPosition, false);
			}
		}.start();
	}

	/**
	 * Opens the local workspace with the login data and the counts found by the list checks. Its
	 * request code makes this screen finish once LocalWIActivity returns.
	 */
	final void startWILocal() {
		isAnonymous = 1;
		Intent intent = new Intent(this, LocalWIActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle mbundle = new Bundle();

		mbundle.putString("servername", ServerName);
		mbundle.putString("serverurl", ServerUrl);
		mbundle.putString("username", UserNameInput);
		// Only the encrypted form of the random password is put in the extras; "_id" 0 and
		// "userrememberpassword" 1 are fixed for guest logins.
		mbundle.putString("userpassword", WccCrypter.encrypt(guestPassword));
		mbundle.putInt("_id", 0);
		mbundle.putInt("userrememberpassword", 1);
		mbundle.putInt("vmcount", vmCount);
		mbundle.putInt("appcount", appCount);
		mbundle.putInt("userrememberpattern", patternOn);
		mbundle.putString("pattern", pattern);
		mbundle.putInt("guestlogin", isAnonymous);
		mbundle.putBoolean("isEmergencyLogin", isEmergencyMode);

		intent.putExtras(mbundle);
		startActivityForResult(intent, R.layout.main_tab_layout);
	}
	
	/**
	 * Worker-thread entry point: startWILocal starts an activity, so it must run through the
	 * handler on the main thread.
	 */
	final void startWILocalSyn() {
		Message msg = new Message();
		msg.what = STAET_LOCAL_WI;
		if (m_uiHandler != null) {
			m_uiHandler.sendMessage(msg);
		}
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	/**
	 * Safe to call from any thread; the dialog itself is dismissed on the main thread in
	 * destroyProgressDialogMain.
	 */
	public void destroyProgessDialogSyn() {
		Message msg = new Message();
		msg.what = DES_PROGRESS;
		if (m_uiHandler != null) {
			m_uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Main thread only. Clearing the field makes the next displayProgressDialogMain build a new
	 * dialog.
	 */
	public void destroyProgressDialogMain() {
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	/**
	 * Reuses the existing dialog if one is already open; this activity is its context, timeout
	 * listener and cancel callback.
	 */
	public void displayProgressDialogMain() {
		if (m_progressDialog == null) {
			m_progressDialog = new CancellableProgressDialog(this,this, true, this);
		}
		m_progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return under this request code, from settings or from LocalWIActivity, closes this
		// screen with RESULT_OK whatever the result was.
		switch (requestCode) {
		case R.layout.main_tab_layout:
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onCancel() {
		// The flag is set before anything is posted so worker threads see the cancel as soon as
		// possible; code 50 then dismisses the dialog and cancels the request on the main thread.
		isCancel = true;
		Message mDisProgessDialog = new Message();
		// dismiss the progress dialog and cancel the pending request
		mDisProgessDialog.what = 50;
		if (m_uiHandler != null) {
			m_uiHandler.sendMessage(mDisProgessDialog);
		}
	}

	@Override
	public void onChangeUserPwd(int nRet) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes sizes for the new orientation; the manifest must handle configuration changes
		// itself for this to be called instead of a restart.
		initLayout(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initLayout, which looks up the views of this layout.
		setContentView(R.layout.guest_login);
		context = this;

		Intent intent = getIntent();
		// Listener, handler and error handler are only set up when an intent exists; without one,
		// later posts are skipped because m_uiHandler stays null.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				ServerUrl = bundle.getString("serverurl");
				Domain =  bundle.getString("domain");
				bitmap = (Bitmap)bundle.get("bitmap");
			}
			initLayout(getResources().getConfiguration().orientation); 
			getNetInfo();
			
			WIInterface.setListener(this);
			// Created on the main thread, so the Handler is bound to the main looper.
			m_uiHandler = new UiHandler(this);    
			
			mHandleErrorCode = new ErrorCodeHandler(context,ServerUrl);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = CreateHDPOptionsMenu(menu);
		// Replaces the menu title set by CreateHDPOptionsMenu with the guest verification hint.
		user_menu_text.setText(getString(R.string.guest_verify_hint));
		return ret;
	}

	@Override
	public void onFavorityAppDone(AppModel appInfo, boolean requestSucess, boolean setFavority, int indexType, View subViewDelete) {
	}

	@Override
	public void onGetAppIconDone(GetAppIconRsp appIcon, int status) {
	}

	@Override
	public void onGetApplistDone(GetVMListRsp appList, int status) {
	}

	@Override
	public void onGetSessionInfoDone(SessionInfoRsp sessionRsp, int status) {
	}

	
    @Override
	public void onGetVerifyCodeDone(Bitmap bitmap) {
		 Message msg = new Message();
		 msg.what = DIS_VERIFY_IMAGE;
		 msg.obj = bitmap;
		 if (m_uiHandler != null) {
	     m_uiHandler.sendMessage(msg);
		 }
	}
    
    @Override
	public void onGetVerifyVCodeDone(VerifyCodeRsp rsp) {
    }

	@Override
	public void onGetVmlistDone(GetVMListRsp vmList, int status) {
		// A cancel during the VM request ends the flow here and clears the flag; otherwise the app
		// list is checked next.
		if (isCancel) {
			isCancel = false;
		}else{
		 startCheckAppList();
		}
	}

	@Override
	public void onGetWIVersionDone(GetServerInfoRsp versionRsp, int status, String json) {
	}

	@Override
	public void onLoginDone(LoginRSP rsp, int status) {
		if (rsp != null && status == 0){
			if (rsp.getUserName() != null) {
				UserNameInput =  rsp.getUserName();
			}
			if(isCancel){
				isCancel = false;
			}else{
				startCheckVMList();
			}
		}else{
			// The dialog is closed first on every failure path, so it never stays open after an
			// error.
			destroyProgessDialogSyn();

			if(status != 0 && rsp != null){
				int statusCode = rsp.getResultCode();
				if(410408 == statusCode){
					isEmergencyMode = true;
					mHandleErrorCode.showErrorToast(""+statusCode);
					if (isCancel) {
						isCancel = false;
						return;
					} else {
						startCheckVMList();
					}
				}else{
					mHandleErrorCode.showErrorCode(statusCode);	
				}
				
				if (isCancel) {
					isCancel = false;
					return;
				}
			}else if(status != -10){
				if (isCancel) {
					isCancel = false;
					return;
				}else{
					mHandleErrorCode.showErrorToast(getString(R.string.connect_wi_error));  
				}
			}

			// Outside emergency mode a failed login always ends by requesting a new verification
			// image, so the user can try again with a fresh code.
			if (!isEmergencyMode) {
				isEmergencyMode = false;
				Message msg = new Message();
				msg.what = GET_VERIFY_CODE;
				if (m_uiHandler != null) {
					m_uiHandler.sendMessage(msg);
				}
			 }	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTimeOut(int flag) {
		destroyProgessDialogSyn();
		mHandleErrorCode.showErrorToast(getString(R.string.connect_wi_timeout)); 
	}
	
	/**
	 * Last step: loads the app list, stores it in LibHDP, then decides on the main thread: both
	 * counts zero shows "no desktop or app" and goes back to MainActivity; otherwise
	 * LocalWIActivity is opened.
	 */
	public void startCheckAppList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				isCancel = false;
				GetVMListRsp appList =WIInterface.getAppList(ServerUrl, context);

				// A null response, null list or empty list all count as no apps, and LibHDP gets
				// null rather than an empty response.
				if (appList == null || appList.getAppInfos() == null || appList.getAppInfos().size() == 0) {
					if(isCancel){
						isCancel = false;
						return;
					}
					appCount = 0;
					LibHDP.setAppListRsp(null);
				} else {
					if(isCancel){
						isCancel = false;
						return;
					}
					appCount = appList.getAppInfos().size();
					LibHDP.setAppListRsp(appList);
				}

				// vmCount comes from startCheckVMList, so the screen is left only when both lists
				// turned out empty.
				if (appCount == 0 && vmCount == 0) {
					destroyProgessDialogSyn();
					if (isCancel) {
						isCancel = false;
					} else {
						mHandleErrorCode.showErrorToast(getString(R.string.no_desktop_app));
						getListEmpty();
					}
				} else {
					destroyProgessDialogSyn();
					
					if (isCancel) {
						isCancel = false;
					} else {
						startWILocalSyn();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Loads the desktop list on a worker thread and records it in LibHDP and vmCount; a null
	 * response or null VM list counts as zero. It does not start the app list itself; that happens
	 * in onGetVmlistDone.
	 */
	public void startCheckVMList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clears any earlier cancel so it cannot stop this new request; a cancel pressed
				// while it runs is seen later by onGetVmlistDone.
				isCancel = false;
				
				GetVMListRsp vmList = WIInterface.getVmList(ServerUrl, context);

				if (vmList == null || vmList.getVms() == null) {
					LibHDP.setVmListRsp(null);
					vmCount = 0;
				} else {
					LibHDP.setVmListRsp(vmList);
					vmCount = vmList.getVms().size();
				}
			}
		}).start();
	}

	
	 /**
	  * Static and holding the activity weakly, so queued messages do not keep a finished activity
	  * alive; messages that arrive after it is collected are dropped.
	  */
	 static class UiHandler extends Handler {

		WeakReference<GuestLoginActivity>  mActivity;

		UiHandler(GuestLoginActivity activity) {
			mActivity = new WeakReference<GuestLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GuestLoginActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case DIS_PROGRESS:
				activity.displayProgressDialogMain();
				break;
			case DES_PROGRESS:
				activity.destroyProgressDialogMain();
				break;
			case STAET_LOCAL_WI:
				activity.startWILocal();
				break;
			case DIS_VERIFY_IMAGE:
				activity.disGuestVerifyCodeDialog((Bitmap)msg.obj);
				break;
			case DIS_VERIFY_TOAST:
		    	Toast.makeText(activity, activity.getString(R.string.guest_verify_code), Toast.LENGTH_SHORT).show();
				break;
			case DIS_VERIFY_MAINACTIVITY:
				activity.backToMainActivity();
				break;
			case GET_VERIFY_CODE:
				activity.getVerifyImage();
				break;
			// Posted by onCancel: closes the dialog and then aborts the request that is still
			// open.
			case 50:
				activity.destroyProgressDialogMain();
				WIInterface.cancelRequest();
				break;
			default:
				break;
			}
		}
	}

}
