/*
 * Shows the tabbed desktop and app lists after a login and turns taps into WI requests and
 * session-engine connects. onCreate normalises the intent extras, stores the client identity in
 * static fields, registers for WI callbacks and fetches the lists on a worker thread; the replies
 * arrive in onGetVmlistDone and onGetApplistDone. The runnables started with this activity report
 * back as numbered messages to the static m_uiHandler. That handler is null after onDestroy, so
 * every sender checks it first. curdesk, curapp and curId are set just before each runnable
 * starts, and tab visibility depends on vmcount and appcount from the intent.
 */
package com.huawei.ahdp.wi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.EventListener;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.SessionActivity;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.OnCancelCallback;
import com.huawei.ahdp.utils.WccCrypter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The desktop list after a login: tabs for the user's desktops, favourite apps and all apps. It
 * connects to a desktop or an app through the WI server and the session engine, restarts and
 * shuts down desktops and keeps the favourites. Started by MainActivity and the login screens;
 * leaving through Disconnect returns LOCALWI_ID, the id of the server used.
 */
public class LocalWIActivity extends FragmentActivity implements WIInterface.WIInterfaceListener,
        EventListener, AllAppFragment.allAppListener, OnCancelCallback {

    static final String TAG = "LocalWIActivity";

    /**
     * Static so that worker threads and callbacks can reach it; it is null before onCreate and
     * after onDestroy, and messages sent then are dropped.
     */
    static UiHandler m_uiHandler = null;

    /* The client identity sent with each logon. */
    static String clientMac = null;
    /**
     * Overwritten on every onCreate, so the most recently created screen decides the identity.
     */
    static String clientName = null;
    static String clientIp = null;
    static String clientVersion = null;
    static String clientType = "ANDROID";

    String ServerUrl = null;
    String UserNameInput = null;
    String Domain = null;
    Context context = null;
    int Id = 0;

    /**
     * Read by onFavorite and startSessionActivity; while it is null, onFavorite does nothing.
     */
    ArrayList<AppModel> appList = null;
    /**
     * Replaced only by a successful onGetVmlistDone; powerDesktop indexes it by page, so it must
     * be loaded before a power action.
     */
    ArrayList<VmModel> vminfos = null;
    /**
     * Taken from the intent; together with appcount it decides which tabs exist and which lists
     * are requested.
     */
    int vmcount = 0;
    int appcount = 0;
    int currentVmPage = 0;

    AppModel curapp = null;
    VmModel curdesk = null;
    /**
     * Index of curapp in appList, for the favourite messages.
     */
    int curId = 0;

    boolean isEmergencyMode = false;
    int isPassRight = 0;
    /**
     * Set true by startConnect; it decides whether startSessionActivity passes appTicket and what
     * LibHDP records.
     */
    boolean isSessionTypeApp = false;
    boolean isSessionTypeShareD = false;
    /** The loginInfoTicket of the last app logon: the app that the app session starts. */
    String appTicket = null;

    ErrorCodeHandler mHandleErrorCode = null;
    ServerListAdapter m_DataBaseAdapter = null;
    TabHost mTabHost = null;
    /**
     * The same object as this, kept as an EventListener so that SessionState reports to this
     * screen.
     */
    EventListener instance = null;

    DesktopFragment desktopFragment = null;
    MyAppFragment myAppFragment = null;
    AllAppFragment allAppFragment = null;

    /**
     * One dialog is reused across shows until destroyProgressDialog clears it.
     */
    private CancellableProgressDialog m_progressDialog = null;
    /**
     * The indeterminate certificate-check dialog, kept apart from m_progressDialog.
     */
    private ProgressDialog m_dialog = null;
    private ScreenOrientationListener orientationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        context = this;
        instance = this;

        // MainActivity sends the address and user name encrypted, the login screens in plain text.
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("serverurl");
        if (WccCrypter.isEncrypted(url)) {
            url = WccCrypter.decrypt(url);
        }
        url = url.toLowerCase(Locale.ENGLISH);
        if (url.startsWith("http://")) {
            url = url.substring(7);
        }
        ServerUrl = url.startsWith("https://") ? url : "https://" + url;
        UserNameInput = extras.getString("username");
        if (WccCrypter.isEncrypted(UserNameInput)) {
            UserNameInput = WccCrypter.decrypt(UserNameInput);
        }
        // Unlike the address and user, the password is always passed through decrypt; the token is
        // stored under the user name.
        LibHDP.setToken(this, WccCrypter.decrypt(extras.getString("userpassword")), UserNameInput);
        Domain = extras.getString("domain");
        Id = extras.getInt("_id");
        vmcount = extras.getInt("vmcount");
        appcount = extras.getInt("appcount");
        isPassRight = extras.getInt("ispasswordright");
        isEmergencyMode = extras.getBoolean("isEmergencyLogin");

        clientMac = DeviceInformation.getClientMac(this);
        clientName = Build.MODEL;
        clientIp = DeviceUtils.getLocalIpAddress(this);
        clientVersion = LibHDP.getAppVersionName(this);

        // Built after ServerUrl is normalised, since the handler is given that address.
        mHandleErrorCode = new ErrorCodeHandler(this, ServerUrl);
        m_uiHandler = new UiHandler(this);
        // Registered before the list thread starts so that its replies reach this screen.
        WIInterface.setListener(this);

        ((TextView) findViewById(R.id.desk_title)).setText(extras.getString("servername"));
        findViewById(R.id.desk_disconnect).setOnTouchListener(new DisconnectTouchListener(this));
        initTabs();
        orientationListener = new ScreenOrientationListener(this, this);
        orientationListener.enable();

        // The lists come back through onGetVmlistDone and onGetApplistDone, as they do after a
        // token refresh.
        final boolean hasDesktops = vmcount != 0;
        // With vmcount 0 and appcount 0, hasApps is still true, so the app list is fetched and the
        // app tabs exist; the screen never ends up with no tab.
        final boolean hasApps = appcount != 0 || vmcount == 0;
        new Thread() {
            @Override
            public void run() {
                if (hasDesktops) {
                    WIInterface.getVmList(ServerUrl, context);
                }
                if (hasApps) {
                    WIInterface.getAppList(ServerUrl, context);
                }
            }
        }.start();
    }

    /**
     * The desktop tab is there when the user has desktops, the two app tabs when there are apps or
     * no desktops; the tab listeners count on this order.
     */
    private void initTabs() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // Only the current tab's content shows. TabHost does this itself on a device; the
        // Robolectric host only records the current tab and tells this listener.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each tab's tag is its content id as a string (see addTab), so comparing strings
                // picks the one container to show.
                for (int id : new int[] {R.id.desk_tab_desktop, R.id.desk_tab_myapp, R.id.desk_tab_allapp}) {
                    findViewById(id).setVisibility(String.valueOf(id).equals(tabId) ? View.VISIBLE : View.GONE);
                }
            }
        });
        desktopFragment = new DesktopFragment();
        myAppFragment = new MyAppFragment();
        allAppFragment = new AllAppFragment();
        allAppFragment.setListener(this);
        // The commit is asynchronous, so the fragments have no views until the transaction runs.
        getSupportFragmentManager().beginTransaction().add(R.id.desk_tab_desktop, desktopFragment)
                .add(R.id.desk_tab_myapp, myAppFragment).add(R.id.desk_tab_allapp, allAppFragment).commit();

        ImageView mydeskIm = (ImageView) findViewById(R.id.desk_icon_desktop);
        ImageView myappIm = (ImageView) findViewById(R.id.desk_icon_myapp);
        ImageView allappIm = (ImageView) findViewById(R.id.desk_icon_allapp);
        boolean hasApps = appcount != 0 || vmcount == 0;
        addTab(vmcount != 0, R.id.desk_tab_desktop, R.id.desk_button_desktop,
                new MyDeskTabListener(this, mydeskIm, myappIm, allappIm));
        addTab(hasApps, R.id.desk_tab_myapp, R.id.desk_button_myapp,
                new MyAppTabListener(this, mydeskIm, myappIm, allappIm));
        addTab(hasApps, R.id.desk_tab_allapp, R.id.desk_button_allapp,
                new AllAppTabListener(this, mydeskIm, myappIm, allappIm));
        // Clicks the desktop button when desktops exist, else the my-apps button; the click
        // listener performs the first tab switch.
        findViewById(vmcount != 0 ? R.id.desk_button_desktop : R.id.desk_button_myapp).performClick();
    }

    private void addTab(boolean shown, int contentId, int buttonId, View.OnClickListener listener) {
        if (shown) {
            // The tag is String.valueOf(contentId), which the change listener matches against.
            mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(contentId)).setIndicator("").setContent(contentId));
            findViewById(buttonId).setOnClickListener(listener);
        } else {
            // A hidden tab is never added to the TabHost, so the host cannot switch to it.
            findViewById(contentId).setVisibility(View.GONE);
            findViewById(buttonId).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have taken the WI callbacks meanwhile.
        WIInterface.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog and then clears m_uiHandler, so messages from late worker threads
        // are dropped rather than handled on a finished screen.
        orientationListener.disable();
        destroyProgressDialog();
        m_uiHandler = null;
    }

    /**
     * Connects to the desktop on the given page: the list is fetched again first, then
     * onStartConnect logs on to that desktop.
     */
    final void connectDesktop(int page) {
        currentVmPage = page;
        // Cancelable: a cancel reaches onCancel, which sends message 50.
        displayProgressDialog(true);
        // currentVmPage is set before the thread starts so that the refresh knows which desktop to
        // hand to onStartConnect.
        new Thread(new UpdateVmListRunnable(this)).start();
    }

    /**
     * Action 0 restarts the desktop on the page, 1 forces the restart, 2 shuts it down and 3
     * forces that.
     */
    final void powerDesktop(int page, int action) {
        // page must lie within vminfos, or get throws; vminfos stays null until the first
        // successful list.
        curdesk = vminfos.get(page);
        displayProgressDialog(false);
        // For example, action 1 runs RebootVmRunnable with force true, action 2 runs
        // StopVmRunnable with force false, and action 3 runs it with force true.
        new Thread(action < 2 ? new RebootVmRunnable(this, action == 1) : new StopVmRunnable(this, action == 3)).start();
    }

    final void onStartConnect(VmModel vm) {
        curdesk = vm;
        new Thread(new VmLogonRunnable(this)).start();
    }

    /**
     * Runs on a worker thread with the logon of curapp done: connects to the app's session host.
     */
    final void startConnect(AppLogonRsp rsp, AppModel app) {
        isSessionTypeApp = true;
        isSessionTypeShareD = false;
        appTicket = rsp.getLoginInfoTicket();
        // The listener is registered before connecting so that onConnectionDone reaches this
        // screen.
        SessionState.getInstance().setEventListener(instance);
        doConnectBackground("hwcloud://localhost/" + rsp.toCmd(app.getFarmId()));
    }

    /**
     * Runs on a worker thread: checks the gateway certificate when the link asks for it, then
     * starts the session; the engine reports through onConnectionDone.
     */
    final void doConnectBackground(String cmdline) {
        // verifyCert sees the encoded link; only after it passes is the link URL-decoded for the
        // engine.
        if (WIActivity.verifyCert(cmdline)) {
            try {
                SessionState.getInstance().startConnect(URLDecoder.decode(cmdline, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so in practice this branch does not run.
                Log.e(TAG, "doConnectBackground: " + e.getMessage());
            }
        } else {
            if (m_uiHandler != null) {
                // Message 3 reaches the UI thread before the error text is sent.
                m_uiHandler.sendEmptyMessage(3);
            }
            destroyProgressDialog();
            mHandleErrorCode.sendErrorMessage(getString(R.string.Connect_ErrorCode_6033));
        }
    }

    final void startSessionActivity() {
        Log.i(TAG, "startSessionActivity, app session: " + isSessionTypeApp);
        // The session reads the WI address, user, token and apps from LibHDP to start more apps.
        LibHDP.setAllAppList(this, appList, isSessionTypeApp, isSessionTypeShareD, UserNameInput, Domain,
                LibHDP.getToken(this, UserNameInput), ServerUrl);
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("serverurl", ServerUrl);
        intent.putExtra("isEmergencyLogin", isEmergencyMode);
        // The ticket goes only with app sessions; desktop sessions pass null.
        intent.putExtra("loginInfoTicket", isSessionTypeApp ? appTicket : null);
        startActivity(intent);
    }

    /**
     * Opens the change-password screen with the extras this screen was started with.
     */
    final void startChangeUserPwdActivity() {
        // Copying getIntent keeps every original extra, still encrypted where it was, and only the
        // target class changes.
        Intent intent = new Intent(getIntent()).setClass(this, ChangeUserPwdActivity.class);
        intent.putExtra("isLogin", true);
        startActivity(intent);
    }

    final boolean reGetToken(String url, String user, String pwd, Context ctx, int authLevel) {
        return WIInterface.reGetToken(url, user, pwd, ctx, authLevel);
    }

    final boolean reGetToken(String url, String user, String pwd, int authLevel) {
        return WIInterface.reGetToken(url, user, pwd, authLevel);
    }

    final void confirmDisconnect() {
        new AlertDialog.Builder(this).setMessage(R.string.desk_confirm_leave)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Id tells the caller which server entry this screen was using.
                        setResult(RESULT_OK, new Intent().putExtra("LOCALWI_ID", Id));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /* Progress dialogs. The destroy methods may be called from worker threads. */

    final void displayProgressDialog(boolean cancelable) {
        // The cancelable flag matters only when the dialog is created; a dialog already held is
        // shown again unchanged.
        if (m_progressDialog == null) {
            if (cancelable) {
                m_progressDialog = new CancellableProgressDialog(this, this, true, this);
            } else {
                m_progressDialog = new CancellableProgressDialog(this);
            }
        }
        m_progressDialog.show();
    }

    final void destroyProgressDialog() {
        // The field is read into a local and cleared first, so a repeat call finds null and
        // dismisses nothing.
        CancellableProgressDialog dialog = m_progressDialog;
        m_progressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    final void destroyProgressDialogSyn() {
        if (m_uiHandler != null) {
            // Message 11 makes the UI thread do the dismissal; it is dropped when the handler is
            // gone.
            m_uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Shows the progress that stays up while the session connects.
     */
    final void showDisplayProgress() {
        if (m_uiHandler != null) {
            m_uiHandler.sendEmptyMessage(20);
        }
    }

    final void showProgressDialog() {
        // Indeterminate and carrying the certificate-check message.
        m_dialog = ProgressDialog.show(this, "", getString(R.string.ssl_cert_ver), true);
    }

    final void dismissProgressDialog() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    @Override
    public void onCancel() {
        if (m_uiHandler != null) {
            m_uiHandler.sendEmptyMessage(50);
        }
    }

    /* AllAppFragment.allAppListener */

    @Override
    public void OnItemClick(int type, AppModel appModel) {
        // A null app is ignored, so no dialog or thread starts.
        if (appModel == null) {
            return;
        }
        curapp = appModel;
        displayProgressDialog(true);
        new Thread(new AppLogonRunnable(this)).start();
    }

    @Override
    public void onFavorite(View view, int position, AppModel appModel) {
        if (appModel == null || appList == null) {
            return;
        }
        curapp = appModel;
        // curId is -1 when appList holds no equal entry.
        curId = appList.indexOf(appModel);
        new Thread(new FavoriteRunnable(this, view)).start();
    }

    /* WIInterface.WIInterfaceListener */

    @Override
    public void onFavorityAppDone(AppModel appInfo, boolean requestSucess, boolean setFavority, int indexType,
            View subViewDelete) {
        // Failed requests and null apps leave both the flag and the tabs unchanged.
        if (!requestSucess || appInfo == null) {
            return;
        }
        appInfo.setFavoriteFlag(setFavority ? 1 : 0);
        if (m_uiHandler != null) {
            // Message 7 means the app was added and 8 that it was removed, with indexType as arg1.
            m_uiHandler.sendMessage(Message.obtain(m_uiHandler, setFavority ? 7 : 8, indexType, 0));
        }
    }

    @Override
    public void onGetVmlistDone(GetVMListRsp rsp, int herror) {
        // A failure or a null list keeps the old vminfos and sends no message 9.
        if (rsp != null && rsp.getResultCode() == 0 && rsp.getVms() != null && m_uiHandler != null) {
            vminfos = rsp.getVms();
            m_uiHandler.sendEmptyMessage(9);
        }
    }

    @Override
    public void onGetApplistDone(GetVMListRsp rsp, int herror) {
        if (rsp != null && rsp.getResultCode() == 0) {
            // Icons are loaded on a separate thread; herror is not read.
            new Thread(new LoadAppIconsRunnable(this, rsp)).start();
        }
    }

    /**
     * This screen uses none of the remaining WI callbacks; they are left empty.
     */
    @Override
    public void onChangeUserPwd(int respCode) {
    }

    @Override
    public void onGetAppIconDone(GetAppIconRsp rsp, int requestCode) {
    }

    @Override
    public void onGetSessionInfoDone(SessionInfoRsp rsp, int requestSucess) {
    }

    @Override
    public void onGetVerifyCodeDone(Bitmap codeBitmap) {
    }

    @Override
    public void onGetVerifyVCodeDone(VerifyCodeRsp resp) {
    }

    @Override
    public void onGetWIVersionDone(GetServerInfoRsp version, int httpStatusCode, String json) {
    }

    @Override
    public void onLoginDone(LoginRSP rsp, int herror) {
    }

    /* EventListener (the session engine) */

    @Override
    public void onConnectionDone(int streamId, int code) {
        // Any non-zero code shows the error detail first; message 0 carrying the code as arg1 is
        // sent for success and failure alike.
        if (code != 0) {
            Log.e(TAG, "onConnectionDone, code=" + code);
            mHandleErrorCode.showErrorCodeWithDetail(code, getString(R.string.Connect_ConnectVmError));
        }
        if (m_uiHandler != null) {
            m_uiHandler.sendMessage(Message.obtain(m_uiHandler, 0, code, 0));
        }
    }

    /**
     * Only onConnectionDone matters to this screen; the other engine events are ignored.
     */
    @Override
    public void onCloseDone(int streamId, int code) {
    }

    @Override
    public void onDisconnected(int code) {
    }

    @Override
    public void onDisconnecting(int code) {
    }

    @Override
    public void onPnaDone(int streamId, int code) {
    }

    @Override
    public void onStartDone(int streamId, int code) {
    }
}
