/*
 * Runs a sign-in screen for a remote server. onCreate reads the server URL, saved credentials and
 * feature switches from the launching intent, initLayout sizes the form as fractions of the
 * visible window, and the login button sends the request from a worker thread through LibWI.
 * Listener callbacks then chain onward: onLoginDone calls startCheckVMList, onGetVmlistDone calls
 * startCheckAppList, and onGetApplistDone posts startWILocal, which opens the desktop list. A
 * separate dynamic-code path (getMessage) also ends in onLoginDone, where the isGetMessage flag
 * tells the two apart, and it drives a 60-second countdown on its button. Worker threads and
 * callbacks touch views only by posting to the two Handlers, and the shared isCancel flag lets the
 * next callback after a cancel drop its result.
 */
package com.huawei.ahdp.wi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.patternlock.LockPatternDialogActivity;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.OnCancelCallback;
import com.huawei.ahdp.utils.PasswordMaskTransformation;
import com.huawei.ahdp.utils.TextCodec;
import com.huawei.ahdp.utils.TimeoutListener;
import com.huawei.ahdp.utils.WccCrypter;

import java.util.Locale;

/**
 * The activity registers itself as the WIInterface listener in onCreate and again in onResume, so
 * callbacks reach whichever instance last did so. Callbacks this screen does not use are left with
 * empty bodies.
 */
public class LocalWiLoginActivity extends BaseActivity implements TimeoutListener, OnCancelCallback, WIInterface.WIInterfaceListener
{
	/**
	 * Layout fractions that initLayout multiplies by the shorter side (visible_min) or the longer
	 * side (visible_max) of the window, then rounds to whole pixels. Most widths and margins use
	 * the shorter side and most heights use the longer side.
	 */
	private float loginLogoHeightSize = 0.1f;
	private float loginLogoWidthSize = 0.5f;
	/**
	 * initLayout overwrites this for each orientation: 0.05625 in landscape and 0.15625 otherwise.
	 */
	private float loginLogoMarginTop = 0.15625f;
	private float loginWidthSize = 0.75f;
	private float loginHeightSize = 0.308f;
	private float loginPaddingSize = 0.0334f;

	private float loginUserHeightSize = 0.05f;
	private float loginUserMargintSize = 0.016f;
	private float loginEditHeightSize = 0.01f;
	private float loginEditWidthSize = 0.37f;
	private float loginBtnWidthSize = 0.28f;
	private float loginUserPaddingSize = 0.016f;

	private float loginButtonHeightSize = 0.06f;
	private float loginButtonMargintopSize = 0.03f;
	private float loginButtonMargintSize = 0.016f;
	private float loginGuestWidthSize = 0.8f;
	private float loginGuestHeightSize = 0.13f;
	private float loginGuestTextSize = 0.05f;

	private float menuPadding = 0.183f;
	private float btn_exitPaddingV = 0.05f;
	private float btn_exitPaddingH = 0.0167f;
	/**
	 * Window size in pixels, taken from the decor view, or from the visible display frame while
	 * the decor view still measures zero.
	 */
	private float visible_width;
	private float visible_height;

	private String ServerName = null;
	String ServerUrl = null;
	String UserNameInput = null;
	/**
	 * Saved password in the form it arrived in the bundle. It is decrypted only to prefill the
	 * password field, and startChangeUserPwdActivity forwards it unchanged.
	 */
	private String encryptedPassword = null;
	private String guestPassword = null;
	private int Id = 0;
	private int RemberPwd = 0;
	/**
	 * 1 makes checkLoginInfo ask for the stored pattern before logging in. The value is also
	 * passed to LibWI.login and forwarded to later screens.
	 */
	private int patternOn = 0;
	private String pattern = null;
	/**
	 * Set by onActivityResult after the pattern dialog succeeds. Nothing in this class resets it,
	 * so later attempts in the same instance skip the pattern prompt.
	 */
	private boolean patternUnlocked = false;
	String Domain = null;
	private int Ignorecert = 0;
	/**
	 * Becomes true only when a login returns result 410408. It is then forwarded to the desktop
	 * list as "isEmergencyLogin".
	 */
	private boolean isEmergencyMode = false;

	/**
	 * 0 keeps the get-code button invisible. Any other value shows it beside the code field.
	 */
	private int userSmsOTPAuth = 0;
	/**
	 * Shows the dynamic-code row, and makes checkLoginInfo require a username, a password and a
	 * code.
	 */
	boolean isDynamicLogin = false;
	int anonymousEnable = 0;
	/**
	 * Passed to getMessageInfo. When it is 1, startWILocal sends guestPassword instead of the
	 * typed password.
	 */
	int isAnonymous = 0;
	/**
	 * Guest-panel texts. If either one is non-empty the panel is shown, and initLayout picks the
	 * text by the device language.
	 */
	private String anonymoutEnString = null;
	private String anonymoutZhString = null;
	String dynamiCode = null;
	String mVerifyCode = null;
	private int isPassRight = 0;
	/**
	 * Shows the verify-code row and makes a verify code mandatory. After a failed login it also
	 * triggers a fresh image and clears the typed code.
	 */
	boolean mHasvcode = false;
	/**
	 * First decoded from the "verifycode" bytes in onCreate, then replaced by each image from
	 * onGetVerifyVCodeDone. initLayout reapplies it after every relayout.
	 */
	private Bitmap mVerifyImage = null;

	/**
	 * Static fields, so they point at the views of whichever instance ran initLayout last.
	 * UiHandler and checkLoginInfo read them.
	 */
	static EditText tokenControl = null;
	static EditText loginIndentiCode = null;
	static EditText loginVerifyCode = null; // 验证码
	private EditText userNameControl = null;
	private TextView loginGuest = null;

	/**
	 * Looked up only when isDynamicLogin is set. Both `handler` and TimeCount use it without a
	 * null check, so they must only run on that path.
	 */
	Button btnGetDynamiCode = null;

	private ScrollView rootScrollView = null;
	private ImageView loginverifyImage = null;
	
	private static String TAG = "LocalWiLoginActivity";

	/**
	 * Message codes for `handler`, not for m_uiHandler. The numbers overlap UiHandler's codes, but
	 * the two handlers never share messages.
	 */
	private final static int BTN_GETDYNIMACODE_ABLE = 0;
	private final static int BTN_GETDYNIMACODE_UNABLE = 1;
	private final static int BTN_GETDYNIMA_UNABLE = 2;

	/**
	 * Item counts filled in by onGetVmlistDone and onGetApplistDone. If both are 0 the desktop
	 * list is not opened.
	 */
	int vmCount = 0;
	int appCount = 0;

