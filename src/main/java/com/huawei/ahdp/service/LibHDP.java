/*
 * Bridges the Java UI and a native remote-desktop session library. Public static wrappers forward
 * UI actions to native methods keyed by an int instance handle: connecting, surfaces, input,
 * camera, clipboard and files. Private static on* methods are invoked from native code; each
 * fetches the matching listener from the SessionState singleton and passes the event up, or does
 * nothing when no listener is registered. newInstance must run first, since it pushes settings and
 * creates the handle, and most wrappers taking inst return early when it is 0. All state is static
 * and shared across the process: client type, session flags, web-interface user, domain, address,
 * an encrypted token, and download and SSL fields.
 */
package com.huawei.ahdp.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.StatFs;
import android.util.Base64;
import android.view.Surface;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.ahdp.wi.GetVMListRsp;
import com.huawei.ahdp.wi.PasswordUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds no per-object state; every member is static, so every caller in the process shares the
 * same session bookkeeping and the same native instance handles.
 */
public class LibHDP {
	private static final String TAG = "LibHDP";
	/**
	 * Sent to the native layer by setDeviceType, which newInstance calls right after the instance
	 * is created; changing it later has no effect until setDeviceType runs again.
	 */
	static boolean g_DeviceType = true;

	public static final int CLIENT_TYPE_DEFAULT = 0;
	public static final int CLIENT_TYPE_SSL = 2;

	// Session state change codes reported by the server
	public static final int WTS_INIT = 0;
	public static final int WTS_CONSOLE_CONNECT = 1;
	public static final int WTS_CONSOLE_DISCONNECT = 2;
	public static final int WTS_REMOTE_CONNECT = 3;
	public static final int WTS_REMOTE_DISCONNECT = 4;
	public static final int WTS_SESSION_LOGON = 5;
	public static final int WTS_SESSION_LOGOFF = 6;
	public static final int WTS_SESSION_LOCK = 7;
	public static final int WTS_SESSION_UNLOCK = 8;
	public static final int WTS_SESSION_REMOTE_CONTROL = 9;
	public static final int WTS_SESSION_CREATE = 10;
	public static final int WTS_SESSION_TERMINATE = 11;

	/**
	 * Starts as the default type; setClientType can move it to SSL once, after which no shown code
	 * moves it back.
	 */
	private static int clientType = CLIENT_TYPE_DEFAULT;
	private static GetVMListRsp vmListRsp = null;
	private static GetVMListRsp appListRsp = null;
	private static ArrayList<AppModel> allAppList = null;
	private static boolean isSessionTypeApp = false;
	private static boolean isSessionTypeShareD = false;
	private static String wiUser;
	private static String wiToken;
	private static String wiDomain;
	private static String wiAddress;

	/**
	 * Return codes for callers that report success or failure as an int: 0 for success, -1 for
	 * failure.
	 */
	public static final int hdp_fail = -1;
	public static final int hdp_success = 0;
	public static final int Build_ID = 62010;

