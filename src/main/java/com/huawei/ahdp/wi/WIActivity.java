package com.huawei.ahdp.wi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.EventListener;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.SessionActivity;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.OnCancelCallback;
import com.huawei.ahdp.utils.WccCrypter;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class WIActivity extends BaseActivity implements EventListener,
		OnCancelCallback, CustomWebView.CustomWebViewListener {

	private final static String TAG = "WIActivity";
	/* UI handler message ids */
	public final static int HDP_CONNECTION_DONE = 0;

	public final static int HDP_PNA_DONE = 1;

	public final static int SHOW_DILOG = 2;

	public final static int HIDE_DILOG = 3;

	public final static int WI_JS_LOADURL = 4;

	/**
	 * Static so the static verifyCert and sendShowProgressDialog can post to it; each onCreate
	 * replaces it, so messages reach the most recently created instance.
	 */
	private static UiHandler m_uiHandler = null;

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class UiHandler extends Handler {
		WeakReference<WIActivity> mActivity;

		UiHandler(WIActivity activity) {
			mActivity = new WeakReference<WIActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WIActivity parentActivity = mActivity.get();
			if (parentActivity == null)
				return;
			switch (msg.what) {
			case HDP_CONNECTION_DONE: {
				parentActivity.destroyProgressDialog();
				// arg1 carries connectionRet, where zero means success; on failure
				// onConnectionDone has already reported the error, so only the dialog is closed.
				if (msg.arg1 == 0) {
					parentActivity.startSessionActivity();
					parentActivity.m_webView.loadUrl("about://blank");
					parentActivity.m_webView.getSettings().setSavePassword(false);
				}
				break;
			}
			case SHOW_DILOG: {
				parentActivity.showProgressDialog();
				break;
			}
			case HIDE_DILOG: {
				// m_dialog is static, so this dismisses the certificate-check dialog whichever
				// instance handles the message.
				if (m_dialog != null) {
					m_dialog.dismiss();
					m_dialog = null;
				}
				break;
			}
			case WI_JS_LOADURL:
				parentActivity.WILoadURl((String)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * Reposts the load on a new Handler bound to the calling thread's looper; from UiHandler that
	 * is the main thread, so the script runs after the current message finishes.
	 */
	final void WILoadURl(final String url) {
		Handler loadURLHandler = new Handler();
		loadURLHandler.post(new Runnable() {
			@Override
			public void run() {
				m_webView.loadUrl(url);
				m_webView.getSettings().setSavePassword(false);
			}
		});
	}

	CustomWebView m_webView = null;

	private CancellableProgressDialog m_progressDialog = null;

	/**
	 * These three names are the only jsFunc values onCallJsFunc answers; any other name returns
	 * without loading anything.
	 */
	private String setAgentPerfix = "setAgent";
	private String autoLoginPerfix = "autodologin";
	private String setCustomFlagPrefix = "setCustomFlag";

	private String ServerUrl =null;

	private String UserNameInput = null;

	private String fillBackUserName = null;

	private String fillBackUserPwd = null;

	/**
	 * Counts autodologin replies so the auto-login script is sent at most once per activity
	 * instance.
	 */
	private int callWiAutoLoginOnce = 0;
	/**
	 * Dialog for the gateway certificate check, kept apart from m_progressDialog, which covers
	 * page loading.
	 */
	static ProgressDialog m_dialog = null;
	ErrorCodeHandler mHandleErrorCode = null;

	@Override
	public void onCallJsFunc(String jsFunc, String url) {
		Log.i(TAG, "Callfunc=" + jsFunc + ", url=" + url
				+ ", Constants.customFlag=" + AppState.rootPath);
		String wiJsFunc = "javascript:";
		if (jsFunc.equals(setAgentPerfix)) {
			wiJsFunc += jsFunc + "('"
					+ jsStringContent(LibHDP.getAppVersionName(this))
					+ "','android','','" + jsStringContent(UserNameInput) + "')";
		}else if (jsFunc.equals(autoLoginPerfix)) {
			// 只调用一次AutoLogin
			if (1 == callWiAutoLoginOnce)
				return;
			// The token is the value startLogin stored with LibHDP.setToken. Without a user or
			// token nothing is sent and the counter is not raised, so a later call can still try.
			String userToken = LibHDP.getToken(this,UserNameInput);
			if(UserNameInput == null || userToken == null)
				return ;
			wiJsFunc += jsFunc
					+ "('" + jsStringContent(UserNameInput) + "','" + jsStringContent(userToken)
					+ "','','android','" + jsStringContent(String.valueOf(AppState.rootPath))
					+ "')";
			callWiAutoLoginOnce ++;
		} else if(jsFunc.equals(setCustomFlagPrefix))
		{
			wiJsFunc += jsFunc
				+ "('android','" + jsStringContent(String.valueOf(AppState.rootPath)) + "')";
		}
		else {
			return;
		}
		{
			// Only answers when the request comes from the page the web view currently shows, so a
			// reply meant for an earlier page is not run in a newer one.
			if (url.equals(m_webView.curURL)) {
				Message msg2wi = new Message();
				msg2wi.what = WI_JS_LOADURL;
				msg2wi.obj = wiJsFunc;
				
				if(m_uiHandler != null)
					m_uiHandler.sendMessage(msg2wi);
			}
		}
	}

	private static String jsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The c < 128 test keeps accented and other non-ASCII letters escaped, since
			// Character.isLetterOrDigit accepts them.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * The name is stored as given and the password through encrypt. If encrypt throws, the earlier
	 * password value stays and releaseWIActivity returns that.
	 */
	@Override
	public void fillbackUserInfo(String userName, String userPwd) {
		fillBackUserName = userName;
		try {
			fillBackUserPwd = encrypt(userPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		Log.e(TAG, "onReceivedError " + failingUrl + " " + description);
		destroyProgressDialog();
	}

	@Override
	public void onReceivedSslError(SslErrorHandler handler, SslError error) {
		Log.e(TAG, "onReceivedSslError " + error);
		// Cancelling refuses the page on any SSL error; no error is ever let through.
		handler.cancel();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		destroyProgressDialog();
	}

	@Override
	public void onLoadHWCLOUD(final String url) {

		// The portal page is blanked before the link is verified and connected off the main
		// thread.
		m_webView.loadUrl("about:blank");
		m_webView.getSettings().setSavePassword(false);
		doConnectBackground(url);
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Reads serverurl, username and userpassword from the extras. The URL and name are decrypted
	 * only when WccCrypter.isEncrypted says so, but the password is always passed to decrypt.
	 * Returns true only once a page load or direct login has started; false makes InitWebView
	 * finish with RESULT_CANCELED.
	 */
	public boolean startLogin(Bundle extras) {
		boolean ret = false;
		if (extras != null) {
			String strServerUrl = extras.getString("serverurl");
			if (strServerUrl == null || strServerUrl.length() <= 0) {
				Log.e(TAG, "Read ServerUrl Error!");
			} else {
				if (WccCrypter.isEncrypted(strServerUrl)) {
					strServerUrl = decrypt(strServerUrl);
				}
				if (strServerUrl != null && strServerUrl.length() > 0) {
					// The whole URL, path included, is lowercased, which also makes the scheme
					// checks below case-insensitive.
					strServerUrl = strServerUrl.toLowerCase(Locale.ENGLISH);
					ServerUrl = strServerUrl;
					// mHandleErrorCode must already exist here, which is why onCreate creates it
					// before InitWebView.
					mHandleErrorCode.setWiServerUrl(strServerUrl);
					UserNameInput = extras.getString("username");
					if (UserNameInput == null || UserNameInput.length() <= 0) {
						Log.e(TAG, "Read UserName Error!");
					}
					if (WccCrypter.isEncrypted(UserNameInput)) {
						UserNameInput = decrypt(UserNameInput);
					}
					if (UserNameInput != null && UserNameInput.length() > 0) {

					} else {
						Log.e(TAG, "decrypt UserNameInput Error!");
					}
					String enUserPwd = extras.getString("userpassword");
					if (enUserPwd == null || enUserPwd.length() <= 0) {
						Log.e(TAG, "Read UserPassword Error!");
					}
					try {
						// The decrypted password is stored as the user's token. A failure is only
						// logged and login goes on, so a later getToken may return null.
						LibHDP.setToken(this, decrypt(enUserPwd),UserNameInput);
					} catch (Exception e) {
						Log.e(TAG, "Decrypt Error!");
					}
					if (strServerUrl.startsWith("hdp://")) {
						ret = DirectLoginVm(strServerUrl, UserNameInput, LibHDP.getToken(this, UserNameInput));
					} else if (strServerUrl.startsWith("https://")
							|| strServerUrl.startsWith("http://")) {
						m_webView.loadUrl(strServerUrl);
						m_webView.getSettings().setSavePassword(false);
						ret = true;
					} else {
						strServerUrl = "https://" + strServerUrl;
						m_webView.loadUrl(strServerUrl);
						m_webView.getSettings().setSavePassword(false);
						ret = true;
					}
				} else {
					Log.e(TAG, "decrypt ServerUrl Error!");
				}
			}
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 隐藏title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.mHandleErrorCode = new ErrorCodeHandler(this, null);
		// set content view
		setContentView(R.layout.activity_wi);

		// Initialize settings
		HDPSettings.getInstance().loadSettings(this);

		// Registered before InitWebView, so no connection can start before this activity listens
		// for its result.
		SessionState.getInstance().setEventListener(this);
		m_uiHandler = new UiHandler(this);

		InitWebView();
	}

	private void InitWebView() {
		m_webView = (CustomWebView) this.findViewById(R.id.web_view);
		m_webView.setListener(this);
		Intent intent = getIntent();
		if (null != intent) {
			boolean ret = false;
			Bundle extras = intent.getExtras();
			// A link URI goes straight to verification and connection; otherwise the login extras
			// drive the portal.
			if (intent.getData() != null)
			{
				String strServerUrl = intent.getDataString();
				Log.i(TAG, "URL:" + strServerUrl);
				doConnectBackground(strServerUrl);
			}
			else
			{
				ret = startLogin(extras);
				if (!ret) {
					releaseWIActivity(RESULT_CANCELED);
				}
			}
			// Shown on both paths, and dismissed by onPageFinished, onReceivedError or
			// HDP_CONNECTION_DONE.
			displayProgressDialog(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Hides the first item of the inflated menu.
		menu.getItem(0).setVisible(false);
		return true;
	}



	@Override
	public boolean onMenuItemSelected(int featureId, final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.Main_action_settings: {
			Intent settingIntent = new Intent(getApplicationContext(),
					UserIntSettings.class);
			startActivity(settingIntent);
		}
			break;
		case R.id.Main_action_exit:
			releaseWIActivity(RESULT_OK);
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyProgressDialog();

	}

	// 进入vm界面
	public void startSessionActivity() {
		Log.i(TAG, "StartSessionActivity begin.");
		Intent sessionIntent = new Intent(this, SessionActivity.class);
		Bundle b = new Bundle();
		b.putString("serverurl", ServerUrl);
		sessionIntent.putExtras(b);
		// The layout id serves as the request code; onActivityResult matches it to finish this
		// activity when the session ends.
		startActivityForResult(sessionIntent, R.layout.activity_session);
	}

	/**
	 * Returns the fill-back name and encrypted password under FILLBACK_BUNDLE_KEY; both are null
	 * unless fillbackUserInfo ran.
	 */
	private void releaseWIActivity(int resultCode) {

		Bundle extras = new Bundle();
		extras.putString("ID_USER_NAME", fillBackUserName);
		extras.putString("ID_USER_PASSWORD", fillBackUserPwd);

		Intent data = new Intent();
		data.putExtra("FILLBACK_BUNDLE_KEY", extras);

		setResult(resultCode, data);

		m_webView.loadUrl("about://blank");
		m_webView.getSettings().setSavePassword(false);

		Log.i(TAG, "releaseWIActivity finished!");

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.activity_session:
			// Any result from the session, whatever its resultCode, finishes this activity with
			// RESULT_OK.
			releaseWIActivity(RESULT_OK);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		releaseWIActivity(RESULT_OK);
	}

	@Override
	public void onConnectionDone(int handle, int connectionRet) {
		Message msg2session = new Message();
		msg2session.what = HDP_CONNECTION_DONE;

		if (0 != connectionRet) {
			Log.e(TAG, "HDP_CONNECTION_DONE, connectionRet=" + connectionRet);
			mHandleErrorCode.showErrorCodeWithDetail(connectionRet, getString(R.string.Connect_ConnectVmError));
		}

		msg2session.arg1 = connectionRet;

		if(m_uiHandler != null)
			m_uiHandler.sendMessage(msg2session);
	}

	@Override
	public void onDisconnected(int handle) {

	}

	@Override
	public void onDisconnecting(int code) {
	}

	@Override
	public void onStartDone(int streamId, int code) {

	}

	@Override
	public void onPnaDone(int streamId, int code) {

	}

	@Override
	public void onCloseDone(int streamId, int code) {

	}

	@Override
	protected void attachBaseContext(Context newContext) {
		super.attachBaseContext(newContext);
	}

	public static void sendShowProgressDialog() {
		Message msg = new Message();
		msg.what = SHOW_DILOG;
		if(m_uiHandler != null)
			m_uiHandler.sendMessage(msg);
	}
	
	public static boolean verifyCert(String strServerUrl)
	{
		String verifyUrl = strServerUrl.substring("hwcloud://localhost/".length());
		if(null == verifyUrl)
		{
			return false;
		}
		String[] segments = verifyUrl.split("&");
		if(segments.length<=0)
		{
			return false;
		}
		
		int clientAuth = 0;
		int useGw = 0;
		String[] gwIps = null;
		for (String segment : segments) 
		{
			String[] components = segment.split("=");
			// Segments without exactly one '=' are skipped; a non-numeric useGw or clientAuth
			// makes parseInt throw NumberFormatException.
			if(components.length == 2)
			{
				if(components[0].equals("useGw"))
				{
					useGw = Integer.parseInt(components[1]);
				}
				if(components[0].equals("gwIps"))
				{
					gwIps = components[1].split("\\|");
				}
				if(components[0].equals("clientAuth"))
				{
					clientAuth = Integer.parseInt(components[1]);
				}
			}
		}
		
		if(useGw == 0)
			return true;
		
		if(clientAuth == 0)
			return true;
		
		if(gwIps == null || gwIps.length <= 0)
			return false;
		
		sendShowProgressDialog();
		
		for (String item : gwIps) 
		{
			// Only the text before the first ':' of each gateway entry is used as the host.
			String[] itemInfos = item.split(":");
			if(itemInfos == null || itemInfos.length <= 0)
				continue;
			String verifyIP = "https://" + itemInfos[0] + ":8445";
			HttpMethod.doVerityMethod(verifyIP);
			String ret = HttpMethod.getMetodResponse();
			if(null != ret && ret.equals("OK"))
			{
				// The dialog is hidden on both success and failure.
				if(m_uiHandler != null)
					m_uiHandler.sendEmptyMessage(HIDE_DILOG);
				return true;
			}
		}
		if(m_uiHandler != null)
			m_uiHandler.sendEmptyMessage(HIDE_DILOG);
		return false;
	}
	
	public void showProgressDialog()
	{
		m_dialog = ProgressDialog.show(WIActivity.this, "", getString(R.string.ssl_cert_ver), true);
	}


	private boolean DirectLoginVm(String host_url ,  String user_name ,String user_password) {
		String userDomain = "";
		String host = "";
		String hostUrl = host_url;
		// The scheme becomes ftp so java.net.URL, which has a built-in ftp handler, can parse the
		// host.
		hostUrl = hostUrl.replace("hdp://", "ftp://");
		String userName = user_name;
		String userPwd = user_password;
		
		int iIndex = userName.indexOf('\\');
		if (0 > iIndex) {
			// user domain
			iIndex = userName.indexOf('@');
			if (0 > iIndex) {
				this.mHandleErrorCode.sendErrorMessage(getString(R.string.LoginInfo_UserNameError));
				return false;
			}
			userDomain = userName.substring(iIndex + 1);
			userName = userName.substring(0, iIndex);
		} else {
			// user domain
			userDomain = userName.substring(0, iIndex);
			userName = userName.substring(iIndex + 1);
		}
		try {
			URL url = new URL(hostUrl.replace("hdp://", "ftp://"));
			host = url.getHost();
		} catch (MalformedURLException e) {
			this.mHandleErrorCode.sendErrorMessage(getString(R.string.LoginInfo_ServerUrlError));
               return false;
		}catch (Exception e) {
			this.mHandleErrorCode.sendErrorMessage(getString(R.string.LoginInfo_ServerUrlError));
               return false;
		}
		
		// Registers this activity again just before connecting, so it receives the connection
		// result.
		SessionState.getInstance().setEventListener(this);
		SessionState.getInstance().startConnect(host,
				userName, userPwd, userDomain);
		return true;

	}

	public void destroyProgressDialog() {
		if(m_progressDialog != null)
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	/**
	 * Creates the dialog once and reuses it; the flag only matters on that first creation.
	 */
	public void displayProgressDialog(boolean cancelabled) {
		if (m_progressDialog == null)
			if (cancelabled)
				m_progressDialog = new CancellableProgressDialog(this, this,
						false, this);
			else
				m_progressDialog = new CancellableProgressDialog(this);
		
		m_progressDialog.show();
	}
	
	@Override
	public void onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Page alerts are shown as long toasts.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentlength) {
		Log.i("tag", "url="+url);
		// Downloads are handed to the system through an ACTION_VIEW intent.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	// 加密
	private String encrypt(String password) {
		return WccCrypter.encrypt(password);
	}

	// 解密
	private String decrypt(String encryptedPassword) {
		return WccCrypter.decrypt(encryptedPassword);
	}

	/**
	 * Runs verification and connection on a new thread. The URL is decoded as UTF-8 before
	 * startConnect; if verification fails, the certificate dialog is dismissed and an error is
	 * sent through mHandleErrorCode.
	 */
	private void doConnectBackground(final String url) {
		new Thread(){
				@Override
				public void run()
				{
					if(verifyCert(url))
					{
						try 
						{
							String strServerUrl = URLDecoder.decode(url,"utf-8");
							SessionState.getInstance().startConnect(strServerUrl);
						} 
						catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						}
					}
					else 
					{
						if(m_dialog != null)
						{
							m_dialog.dismiss();
						}
						WIActivity.this.mHandleErrorCode.sendErrorMessage(getString(R.string.Connect_ErrorCode_6033));
						return ;
					}
				}
		}.start();
    }
}