	/**
	 * Created lazily by displayProgressDialogMain and set back to null on dismiss, so the next
	 * display builds a new dialog.
	 */
	private CancellableProgressDialog m_progressDialog = null;
	/**
	 * True while a dynamic-code request is in progress. onLoginDone checks it to treat the reply
	 * as a code request rather than a login.
	 */
	boolean isGetMessage = false;

	String clientMac = null;
	Context context = null;
	/**
	 * Set by onCancel. The next callback or worker thread that sees it resets it to false and
	 * stops there, so one cancel drops exactly one result.
	 */
	boolean isCancel = false;
	private TimeCount time = null;
	/**
	 * Seconds shown on the get-code button. onLoginDone sets it to 60 and TimeCount counts it
	 * down.
	 */
	int secondsLeft = 0;
	
	/**
	 * Built at the end of onCreate with the ServerUrl normalized there.
	 */
	ErrorCodeHandler mHandleErrorCode = null;

	/**
	 * Created when the activity object is constructed, so it uses that thread's looper. Worker
	 * threads post button-state changes here instead of touching the button.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{                        
			switch (msg.what)
			{
				case BTN_GETDYNIMACODE_ABLE:
					btnGetDynamiCode.setEnabled(true);
					// Clears any old code so the user types the new one into an empty field.
					if (null != loginIndentiCode)
					{
						loginIndentiCode.setText("");
						loginIndentiCode.setCursorVisible(true);

						loginIndentiCode.setHint(loginIndentiCode.getHint().toString());
					}
					break;
				case BTN_GETDYNIMACODE_UNABLE:
					btnGetDynamiCode.setEnabled(false);
					break;
				// Has the same effect as BTN_GETDYNIMACODE_UNABLE.
				case BTN_GETDYNIMA_UNABLE:
					btnGetDynamiCode.setEnabled(false);
					break;
			}
		}
	};

	String lastError = null;

	/**
	 * Codes handled by UiHandler. Any other value, such as the 50 sent by onCancel, falls to the
	 * default branch, which dismisses the progress dialog and finishes the activity.
	 */
	public static final int DIS_PROGRESS = 1;
	public static final int DES_PROGRESS = 2;
	public static final int STAET_LOCAL_WI = 3;
	public static final int GUEST_VERIFY_ERROR_TOAST = 4;
	public static final int START_CHANGE_PWD_ACTIVITY = 5;
	public static final int DIS_VERIFY_IMAGE = 6;
	public static final int CLEAR_VERIFY_CODE = 7;
	public static final int CLEAR_VERIFY_PWD = 8;
	public static final int CLEAR_DYNAMIC_CODE = 9;
	public static final int FOCUS_TRANSMIT = 10;

	/**
	 * Static, and replaced in each onCreate. Because UiHandler is an inner class, posted work runs
	 * against the instance that created the handler. Messages posted while it is null are dropped.
	 */
	private static LocalWiLoginActivity.UiHandler m_uiHandler = null;