	/**
	 * Decodes only maskData, as an encoded image stream through BitmapFactory; returns null when
	 * decoding fails or throws, and the error is logged.
	 */
	public static Bitmap MaskToBitMap(byte[] maskData, byte[] alphaData) {
		Bitmap bm = null;

		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					maskData);
			bm = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			Log.e(TAG, "Error:" + e.getMessage());
		}

		return bm;
	}

	/**
	 * Expects Base64 text in the DEFAULT alphabet holding an encoded image; any decode failure is
	 * swallowed and null is returned.
	 */
	public static Bitmap StringToBitMap(String encodedString) {
		Bitmap bitmap = null;
		byte[] encodeByte = null;
		try {
			encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
					encodeByte.length);
		} catch (Exception e) {
			e.getMessage();
		}
		return bitmap;
	}

	/**
	 * A zero factor on either axis returns the input bitmap untouched; otherwise a new filtered
	 * bitmap is built, e.g. 200x100 with scale 0.5, 2 gives 100x200.
	 */
	public static Bitmap ScaleBitMap(Bitmap bm, float scaleX, float scaleY) {
		if (0 != scaleX && 0 != scaleY) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			bm = resizeBitmap;
		}
		return bm;
	}

	private static void initHdpLog() {
		Log.v("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		Log.v("", "Start Client Log: " + Process.myPid());
		Log.v("", "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

	}

	/**
	 * Order matters: settings are pushed to native before hdp_new creates the instance, and the
	 * device type is sent after it. The returned handle is what every other wrapper expects, and 0
	 * is treated as no instance.
	 */
	public static int newInstance() {
		initHdpLog();

		hdp_setHdpSettings(HDPSettings.getInstance().nativeSettings);

		int inst = hdp_new(false);
		setDeviceType();
		return inst;
	}

	
	private static native int native_setDeviceType(boolean sDevice);
	
	//设置device类型
	public static void setDeviceType() {
	
		native_setDeviceType(g_DeviceType);

	}
	
	
	
	private static native int native_getDeviceType();
	
	
	

	public static void freeInstance(int inst) {

		hdp_free(inst);
	}

	/**
	 * Returns false only for a zero handle; true means hdp_start was called, not that the session
	 * started, which is reported later through onStart.
	 */
	public static boolean start(int inst) {

		if (inst == 0) {
			return false;
		}

		hdp_start(inst);
		return true;
	}

	public static void stop(int inst) {

		if (inst == 0) {
			return;
		}
		hdp_stop(inst);

	}

	/**
	 * Connection info must be stored on the instance before hdp_connect runs; the string's char
	 * length is passed alongside it. The result arrives asynchronously through onConnection.
	 */
	public static boolean connect(int inst, String hdp_string) {

		if (inst == 0) {
			Log.e(TAG, "inst is null");
			return false;
		}

		hdp_set_connection_info(inst, hdp_string.length(), hdp_string);
		hdp_connect(inst);
		return true;
	}

	/**
	 * Same two-step sequence as the string overload, but with separate address, credential and
	 * domain fields.
	 */
	public static boolean connect(int inst, String ip, String userName,
			String pwd, String domain) {
		if (inst == 0) {
			return false;
		}
		hdp_set_connection_info(inst, ip, userName, pwd, domain);
		hdp_connect(inst);

		return true;
	}

	/**
	 * Still returns true when isCancelReconnect suppresses the native call, so true only means the
	 * handle was non-zero.
	 */
	public static boolean reconnect(int inst) {
		if (inst == 0) {
			Log.w(TAG, "Reconnect: reconnect, but hdp instance is null.");
			return false;
		}

		if (!isCancelReconnect) {
			hdp_reconnect(inst);
		}
		return true;
	}

	/**
	 * Unlike most wrappers this takes no instance handle and has no zero guard; the flag goes
	 * straight to the native layer.
	 */
	public static void setReConnectFlag(boolean flag) {

		hdp_setReConnectFlag(flag);
	}

	public static void setMainSurface(int inst, Surface surface) {

		if (inst == 0) {
			return;
		}

		hdp_setMainSurface(inst, surface);
	}

	public static void unsetMainSurface(int inst) {

		if (inst == 0) {
			return;
		}

		hdp_unsetMainSurface(inst);
	}

	/**
	 * Silently skips when the handle is zero or the password or user is null; wiAddress and
	 * wiToken may be null and are passed through as given.
	 */
	public static void authUnlockAction(int inst, String pwd,
			String user,String wiAddress,String wiToken) {
		if (inst == 0 || pwd == null || user == null) {
			return;
		}

		hdp_authUnlockAction(inst, pwd, user, wiAddress, wiToken);
	}

	public static void setDisplayInfo(int inst, int width, int height,
			double scale) {

		if (inst == 0) {
			return;
		}

		hdp_set_display_info(inst, width, height, scale);
	}

	/**
	 * Returns false for a zero handle; otherwise returns whatever the native resolution change
	 * reports.
	 */
	public static boolean changeResolution(int inst, int width, int height) {

		if (inst == 0) {
			return false;
		}

		return hdp_change_resolution(inst, width, height);
	}

	public static void setAppinfo(int inst) {

		if (inst == 0) {
			return;
		}

		hdp_setAppinfo(inst);
	}

	public static void getRunningAppList(int inst) {

		if (inst == 0) {
			return;
		}

		hdp_getRunningAppList(inst);
	}

	public static void startRailApp(int inst, String appId) {

		if (inst == 0 || appId == null) {
			return;
		}

		hdp_startRailApp(inst, appId);
	}

	public static void setRailWindowActive(int inst, int appIndex) {

		if (inst == 0) {
			return;
		}

		hdp_setRailWindowActive(inst, appIndex);
	}

	public static void sendCtrlAltDel(int inst) {

		if (inst == 0) {
			return;
		}

		hdp_sendCtrlAltDel(inst);
	}

	public static void enable_fps(int inst, boolean enable) {

		if (inst == 0) {
			return;
		}

		hdp_enableFps(inst, enable);
	}

	/**
	 * inst is only checked for zero; the native call is keyed by the camera id alone, as is
	 * sendCameraBuffer2Server below.
	 */
	public static boolean sendCameraList(int inst, int id, String cameraList) {

		if (inst == 0) {
			return false;
		}

		return hdp_sendCameraList(id, cameraList);
	}

	public static void sendCameraBuffer2Server(int inst, int id, int len,
			byte[] buffer) {

		if (inst == 0) {
			return;
		}

		hdp_sendCameraBuffer2Server(id, len, buffer);
	}

	public static boolean sendResolutionList(int inst, int[][] res) {

		if (inst == 0) {
			return false;
		}

		return hdp_sendResolutionList(inst, res);
	}

	public static void sendWindowStatusToServer(int inst, boolean allOfHide) {

		if (inst == 0) {
			return;
		}

		hdp_sendWindowStatusToServer(inst, allOfHide);
	}

	public static void notifyMouseEvent(int inst, int x, int y, int button,
			int event_state, int event_type) {

		if (inst == 0) {
			return;
		}

		hdp_notifyMouseMessage(inst, x, y, button, event_state, event_type);
	}

	public static void notifyKeyboard(int inst, int ucode, int state) {

		if (inst == 0) {
			return;
		}

		hdp_notifykeyboardMessage(inst, ucode, state);
	}

	public static void makeSpeechAction(int inst, short[] ucode, int index,
			int len, int flags) {

		if (inst == 0) {
			return;
		}

		hdp_makeSpeechAction(inst, ucode, index, len, flags);
	}

	public static void injectTouchToServer(int inst, List arrTouchs,
			float scale) {

		if (inst == 0) {
			return;
		}

		hdp_injectTouchToServer(inst, arrTouchs, scale);
	}

	public static void insertUnicode(int inst, short ichar, int flags) {

		if (inst == 0) {
			return;
		}

		hdp_insertUnicode(inst, ichar, flags);
	}

	/**
	 * No zero-handle guard here, unlike the other instance wrappers, so the handle is forwarded as
	 * is.
	 */
	public static void setClientInformation(int inst, String screen_stat,
			String title, String dock, String scale_factorString, String fps) {

		hdp_setClientInformation(inst, screen_stat, title, dock,
				scale_factorString, fps);
	}

	/**
	 * Called with UTF-8 bytes; if conversion fails the listener still receives an empty string
	 * rather than nothing.
	 */
	public static void setClipboardMsg(byte[] clipboard) {

		String clipboardStr = "";
		try {
			clipboardStr = new String(clipboard, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Set Clipboard Message: "
					+ "Couldn't convert the jbyteArray to UTF-8: "
					+ e.getMessage());
		}

		Log.i(TAG, "setClipboardMsg");
		MessageCallback listner = SessionState.getInstance()
				.getUIsetClipboardListener();
		if (listner != null) {
			listner.onMessage(clipboardStr);
		}
	}

	/**
	 * Passes the text and its length straight to native without an instance handle.
	 */
	public static void hdpClipboardChanged(String clipString, int len) {

		hdp_clipboardChanged(clipString, len);
	}

	public static void requestCaretinfo(int inst, int id) {

		if (inst == 0) {
			return;
		}

		hdp_requestCaretinfo(inst, id);
	}

	public static void sendBackspace(int inst, int bktrackNum) {

		if (inst == 0) {
			return;
		}

		hdp_sendBackspace(inst, bktrackNum);
	}

	public static void setMountPathList(ArrayList<String> mountPathList) {

		hdp_setMountPathList(mountPathList);
	}

	public static void sendClassifiedFileList(ArrayList<String> fileList) {

		hdp_SendClassifiedFileList(fileList);
	}

	/**
	 * Only triggers the UI listener; the mount paths themselves come back through
	 * setMountPathList.
	 */
	public static void getMountPathInfoEx(int flag) {

		ExternalMountPathListener listener = SessionState.getInstance()
				.getUIExternalMountPathListener();
		if (listener != null) {
			listener.getMountPathInfo();
		}
	}

	/**
	 * Returns false when no mount-path listener is registered, otherwise the listener's own
	 * answer.
	 */
	public static boolean getClassifiedFilesInfoEx(int flag) {

		ExternalMountPathListener listener = SessionState.getInstance()
				.getUIExternalMountPathListener();
		boolean result = false;
		if (listener != null) {
			result = listener.getClassifiedFilesInfo(flag);
		}
		return result;
	}

	/**
	 * Returns false in three cases: the bytes are not valid UTF-8, the decoded path is empty, or
	 * no listener is registered; otherwise the listener's result.
	 */
	public static boolean requestsTheMediascannerToScanAFileEx(byte[] filePath) {
		boolean result = false;
		String filePathStr = "";
		try {
			filePathStr = new String(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG,
					"requestsTheMediascannerToScanAFileEx: "
							+ "Couldn't convert the jbyteArray to UTF-8: "
							+ e.getMessage());
			return result;
		}

		if (filePathStr.length() <= 0) {
			Log.e(TAG, "filePathStr len <= 0");
			return result;
		}

		ExternalMountPathListener listener = SessionState.getInstance()
				.getUIExternalMountPathListener();
		if (listener != null) {
			result = listener.requestMediaScan(filePathStr);
		}

		return result;
	}

	/**
	 * True only when the server version is strictly newer; a null argument or an exception from
	 * compareVersion leaves the result at 0 and yields false.
	 */
	public static boolean checkUpdate(Context context, String serverVersion) {

		if (context == null || serverVersion == null) {
			return false;
		}

		String currentAppVersion = getAppVersionName(context);
		int compareResult = 0;
		try {
			compareResult = compareVersion(serverVersion, currentAppVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return compareResult > 0;

	}

	/**
	 * Compares dot-separated parts left to right, first by length, then lexicographically, so
	 * numeric strings order correctly. E.g. "1.10.2" vs "1.9.5": the first parts match, "10" is
	 * longer than "9", and diff is 1. If every shared part matches, the longer list wins: "1.2" vs
	 * "1.2.1" gives 2 - 3 = -1.
	 */
	public static int compareVersion(String newVerName, String localVerName)
			throws Exception {
		if (newVerName == null || localVerName == null) {
			throw new Exception("compareVersion error:illegal params.");
		}

		String[] newVersionArray = newVerName.split("\\.");
		String[] localVersionArray = localVerName.split("\\.");

		int idx = 0;
		int minLength = Math.min(newVersionArray.length,
				localVersionArray.length);
		int diff = 0;
		while (idx < minLength
				&& (diff = newVersionArray[idx].length()
						- localVersionArray[idx].length()) == 0
				&& (diff = newVersionArray[idx]
						.compareTo(localVersionArray[idx])) == 0) {
			++idx;
		}
		// Reached with diff 0 only when all minLength parts were equal, so the part count decides.
		diff = (diff != 0) ? diff : newVersionArray.length
				- localVersionArray.length;

		return diff;
	}

	/**
	 * Returns the fixed fallback string when the manifest versionName is null or empty, and an
	 * empty string if the package lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// pull versionName from AndroidManifest.xml
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "1.5.10001";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception" + e);
		}
		return versionName;
	}

	/**
	 * Only acts while the type is still default: SSL switches it to SSL, any other value keeps it
	 * default. Once SSL, every later call is ignored.
	 */
	public static void setClientType(int type) {

		if (clientType == CLIENT_TYPE_DEFAULT) {
			if (type == CLIENT_TYPE_SSL) {
				clientType = CLIENT_TYPE_SSL;
			} else {
				clientType = CLIENT_TYPE_DEFAULT;
			}
		}
	}

	public static boolean isDefaultClient() {
		return clientType == CLIENT_TYPE_DEFAULT;
	}

	public static boolean isSSLClient() {
		return clientType == CLIENT_TYPE_SSL;
	}

	public static void setVmListRsp(GetVMListRsp rsp) {
		vmListRsp = rsp;
	}

	public static GetVMListRsp getVmListRsp() {
		return vmListRsp;
	}

	public static boolean isSessionTypeApp() {
		return isSessionTypeApp;
	}

	public static boolean isSessionTypeShareD() {
		return isSessionTypeShareD;
	}

	public static void setSessionTypeApp(boolean type) {
		isSessionTypeApp = type;
	}

	public static void setSessionTypeShareD(boolean type) {
		isSessionTypeShareD = type;
	}

	public static void setAppListRsp(GetVMListRsp rsp) {
		appListRsp = rsp;
	}

	public static GetVMListRsp getAppListRsp() {
		return appListRsp;
	}

	/**
	 * Parameters shadow the static fields, hence the LibHDP qualifiers. The token is stored
	 * encrypted; if encryption throws, the previous wiToken is kept. The app list is replaced only
	 * when appList is non-null, and entries whose getAppType() is 1 are dropped.
	 */
	public static void setAllAppList(Context context,
			ArrayList<AppModel> appList, boolean isSessionTypeApp,
			boolean isSessionTypeShareD, String user, String domain,
			String token, String wiAddr) {
		LibHDP.isSessionTypeApp = isSessionTypeApp;
		LibHDP.isSessionTypeShareD = isSessionTypeShareD;
		wiUser = user;
		try {
			wiToken = encrypt(context, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		wiDomain = domain;
		wiAddress = wiAddr;

		if (appList != null) {
			allAppList = new ArrayList<AppModel>();
			for (AppModel app : appList) {
				if (app.getAppType() != 1) {
					allAppList.add(app);
				}
			}
		}
	}

	public static ArrayList<AppModel> getAllAppList() {
		return allAppList;
	}

	public static void setUser(String user) {
		wiUser = user;
	}

	public static String getUser() {
		return wiUser;
	}

	/**
	 * Stores the token encrypted through WccCrypter; if encryption throws, the previous value
	 * stays.
	 */
	public static void setToken(Context context, String token, String saltKey) {
		try {
			wiToken = encrypt(context, token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decrypts the stored token; returns null when decryption throws.
	 */
	public static String getToken(Context context, String saltKey) {
		String token = null;
		try {
			token = decrypt(context, wiToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	public static void setDomain(String domain) {
		wiDomain = domain;
	}

	public static String getDomain() {
		return wiDomain;
	}

	public static void setWiAddress(String wiAddr) {
		wiAddress = wiAddr;
	}

	public static String getWiAddress() {
		return wiAddress;
	}

	public static String encrypt(Context context, String clearText) {
		return WccCrypter.encrypt(clearText);
	}

	public static String decrypt(Context context, String cipherText) {
		return WccCrypter.decrypt(cipherText);
	}
	
	
	
	
	/**
	 * Needs a 16-character key string saved in the private preferences; without one it returns
	 * null. The first character of cipherText picks the scheme. With neither '#' nor '$', the
	 * whole text is decrypted with the salt and the key parsed as hex bytes. With '#', the rest is
	 * decrypted with the salt and the key string. With '$', the rest goes through the AES routine
	 * without a salt.
	 */
	public static String decryptOld(Context context, String cipherText, String saltKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
    NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	String keyStr = null;
    	
    	SharedPreferences activityShared = context.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE);
    	keyStr = activityShared.getString("ID_KIMI_STRING", null);
    	
    	if (null == keyStr || 16 != keyStr.length()) {
			return null;
		}

		if ('#' != cipherText.charAt(0) && '$' != cipherText.charAt(0)){
			return PasswordUtil.decrypt(cipherText, saltKey,PasswordUtil.hexStringToBytes(keyStr));
		} else if ('#' == cipherText.charAt(0)) {
			return PasswordUtil.decrypt(cipherText.substring(1), saltKey, keyStr);
		} else {
			return PasswordUtil.decryptAes(cipherText.substring(1), keyStr);
		}

	}	
	
	

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that thread must have one; setHandler can replace it.
	 */
	static Handler mHandler = new Handler();
	static int progress = 0;
	static float iTotalSize = 6000f; /* 总大小 */
	static InputStream in = null;
	static FileOutputStream fos = null;
	public static boolean downFlag = true;

	public static boolean isCloseDone = true;
	/**
	 * Checked by reconnect: while true, reconnect requests skip the native call.
	 */
	public static boolean isCancelReconnect = false;
	public static boolean isStopInstance = true;
	public static boolean isStartInstance = false;
	public static boolean isNewReconnectInstance = false;
	public static String downloadAPKName = "aHDP.apk";
	public static String keyStore_path = null;
	public static String keyStore_pass = null;
	
	/**
	 * Resets both keystore fields to null together.
	 */
	public static void clearSSLInfo() {
		keyStore_path = null;
		keyStore_pass = null;
	}
	
	/**
	 * The result has the background's size and config. Both bitmaps are drawn at the origin with
	 * LIGHTEN, so each pixel keeps the lighter of the two per channel; foreground parts outside
	 * the background bounds are clipped.
	 */
	public static Bitmap createBitmap(Bitmap background, Bitmap foreground) {
		int iWidth = background.getWidth();
		int iHeigth = background.getHeight();
		Bitmap newbitMap = Bitmap.createBitmap(iWidth, iHeigth,
				background.getConfig());
		Canvas canvas = new Canvas(newbitMap);
		Paint paint = new Paint();
		Xfermode xmodle = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
		Matrix matrix = new Matrix();
		paint.setXfermode(xmodle);
		canvas.drawBitmap(background, matrix, paint);
		canvas.drawBitmap(foreground, matrix, paint);
		return newbitMap;
	}

	public static void setHandler(Handler hand) {
		mHandler = hand;
	}

	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns -1 when external storage is not mounted, otherwise free bytes as available blocks
	 * times block size. API 18+ uses the long getters, which avoid int overflow on large volumes.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize, availableBlocks;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBlocks = stat.getAvailableBlocksLong();
				blockSize = stat.getBlockSizeLong();
			} else {
				availableBlocks = stat.getAvailableBlocks();
				blockSize = stat.getBlockSize();
			}
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * Resets downFlag to true before starting, then runs the download on a new background thread
	 * into a fixed file under the external storage folder; the method returns at once.
	 */
	public static void downloadAPK(String versionName, Context context) {
		String filePath = Environment.getExternalStorageDirectory()
				+ "/FusionAccess";
		String apkPath = filePath + "/aHDP.apk";
		downFlag = true;
		DownloadTask downloadTask = new DownloadTask(filePath, apkPath,
				versionName);
		new Thread(downloadTask).start();
	}

	/**
	 * Copies UTF-16 code units, not code points, so a character outside the BMP becomes two
	 * shorts; "A€" gives {0x41, 0x20AC}.
	 */
	public static short[] getUnicode(String unicodeString) {
		short[] unicode = new short[unicodeString.length()];

		for (int i = 0; i < unicodeString.length(); i++) {
			unicode[i] = (short) unicodeString.charAt(i);
	    }
		return unicode;
	}

	public static String getSdkVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The handle is only checked for zero; the native call takes no instance.
	 */
	public static void clearLastBitmap(int inst) {

		if (inst == 0) {
			return;
		}

		hdp_clearLastBitmap();
	}

	public static void getCacheBitmap(int inst, Bitmap bitmap) {

		if (inst == 0) {
			return;
		}

		hdp_getCacheBitmap(inst, bitmap);
	}

	private static native void hdp_authUnlockAction(int inst, String pwd,
			String user,String wiAddress,String wiToken);

	// Passes the first non-loopback local address to the native layer
	private static void getLocalIpAddress(int inst) {

		try {
			String ipv4;
			Enumeration<NetworkInterface> nilist = NetworkInterface
					.getNetworkInterfaces();
			while (nilist.hasMoreElements()) {
				NetworkInterface ni = nilist.nextElement();
				Enumeration<InetAddress> ialist = ni.getInetAddresses();
				while (ialist.hasMoreElements()) {
					InetAddress address = ialist.nextElement();
					if (!address.isLoopbackAddress()) {
						ipv4 = address.getHostAddress().toString();
						hdp_setNativeIp(ipv4);
						return;
					}

				}

			}
		} catch (SocketException ex) {
		}

	}

	// Called by Native
	private static void onEnumCameraList(int inst) {
		CameraListener listener = SessionState.getInstance().getCameraListener();
		if (listener != null) {
			listener.onEnumCameraList();
		}
	}

	// Called by Native
	private static void onStartCamera(int inst, int camera) {
		CameraListener listener = SessionState.getInstance().getCameraListener();
		if (listener != null) {
			listener.onStartCamera(camera);
		}
	}

	// Called by Native
	private static void onPauseCamera(int inst, int camera) {
		CameraListener listener = SessionState.getInstance().getCameraListener();
		if (listener != null) {
			listener.onPauseCamera();
		}
	}

	// Called by Native
	private static void onSetCameraResolution(int inst, int camera, int width,
			int hight) {
		CameraListener listener = SessionState.getInstance().getCameraListener();
		if (listener != null) {
			listener.onSetCameraResolution(width, hight);
		}
	}

	/**
	 * Defaults to denying the permission when no UI listener is registered.
	 */
	private static boolean onAudioRecordPermissionRequest() {
		SessionUiListener ulistener = SessionState.getInstance().getUIListener();
		if (ulistener != null) {
			return ulistener.onAudioRecordPermissionRequest();
		} else {
			return false;
		}

	}

	private static void onNetStatusChange(int state) {
		SessionUiListener ulistener = SessionState.getInstance().getUIListener();
		if (ulistener != null) {
			ulistener.onNetStatusChange(state);
		}

	}

	/**
	 * All arguments are forwarded unchanged to the UI listener; decoding the image data is left to
	 * it.
	 */
	private static void onSetRunningAppList(byte[] data, int size, int alpha_size,
			int width, int hight, byte[] rgbdata, byte[] alphadata) {
		SessionUiListener ulistener = SessionState.getInstance().getUIListener();
		if (ulistener != null) {
			ulistener.onSetRunningAppList(data, size, alpha_size, width, hight, rgbdata,
					alphadata);
		}
	}

	private static void onServerSessionStateChange(int inst, int state) {

		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onServerSessionStateChange(state);
		}
	}

	private static void onServerGestureCap(int inst, int v) {
		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onServerGestureCap(v);
		}
	}

	private static void onServerSpeechCapbility(int inst, int v) {
		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onServerSpeechCapability(v);
		}
	}

	/**
	 * The type argument is not forwarded; the listener only learns that the app list changed.
	 */
	private static void onUpdateAppListEvnet(int type) {
		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onUpdateAppListEvent();
		}
	}

	private static void onCreateMainSurface(int inst, int width, int hight) {
		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onCreateMainSurface(width, hight);
		}
	}

	private static void onReleaseMainSurface(int id) {
		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onReleaseMainSurface();
		}
	}

	private static void onReceiveCareInfo(int handle, int x, int y, int w, int h) {
		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onReceiveCaretInfo(x, y, w, h);
		}
	}

	private static void onTurnOnMobileMode(int type) {

		SessionUiListener listner = SessionState.getInstance().getUIListener();
		if (listner != null) {
			listner.onTurnOnMobileMode();
		}
	}

	/**
	 * The native layer passes the cursor as a plain Object, and the cast assumes it is a Bitmap.
	 */
	private static void onChangeCursor(Object cursorBitmap, int xhotspot, int yhotspot) {
		Bitmap cursor = (Bitmap) cursorBitmap;

		BitmapCallback listener = SessionState.getInstance().getCursorListener();
		if (listener != null) {
			listener.onChangeCursor(cursor, xhotspot, yhotspot);
		}

	}

	/**
	 * Logs the handle and result before forwarding, so connection outcomes appear in the log even
	 * without a listener.
	 */
	private static void onConnection(int inst, int result) {
		Log.v(TAG, "onConnection " + inst + " " + result);
		EventListener listner = SessionState.getInstance().getEventListener();
		if (listner != null) {
			listner.onConnectionDone(inst, result);
		}
	}

	private static void onClose(int inst, int result) {
		EventListener listner = SessionState.getInstance().getEventListener();
		if (listner != null) {
			listner.onCloseDone(inst, result);
		}
	}

	private static void onStart(int inst, int result) {
		EventListener listner = SessionState.getInstance().getEventListener();
		if (listner != null) {
			listner.onStartDone(inst, result);
		}
	}

	/**
	 * Only the handle is forwarded; errOrder is dropped here and in onDisconnecting.
	 */
	private static void onDisconnected(int inst, int errOrder) {

		EventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			listener.onDisconnected(inst);
		}
	}

	private static void onDisconnecting(int inst, int errOrder) {
		EventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			listener.onDisconnecting(inst);
		}
	}

	private static void onPna(int inst, int result) {
		EventListener listener = SessionState.getInstance().getEventListener();
		if (listener != null) {
			listener.onPnaDone(inst, result);
		}
	}

	private static void onCreateLayerWaterMask() {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			wmListener.onCreateLayerWaterMask();
		}
	}

	private static void onUpdateLayerWaterMask() {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			wmListener.onUpdateLayerWaterMask();
		}
	}

	private static void onDelLayerWaterMask() {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			wmListener.onDelLayerWaterMask();
		}
	}

	private static void onShowLayerWaterMask() {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			wmListener.onShowLayerWaterMask();
		}
	}

	private static void onHideLayerWaterMask() {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			wmListener.onHideLayerWaterMask();
		}
	}

	/**
	 * Text arrives as UTF-8 bytes; on conversion failure an empty string is still passed. Unlike
	 * onUpdateWaterMaskData, the handle is not forwarded.
	 */
	private static void onAddTextWaterMask(int handle, int xpos, int ypos, int height,
			int width, double dTransparency, byte[] data) {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			String text = "";
			try {
				text = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Couldn't convert the jbyteArray to UTF-8");
				e.printStackTrace();
			}
			wmListener.onAddTextWaterMask(xpos, ypos, height, width, dTransparency, text);
		}
	}

	/**
	 * Same decoding as onAddTextWaterMask, but the handle is passed on so the listener can tell
	 * which watermark to update.
	 */
	private static void onUpdateWaterMaskData(int handle, int xpos, int ypos,
			int height, int width, double dTransparency, byte[] data) {
		WaterMaskListener wmListener = SessionState.getInstance()
				.getWMListener();
		if (wmListener != null) {
			String text = "";
			try {
				text = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Couldn't convert the jbyteArray to UTF-8");
				e.printStackTrace();
			}
			wmListener.onUpdateWaterMaskData(handle, xpos, ypos, height, width,
					dTransparency, text);
		}
	}

	/************************************
	 * 
	 * Functions
	 * 
	 *************************************/
	private static native int hdp_new(boolean data);

	/**
	 * Releases the native instance; freeInstance calls it without a zero check.
	 */
	private static native void hdp_free(int inst);

	private static native void hdp_start(int inst);

	private static native void hdp_stop(int inst);

	private static native void hdp_setMainSurface(int inst, Surface surface);

	private static native void hdp_unsetMainSurface(int inst);

	private static native void hdp_connect(int inst);

	private static native void hdp_setHdpSettings(HDPSettings.NativeSettings nCnfg);

	private static native void hdp_reconnect(int inst);

	private static native void hdp_setReConnectFlag(boolean flag);

	private static native void hdp_set_display_info(int inst, int width,
			int hight, double dpi);

	private static native boolean hdp_change_resolution(int inst, int width,
			int hight);

	/**
	 * Overload taking one connection string plus its length, used by connect(inst, hdp_string).
	 */
	private static native void hdp_set_connection_info(int inst, int len,
			String hdp_string);

	/**
	 * Overload taking separate address, user, password and domain, used by the five-argument
	 * connect.
	 */
	private static native void hdp_set_connection_info(int inst, String ip,
			String userName, String pwd, String domain);

	private static native void hdp_setNativeIp(String ip);

	private static native void hdp_setAppinfo(int inst);

	private static native void hdp_getRunningAppList(int inst);

	private static native void hdp_startRailApp(int inst, String appId);

	private static native void hdp_setRailWindowActive(int inst, int nIndex);

	private static native void hdp_sendCtrlAltDel(int inst);

	private static native void hdp_enableFps(int inst, boolean enable);

	private static native void hdp_setClientInformation(int inst,
			String screen_stat, String title, String dock,
			String scale_factorString, String fps);

	private static native void hdp_notifyMouseMessage(int inst, int x, int y,
			int ucode, int state, int flags);

	private static native void hdp_notifykeyboardMessage(int inst, int ucode,
			int state);

	private static native void hdp_makeSpeechAction(int inst, short[] ucode,
			int index, int len, int flags);

	private static native void hdp_injectTouchToServer(int inst, List arrTouchs,
			float scale);

	private static native void hdp_insertUnicode(int inst, short ichar,
			int flags);

	private static native void hdp_clipboardChanged(String clipString, int len);

	private static native void hdp_sendWindowStatusToServer(int inst,
			boolean allOfHide);

	private static native void hdp_sendCameraBuffer2Server(int camera, int len,
			byte[] buffer);

	private static native boolean hdp_sendCameraList(int camera, String list);

	private static native boolean hdp_sendResolutionList(int inst,
			int[][] size);

	private static native void hdp_requestCaretinfo(int inst, int frequency);

	private static native void hdp_sendBackspace(int inst, int count);

	private static native void hdp_SendClassifiedFileList(ArrayList<String> list);

	private static native void hdp_setMountPathList(ArrayList<String> list);

	/**
	 * Receives a caller-provided Bitmap; getCacheBitmap calls it only for a non-zero handle.
	 */
	private static native void hdp_getCacheBitmap(int inst, Bitmap bitmap);

	/**
	 * 释放上一个bitmap
	 */
	private static native void hdp_clearLastBitmap();

}
