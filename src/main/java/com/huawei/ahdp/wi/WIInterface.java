/*
 * Client for a remote desktop web-interface server's JSON-over-HTTP API, covering sign-in and
 * token renewal, app and VM lists, icons, sessions, app and VM logon, VM reboot and stop,
 * favorites, password change, version and state checks, and verify-code images. Each request
 * appends a fixed path to the server address, builds a JSON body, sends it through HttpMethod's
 * static post or get calls, and reads the reply back with HttpMethod's matching response getter
 * before parsing it with JSONHelper. Most request methods run inside requestLock. The token stored
 * by a successful login is put into later requests, so login has to come first. Results come back
 * as return values, through the single static listener, or both.
 */
package com.huawei.ahdp.wi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.JSONHelper;
import com.huawei.ahdp.utils.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WIInterface {
  public static final String TAG = "WIInterface";

  /**
   * The one listener shared by every caller, replaced by setListener. Each callback in this class
   * is skipped while it is null, so without a listener the void methods login, verifyCodeServlet
   * and verifyVcodeServlet report nothing.
   */
  static WIInterfaceListener listener = null;
  /**
   * Set by login when the result code is 0 or 410408, and by loginReget when it is 0; read by
   * every request that carries a tokenId. Before that it is null, and the JSONObject.put calls
   * then leave the tokenId key out of the body.
   */
  private static String _tokenId = null;
  /**
   * Shared monitor that the locked request methods take around their whole send-and-read sequence,
   * so at most one of them is between its post or get and its response read at a time.
   * checkVersion, checkVersionC30, checkWiState, onChangeUserPwd, cancelRequest and
   * verifyCodeServlet do not take it.
   */
  private static final Object requestLock = new Object();

  /**
   * Requests a launch for one published app. The body holds the token, the app's id, pool, group
   * and type, and a nested userInfo with the trimmed user name and the Base64 password. A null
   * userName or userPass throws a NullPointerException, which is not caught. It returns null for a
   * missing address or app, for an unparsable reply, and after a JSON or encoding exception.
   */
  public static AppLogonRsp appLogon(String servAddr, AppModel appInfo,
      String userName, String domain, String userPass,
      android.content.Context context, String clientMac, String clientName, String clientIP,
      String clientVersion, String clientType, String isEmergencyLogin, int authLevel) {
    synchronized (requestLock) {
      // This bad-input return happens before any request and fires no listener callback.
      if ((servAddr == null) || ("" == servAddr) || (appInfo == null)) {
        return null;
      }

      AppLogonRsp rsp = null;

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/desktop/getApploginInfo").toString();
        JSONObject jsonLoginInfo = new JSONObject();
        JSONObject jsonUserInfo = new JSONObject();
        // With Base64.DEFAULT the encoded text ends in a newline and wraps every 76 characters,
        // and that text is what the server gets; for example "abc" becomes "YWJj\n".
        String strPass = android.util.Base64.encodeToString(userPass.getBytes("UTF-8"), Base64.DEFAULT);
        jsonLoginInfo.put("tokenId", _tokenId);
        jsonLoginInfo.put("appId", appInfo.getAppId());
        jsonUserInfo.put("userName", userName.trim());
        // The domain goes on the outer object, not inside userInfo, and only when authLevel is
        // above 1 and the domain is non-empty. Each optional client field below is likewise left
        // out when it is null or empty.
        if (authLevel > 1 && domain != null && domain.length() != 0)
          jsonLoginInfo.put("domain", domain);
        jsonUserInfo.put("password", strPass);
        jsonLoginInfo.put("userInfo", jsonUserInfo);
        jsonLoginInfo.put("resourcePoolId", appInfo.getResourcePoolId());
        jsonLoginInfo.put("appGroupId", appInfo.getAppGroupId());
        jsonLoginInfo.put("appType", appInfo.getAppType());
        if (clientMac != null && clientMac.length() != 0)
          jsonLoginInfo.put("clientMac", clientMac);
        if (clientName != null && clientName.length() != 0)
          jsonLoginInfo.put("clientName", clientName);
        if (clientIP != null && clientIP.length() != 0)
          jsonLoginInfo.put("clientIp", clientIP);
        if (clientVersion != null && clientVersion.length() != 0)
          jsonLoginInfo.put("clientVersion", clientVersion);
        if (clientType != null && clientType.length() != 0)
          jsonLoginInfo.put("clientType", clientType);
        if (isEmergencyLogin != null && isEmergencyLogin.length() != 0)
          jsonLoginInfo.put("isEmergencyLogin", isEmergencyLogin);
        HttpMethod.doPostMethod(destURL, jsonLoginInfo.toString(), context);
        String strResp = HttpMethod.postMetodResponse();
        // The cancel marker is checked first, then an exact "6033" body. Both become synthetic
        // responses that carry only a result code (-10 or 6033), so the caller can tell them apart
        // from a parsed server reply.
        if (strResp != null && strResp.contains("http cancel")) {
          rsp = new AppLogonRsp();
          rsp.setResultCode(-10);
        }
        else if (strResp != null && strResp.equals("6033")) {
            rsp = new AppLogonRsp();
            rsp.setResultCode(6033);
        }
        else {
          rsp = JSONHelper.parseObject(strResp, AppLogonRsp.class);
          if (rsp != null) {
            return rsp;
          }
          else {
            return null;
          }
        }
      }
      catch (JSONException e) {
          e.printStackTrace();
      }
      catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      return rsp;
    }
  }

  /**
   * Same as the full appLogon, with a null context passed to HttpMethod.
   */
  public static AppLogonRsp appLogon(String servAddr, AppModel appInfo,
    String userName, String domain, String userPass,
    String clientMac, String clientName, String clientIP,
      String clientVersion, String clientType, String isEmergencyLogin, int authLevel) {
    return appLogon(servAddr, appInfo, userName, domain, userPass, null, clientMac, clientName, clientIP, clientVersion, clientType, isEmergencyLogin, authLevel);
  }

  /*************************************************************************************
   * function: cancelRequest() Method description : cancel request which is in
   * process;
   ************************************************************************************/
  public static void cancelRequest() {
    (new Thread(new Runnable() {
      // Runs the cancel on a fresh thread so the caller returns at once. It does not take
      // requestLock, so it can run while a locked request holds it. The callers map a response
      // containing "http cancel" to -10.
      public void run() {
        HttpMethod.httpCancelRequest();
      }
    })).start();
  }

  /**
   * GETs the server info list and parses it. The listener receives code 0 with the parsed value,
   * which may be null, and the raw text. On a JSONException it receives null, -1 and the raw text.
   * The parsed value is also returned.
   */
  public static GetServerInfoRsp checkVersion(String servAddr, Context context) {
    HttpMethod.doGetMethod(
        (new StringBuilder(String.valueOf(servAddr))).append("/services/api/monitor/getServerInfos").toString(),
        context);
    String jsonRespose = HttpMethod.getMetodResponse();
    GetServerInfoRsp version = null;
    try {
      version = JSONHelper.parseObject(jsonRespose,
          GetServerInfoRsp.class);
      if (listener != null) {
        listener.onGetWIVersionDone(version, 0, jsonRespose);
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onGetWIVersionDone(null, -1, jsonRespose);
      }
    }
    return version;
  }

  /**
   * Same as checkVersionC30 with a null context.
   */
  public static boolean checkVersionC30(String servAddr) {
    return checkVersionC30(servAddr, null);
  }
  
  /**
   * Probes the server and returns true only when the reply parses into a non-null
   * GetServerInfoRsp. The URL scheme is forced to https first. A JSONException yields false.
   */
  public static boolean checkVersionC30(String servAddr, Context context) {
    boolean rst = false;
    String urlPreString = "https";
    String destURL = servAddr
        + "/services/api/monitor/getServerInfo";

    // SSL clients query the plural path, getServerInfos, which is the same endpoint checkVersion
    // uses.
    if (LibHDP.isSSLClient()) {
      destURL += "s";
    }

    if (!destURL.startsWith("https://")) {
      if (!destURL.startsWith("http://")) {
        urlPreString += "://";
        destURL = urlPreString + destURL;
      } else {
        urlPreString += "://";
        destURL = urlPreString + destURL.substring("http://".length());
      }
    }
    HttpMethod.doGetMethod(destURL, context);
    String jsonRespose = HttpMethod.getMetodResponse();
    GetServerInfoRsp version = null;
    try {
        version = JSONHelper.parseObject(jsonRespose, GetServerInfoRsp.class);
        if (version != null) {
          rst = true;
        }
        else {
          rst = false;
        }
    }
    catch (JSONException e) {
        e.printStackTrace();
    }
    return rst;
    
  }

  public static boolean checkWiState(String servAddr, Context context) {
    boolean rst = false;
    // The scheme is rewritten to https exactly as in checkVersionC30, but with no SSL path suffix.
    String destURL = servAddr + "/services/monitor/monitorStatus";
    String urlPreString = "https";

    if (!destURL.startsWith("https://")) {
      if (!destURL.startsWith("http://")) {
        urlPreString += "://";
        destURL = urlPreString + destURL;
      } else {
        urlPreString += "://";
        destURL = urlPreString + destURL.substring("http://".length());
      }
    }
    HttpMethod.doGetMethod(destURL, context);
    String jsonRespose = HttpMethod.getMetodResponse();
    // This is a plain substring test on the raw text, not a JSON parse. It matches only the
    // compact form "WIState":"ok", so a body with a space after the colon gives false, as does a
    // null reply.
    if (jsonRespose != null && jsonRespose.contains("\"WIState\":\"ok\"")) {
      rst = true;
    }
    return rst;
  }

  /**
   * Same as the full favoriteApp with a null context.
   */
  public static FavorityRsp favoriteApp(String servAddr, String userId,
      String domain, AppModel appInfo, boolean SetFavority, int indexType,
      View subViewDelete, int authLevel) {
    return favoriteApp(servAddr, userId, domain, appInfo, SetFavority, indexType,
      subViewDelete, null, authLevel);
  }
  
  /**
   * Sets or clears an app as a favorite: favoriteFlag is 1 when SetFavority is true, 0 otherwise,
   * together with the app id and farm id. Every outcome except result 410409 also reports through
   * onFavorityAppDone, passing indexType and subViewDelete back untouched so the caller can update
   * that view.
   */
  public static FavorityRsp favoriteApp(String servAddr, String userId,
      String domain, AppModel appInfo, boolean SetFavority, int indexType,
      View subViewDelete, Context context, int authLevel) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr) || (appInfo == null)) {
        if (listener != null) {
          listener.onFavorityAppDone(appInfo, false, SetFavority, indexType,
              subViewDelete);
        }
        return null;
      }

      FavorityRsp rsp = null;

      try {
        String destURL = (new StringBuilder(String.valueOf(servAddr))).append(
            "/services/api/desktop/dealFavoriteApp").toString();
        JSONObject requstJason = new JSONObject();
        requstJason.put("tokenId", _tokenId);
        requstJason.put("appId", appInfo.getAppId());
        requstJason.put("userName", userId);
        if (authLevel > 1 && domain != null && domain.length() != 0)
          requstJason.put("domain", domain);
        requstJason.put("favoriteFlag", SetFavority == true ? 1 : 0);
        requstJason.put("farmId", appInfo.getFarmId());

        HttpMethod.doPostMethod(destURL, requstJason.toString(), context);
        String strResp = HttpMethod.postMetodResponse();

        rsp = JSONHelper.parseObject(strResp,
            FavorityRsp.class);

        // On result 0 the listener gets true. With no listener the method falls through to the
        // final return, which hands back the same rsp.
        if (rsp != null && rsp.getResultCode() == 0) {
          if (listener != null) {
            listener.onFavorityAppDone(appInfo, true, SetFavority, indexType,
                subViewDelete);
            return rsp;
          }
        } 
        else if (rsp != null && rsp.getResultCode() == 410409) {
          return rsp;
        } 
        else {
          // A null reply or any other code reports false, and the parsed rsp (possibly null) is
          // still returned below.
          if (listener != null) {
            listener.onFavorityAppDone(appInfo, false, SetFavority, indexType,
                subViewDelete);
          }
        }

      } catch (JSONException e) {
        if (listener != null) {
          listener.onFavorityAppDone(appInfo, false, SetFavority, indexType,
              subViewDelete);
        }
      }
      return rsp;
    }
  }

  /**
   * Fetches icons for the given apps. The returned value and onGetAppIconDone both carry the
   * parsed reply; on failure the method returns null and the callback gets null. Both callbacks
   * pass code 0, so only the null response tells failure apart.
   */
  public static GetAppIconRsp getAppIcon(String servAddr,
      ArrayList<AppModel> appInfos, android.content.Context context) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr) || (appInfos == null)) {
        return null;
      }

      GetAppIconRsp appIcon = null;

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/desktop/getAppIcon").toString();
        // The app list is serialized by JSONHelper and spliced into a hand-built body instead of a
        // JSONObject.
        String jsonArray = JSONHelper.toJSON(appInfos);
        // For token "t1" this gives {"tokenId":"t1","appList":[...]}. Because this is string
        // concatenation, a null token is written as the text null inside the quotes rather than
        // being left out.
        HttpMethod.doPostMethod(destURL, (new StringBuilder("{\"tokenId\":\"")).append(_tokenId).append("\",\"appList\":").append(jsonArray).append("}").toString(), context);
        String strResp = HttpMethod.postMetodResponse();

        appIcon = JSONHelper.parseObject(strResp, GetAppIconRsp.class);
        if (appIcon != null) {
          if (listener != null) {
            listener.onGetAppIconDone(appIcon, 0);
          }
          return appIcon;
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
      }

      if (listener != null) {
        listener.onGetAppIconDone(null, 0);
      }
    }
      return null;
  }

  /**
   * Lists published apps through the getVmList endpoint with queryType "1". getVmList calls the
   * same endpoint without queryType. Failure returns null and reports null with -1.
   */
  public static GetVMListRsp getAppList(String servAddr,
    android.content.Context context) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr)) {
        if (listener != null) {
          listener.onGetApplistDone(null, -1);
        }
        return null;
      }

      GetVMListRsp list = null;

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append(
                "/services/api/desktop/getVmList").toString();
        JSONObject requstJason = new JSONObject();
        requstJason.put("tokenId", _tokenId);
        requstJason.put("queryType", "1");
        HttpMethod.doPostMethod(destURL, requstJason.toString(), context);
        String strResp = HttpMethod.postMetodResponse();

        list = JSONHelper.parseObject(strResp,
            GetVMListRsp.class);

        if (list != null) {
          if (listener != null) {
            // The pinyin and category names are filled in only when a listener is registered. With
            // none, the list is returned exactly as parsed.
            list.setHanYuPinYin();
            list.setAppCgyName();
            listener.onGetApplistDone(list, 0);
          }
          return list;
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
      }

      if (listener != null) {
        listener.onGetApplistDone(null, -1);
      }
    }
      return null;
  }

  /**
   * Looks up the sessions of one user. Result 0 is reported with code 0 and returned. Result
   * 410409 is returned without a callback. Any other code or a null reply is reported with -1 and
   * returned. A JSONException reports null with -1 and returns null.
   */
  public static SessionInfoRsp getSessioinInfo(String servAddr, String userId,
    String domain, Context context, int authLevel) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr)) {
        if (listener != null) {
          listener.onGetSessionInfoDone(null, -1);
        }
        return null;
      }

      SessionInfoRsp rsp = null;

      try {
        String destURL = (new StringBuilder(String.valueOf(servAddr)))
            .append("/services/api/desktop/getSessionByUserName").toString();
        JSONObject requestJson = new JSONObject();
        requestJson.put("tokenId", _tokenId);
        requestJson.put("userName", userId);
        if (authLevel > 1 && domain != null && domain.length() != 0)
          requestJson.put("domain", domain);
        HttpMethod.doPostMethod(destURL, requestJson.toString(), context);
        String strResp = HttpMethod.postMetodResponse();

        rsp = JSONHelper.parseObject(strResp,
            SessionInfoRsp.class);

        if (rsp != null && rsp.getResultCode() == 0) {
          if (listener != null) {
            listener.onGetSessionInfoDone(rsp, 0);
            return rsp;
          }
        } else if (rsp != null && rsp.getResultCode() == 410409) {
          return rsp;
        } else {
          if (listener != null) {
            listener.onGetSessionInfoDone(rsp, -1);
          }
        }

      } catch (JSONException e) {
        if (listener != null) {
          listener.onGetSessionInfoDone(null, -1);
        }
      }
      return rsp;
    }
  }

  /**
   * Lists the user's VMs. Transport markers are turned into synthetic results: "http cancel" is
   * reported as null with -10 and returns null, an exact "6033" returns code 6033, and a body
   * containing "time out" or an empty body returns code 6031. None of these synthetic results
   * fires a callback except the cancel.
   */
  public static GetVMListRsp getVmList(String servAddr, android.content.Context context) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr)) {
        return null;
      }

      GetVMListRsp list = null;

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/desktop/getVmList").toString();
        JSONObject requstJason = new JSONObject();
        requstJason.put("tokenId", _tokenId);
        HttpMethod.doPostMethod(destURL, requstJason.toString(), context);
        String strResp = HttpMethod.postMetodResponse();
        // Order matters: a body that contains "http cancel" never reaches the time-out or empty
        // checks. A null body skips all four and is handed to the parser.
        if (strResp != null && strResp.contains("http cancel")) {
          if (listener != null) {
            listener.onGetVmlistDone(null, -10);
          }
          return null;
        }
        else if (strResp != null && strResp.equals("6033")) {
          list = new GetVMListRsp();
          list.setResultCode(6033);
          return list;
        }
        else if (strResp != null && strResp.contains("time out")) {
            list = new GetVMListRsp();
            list.setResultCode(6031);
            return list;
        }
        else if (strResp != null && strResp.isEmpty()) {
            list = new GetVMListRsp();
            list.setResultCode(6031);
            return list;
        }

        list = JSONHelper.parseObject(strResp,
        GetVMListRsp.class);

        if (list != null) {
          if (listener != null) {
            listener.onGetVmlistDone(list, 0);
          }
          return list;
        }
      }
      catch (JSONException e) {
        Log.e(TAG, "getVmList, JSONException: " + e.getMessage());
      }

      // A null parse or a JSONException reports null with code 0, unlike getAppList, which uses -1
      // for failure.
      if (listener != null) {
        listener.onGetVmlistDone(null, 0);
      }
    }
      return null;
  }

  /**
   * Login function; with hasVcode the verify code is sent as "vcode" and the
   * MAC address as "sessionId", otherwise the verify code is sent as "verifyCode".
   */
  public static void login(Context context, String servAddr, String domain,
      String userId, String userPass, String dymanicCode, String macAddress,
      String verifyCode, String deviceType, int authLevel, boolean hasVcode) {
    synchronized (requestLock) {
      // Uses equals rather than reference comparison. Any missing address, user or password
      // reports -2 without a request.
      if ((servAddr == null) || ("".equals(servAddr)) || (userId == null)
          || ("".equals(userId)) || (userPass == null) || ("".equals(userPass))) {
        if (listener != null) {
          listener.onLoginDone(null, -2);
        }
        return;
      }

      try {
        String destURL = (new StringBuilder(String.valueOf(servAddr)))
            .append("/services/api/auth/login").toString();
        JSONObject jsonObejct = new JSONObject();
        jsonObejct.put("username", userId.trim());
        if (authLevel > 1 && domain != null && domain.length() != 0)
          jsonObejct.put("domain", domain);
        // Unlike the logon and password-change calls, this sends the password as given, without
        // Base64.
        jsonObejct.put("password", userPass);

        if (dymanicCode != null && dymanicCode.length() != 0) {
          jsonObejct.put("dymanicCode", dymanicCode);
        }
        if (macAddress != null && macAddress.length() != 0) {
          jsonObejct.put("macAddress", macAddress);
        }

        Log.i(TAG, "hasvcode:" + hasVcode);
        if (hasVcode) {// support or not verify code
          if (verifyCode != null && verifyCode.length() != 0) {
            jsonObejct.put("vcode", verifyCode);
          }
          if (macAddress != null && macAddress.length() != 0) {
            jsonObejct.put("sessionId", macAddress);
          }
        } else {
          if (verifyCode != null && verifyCode.length() != 0) {
            jsonObejct.put("verifyCode", verifyCode);
          }
        }
        if (deviceType != null && deviceType.length() != 0) {
          jsonObejct.put("deviceType", deviceType);
        }

        // A non-empty AppState.rootPath is sent as customFlag, here and in loginReget.
        if (AppState.rootPath != null && AppState.rootPath.length() != 0) {
          jsonObejct.put("customFlag", AppState.rootPath);
        }

        HttpMethod.doPostMethod(destURL, jsonObejct.toString(), context);
        String strResp = HttpMethod.postMetodResponse();
        // A cancelled request reports null with -10 and leaves _tokenId unchanged.
        if (strResp != null && strResp.contains("http cancel")) {
          if (listener != null) {
            listener.onLoginDone(null, -10);
          }
          return;
        }
        
        LoginRSP rsp = JSONHelper.parseObject(strResp, LoginRSP.class);
        if (rsp != null && rsp.getResultCode() == 0) {
          _tokenId = rsp.getTokenId();

          if (listener != null) {
            listener.onLoginDone(rsp, 0);
          }
          return;
        } else if (rsp != null && rsp.getResultCode() == 410408) {
          _tokenId = rsp.getTokenId();

          if (listener != null) {
            listener.onLoginDone(rsp, -1);
          }
          return;
        }
        // Any other code or an unparsable reply is reported as -1, with rsp possibly null.
        if (listener != null) {
          listener.onLoginDone(rsp, -1);
        }

      } catch (JSONException e) {
        if (listener != null) {
          listener.onLoginDone(null, -1);
        }
      }
    }
  }

  /**
   * Re-authenticates silently and returns true only on result 0, which also replaces _tokenId. The
   * body matches login's without MAC, verify code or device type, and nothing goes to the
   * listener. Unlike login, result 410408 does not store the token here.
   */
  public static boolean loginReget(Context context, String servAddr,
    String domain, String userId, String userPass, String dymanicCode, int authLevel) {
    synchronized (requestLock) {
      boolean rst = false;
      if ((servAddr == null) || ("" == servAddr) || (userId == null)
          || ("" == userId) || (userPass == null) || ("" == userPass)) {
        return rst;
      }

      Log.i(TAG, "loginReget begin!");
      try {
        String destURL = (new StringBuilder(String.valueOf(servAddr)))
            .append("/services/api/auth/login").toString();
        JSONObject requstJason = new JSONObject();
        requstJason.put("username", userId.trim());
        if (authLevel > 1 && domain != null && domain.length() != 0)
          requstJason.put("domain", domain);
        requstJason.put("password", userPass);

        if (dymanicCode != null && dymanicCode.length() != 0) {
          requstJason.put("dymanicCode", dymanicCode);
        }

        if (AppState.rootPath != null && AppState.rootPath.length() != 0) {
          requstJason.put("customFlag", AppState.rootPath);
        }

        HttpMethod.doPostMethod(destURL, requstJason.toString(), context);
        String strResp = HttpMethod.postMetodResponse();
        LoginRSP rsp = JSONHelper.parseObject(strResp, LoginRSP.class);
        // An unparsable reply is treated as code -1, and that is the code passed to the error
        // display.
        int resultCode = (rsp != null) ? rsp.getResultCode() : -1;
        if (rsp != null && resultCode == 0) {
          _tokenId = rsp.getTokenId();
          rst = true;
        } else {
          Log.w(TAG, "Response login exception, rsp.getResultCode()=" + resultCode);
          // Failures are shown through ErrorCodeHandler, using the given context and address,
          // instead of a listener callback.
          new ErrorCodeHandler(context, servAddr).showErrorCode(resultCode);
        }

      } catch (JSONException e) {
        // A JSONException returns false without showing an error.
        return false;
      }

      return rst;
    }
  }

  /*************************************************************************************
   * function: logoffSessioin Method description : logoff session;
   ************************************************************************************/
  public static void logoffSession(String servAddr, String farmId,
    String sessionInfoId, android.content.Context context) {
    // Logged before the lock is taken, so the line appears even while another request holds
    // requestLock.
    Log.i(TAG, "[LogoffSession] address:" + servAddr + " farmId:" + farmId
        + " sessionInfoId:" + sessionInfoId);
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr)) {
        return;
      }

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/desktop/logoffSessions").toString();
        JSONObject jsonLogoff = new JSONObject();
        jsonLogoff.put("tokenId", _tokenId);
        jsonLogoff.put("farmId", farmId);
        // The single session id is sent as a plain string under a key named as a list.
        jsonLogoff.put("sessionInfoIdList", sessionInfoId);
        // The reply is never read, so the caller learns nothing about the outcome.
        HttpMethod.doPostMethod(destURL, jsonLogoff.toString(), context);
      }
      catch (JSONException e) {
          e.printStackTrace();
      }
    }
  }

  /**
   * Changes the password without taking requestLock. Both passwords are Base64-encoded as in
   * appLogon. The listener receives 0 on success, the server's code on any other parsed result,
   * -10 on cancel, and -1 for bad input, an unparsable reply or a JSONException. An encoding
   * exception produces no callback.
   */
  public static void onChangeUserPwd(String servAddr, String domain,
      String userId, String oldPwd, String newPwd, int authLevel) {
    if ((servAddr == null) || ("" == servAddr) || (userId == null)
        || ("" == userId) || (oldPwd == null) || ("" == oldPwd)
        || (newPwd == null) || ("" == newPwd)) {
      if (listener != null) {
        listener.onChangeUserPwd(-1);
      }
      return;
    }

    try {
      String strOldPass = android.util.Base64.encodeToString(
        oldPwd.getBytes("UTF-8"), Base64.DEFAULT);
      String strNewPass = android.util.Base64.encodeToString(
        newPwd.getBytes("UTF-8"), Base64.DEFAULT);
      String destURL =
          (new StringBuilder(String.valueOf(servAddr))).append(
              "/services/api/auth/changePwd").toString();
      JSONObject jsonUserPass = new JSONObject();
      jsonUserPass.put("username", userId);
      jsonUserPass.put("oldpwd", strOldPass);
      jsonUserPass.put("newpwd", strNewPass);
      if (authLevel > 1 && domain != null && domain.length() != 0)
        jsonUserPass.put("domain", domain);
      // This overload passes no context, as stopUserVM and verifyVcodeServlet also do.
      HttpMethod.doPostMethod(destURL, jsonUserPass.toString());
      String strResp = HttpMethod.postMetodResponse();
      if (strResp != null && strResp.contains("http cancel")) {
        if (listener != null) {
          listener.onChangeUserPwd(-10);
        }
        return;
      }

      LoginRSP rsp = JSONHelper.parseObject(strResp, LoginRSP.class);

      if (rsp != null && rsp.getResultCode() == 0) {
        if (listener != null) {
          listener.onChangeUserPwd(0);
        }
      } else if (rsp != null) {
        if (listener != null) {
          listener.onChangeUserPwd(rsp.getResultCode());
        }
      } else {
        if (listener != null) {
          listener.onChangeUserPwd(-1);
        }
      }

    } catch (JSONException e) {
      if (listener != null) {
        listener.onChangeUserPwd(-1);
      }
    }
    catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
  }

  /*************************************************************************************
   * function: reGetToken() Method description : logs in again to reget the
   * token, then refreshes the app and VM lists;
   ************************************************************************************/
  public static boolean reGetToken(String servAddr, String username,
    String pwd, int authLevel) {
    // Same as the full reGetToken with a null context.
    return reGetToken(servAddr, username, pwd, null, authLevel);
  }
  
  /**
   * Does not hold requestLock itself: loginReget, getAppList and getVmList each lock separately, so
   * other requests can run between them. The domain and context passed to loginReget are null, so
   * no domain is sent, whatever authLevel is.
   */
  public static boolean reGetToken(String servAddr, String username,
      String pwd, android.content.Context context, int authLevel) {
    boolean rst = false;

    boolean blnReLogin = loginReget(null, servAddr, null, username, pwd, null, authLevel);
    if (blnReLogin) {
        // These two run only after a successful re-login. Their results arrive through the
        // listener callbacks, not through this method.
        getAppList(servAddr, context);
        getVmList(servAddr, context);
        // rst reflects only the re-login; it stays true even when both list fetches fail.
        rst = true;
      }
    return rst;
  }

  public static RebootVmRsp rebootVM(String servAddr, String userId,
      String domain, VmModel vmModel, boolean SetForceRestart, int authLevel) {
    return rebootVM(servAddr, userId, domain, vmModel, SetForceRestart, null, authLevel);
  }

  /**
   * Asks the server to reboot one VM and returns the parsed reply, or null on bad input, an
   * unparsable reply or a JSONException, with no listener callback. sid and groupId are sent only
   * when non-null. The domain sent comes from vmModel.getVmDomain(), when authLevel is above 1 and
   * that value is not null.
   */
  public static RebootVmRsp rebootVM(String servAddr, String userId,
      String domain, VmModel vmModel, boolean SetForceRestart, Context context, int authLevel) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr) || (vmModel == null)) {
        return null;
      }

      RebootVmRsp rsp = null;

      try {
        String destURL = new StringBuilder(servAddr).append(
            "/services/api/desktop/rebootVm").toString();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("tokenId", _tokenId);
        String sid = vmModel.getSid();
        String userDomain = vmModel.getVmDomain();
        String groupId = vmModel.getGroupId();
        if (sid != null) {
          jsonObj.put("sid", sid);
        }
        jsonObj.put("userName", userId);
        // Only null is filtered here, so an empty VM domain is still sent.
        if (authLevel > 1 && userDomain != null)
          jsonObj.put("domain", userDomain);
        if (groupId != null) {
          jsonObj.put("groupId", groupId);
        }

        // isForceReboot is written as a JSON boolean, not as 1 or 0.
        jsonObj.put("isForceReboot", SetForceRestart);

        HttpMethod.doPostMethod(destURL, jsonObj.toString(), context);
        String strResp = HttpMethod.postMetodResponse();

        rsp = JSONHelper.parseObject(strResp, RebootVmRsp.class);

      } catch (JSONException e) {
        e.printStackTrace();
      }

      return rsp;
    }
  }

  public static void setListener(WIInterfaceListener listener) {
    WIInterface.listener = listener;
  }

  /**
   * Builds the same body as rebootVM, with isForceStop instead of isForceReboot, and returns the
   * parsed reply or null without a callback. It has no context parameter, so the post uses the
   * two-argument overload.
   */
  public static StopUserVMRsp stopUserVM(String servAddr, String userId,
      String domain, VmModel vmModel, boolean SetForceClose, int authLevel) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr) || (vmModel == null)) {
        return null;
      }

      StopUserVMRsp rsp = null;

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/desktop/stopVm").toString();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("tokenId", _tokenId);
        String sid = vmModel.getSid();
        String userDomain = vmModel.getVmDomain();
        String groupId = vmModel.getGroupId();
        if (sid != null) {
          jsonObj.put("sid", sid);
        }
        jsonObj.put("userName", userId);
        if (authLevel > 1 && userDomain != null)
          jsonObj.put("domain", userDomain);
        if (groupId != null) {
          jsonObj.put("groupId", groupId);
        }

        jsonObj.put("isForceStop", SetForceClose);

        HttpMethod.doPostMethod(destURL, jsonObj.toString());
        String strResp = HttpMethod.postMetodResponse();
        rsp = JSONHelper.parseObject(strResp, StopUserVMRsp.class);

      } catch (JSONException e) {
        e.printStackTrace();
      }
      return rsp;
    }
  }

  /**
   * Fetches the verify-code image without taking requestLock. When a stream comes back, a new
   * thread decodes it and passes the bitmap to onGetVerifyCodeDone; a stream that BitmapFactory
   * cannot decode gives null. A null stream produces no callback at all.
   */
  public static void verifyCodeServlet(String servAddr,
      android.content.Context context) {
    HttpMethod.doGetVerifyCodeMethod((new StringBuilder(String.valueOf(servAddr))).append("/servlet/VerifyCodeServlet").toString(), context);
    InputStream is = HttpMethod.getVerifyMetodResponse();
    if (is != null) {
      (new Thread(new Runnable() {
        public void run() {
          try {
            Bitmap codeBitmap = BitmapFactory.decodeStream(is);
            if (listener != null) {
              listener.onGetVerifyCodeDone(codeBitmap);
            }
          }
          finally {
            // The code connection is closed in finally, so it is released even when decoding or
            // the callback throws.
            HttpMethod.disconnectCodeConn();
          }
        }

      })).start();
    }
    return;
  }

  /**
   * Requests a verify code for a session id. The parsed reply, possibly null, goes only to
   * onGetVerifyVCodeDone; the method returns null on every path. A JSONException skips the
   * callback.
   */
  public static VerifyCodeRsp verifyVcodeServlet(String servAddr,
    Context context, String version, String sessionId) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr) || (sessionId == null)
          || ("" == sessionId)) {
        return null;
      }

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/auth/getVerifyCode").toString();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("version", version);
        jsonObj.put("sessionId", sessionId);
        HttpMethod.doPostMethod(destURL, jsonObj.toString());
        String strResp = HttpMethod.postMetodResponse();
        VerifyCodeRsp codeRsp = JSONHelper.parseObject(strResp, VerifyCodeRsp.class);
        if (listener != null) {
          listener.onGetVerifyVCodeDone(codeRsp);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
      return null;
  }

  /**
   * Logs onto one VM, identified by its sid as id and its dgId. The body is otherwise built like
   * appLogon's: nested userInfo with a Base64 password, domain on the outer object, and optional
   * client fields only when non-empty. A null userName or userPass throws an uncaught
   * NullPointerException.
   */
  public static VmLogonRsp vmLogon(String servAddr, VmModel vmModel,
      String userName, String domain, String userPass, android.content.Context context,
      String clientMac, String clientName, String clientIP, String clientVersion,
      String clientType, String isEmergencyLogin, int authLevel) {
    synchronized (requestLock) {
      if ((servAddr == null) || ("" == servAddr) || (vmModel == null)) {
        return null;
      }

      VmLogonRsp rsp = null;

      try {
        String destURL =
            (new StringBuilder(String.valueOf(servAddr))).append("/services/api/desktop/loginVm").toString();
        JSONObject jsonLoginInfo = new JSONObject();
        jsonLoginInfo.put("tokenId", _tokenId);
        jsonLoginInfo.put("id", vmModel.getSid());
        jsonLoginInfo.put("dgId", vmModel.getDgId());
        String strPass = android.util.Base64.encodeToString(userPass.getBytes("UTF-8"), Base64.DEFAULT);
        JSONObject jsonUserInfo = new JSONObject();
        jsonUserInfo.put("userName", userName.trim());
        if (authLevel > 1 && domain != null && domain.length() != 0)
          jsonLoginInfo.put("domain", domain);
        jsonUserInfo.put("password", strPass);
        jsonLoginInfo.put("userInfo", jsonUserInfo);
        if (clientMac != null && clientMac.length() != 0)
          jsonLoginInfo.put("clientMac", clientMac);
        if (clientName != null && clientName.length() != 0)
          jsonLoginInfo.put("clientName", clientName);
        if (clientIP != null && clientIP.length() != 0)
          jsonLoginInfo.put("clientIp", clientIP);
        if (clientVersion != null && clientVersion.length() != 0)
          jsonLoginInfo.put("clientVersion", clientVersion);
        if (clientType != null && clientType.length() != 0)
          jsonLoginInfo.put("clientType", clientType);
        if (isEmergencyLogin != null && isEmergencyLogin.length() != 0)
          jsonLoginInfo.put("isEmergencyLogin", isEmergencyLogin);
        HttpMethod.doPostMethod(destURL, jsonLoginInfo.toString(), context);
        String strResp = HttpMethod.postMetodResponse();
        // Same ordering as appLogon: the cancel marker gives -10, then an exact "6033" body gives
        // 6033, and only then is the reply parsed.
        if (strResp != null && strResp.contains("http cancel")) {
          rsp = new VmLogonRsp();
          rsp.setResultCode(-10);
        } else if (strResp != null && strResp.equals("6033")) {
            rsp = new VmLogonRsp();
            rsp.setResultCode(6033);
        } else {
          rsp = JSONHelper.parseObject(strResp, VmLogonRsp.class);
          if (rsp != null) {
            return rsp;
          }
          else {
            return null;
          }
        }
      }
      catch (JSONException e) {
          e.printStackTrace();
      }
      catch (UnsupportedEncodingException e) {
          e.printStackTrace();
      }
      return rsp;
    }
  }

  /**
   * Same as the full vmLogon with a null context.
   */
  public static VmLogonRsp vmLogon(String servAddr, VmModel vmModel,
      String userName, String domain, String userPass, String clientMac, String clientName,
      String clientIP, String clientVersion, String clientType, String isEmergencyLogin, int authLevel) {
    return vmLogon(servAddr, vmModel, userName, domain, userPass, null, clientMac, clientName, clientIP, clientVersion, clientType, isEmergencyLogin, authLevel);
  }

  /**
   * Callbacks run on the thread that issued the request, except onGetVerifyCodeDone, which runs on
   * the decoding thread started by verifyCodeServlet.
   */
  public interface WIInterfaceListener {

    /**
     * respCode is 0 on success, the server's result code on other parsed replies, -10 on cancel,
     * and -1 otherwise.
     */
    public abstract void onChangeUserPwd(int respCode);

    public abstract void onFavorityAppDone(AppModel appInfo,
        boolean requestSucess, boolean setFavority, int indexType,
        View subViewDelete);

    /**
     * getAppIcon always passes 0 here; a null rsp marks failure.
     */
    public abstract void onGetAppIconDone(GetAppIconRsp rsp, int requestCode);

    /**
     * herror is 0 with the processed list, or -1 with null.
     */
    public abstract void onGetApplistDone(GetVMListRsp rsp, int herror);

    /**
     * 0 comes with a successful rsp; -1 comes with a failed rsp or with null.
     */
    public abstract void onGetSessionInfoDone(SessionInfoRsp rsp,
        int requestSucess);

    public abstract void onGetVerifyCodeDone(Bitmap codeBitmap);

    public abstract void onGetVerifyVCodeDone(VerifyCodeRsp resp);

    /**
     * herror is 0 on success, -10 on cancel, and 0 again with a null rsp on failure.
     */
    public abstract void onGetVmlistDone(GetVMListRsp rsp, int herror);

    /**
     * getServerInfos-style checks pass 0 after a parse, whose result may be null, and -1 after a
     * JSONException. The raw reply text is always included.
     */
    public abstract void onGetWIVersionDone(GetServerInfoRsp version,
        int httpStatusCode, String json);

    /**
     * herror is 0 on success, -1 for failure including result 410408, -2 for missing input, and
     * -10 on cancel.
     */
    public abstract void onLoginDone(LoginRSP rsp, int herror);

  }
}
