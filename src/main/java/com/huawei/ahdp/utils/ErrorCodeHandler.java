/*
 * Turns numeric error codes into localized text and shows it as a toast or an alert dialog on the
 * context's activity. It first asks the server at wiServerURL for a message in the device locale,
 * then falls back to bundled string resources. showErrorCode and showErrorCodeWithDetail run the
 * lookup on a new thread through LoginErrorTask or ErrorDetailTask, which post the finished text
 * to messageHandler. ErrorMessageHandler then shows a toast for what 1 or a dialog for what 2.
 * mContext must be an Activity, since the toast and dialog paths cast it.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinatelecom.ctworkspace.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorCodeHandler
{
    /**
     * Package-visible so the tasks and ErrorMessageHandler can read it; it is cast to Activity
     * wherever a toast or dialog is shown.
     */
    Context mContext = null;
    
    /**
     * Base server address; the server lookup is skipped while it is null or empty.
     */
    private String wiServerURL = "";
    
    /**
     * Query path appended to wiServerURL; it ends in ? so the parameters can follow directly.
     */
    private String codeMessagePath = "/services/api/auth/getCodeMessage?";
    
    /**
     * Text shown by the toast path when a what 1 message carries arg1 -1; set through
     * setErrorInfo.
     */
    String mErrorInfo = "";
    
    /**
     * Only checked for null before the lookup; the request itself goes through the static
     * HttpMethod.get.
     */
    private HttpMethod mHttpMethod = null;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so build it on a thread with a Looper, normally the main thread, for toasts and
     * dialogs to appear there. mContext is still null when this initializer runs, but the handler
     * only reads it when a message arrives.
     */
    Handler messageHandler = new ErrorMessageHandler(this);
    
    /**
     * Stores the context and base URL; the context is used for the HTTP request, the resource
     * strings and the Activity casts.
     */
    public ErrorCodeHandler(Context context, String url)
    {
        this.mContext = context;
        this.wiServerURL = url;
        mHttpMethod = new HttpMethod();
    }
    
    /**
     * Returns at once; the lookup and message building run on a new thread in LoginErrorTask,
     * which posts a toast message.
     */
    public final void showErrorCode(int errorCode)
    {
        // Each call starts its own thread, so rapid calls can post several messages, which arrive
        // in the order the threads finish.
        Thread thread = new Thread(new LoginErrorTask(this, errorCode));
        thread.start();
    }
    
    /**
     * Like showErrorCode, but the worker posts a what 2 message, so the result appears in a dialog
     * headed by detailErrorInfo. A code of 0 shows only the detail text.
     */
    public final void showErrorCodeWithDetail(int errorCode, String detailErrorInfo)
    {
        Thread thread = new Thread(new ErrorDetailTask(this, detailErrorInfo, errorCode));
        thread.start();
    }
    
    /**
     * Later lookups use this address; an empty string makes getErrorInfo go straight to the
     * bundled strings.
     */
    public final void setWiServerUrl(String url)
    {
        this.wiServerURL = url;
    }
    
    /**
     * May make a network request, so it is called from worker threads. Server text wins when it is
     * non-empty. Otherwise the two switches below map the code to a string resource, and a code
     * that neither maps yields Unknown_Wi_Error.
     */
    public final String getErrorInfo(int errorCode)
    {
        String errorInfo = "";
        
        String url = "";
        String response = "";
        
        // Read on each call, so a locale change takes effect on the next lookup.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        
        // Locale tag sent as the local parameter, for example en_US; a locale with no country
        // gives en_.
        String code = language + "_" + country;
        
        Log.i("HandleErrorCode", "The language code is: " + code);
        
        // Codes 6031 and 6032 skip the server even when a URL is set, so they always use the
        // bundled text.
        if (null == wiServerURL || wiServerURL.isEmpty()
            || errorCode == 6031 || errorCode == 6032)
        {
            Log.w("HandleErrorCode", "wiServerURL is null.");
        }
        else
        {
            // For example, with code 6001 and locale en_US this appends
            // /services/api/auth/getCodeMessage?local=en_US&resultCode=6001 to wiServerURL.
            url = wiServerURL + codeMessagePath + "local=" + code + "&resultCode=" + errorCode;
            
            if (null != mHttpMethod)
            {
                response = HttpMethod.get(url, mContext);
            }
        }
        
        // An empty response, as when the lookup was skipped, leaves errorInfo empty so the
        // resources are used.
        if (!response.isEmpty())
        {
            try
            {
                JSONObject object = new JSONObject(response);
                // optString gives an empty string when message is absent, so a reply without that
                // field also reaches the fallback.
                errorInfo = object.optString("message");
            }
            catch (JSONException e)
            {
                // A reply that is not a JSON object is logged and treated like no reply.
                Log.w("HandleErrorCode", "JSONException: " + e.getMessage());
                errorInfo = "";
            }
        }
        
        // The text null counts as missing, so a reply whose message reads null also falls back to
        // the bundled strings.
        if (!errorInfo.isEmpty() && !errorInfo.equals("null"))
        {
            Log.w("HandleErrorCode", "getErrorInfo from wi success! " + "errorCode：" + errorCode + ", errorMsg: "
                + errorInfo);
        }
        else
        {
            // Android resource ids are never 0, so 0 here means no mapping has been found yet.
            int errorResString = 0;
            
            switch (errorCode)
            {
                // Negative codes reuse the 60xx texts: for example -2 shows Connect_ErrorCode_6031
                // and -5 shows Connect_ErrorCode_6020.
                case -1:
                case -2:
                    errorResString = R.string.Connect_ErrorCode_6031;
                    break;
                case -3:
                    errorResString = R.string.Connect_ErrorCode_6023;
                    break;
                case -4:
                    errorResString = R.string.Connect_ErrorCode_6024;
                    break;
                case -5:
                    errorResString = R.string.Connect_ErrorCode_6020;
                    break;
                case -6:
                    errorResString = R.string.Connect_ErrorCode_6025;
                    break;
                case -9:
                    errorResString = R.string.Connect_ErrorCode_6044;
                    break;
                // Three negative codes share one text, Connect_ErrorCode_6046.
                case -12:
                case -10:
                case -13:
                    errorResString = R.string.Connect_ErrorCode_6046;
                    break;
                case -7:
                    errorResString = R.string.Connect_ErrorCode_6039;
                    break;
                // From here each 60xx code, and 7000, maps to the resource with the same number.
                case 6001:
                    errorResString = R.string.Connect_ErrorCode_6001;
                    break;
                case 6002:
                    errorResString = R.string.Connect_ErrorCode_6002;
                    break;
                case 6005:
                    errorResString = R.string.Connect_ErrorCode_6005;
                    break;
                case 6008:
                    errorResString = R.string.Connect_ErrorCode_6008;
                    break;
                case 6009:
                    errorResString = R.string.Connect_ErrorCode_6009;
                    break;
                case 6010:
                    errorResString = R.string.Connect_ErrorCode_6010;
                    break;
                case 6016:
                    errorResString = R.string.Connect_ErrorCode_6016;
                    break;
                case 6017:
                    errorResString = R.string.Connect_ErrorCode_6017;
                    break;
                case 6018:
                    errorResString = R.string.Connect_ErrorCode_6018;
                    break;
                case 6019:
                    errorResString = R.string.Connect_ErrorCode_6019;
                    break;
                case 6020:
                    errorResString = R.string.Connect_ErrorCode_6020;
                    break;
                case 6023:
                    errorResString = R.string.Connect_ErrorCode_6023;
                    break;
                case 6024:
                    errorResString = R.string.Connect_ErrorCode_6024;
                    break;
                case 6025:
                    errorResString = R.string.Connect_ErrorCode_6025;
                    break;
                case 6030:
                    errorResString = R.string.Connect_ErrorCode_6030;
                    break;
                case 6031:
                    errorResString = R.string.Connect_ErrorCode_6031;
                    break;
                case 6032:
                    errorResString = R.string.Connect_ErrorCode_6032;
                    break;
                case 6033:
                    errorResString = R.string.Connect_ErrorCode_6033;
                    break;
                case 6039:
                    errorResString = R.string.Connect_ErrorCode_6039;
                    break;
                case 6040:
                    errorResString = R.string.Connect_ErrorCode_6040;
                    break;
                case 6041:
                    errorResString = R.string.Connect_ErrorCode_6041;
                    break;
                case 6042:
                    errorResString = R.string.Connect_ErrorCode_6042;
                    break;
                case 6043:
                    errorResString = R.string.Connect_ErrorCode_6043;
                    break;
                case 6044:
                    errorResString = R.string.Connect_ErrorCode_6044;
                    break;
                case 6045:
                    errorResString = R.string.Connect_ErrorCode_6045;
                    break;
                case 6046:
                    errorResString = R.string.Connect_ErrorCode_6046;
                    break;
                case 6047:
                    errorResString = R.string.Connect_ErrorCode_6047;
                    break;
                case 6048:
                    errorResString = R.string.Connect_ErrorCode_6048;
                    break;
                case 6049:
                    errorResString = R.string.Connect_ErrorCode_6049;
                    break;
                case 6050:
                    errorResString = R.string.Connect_ErrorCode_6050;
                    break;
                case 6051:
                    errorResString = R.string.Connect_ErrorCode_6051;
                    break;
                case 6052:
                    errorResString = R.string.Connect_ErrorCode_6052;
                    break;
                case 6053:
                    errorResString = R.string.Connect_ErrorCode_6053;
                    break;
                case 6054:
                    errorResString = R.string.Connect_ErrorCode_6054;
                    break;
                case 6055:
                    errorResString = R.string.Connect_ErrorCode_6055;
                    break;
                case 6056:
                    errorResString = R.string.Connect_ErrorCode_6056;
                    break;
                case 6057:
                    errorResString = R.string.Connect_ErrorCode_6057;
                    break;
                case 6058:
                    errorResString = R.string.Connect_ErrorCode_6058;
                    break;
                case 6059:
                    errorResString = R.string.Connect_ErrorCode_6059;
                    break;
                case 6060:
                    errorResString = R.string.Connect_ErrorCode_6060;
                    break;
                case 6061:
                    errorResString = R.string.Connect_ErrorCode_6061;
                    break;
                // 7000 is the only code above 6061 in this table.
                case 7000:
                    errorResString = R.string.Connect_ErrorCode_7000;
                    break;
                default:
                    break;
            }
            
            // Second table, consulted only when the first found nothing; it holds the codes with
            // WI_ErrorCode resources.
            if (0 == errorResString)
            {
                switch (errorCode)
                {
                    // For example 410101 is absent from the first switch, so errorResString is
                    // still 0 and this switch picks WI_ErrorCode_410101.
                    case 10002:
                        errorResString = R.string.WI_ErrorCode_10002;
                        break;
                    case 10003:
                        errorResString = R.string.WI_ErrorCode_10003;
                        break;
                    case 10025:
                        errorResString = R.string.WI_ErrorCode_10025;
                        break;
                    case 10026:
                        errorResString = R.string.WI_ErrorCode_10026;
                        break;
                    case 10027:
                        errorResString = R.string.WI_ErrorCode_10027;
                        break;
                    case 10028:
                        errorResString = R.string.WI_ErrorCode_10028;
                        break;
                    case 10031:
                        errorResString = R.string.WI_ErrorCode_10031;
                        break;
                    case 11022:
                        errorResString = R.string.WI_ErrorCode_11022;
                        break;
                    case 11062:
                        errorResString = R.string.WI_ErrorCode_11062;
                        break;
                    case 11064:
                        errorResString = R.string.WI_ErrorCode_11064;
                        break;
                    case 11070:
                        errorResString = R.string.WI_ErrorCode_11070;
                        break;
                    // Codes here run from five to six digits; each case maps a code to the WI
                    // resource with the same number.
                    case 11500:
                        errorResString = R.string.WI_ErrorCode_11500;
                        break;
                    case 20001:
                        errorResString = R.string.WI_ErrorCode_20001;
                        break;
                    case 20002:
                        errorResString = R.string.WI_ErrorCode_20002;
                        break;
                    case 60021:
                        errorResString = R.string.WI_ErrorCode_60021;
                        break;
                    case 60022:
                        errorResString = R.string.WI_ErrorCode_60022;
                        break;
                    case 60030:
                        errorResString = R.string.WI_ErrorCode_60030;
                        break;
                    case 400201:
                        errorResString = R.string.WI_ErrorCode_400201;
                        break;
                    case 400205:
                        errorResString = R.string.WI_ErrorCode_400205;
                        break;
                    case 400207:
                        errorResString = R.string.WI_ErrorCode_400207;
                        break;
                    case 400212:
                        errorResString = R.string.WI_ErrorCode_400212;
                        break;
                    case 400213:
                        errorResString = R.string.WI_ErrorCode_400213;
                        break;
                    case 400215:
                        errorResString = R.string.WI_ErrorCode_400215;
                        break;
                    case 400703:
                        errorResString = R.string.WI_ErrorCode_400703;
                        break;
                    case 400800:
                        errorResString = R.string.WI_ErrorCode_400800;
                        break;
                    case 410101:
                        errorResString = R.string.WI_ErrorCode_410101;
                        break;
                    case 410102:
                        errorResString = R.string.WI_ErrorCode_410102;
                        break;
                    case 410103:
                        errorResString = R.string.WI_ErrorCode_410103;
                        break;
                    case 410111:
                        errorResString = R.string.WI_ErrorCode_410111;
                        break;
                    case 410112:
                        errorResString = R.string.WI_ErrorCode_410112;
                        break;
                    case 410113:
                        errorResString = R.string.WI_ErrorCode_410113;
                        break;
                    case 410114:
                        errorResString = R.string.WI_ErrorCode_410114;
                        break;
                    case 410115:
                        errorResString = R.string.WI_ErrorCode_410115;
                        break;
                    case 410116:
                        errorResString = R.string.WI_ErrorCode_410116;
                        break;
                    case 410201:
                        errorResString = R.string.WI_ErrorCode_410201;
                        break;
                    case 410202:
                        errorResString = R.string.WI_ErrorCode_410202;
                        break;
                    case 410203:
                        errorResString = R.string.WI_ErrorCode_410203;
                        break;
                    case 410204:
                        errorResString = R.string.WI_ErrorCode_410204;
                        break;
                    case 410206:
                        errorResString = R.string.WI_ErrorCode_410206;
                        break;
                    case 410207:
                        errorResString = R.string.WI_ErrorCode_410207;
                        break;
                    case 410208:
                        errorResString = R.string.WI_ErrorCode_410208;
                        break;
                    case 410209:
                        errorResString = R.string.WI_ErrorCode_410209;
                        break;
                    case 410212:
                        errorResString = R.string.WI_ErrorCode_410212;
                        break;
                    case 410213:
                        errorResString = R.string.WI_ErrorCode_410213;
                        break;
                    case 410214:
                        errorResString = R.string.WI_ErrorCode_410214;
                        break;
                    case 410215:
                        errorResString = R.string.WI_ErrorCode_410215;
                        break;
                    case 410216:
                        errorResString = R.string.WI_ErrorCode_410216;
                        break;
                    case 410223:
                        errorResString = R.string.WI_ErrorCode_410223;
                        break;
                    case 410224:
                        errorResString = R.string.WI_ErrorCode_410224;
                        break;
                    case 410225:
                        errorResString = R.string.WI_ErrorCode_410225;
                        break;
                    case 410226:
                        errorResString = R.string.WI_ErrorCode_410226;
                        break;
                    case 410227:
                        errorResString = R.string.WI_ErrorCode_410227;
                        break;
                    case 410233:
                        errorResString = R.string.WI_ErrorCode_410233;
                        break;
                    case 410239:
                        errorResString = R.string.WI_ErrorCode_410239;
                        break;
                    case 410242:
                        errorResString = R.string.WI_ErrorCode_410242;
                        break;
                    case 410255:
                        errorResString = R.string.WI_ErrorCode_410255;
                        break;
                    case 410408:
                        errorResString = R.string.WI_ErrorCode_410408;
                        break;
                    case 410409:
                        errorResString = R.string.WI_ErrorCode_410409;
                        break;
                    case 410888:
                        errorResString = R.string.WI_ErrorCode_410888;
                        break;
                    case 411003:
                        errorResString = R.string.WI_ErrorCode_411003;
                        break;
                    case 411004:
                        errorResString = R.string.WI_ErrorCode_411004;
                        break;
                    case 411006:
                        errorResString = R.string.WI_ErrorCode_411006;
                        break;
                    case -10:
                        errorResString = R.string.WI_ErrorCode_MinusTen;
                        break;
                    default:
                        break;
                }
            }
            
            // A code in neither table, such as 12345, shows the generic Unknown_Wi_Error text.
            if (0 != errorResString)
            {
                // Resolved through mContext in the app's current resource configuration.
                errorInfo = mContext.getString(errorResString);
            }
            else
            {
                errorInfo = mContext.getString(R.string.Unknown_Wi_Error);
            }
            
            // Logged on every fallback, including when the server was never asked.
            Log.w("HandleErrorCode", "getErrorInfo from  wi failed! " + "Native errorCode：" + errorCode
                + ", errorMsg: " + errorInfo);
        }
        
        return errorInfo;
    }
    
    /**
     * Posts a what 1 message with arg1 1, so ErrorMessageHandler shows this text as a short toast
     * instead of mErrorInfo; it can be called from any thread.
     */
    public final void showErrorToast(String text)
    {
        Log.i("HandleErrorCode", "ShowErrorCodeToast String.");
        
        Message msg = new Message();
        msg.arg1 = 1;
        msg.what = 1;
        msg.obj = text;
        
        if (null != messageHandler)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    /**
     * Sends the same message as showErrorToast, without the log line.
     */
    public final void showToast(String text)
    {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.what = 1;
        msg.obj = text;
        
        if (null != messageHandler)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    /**
     * Appends a line break and posts a what 2 message, so ErrorMessageHandler opens the failure
     * dialog with this text.
     */
    public final void sendErrorMessage(String text)
    {
        text += "\r\n";
        
        Message msg = new Message();
        msg.arg1 = 0;
        msg.what = 2;
        msg.obj = text;
        
        if (null != messageHandler)
        {
            messageHandler.sendMessage(msg);
        }
    }
    
    /**
     * Reached on the handler's thread through ErrorMessageHandler. If the activity is finishing or
     * destroyed, the message is dropped and no dialog is built.
     */
    public final void showErrorDialog(String errorMessage)
    {
        if (!((Activity)mContext).isDestroyed() && !((Activity)mContext).isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            
            builder.setIcon(R.drawable.tips);
            builder.setTitle(R.string.Connect_fail);
            builder.setMessage(errorMessage);
            
            // The OK listener does nothing itself; the dialog closes as it does for any
            // AlertDialog button click.
            builder.setPositiveButton(R.string.Commons_Ok, new DialogOkListener(this));
            
            AlertDialog dialog = builder.create();
            
            // Taps outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        
    }
    
    /**
     * Sets the text shown for toast messages whose arg1 is -1, which showErrorCode(-1) produces;
     * set it before the handler processes that message.
     */
    public final void setErrorInfo(String errorInfo)
    {
        this.mErrorInfo = errorInfo;
    }
}