	/**
	 * Built in onCreate on the main thread, so everything in handleMessage runs there. It is the
	 * route worker threads and listener callbacks use to change views or start activities.
	 */
	private class UiHandler extends Handler
	{
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DIS_PROGRESS:
					displayProgressDialogMain();
					break;
				case DES_PROGRESS:
					destroyProgressDialogMain();
					break;
				case STAET_LOCAL_WI:
					startWILocal();
					break;
				case DIS_VERIFY_IMAGE:
					disVerifyCodeDialog((Bitmap) msg.obj);
					break;
				case CLEAR_VERIFY_CODE:
					if (null != loginVerifyCode)
					{
						loginVerifyCode.setText("");
					}
					break;
				case CLEAR_VERIFY_PWD:
					if (null != tokenControl)
					{
						tokenControl.setText("");
					}
					break;
				case CLEAR_DYNAMIC_CODE:
					if (null != loginIndentiCode)
					{
						loginIndentiCode.setText("");
					}
					break;
				case GUEST_VERIFY_ERROR_TOAST:
					Toast.makeText(LocalWiLoginActivity.this, R.string.get_verify_code_fail, Toast.LENGTH_LONG).show();
					break;
				case START_CHANGE_PWD_ACTIVITY:
					startChangeUserPwdActivity();
					break;
				case FOCUS_TRANSMIT:
					if (null != userNameControl)
					{
						userNameControl.setFocusable(true);
						userNameControl.setFocusableInTouchMode(true);
						userNameControl.requestFocus();
					}
					break;
				// Reached by onCancel's code 50, so cancelling the progress dialog also closes
				// this screen.
				default:
					destroyProgressDialogMain();
					LocalWiLoginActivity.this.finish();
					break;
			}
		}
		
		@SuppressWarnings("unused")
		private UiHandler()
		{}
	}

	/**
	 * Countdown for the dynamic-code button. secondsLeft holds the seconds shown on the button and
	 * each tick lowers it by one. For example, 5 shows "5s" with the button disabled, and reaching
	 * 0 enables the button and restores its label.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			// After the full period the button is re-enabled, whatever secondsLeft holds.
			handler.sendEmptyMessage(BTN_GETDYNIMACODE_ABLE);
			secondsLeft = 0;
			btnGetDynamiCode.setText(getString(R.string.login_dynamic_code));
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			if (secondsLeft > 0)
			{
				secondsLeft--;
			}

			if (0 == secondsLeft)
			{
				handler.sendEmptyMessage(BTN_GETDYNIMACODE_ABLE);

				btnGetDynamiCode.setText(getString(R.string.login_dynamic_code));
			}
			else
			{
				handler.sendEmptyMessage(BTN_GETDYNIMACODE_UNABLE);

				btnGetDynamiCode.setText(String.format(Locale.ENGLISH, "%d", secondsLeft) + "s");
			}
		}
	}

	/**
	 * Clears one input field from any thread. msgWhat must be CLEAR_VERIFY_CODE, CLEAR_VERIFY_PWD
	 * or CLEAR_DYNAMIC_CODE; any other code finishes the activity.
	 */
	private void clearText(int msgWhat)
	{
		Message msg = new Message();
		msg.what = msgWhat;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	private String decrypt(String crypt)
	{
		return  WccCrypter.decrypt(crypt);
	}

	/**
	 * A null image posts a failure toast. Otherwise the guest sign-in screen opens, using the
	 * guest_login layout id as its request code, and a RESULT_OK from it finishes this screen.
	 */
	private void disGuestVerifyCodeDialog(Bitmap bmp)
	{
		if (null == bmp)
		{
			Message msg = new Message();
			msg.what = GUEST_VERIFY_ERROR_TOAST;
			if (null != m_uiHandler)
			{
				m_uiHandler.sendMessage(msg);
			}
		}
		else
		{
			Intent intent = new Intent(LocalWiLoginActivity.this, GuestLoginActivity.class);
			intent.putExtra("serverurl", ServerUrl);
			intent.putExtra("bitmap", bmp);
			startActivityForResult(intent, R.layout.guest_login);
		}
	}

	/**
	 * Runs on the main thread through DIS_VERIFY_IMAGE. The image is dropped if the verify row was
	 * never laid out.
	 */
	final void disVerifyCodeDialog(Bitmap bmp)
	{
		if (null == bmp)
		{
			Toast.makeText(this, R.string.get_verify_code_fail, Toast.LENGTH_LONG).show();
		}
		else if (null != loginverifyImage)
		{
			loginverifyImage.setImageBitmap(bmp);
		}
	}

	private String encrypt(String plaintextString)
	{
		return WccCrypter.encrypt(plaintextString);
	}

	/**
	 * Moves focus to the username field from any thread. onLoginDone uses it after clearing the
	 * password for results 410101 and 410102.
	 */
	private void focusTransmit()
	{
		Message msg = new Message();
		msg.what = FOCUS_TRANSMIT;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the server to send a dynamic code. Input is validated on the calling thread, and the
	 * request itself runs on a worker thread.
	 */
	final void getMessage()
	{
		ServerUrl = ServerUrl.toLowerCase(Locale.ENGLISH);

		if ((!ServerUrl.startsWith("https://")) && (!ServerUrl.startsWith("http://")))
		{
			ServerUrl = "https://" + ServerUrl;
		}
		else if ((!ServerUrl.startsWith("https://")) && ServerUrl.startsWith("http://"))
		{
			ServerUrl = "https://" + ServerUrl.substring(7);
		}

		if (null != userNameControl)
		{
			UserNameInput = userNameControl.getText().toString();
		}
		final String passwordStr = tokenControl.getText().toString();

		// Either empty field shows a dialog and returns before the progress dialog appears, so no
		// request is sent.
		if ((UserNameInput == null) || UserNameInput.equals(""))
		{
			showDialog(getString(R.string.loginwi_login_empty_username));
			return;
		}

		if ((passwordStr == null) || passwordStr.equals(""))
		{
			showDialog(getString(R.string.loginwi_login_empty_password));
			return;
		}

		// The dialog is shown before the thread starts, so every failure path below must dismiss
		// it through destroyProgessDialogSyn.
		displayProgressDialogMain();
		new Thread(new Runnable()
		{
			public void run()
			{
				int ret = 0;
				// Runs off the main thread. The reply is handled in onLoginDone, which may run
				// before getMessageInfo returns, so isGetMessage is set first.
				isGetMessage = true;
				ret = LibWI.getInstance()
						.getMessageInfo(ServerUrl, clientMac, "1.24", getResources().getConfiguration().orientation, Domain, passwordStr, null, null, isAnonymous, false, UserNameInput, "");

				// A non-zero return clears isGetMessage, so a later onLoginDone is treated as a
				// normal login. A cancelled request only resets isCancel; otherwise the button is
				// re-enabled, the dialog dismissed and an error shown.
				if (0 != ret)
				{
					isGetMessage = false;
					if (isCancel)
					{
						isCancel = false;
					}
					else
					{
						handler.sendEmptyMessage(BTN_GETDYNIMACODE_ABLE);
						destroyProgessDialogSyn();
						mHandleErrorCode.showErrorToast(getString(R.string.get_message_fail));
					}
				}
			}
		}).start();

		return;
	}

	/**
	 * Sets clientMac from the WLAN address, falling back to the "ID_MAC" value cached in
	 * "MainActivityShared". If both are empty, clientMac stays empty and a prompt is shown whose
	 * two buttons only close it.
	 */
	private void getNetInfo()
	{
		clientMac = DeviceUtils.getWlanMacAddress();
		if (null == clientMac || clientMac.equals(""))
		{
			SharedPreferences sh = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
			clientMac = sh.getString("ID_MAC", null);
			if (null == clientMac || clientMac.equals(""))
			{
				String prompt = getString(R.string.prompt);
				String message = getString(R.string.message);
				String goSet = getString(R.string.go_set);
				String btnCancel = getString(R.string.alp_cmd_cancel);
				AlertDialog.Builder builder = new AlertDialog.Builder(LocalWiLoginActivity.this);
				builder.setTitle(prompt);
				builder.setMessage(message);
				builder.setPositiveButton(goSet, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});
				builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.setCancelable(true);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else
		{
			// A live address is cached only when nothing is cached yet, so the first stored
			// address is kept. commit writes synchronously on this thread.
			SharedPreferences sh = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
			String macString = sh.getString("ID_MAC", null);
			if (null == macString || macString.equals(""))
			{
				SharedPreferences.Editor editor = sh.edit();
				editor.putString("ID_MAC", clientMac);
				editor.commit();
			}
		}
	}

	/**
	 * Fetches a new verify image on a worker thread. onGetVerifyVCodeDone shows the image it
	 * receives by posting DIS_VERIFY_IMAGE.
	 */
	final void getVerifyImage()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				LibWI.getInstance().getVerifyCodeThread(ServerUrl);
			}
		}).start();
	}

	/**
	 * Sizes every form part from the window size. For a 1080x1920 portrait window the logo becomes
	 * 540x192 with a 300 px top margin, and the form becomes 810 wide, 591 high, with 36 px
	 * padding. Both onCreate and onConfigurationChanged call it, so it must stay safe to run more
	 * than once.
	 */
	private void initLayout(int orientation)
	{
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		visible_width = getWindow().getDecorView().getWidth();
		visible_height = getWindow().getDecorView().getHeight();

		// The decor view measures zero before its first layout pass, as in onCreate, so the
		// visible display frame is used instead.
		if ((0 == visible_width) || (0 == visible_height))
		{
			visible_width = rect.width();
			visible_height = rect.height();
		}

		// Using the short and long sides keeps each part the same size whichever way the device is
		// held.
		float visible_min = visible_width > visible_height ? visible_height : visible_width;
		float visible_max = visible_width > visible_height ? visible_width : visible_height;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			loginLogoMarginTop = 0.05625f;
		}
		else
		{
			loginLogoMarginTop = 0.15625f;
		}

		ImageView imageview = (ImageView) this.findViewById(R.id.loginLogo);
		if (null != imageview)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageview.getLayoutParams();
			// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 1080 × 0.5
			// = 540.0 gives 540, and 1920 × 0.1 = 192.0 gives 192.
			params.width = (int) (visible_min * loginLogoWidthSize + 0.5f);
			params.height = (int) (visible_max * loginLogoHeightSize + 0.5f);
			// Reads the current configuration, not the orientation argument. Landscape uses 3% of
			// the long side, so 1920 gives (int)(57.6 + 0.5) = 58.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				params.topMargin = (int) (0.5 + visible_max * 0.03);
			}
			else
			{
				params.topMargin = (int) (visible_max * loginLogoMarginTop + 0.5f);
			}

			imageview.setLayoutParams(params);
			imageview.setVisibility(View.VISIBLE);
		}

		LinearLayout linearlayout = (LinearLayout) this.findViewById(R.id.loginLayout);
		if (null != linearlayout)
		{
			ViewGroup.LayoutParams params = linearlayout.getLayoutParams();
			params.width = (int) (visible_min * loginWidthSize + 0.5f);
			params.height = (int) (visible_max * loginHeightSize + 0.5f);
			linearlayout.setLayoutParams(params);
			int padding = (int) (visible_min * loginPaddingSize + 0.5f);
			linearlayout.setPadding(padding, padding, padding, padding);
		}

		RelativeLayout r_linearlayout = (RelativeLayout) this.findViewById(R.id.loginUserLayout);

		// Found without a null check, unlike the containers around it.
		userNameControl = (EditText) this.findViewById(R.id.loginUser);
		userNameControl.setTypeface(null, Typeface.NORMAL);

		if ((null != UserNameInput) && !UserNameInput.isEmpty())
		{
			userNameControl.setText(UserNameInput);
		}
		else
		{
			userNameControl.setHint(R.string.loginwi_username_hint);
		}

		if (null != r_linearlayout)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) r_linearlayout.getLayoutParams();
			params.height = (int) (visible_max * loginUserHeightSize + 0.5f);
			params.topMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			params.leftMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			params.rightMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			params.bottomMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			r_linearlayout.setLayoutParams(params);
			int padding = (int) (visible_min * loginUserPaddingSize + 0.5f);
			r_linearlayout.setPadding(padding, padding, padding, padding);
		}

		RelativeLayout passwordLinearlayout = (RelativeLayout) this.findViewById(R.id.loginPassLayout);
		if (null != passwordLinearlayout)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) passwordLinearlayout.getLayoutParams();
			params.height = (int) (visible_max * loginUserHeightSize + 0.5f);
			params.topMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			params.leftMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			params.rightMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			params.bottomMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
			passwordLinearlayout.setLayoutParams(params);
			int padding = (int) (visible_min * loginUserPaddingSize + 0.5f);
			passwordLinearlayout.setPadding(padding, padding, padding, padding);

			tokenControl = (EditText) this.findViewById(R.id.loginPass);

			tokenControl.setTypeface(null, Typeface.NORMAL);
			// Masks the typed characters. The disabled long click and the callback below, whose
			// onCreateActionMode returns false, keep the copy and paste menu from opening on this
			// field.
			tokenControl.setTransformationMethod(new PasswordMaskTransformation());
			tokenControl.setLongClickable(false);
			// IME_FLAG_NO_EXTRACT_UI stops the keyboard from showing the text in a full-screen
			// extract view. This call replaces any IME options set in XML.
			tokenControl.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
			tokenControl.setCustomSelectionActionModeCallback(new ActionMode.Callback()
			{
				public boolean onActionItemClicked(ActionMode mode, MenuItem item)
				{
					return false;
				}

				public boolean onCreateActionMode(ActionMode mode, Menu menu)
				{
					return false;
				}

				public void onDestroyActionMode(ActionMode mode)
				{}

				public boolean onPrepareActionMode(ActionMode mode, Menu menu)
				{
					return false;
				}
			});

			// Prefills the decrypted saved password. Without one, only the hint is shown.
			if ((null != encryptedPassword) && !encryptedPassword.isEmpty())
			{
				tokenControl.setText(decrypt(encryptedPassword));
			}
			else
			{
				tokenControl.setHint(R.string.enter_password);
			}

		}

		if (isDynamicLogin)
		{
			LinearLayout dynamilinearlayout = (LinearLayout) this.findViewById(R.id.loginDynamiCodeLayout);
			dynamilinearlayout.setVisibility(View.VISIBLE);
			if (null != dynamilinearlayout)
			{
				LinearLayout.LayoutParams dynamiparams = (LinearLayout.LayoutParams) dynamilinearlayout.getLayoutParams();
				dynamiparams.height = (int) (visible_max * loginUserHeightSize + 0.5f);
				dynamiparams.topMargin = (int) (visible_max * loginEditHeightSize + 0.5f);
				dynamiparams.leftMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
				dynamiparams.rightMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
				dynamiparams.bottomMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
				dynamilinearlayout.setLayoutParams(dynamiparams);
				int padding = (int) (visible_min * loginUserPaddingSize + 0.5f);
				// The row itself gets no padding. The computed padding goes to the code field
				// inside it.
				dynamilinearlayout.setPadding(0, 0, 0, 0);

				loginIndentiCode = (EditText) this.findViewById(R.id.loginIndentiCode);
				loginIndentiCode.setTypeface(null, Typeface.NORMAL);

				btnGetDynamiCode = (Button) this.findViewById(R.id.logingetDenamiCode);

				// INVISIBLE still keeps the button's space in the row, so the code field keeps its
				// default width.
				if (0 == userSmsOTPAuth)
				{
					loginIndentiCode.setPadding(padding, padding, padding, padding);

					btnGetDynamiCode.setVisibility(View.INVISIBLE);
				}
				else
				{
					// The field and the button share the row at 37% and 28% of the short side. At
					// 1080 px that is (int)(399.6 + 0.5) = 400 and (int)(302.4 + 0.5) = 302.
					LinearLayout.LayoutParams indentiParams = new LinearLayout.LayoutParams((int) (visible_min * loginEditWidthSize + 0.5f),
							(int) (visible_max * loginUserHeightSize + 0.5f));
					loginIndentiCode.setLayoutParams(indentiParams);
					loginIndentiCode.setPadding(padding, padding, padding, padding);

					LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams((int) (visible_min * loginBtnWidthSize + 0.5f),
							(int) (visible_max * loginUserHeightSize + 0.5f));
					btnGetDynamiCode.setLayoutParams(btnParams);
					btnGetDynamiCode.setPadding(0, 0, 0, 0);

					btnGetDynamiCode.setVisibility(View.VISIBLE);
				}

				// When both username and saved password were provided, focus starts in the code
				// field.
				if ((null != UserNameInput) && (null != encryptedPassword))
				{
					loginIndentiCode.setFocusable(true);
					loginIndentiCode.requestFocusFromTouch();
				}

				// Runs the same URL normalization and checks as getMessage, then asks LibWI to
				// clear the previous code for this device, server and user before requesting a new
				// one.
				btnGetDynamiCode.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ServerUrl = ServerUrl.toLowerCase(Locale.ENGLISH);

						if ((!ServerUrl.startsWith("https://")) && (!ServerUrl.startsWith("http://")))
						{
							ServerUrl = "https://" + ServerUrl;
						}
						else if ((!ServerUrl.startsWith("https://")) && ServerUrl.startsWith("http://"))
						{
							ServerUrl = "https://" + ServerUrl.substring(7);
						}

						if (null != userNameControl)
						{
							UserNameInput = userNameControl.getText().toString();
						}
						String password = tokenControl.getText().toString();

						if ((UserNameInput == null) || UserNameInput.equals(""))
						{
							showDialog(getString(R.string.loginwi_login_empty_username));
							return;
						}

						if ((password == null) || password.equals(""))
						{
							showDialog(getString(R.string.loginwi_login_empty_password));
							return;
						}

						LibWI.getInstance().clearDynamicCode(clientMac, ServerUrl, UserNameInput);
						getMessage();
					}
				});
			}
		}

		// Like the dynamic row, but the right-hand slot is the verify image, and tapping it
		// fetches a new one.
		if (mHasvcode)
		{
			LinearLayout verifycodelinearlayout = (LinearLayout) this.findViewById(R.id.loginVerifyCodeLayout);
			verifycodelinearlayout.setVisibility(View.VISIBLE);
			if (null != verifycodelinearlayout)
			{
				LinearLayout.LayoutParams verifycodeparams = (LinearLayout.LayoutParams) verifycodelinearlayout.getLayoutParams();
				verifycodeparams.height = (int) (visible_max * loginUserHeightSize + 0.5f);
				verifycodeparams.topMargin = (int) (visible_max * loginEditHeightSize + 0.5f);
				verifycodeparams.leftMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
				verifycodeparams.rightMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
				verifycodeparams.bottomMargin = (int) (visible_min * loginUserMargintSize + 0.5f);
				verifycodelinearlayout.setLayoutParams(verifycodeparams);
				int padding = (int) (visible_min * loginUserPaddingSize + 0.5f);
				verifycodelinearlayout.setPadding(0, 0, 0, 0);

				loginVerifyCode = (EditText) this.findViewById(R.id.loginVerifyCode);
				loginVerifyCode.setTypeface(null, Typeface.NORMAL);
				loginverifyImage = (ImageView) findViewById(R.id.verifyimage);

				LinearLayout.LayoutParams verifycodeIParams = new LinearLayout.LayoutParams((int) (visible_min * loginEditWidthSize + 0.5f),
						(int) (visible_max * loginUserHeightSize + 0.5f));
				loginVerifyCode.setLayoutParams(verifycodeIParams);

				loginVerifyCode.setPadding(padding, padding, padding, padding);

				LinearLayout.LayoutParams verifycodeBtnParams = new LinearLayout.LayoutParams((int) (visible_min * loginBtnWidthSize + 0.5f),
						(int) (visible_max * loginUserHeightSize + 0.5f));
				loginverifyImage.setLayoutParams(verifycodeBtnParams);

				loginverifyImage.setPadding(0, 0, 0, 0);

				loginverifyImage.setVisibility(View.VISIBLE);

				if (null != mVerifyImage)
				{
					loginverifyImage.setImageBitmap(mVerifyImage);
				}

				loginverifyImage.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						getVerifyImage();
					}

				});
			}
		}

		// The button is a layout with a touch listener, not a click listener. ACTION_DOWN switches
		// to the pressed background, and ACTION_UP restores the saved background and starts the
		// login.
		LinearLayout buttonlayout = (LinearLayout) this.findViewById(R.id.loginButton);
		if (null != buttonlayout)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonlayout.getLayoutParams();
			params.height = (int) (visible_max * loginButtonHeightSize + 0.5f);
			params.topMargin = (int) (visible_min * loginButtonMargintopSize + 0.5f);
			params.leftMargin = (int) (visible_min * loginButtonMargintSize + 0.5f);
			params.rightMargin = (int) (visible_min * loginButtonMargintSize + 0.5f);
			params.bottomMargin = (int) (visible_min * loginButtonMargintSize + 0.5f);
			buttonlayout.setLayoutParams(params);
			TextView buttonTextView = (TextView) this.findViewById(R.id.loginButtonText);
			// The size is in pixels: 3.5% of the short side, so 1080 gives 37.8 px.
			buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, visible_min * 0.035f);
			final Drawable clikBg = buttonlayout.getBackground();
			buttonlayout.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							buttonlayout.setBackgroundResource(R.drawable.indentify_button_select);
							return false;
						case MotionEvent.ACTION_UP:
							buttonlayout.setBackgroundDrawable(clikBg);
							checkLoginInfo();
							return false;
						default:
							break;
					}

					return false;
				}
			});
		}

		// The panel is shown when either text exists. For a language other than "en" or "zh", the
		// TextView keeps the text it already had.
		if (((null != anonymoutEnString) && !anonymoutEnString.isEmpty()) || ((null != anonymoutZhString) && !anonymoutZhString.isEmpty()))
		{
			LinearLayout anonymousLinearlayout = (LinearLayout) this.findViewById(R.id.GuestLogin);
			anonymousLinearlayout.setVisibility(View.VISIBLE);
			if (null != anonymousLinearlayout)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anonymousLinearlayout.getLayoutParams();
				params.width = (int) (visible_min * loginGuestWidthSize + 0.5f);
				// No 0.5 is added here, so the value is truncated. For example, 1920 × 0.13 =
				// 249.6 becomes 249.
				params.height = (int) (visible_max * loginGuestHeightSize);
				anonymousLinearlayout.setLayoutParams(params);
				int padding = (int) (visible_min * loginPaddingSize + 0.5f);
				anonymousLinearlayout.setPadding(padding, 0, padding, 0);

				loginGuest = (TextView) this.findViewById(R.id.GuestLoginMessage);

				loginGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, visible_min * loginGuestTextSize);

				String language = Locale.getDefault().getLanguage();
				if ("en".equals(language))
				{
					loginGuest.setText(anonymoutEnString);
					if ((null == anonymoutEnString) || anonymoutEnString.isEmpty())
					{
						loginGuest.setVisibility(View.INVISIBLE);
					}
				}
				else if ("zh".equals(language))
				{
					loginGuest.setText(anonymoutZhString);
					if ((null == anonymoutZhString) || anonymoutZhString.isEmpty())
					{
						loginGuest.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		else
		{
			Log.e(TAG, "anonymoutEnString is null");
		}

		userNameControl = (EditText) findViewById(R.id.loginUser);
		tokenControl = (EditText) findViewById(R.id.loginPass);
		rootScrollView = (ScrollView) findViewById(R.id.scroll_root);
		// Scrolls down by half the visible height, for example 960 on a 1920 px window. ScrollView
		// limits the value to its scroll range.
		rootScrollView.scrollTo(0, (int) visible_height / 2);
	}

	/**
	 * Posts the change-password screen to the main thread. Called from onLoginDone on result
	 * 410112.
	 */
	private void startChangePwdSyn()
	{
		Message msg = new Message();
		msg.what = START_CHANGE_PWD_ACTIVITY;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Hands the session to the desktop list with every login setting. The request code is the
	 * main_tab_layout id, and onActivityResult finishes this screen when that activity returns,
	 * whatever the result.
	 */
	final void startWILocal()
	{
		Intent addIntent = new Intent(this, LocalWIActivity.class);
		addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();

		bundle.putString("servername", ServerName);
		bundle.putString("serverurl", ServerUrl);
		bundle.putString("username", UserNameInput);

		// Guest logins send guestPassword, which is cleared once it has been encrypted into the
		// bundle. Other logins send the field's current text. Both pass through WccCrypter before
		// leaving this screen.
		if (1 == isAnonymous)
		{
			bundle.putString("userpassword", encrypt(guestPassword));
			guestPassword = null;
		}
		else
		{
			// The password is read from the field at launch time. Without the field, encrypt gets
			// null.
			bundle.putString("userpassword", encrypt(null != tokenControl ? tokenControl.getText().toString() : null));
		}

		bundle.putInt("_id", Id);
		bundle.putInt("userrememberpassword", RemberPwd);
		bundle.putInt("vmcount", vmCount);
		bundle.putInt("appcount", appCount);
		bundle.putInt("userrememberpattern", patternOn);
		bundle.putString("pattern", pattern);
		bundle.putString("domain", Domain);
		bundle.putInt("ignorecert", Ignorecert);
		bundle.putInt("guestlogin", isAnonymous);
		bundle.putInt("ispasswordright", isPassRight);
		bundle.putBoolean("isEmergencyLogin", isEmergencyMode);
		addIntent.putExtras(bundle);
	    startActivityForResult(addIntent, R.layout.main_tab_layout);
	}

	/**
	 * Lets a listener callback open the desktop list by running startWILocal on UiHandler's
	 * thread.
	 */
	final void startWILocalSyn()
	{
		Message msg = new Message();
		msg.what = STAET_LOCAL_WI;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(newBase);
	}

	/**
	 * Handles the login button. Empty username and password are rejected only when isDynamicLogin
	 * is set. Without it, only the verify code, if one is required, is checked before sending.
	 */
	protected void checkLoginInfo()
	{
		ServerUrl = ServerUrl.toLowerCase(Locale.ENGLISH);

		if ((!ServerUrl.startsWith("https://")) && (!ServerUrl.startsWith("http://")))
		{
			ServerUrl = "https://" + ServerUrl;
		}
		else if ((!ServerUrl.startsWith("https://")) && ServerUrl.startsWith("http://"))
		{
			ServerUrl = "https://" + ServerUrl.substring(7);
		}

		if (null != userNameControl)
		{
			UserNameInput = userNameControl.getText().toString();
		}
		// Effectively final, so the worker thread below captures the value read here.
		String token_text = tokenControl.getText().toString();

		if (isDynamicLogin)
		{

			if ((UserNameInput == null) || UserNameInput.equals(""))
			{
				showDialog(getString(R.string.loginwi_login_empty_username));
				return;
			}

			if ((token_text == null) || token_text.equals(""))
			{
				showDialog(getString(R.string.loginwi_login_empty_password));
				return;
			}

			if (null != loginIndentiCode)
			{
				dynamiCode = loginIndentiCode.getText().toString();
			}

			if ((dynamiCode == null) || dynamiCode.equals(""))
			{

				showDialog(getString(R.string.loginwi_login_dynamicode_empty_msg));
				return;
			}
		}

		if (mHasvcode)
		{
			if (null != loginVerifyCode)
			{
				mVerifyCode = loginVerifyCode.getText().toString();
			}

			if ((mVerifyCode == null) || mVerifyCode.equals(""))
			{

				showDialog(getString(R.string.guest_verify_code));
				return;
			}
		}

		// A remembered pattern is asked before the login goes out, with the typed password as its
		// fallback; onActivityResult comes back here once it is unlocked.
		if ((1 == patternOn) && !patternUnlocked)
		{
			Intent unlock = new Intent(this, LockPatternDialogActivity.class);
			unlock.putExtra("OUTPUT_ID_USER_PATTERN", pattern);
			// The fallback password is sent encoded with TextCodec. The request code is the
			// alp_lock_pattern_dialog layout id.
			unlock.putExtra("OUTPUT_ID_USER_PASSWORD", TextCodec.encode(token_text));
			startActivityForResult(unlock, R.layout.alp_lock_pattern_dialog);
			return;
		}

		displayProgressDialogMain();

		new Thread(new Runnable()
		{
			public void run()
			{
				int ret = 0;
				// The two calls differ only in passing dynamiCode or null. Both pass mVerifyCode,
				// which stays null when no verify code was read.
				if (isDynamicLogin)
				{
					ret = LibWI.getInstance().login(ServerUrl, getResources().getConfiguration().orientation, Domain, null, null, patternOn, false, token_text, null, false, UserNameInput,
							"", dynamiCode, mVerifyCode);
				}
				else
				{
					ret = LibWI.getInstance().login(ServerUrl, getResources().getConfiguration().orientation, Domain, null, null, patternOn, false, token_text, null, false, UserNameInput,
							"", null, mVerifyCode);
				}
				// A non-zero return means onLoginDone will not handle this attempt, so the dialog
				// is dismissed here unless the user had already cancelled.
				if (0 != ret)
				{
					if (isCancel)
					{
						isCancel = false;
					}
					else
					{
						destroyProgessDialogSyn();
						mHandleErrorCode.showErrorToast(getString(R.string.connect_wi_error));
					}
				}
			}
		}).start();

		return;
	}

	/**
	 * Safe to call from worker threads and callbacks, because the dismissal happens on UiHandler's
	 * thread.
	 */
	public void destroyProgessDialogSyn()
	{
		Message msg = new Message();
		msg.what = DES_PROGRESS;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Must run on the main thread. Setting the field to null makes the next display build a fresh
	 * dialog.
	 */
	public void destroyProgressDialogMain()
	{
		if (null != m_progressDialog)
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	/**
	 * Reuses the existing dialog when there is one. Passing this as the cancel callback routes a
	 * user cancel to onCancel.
	 */
	public void displayProgressDialogMain()
	{
		if (null == m_progressDialog)
		{
			m_progressDialog = new CancellableProgressDialog(this, LocalWiLoginActivity.this, true, this);
		}

		m_progressDialog.show();
	}

	/**
	 * Request codes are layout ids. The change-password screen always finishes this one, passing
	 * "CURID" back on RESULT_OK. An unlocked pattern retries the login, and any other pattern
	 * result leaves the form for another try. The desktop list always finishes this screen, and
	 * the guest screen finishes it only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case R.layout.change_user_pwd:
			if (RESULT_OK == resultCode)
			{
				int id = data.getIntExtra("CURID", 0);
				Intent intent = new Intent();
				intent.putExtra("CURID", id);
				this.setResult(RESULT_OK, intent);
			}
			this.finish();
			break;
		case R.layout.alp_lock_pattern_dialog:
			if (RESULT_OK == resultCode)
			{
				patternUnlocked = true;
				checkLoginInfo();
			}
			break;
		case R.layout.main_tab_layout:
			    this.finish();
	    	    break;
		case R.layout.guest_login:
			if (RESULT_OK == resultCode)
			{
				this.finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * Marks the in-flight request as cancelled so its result is dropped. Code 50 reaches
	 * UiHandler's default branch, which closes the dialog and finishes the activity.
	 */
	@Override
	public void onCancel()
	{
		isCancel = true;
		Message msg = new Message();
		msg.what = 50;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onChangeUserPwd(int respCode)
	{}

	/**
	 * Android calls this only when the activity handles configuration changes itself; otherwise
	 * the activity is recreated and onCreate lays it out again. initLayout reassigns the static
	 * field references each time.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		initLayout(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The order matters. Bundle fields must be read before initLayout uses them, and m_uiHandler
	 * exists only after initLayout, so messages posted earlier are dropped. The countdown runs
	 * 60000 ms with 1000 ms ticks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_wi_login);

		context = this;

		Intent intent = getIntent();
		if (null != intent)
		{
			Bundle bundle = intent.getExtras();
			if (null != bundle)
			{
				// The same lowercase-https normalization as in getMessage. A missing URL stays
				// null here.
				ServerUrl = bundle.getString("serverurl");
				if (null != ServerUrl)
				{
					ServerUrl = ServerUrl.toLowerCase(Locale.ENGLISH);
					if ((!ServerUrl.startsWith("https://")) && (!ServerUrl.startsWith("http://")))
					{
						ServerUrl = "https://" + ServerUrl;
					}
					else if ((!ServerUrl.startsWith("https://")) && ServerUrl.startsWith("http://"))
					{
						ServerUrl = "https://" + ServerUrl.substring(7);
					}
				}

				ServerName = bundle.getString("servername");
				UserNameInput = bundle.getString("username");
				encryptedPassword = bundle.getString("userpassword");
				Id = bundle.getInt("_id");
				RemberPwd = bundle.getInt("userrememberpassword");
				userSmsOTPAuth = bundle.getInt("smsotpauto");
				isDynamicLogin = bundle.getBoolean("dynamicode");
				patternOn = bundle.getInt("userrememberpattern");
				pattern = bundle.getString("pattern");
				Domain = bundle.getString("domain");
				Ignorecert = bundle.getInt("ignorecert");
				anonymousEnable = bundle.getInt("anonymous");
				anonymoutEnString = bundle.getString("anonymousenstring");
				anonymoutZhString = bundle.getString("anonymouszhstring");
				isPassRight = bundle.getInt("ispasswordright");

				mHasvcode = bundle.getBoolean("hasvcode");
				Log.i(TAG, "mHasvcode:" + mHasvcode);
				if (mHasvcode)
				{
					byte[] byteArray = bundle.getByteArray("verifycode");
					// decodeByteArray returns null for bytes it cannot read, which leaves the
					// verify row without an initial image.
					mVerifyImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				}
			}

			initLayout(getResources().getConfiguration().orientation);
			getNetInfo();
			WIInterface.setListener(this);

			m_uiHandler = new LocalWiLoginActivity.UiHandler();

			time = new TimeCount(60000, 1000);
			mHandleErrorCode = new ErrorCodeHandler(context, ServerUrl);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		// The hint label is set after CreateHDPOptionsMenu has built the menu.
		boolean ret = CreateHDPOptionsMenu(menu);
		user_menu_text.setText(getString(R.string.loginwi_login_hint));	
		return ret;
    }
	
	@Override
	public void onFavorityAppDone(AppModel appInfo, boolean requestSucess, boolean setFavority, int indexType, View subViewDelete)
	{}

	@Override
	public void onGetAppIconDone(GetAppIconRsp rsp, int requestCode)
	{}

	@Override
	public void onGetApplistDone(GetVMListRsp rsp, int herror)
	{
		// The last step of the login chain: the desktop list opens with both counts, unless the
		// user has neither desktops nor apps.
		appCount = (null != rsp && null != rsp.getAppInfos()) ? rsp.getAppInfos().size() : 0;
		// The dialog is dismissed before the branches, so it closes whether the screen advances,
		// shows the no-items toast, or drops a cancelled result.
		destroyProgessDialogSyn();
		if (isCancel)
		{
			isCancel = false;
		}
		else if ((0 == vmCount) && (0 == appCount))
		{
			mHandleErrorCode.showErrorToast(getString(R.string.no_desktop_app));
		}
		else
		{
			startWILocalSyn();
		}
	}
	
	@Override
	public void onGetSessionInfoDone(SessionInfoRsp rsp, int requestSucess)
	{}
	
	/**
	 * Guest path: the dialog is dismissed and the image is passed on. A null image becomes a
	 * failure toast instead of opening the guest screen.
	 */
	@Override
	public void onGetVerifyCodeDone(Bitmap codeBitmap)
	{
		destroyProgessDialogSyn();
		disGuestVerifyCodeDialog(codeBitmap);
	}

	/**
	 * Login verify path. The image string is decoded with LibHDP.StringToBitMap and kept in
	 * mVerifyImage before being posted. A null reply, null string or undecodable image posts a
	 * failure toast.
	 */
	@Override
	public void onGetVerifyVCodeDone(VerifyCodeRsp rsp)
	{
		if (null != rsp)
		{
			String codeImage = rsp.getCodeImage();
			if (null != codeImage)
			{
				mVerifyImage = LibHDP.StringToBitMap(codeImage);
				if (null != mVerifyImage)
				{
					Message msg = new Message();
					msg.what = DIS_VERIFY_IMAGE;
					msg.obj = mVerifyImage;
					if (null != m_uiHandler)
					{
						m_uiHandler.sendMessage(msg);
					}
					return;
				}

			}
		}

		Message msg = new Message();
		msg.what = GUEST_VERIFY_ERROR_TOAST;
		if (null != m_uiHandler)
		{
			m_uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Second step of the login chain. vmCount is 0 for a null reply or list, and the progress
	 * dialog stays up while the app list loads.
	 */
	@Override
	public void onGetVmlistDone(GetVMListRsp rsp, int herror)
	{
		vmCount = (null != rsp && null != rsp.getVms()) ? rsp.getVms().size() : 0;
		if (isCancel)
		{
			isCancel = false;
		}
		else
		{
			startCheckAppList();
		}
	}

	@Override
	public void onGetWIVersionDone(GetServerInfoRsp version, int httpStatusCode, String json)
	{}

	/**
	 * Handles two kinds of reply. While isGetMessage is set, it is a dynamic-code request: 0
	 * starts the countdown, and other results re-enable the button and show the error. Otherwise
	 * it is a login: success moves on to the VM list, and failures show errors, reset fields and
	 * may still continue, as with 410408.
	 */
	@Override
	public void onLoginDone(LoginRSP rsp, int errocode)
	{
		Log.i(TAG, "onLoginDone Begin...");
		if (isGetMessage)
		{
			if (isCancel)
			{
				isCancel = false;
			}
			else
			{
				if ((null != rsp) && (0 == rsp.getResultCode()))
				{
					destroyProgessDialogSyn();

					// With the 60000 ms timer, the first tick lowers this to 59, so the button
					// shows "59s" and is disabled until the count reaches 0.
					secondsLeft = 60;
					time.start();
				}
				else if ((null != rsp) && 410224 == rsp.getResultCode())
				{
					handler.sendEmptyMessage(BTN_GETDYNIMACODE_ABLE);
					destroyProgessDialogSyn();
				}
				else if ((null != rsp) && (410101 == rsp.getResultCode() || 410102 == rsp.getResultCode()))
				{
					handler.sendEmptyMessage(BTN_GETDYNIMACODE_ABLE);
					destroyProgessDialogSyn();
					
					clearText(CLEAR_VERIFY_PWD);
					focusTransmit();
					mHandleErrorCode.showErrorCode(rsp.getResultCode());
				}
				else
				{
					handler.sendEmptyMessage(BTN_GETDYNIMACODE_ABLE);
					destroyProgessDialogSyn();
					if (null != rsp)
					{
						mHandleErrorCode.showErrorCode(rsp.getResultCode());
					}
					else
					{
						mHandleErrorCode.showErrorToast(getString(R.string.get_message_fail));
					}
				}
				isGetMessage = false;
			}
		}
		else
		{
			if ((null != rsp) && (0 == errocode))
			{
				if (null != rsp.getUserName())
				{
					// A username returned by the server replaces the typed one and is what the
					// desktop list receives.
					UserNameInput = rsp.getUserName();
				}

				if (isCancel)
				{
					isCancel = false;
				}
				else
				{
					startCheckVMList();
				}
			}
			else
			{
				// Every failure dismisses the dialog first. In the 410408 case the VM-list chain
				// then continues with no dialog showing.
				destroyProgessDialogSyn();

				if ((0 != errocode) && (null != rsp))
				{
					int result = rsp.getResultCode();

					if (410408 == result)
					{
						if (isCancel)
						{
							isCancel = false;
							return;
						}
						mHandleErrorCode.showErrorToast(result + "");
						// The result code is shown as a toast before the chain continues, and the
						// flag is forwarded to the desktop list.
						isEmergencyMode = true;
						startCheckVMList();
					}
					else if (410112 == result)
					{
						mHandleErrorCode.showErrorCode(result);
						startChangePwdSyn();
					}
					else
					{
						if ((410101 == result) || (410102 == result))
						{
							clearText(CLEAR_VERIFY_PWD);
							focusTransmit();
						}

						mHandleErrorCode.showErrorCode(result);
					}

					if (isCancel)
					{
						isCancel = false;
						return;
					}
				}
				else if (-10 == errocode)
				{
					Log.e(TAG, "onLoginDone errocode == -10");
				}
				else
				{
					Log.e(TAG, "onLoginDone errocode:" + errocode);
					if (isCancel)
					{
						isCancel = false;
						return;
					}

					mHandleErrorCode.showErrorToast(getString(R.string.connect_wi_error));
				}

				// After any failed login, the used dynamic code is cleared and a new verify image
				// is requested, since the old ones cannot be resent.
				if (isDynamicLogin)
				{
					clearText(CLEAR_DYNAMIC_CODE);
				}

				if (mHasvcode)
				{
					getVerifyImage();
					clearText(CLEAR_VERIFY_CODE);
				}
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Takes back the listener slot when returning from another screen, so callbacks reach this
		// instance again.
		WIInterface.setListener(this);
	}

	/**
	 * Dismisses the dialog and shows the timeout message. isCancel and isGetMessage are left
	 * unchanged.
	 */
	@Override
	public void onTimeOut(int clientid)
	{
		destroyProgessDialogSyn();
		mHandleErrorCode.showErrorToast(getString(R.string.connect_wi_timeout));
	}

	/**
	 * Shows a message with a single button that closes it. It must run on the main thread, as it
	 * does from the button handlers and from onActivityResult.
	 */
	public void showDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(LocalWiLoginActivity.this);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Opened through START_CHANGE_PWD_ACTIVITY with the change_user_pwd request code. "isLogin" is
	 * always true from this screen.
	 */
	public void startChangeUserPwdActivity()
	{
		Intent addIntent = new Intent(this, ChangeUserPwdActivity.class);
		addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();

		bundle.putString("servername", ServerName);
		bundle.putString("serverurl", ServerUrl);
		bundle.putString("username", UserNameInput);
		// encryptedPassword is forwarded in the form it was received, not decrypted.
		bundle.putString("userpassword", encryptedPassword);
		bundle.putInt("_id", Id);
		bundle.putInt("userrememberpassword", RemberPwd);
		bundle.putInt("userrememberpattern", patternOn);
		bundle.putString("pattern", pattern);
		bundle.putString("domain", Domain);
		bundle.putInt("ignorecert", Ignorecert);
		bundle.putBoolean("isLogin", true);

		addIntent.putExtras(bundle);
	    startActivityForResult(addIntent, R.layout.change_user_pwd);

	}

	/**
	 * Third step, started by onGetVmlistDone. The request runs on a worker thread so the main
	 * thread is not blocked.
	 */
	public void startCheckAppList()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				LibWI.getInstance().getAppList(ServerUrl, DeviceInformation.getAppiumID(), getResources().getConfiguration().orientation, Ignorecert, 0, 0, false);
			}
		}).start();
	}

	/**
	 * Started by onLoginDone after a successful login or result 410408. It runs on a worker
	 * thread, and onGetVmlistDone continues the chain.
	 */
	public void startCheckVMList()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				LibWI.getInstance().getVMList(ServerUrl, DeviceInformation.getAppiumID(), getResources().getConfiguration().orientation, Ignorecert, false);
			}
		}).start();
	}

}
