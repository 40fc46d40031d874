/*
 * MainActivity is the launcher screen. It lists the server accounts kept in a local database, lets
 * the user step through them, and drives the login chain for the selected one. onCreate runs the
 * root check and checkSecurityAndStart, then shows the legal screen or calls initApp, which
 * registers this instance as the WIInterface and certificate listener and creates the static
 * MainHandler. A login goes startLogin → ConnectThread → onGetWIVersionDone → checkServerVersion →
 * continueConnect → connectToServer, and then either opens a follow-up screen or runs LoginThread
 * → onLoginDone → VmListLoader → AppListLoader. All steps share currentUserId, serverList and the
 * cancelRequested flag, and each asynchronous step checks and clears that flag before it acts.
 */
package com.huawei.ahdp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.settings.HelperActivity;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.CertificateWarningListener;
import com.huawei.ahdp.utils.ConnectListAdapter;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.GetServerInfoRsp;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.OnCancelCallback;
import com.huawei.ahdp.utils.SSLSocketFactoryEx;
import com.huawei.ahdp.utils.TimeoutListener;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.ahdp.wi.ChangeUserPwdActivity;
import com.huawei.ahdp.wi.GetAppIconRsp;
import com.huawei.ahdp.wi.GetVMListRsp;
import com.huawei.ahdp.wi.GuestLoginActivity;
import com.huawei.ahdp.wi.LocalWIActivity;
import com.huawei.ahdp.wi.LocalWiLoginActivity;
import com.huawei.ahdp.wi.LoginRSP;
import com.huawei.ahdp.wi.PasswordUtil;
import com.huawei.ahdp.wi.ServerListActivity;
import com.huawei.ahdp.wi.ServerListAdapter;
import com.huawei.ahdp.wi.SessionInfoRsp;
import com.huawei.ahdp.wi.VerifyCodeRsp;
import com.huawei.ahdp.wi.VmModel;
import com.huawei.ahdp.wi.WIActivity;
import com.huawei.ahdp.wi.WIInterface;
import com.huawei.ahdp.wi.WIInterface.WIInterfaceListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screen also serves as the callback target for certificate warnings, timeouts, progress
 * cancellation and every WIInterface result. Several of those callbacks only post a what-code to
 * the static handler instead of touching views directly.
 */
@SuppressLint("InlinedApi")
public class MainActivity extends BaseActivity implements CertificateWarningListener, TimeoutListener, OnCancelCallback, WIInterfaceListener
{
    /**
     * Static so that showDownloadDialog and code outside this instance reach the same dialog; it
     * is replaced each time showDownloadDialog runs.
     */
    static AlertDialog downloadDialog;  ///< 提示客户端升级的对话框
    /**
     * Assigned from the inflated download layout in showDownloadDialog; it stays null until that
     * dialog has been shown once.
     */
    static ProgressBar downloadProgressBar; ///< 进度条
    private final static String TAG = "MainActivity";  ///< 打印日志时使用的TAG
    /**
     * The English default is replaced with the localized string in onCreate before adjustLayout
     * calls refreshServerList, so the list row is shown translated.
     */
    private static String addAccountText = "Add Account"; ///< “添加账户”按钮上显示的文本
    /**
     * Created in initApp, and in onResume when still null. Every sender in this file
     * (notifyProgressDone, sendUpdateMessage, getMacAddress, the callbacks) silently drops its
     * message while it is null. The what-codes sent here are 2, 3, 4, 8, 20, 21, 50 and 52.
     */
    static MainHandler handler = null;  ///< 本类的消息Handler
    ListView serverListView = null; ///< 数据库中所有账户列表的显示窗口
    private ConnectListAdapter listAdapter = null;  ///< 账户列表Adapter
    private ServerListAdapter dbAdapter = null; ///< 数据库操作对象
    /**
     * The _id database column of the chosen account; -1 means no accounts are stored.
     * loadServerList restores it from the ID_LAST_USER_ID preference.
     */
    int currentUserId = -1; ///< 当前用户账户Id
    /**
     * Holds the cursor from the most recent fetchAllData that returned rows; loadServerList walks
     * it to build serverList.
     */
    private Cursor cursor = null;   ///< 数据库列表游标
    /**
     * Set by refreshServerList. While true, scrollUp and scrollDown do nothing, and the list holds
     * only a blank row and the add-account row.
     */
    boolean isListEmpty = false;    ///< 数据库中的账户列表是否为空
    /**
     * Null when the database has no rows. Entries hold decrypted url and username after
     * loadServerList, but openWIActivity and openLocalWIActivity encrypt those two fields back in
     * place.
     */
    List<ServerEntry> serverList = null;    ///< 从数据库中加载并改名过后的账户列表
    /**
     * Set when a WI screen is opened; onRestart then reruns adjustLayout once and clears the flag.
     */
    boolean needRefreshOnRestart = false;   ///< 从其他界面返回主界面时是否需要刷新
    private boolean isDynamicCodeLogin = false; ///< 是否动态口令登录方式
    /**
     * Copied from the server response only for login type 6, and passed to LocalWiLoginActivity as
     * "smsotpauto".
     */
    private int smsOtpAuto = 0; ///< 是否开启短信口令
    /**
     * Becomes 1 only when the server reports anonymous flag 1 and the current account's username
     * is "Guest" (any case) or empty; onGetWIVersionDone resets it to 0 for every new attempt.
     */
    int guestLoginMode = 0; ///< 游客登录模式
    private String anonymousEnNotice = null;    ///< 游客登录弹窗提示内容，英文
    private String anonymousZhNotice = null;    ///< 游客登录弹窗提示内容，中文
    String loginUserName = null;    ///< 登录用户名
    private boolean hasVerifyCode = false;  ///< 是否存在验证码
    private Bitmap verifyCodeBitmap = null;     ///< 验证码图片
    private int anonymousFlag = 0;  ///< 是否含有匿名登录标识
    /**
     * "bs" sends every login to WIActivity. onGetWIVersionDone stores the trimmed server value,
     * falls back to "cs" when the server omits it, and blanks it after a connect timeout.
     */
    private String clientAcType = "cs"; ///< 客户端接入类型
    String userPassword = null; ///< 当前用户密码
    /**
     * Taken from the chosen entry in startLogin. onGetWIVersionDone polls it, waiting for it to
     * become true after a certificate warning was raised.
     */
    boolean ignoreCert = false; ///< 是否忽略证书弹窗 
    /**
     * startLogin clears it. The first certificate warning then sets it back to true, which sends
     * onGetWIVersionDone into its 20-second wait instead of straight to checkServerVersion.
     */
    boolean certWarningEnabled = true;  ///< 是否启用证书弹窗
    /**
     * Written by every onGetWIVersionDone call, including failed ones where it may be null;
     * checkServerVersion reads it.
     */
    private GetServerInfoRsp serverInfoRsp = null;   ///< 获取服务器版本的回应消息对象
    AlertDialog alertDialog = null; ///< 警告窗口
    /**
     * Set by onCancel. Each step of the login chain tests it, clears it and stops, so one cancel
     * is used up by the first step that checks it.
     */
    boolean cancelRequested = false;    ///< 是否请求取消
    private String serverUrl = null;    ///< 服务器URL
    /**
     * Set when login returns 410408; the data load then continues, and the flag is forwarded to
     * LocalWIActivity as "isEmergencyLogin".
     */
    boolean isEmergencyLogin = false;   ///< 是否急救模式登录
    /**
     * Becomes false when credentials are missing or login returns 410101/410102; openLocalWiLogin
     * turns it into "ispasswordright" 0.
     */
    private boolean passwordRight = true;   ///< 密码是否正确
    ErrorCodeHandler errorNotifier = null;  ///< 错误处理器

    ImageView maskUp = null;  ///< 列表顶部的倒影
    ImageView maskDown = null;  ///< 列表底部的倒影
    ImageView mask = null;  ///< 列表中间的遮罩图片
    private LinearLayout maskLayout = null; ///< 中间遮罩图片的父容器
    /**
     * Filled with the decor view size, or the visible window frame while the decor view still
     * measures 0. Both adjustLayout and refreshServerList overwrite it.
     */
    private float screenWidth;  ///< 屏幕宽度
    private float screenHeight; ///< 屏幕高度
    /**
     * Height ratios below are fractions of the longer screen side, and width ratios are fractions
     * of the shorter side. Example: on a 1080x1920 portrait screen topView1 is 0.128125*1920 = 246
     * px high.
     */
    private float topView1Ratio = 0.128125F;    ///< 容器topView1高度所占的比例
    private float centerLogoRatio = 0.21875F;   ///< centerlogo高度所占的比例
    private float topView2Ratio = 0.010417F;    ///< topView2高度所占的比例
    /**
     * Fraction of the shorter side: 0.58*1080 gives a 626 px wide title area.
     */
    private float relativeTextRatio = 0.58F;    ///< 容器relativeText宽度所占的比例
    private float relativeListRatio = 0.3217F;  ///< 列表容器relativeList高度所占的比例
    /**
     * Fraction of the shorter side, used for both the list and the bottom bar: 0.75*1080 = 810 px.
     */
    private float listWidthRatio = 0.75F;   ///< 列表容器relativeList和bottomButton宽度所占的比例
    private float maskUpRatio = 0.085417F;  ///< 列表顶部倒影高度所占的比例
    private float maskRatio = 0.085417F;    ///< 中间遮罩图片高度所占的比例
    private float maskDownRatio = 0.259375F;    ///< 列表底部倒影高度所占的比例
    private View topView1 = null;   ///< 顶部第一部分布局
    private ImageView centerLogo = null;    ///< 服务logo显示区域
    private TextView centerText = null; ///< 显示中间文本
    private View topView2 = null;   ///< 顶部第二部分布局
    private RelativeLayout relativeText = null; ///< 标题文本显示区域
    private TextView itemTitle = null;  ///< 标题文本
    /**
     * List item height is bigWidth times this value: 0.02917*1920 ≈ 56 px.
     */
    private float adapterHeightRatio = 0.02917F;    ///<  列表内item高度所占的比例
    private RelativeLayout relativeList = null; ///<  线布局的列表显示容器
    ImageButton settingsButton = null;  ///< 配置按钮图标
    LinearLayout settingsLayout = null; ///< 配置按钮布局
    ImageButton userButton = null;  ///< 用户头像按钮图标
    LinearLayout userLayout = null; ///< 用户头像按钮布局
    private float settingsButtonRatio = 0.067917F;  ///< 配置、用户布局，头像高度所占的比例
    /**
     * Both values are fractions of the list width. With an 810 px list the mask's clickable core
     * is 41 px and each side padding is 36 px, giving a 113 px wide image.
     */
    private float maskBaseRatio = 0.05111111F;  ///< 推拉图标可点击区域所占的比例
    private float maskPaddingRatio = 0.044444446F;  ///< 推拉图标的两侧填充区域所占的比例
    private TextView userText = null; ///< 用户信息文本
    private TextView settingsText = null; ///< 配置信息文本
    /**
     * Pixel size at a 1920 px long side, scaled linearly: on a 1280 px side it becomes
     * (int)(55*1280/1920) = 36 px.
     */
    private float itemTitleTextSize = 55.0F;    ///< 标题字体大小
    /**
     * Static Context set to this instance in initApp and onResume; showDownloadDialog and the
     * WIInterface servlet calls use it.
     */
    static Context appContext = null;   ///< 内部使用的Context

    /**
     * When false, the first back press only shows a toast and starts ExitOnBackTimer; a press
     * while it is true finishes the activity.
     */
    boolean exitOnBack = false; ///< 在返回键控制下是否退出
    String pendingAddress = null;   ///< Pending地址
    /**
     * Sent as "vmcount" and "appcount" to LocalWIActivity and written to its start log.
     */
    int vmCount = 0;    ///< 虚拟机数量
    int appCount = 0;   ///< 应用数量
    /**
     * Created lazily by showProgress; hideProgress sets it back to null, so the next showProgress
     * builds a new dialog.
     */
    private CancellableProgressDialog progressDialog = null;    ///< 可取消的进度条对象
    /**
     * Copied from serverInfoRsp when checkServerVersion runs; openLocalWIActivity reads its cloud
     * mode from it.
     */
    GetServerInfoRsp currentServerInfo = null;  ///< 获取服务器版本的回应消息对象

    /**
     * <p>向Handler发送消息3</p>
     * @param activity 主界面
     */
    static void sendUpdateMessage(MainActivity activity) {
        // Posts what-code 3 to the shared handler; the activity argument plays no part in the
        // message.
        Message msg = new Message();
        msg.what = 3;
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    /**
     * <p>移除虚拟机列表中无效的虚拟机</p>
     * <p>判断标准为虚拟机名称或虚拟机状态为空或空字符串</p>
     * @param list <code>ArrayList<VmModel></code>，虚拟机列表
     * @return <code>ArrayList<VmModel></code>，移除无效虚拟机后的列表
     */
    public static ArrayList<VmModel> removeInvalidVms(ArrayList<VmModel> list) {
        // Filters the given list in place and returns the same instance. Iterator.remove avoids
        // the ConcurrentModificationException that list.remove would raise during iteration.
        // Example: names ["A", "", "C"] with states ["on", "on", null] leave only "A".
        Iterator<VmModel> iter = list.iterator();
        while (iter.hasNext()) {
            VmModel model = iter.next();

            if (model.getName() == null || model.getName().isEmpty()
                    || model.getState() == null || model.getState().isEmpty()) {
                iter.remove();
            }
        }
        return list;
    }

    /**
     * <p>适配屏幕方向改变后的布局<p>
     * <p>根据屏幕的方向修改显示控件的大小和字体<p>
     * @param orientation 屏幕方向
     */
    private void adjustLayout(int orientation) {
        // The views are looked up again on every call because onCreate, onConfigurationChanged and
        // onRestart all rely on this method to rebuild the layout.
        serverListView = (ListView) findViewById(R.id.mylist);
        maskUp = (ImageView) findViewById(R.id.mask_ups);
        maskDown = (ImageView) findViewById(R.id.mask_downs);
        mask = (ImageView) findViewById(R.id.mask);
        // The decor view reports 0 before its first layout pass (as during onCreate), so the
        // visible display frame measured here serves as the fallback size.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 获取屏幕的宽高
        screenWidth = getWindow().getDecorView().getWidth();
        screenHeight = getWindow().getDecorView().getHeight();
        
        // 如果上述方法获取到的值为0，则使用以下方法
        if ((0 == screenWidth) || (0 == screenHeight)) {
            screenWidth = frame.width();
            screenHeight = frame.height();
        }
        
        // 取宽高中的较小值和较大值
        float smallWidth;
        // smallWidth and bigWidth do not depend on orientation: 1080x1920 and 1920x1080 both give
        // 1080 and 1920. Only the ratio set chosen below differs. Both sets are rewritten on every
        // call, so rotating back restores the portrait values.
        if (screenWidth > screenHeight) {
            smallWidth = screenHeight;
        } else {
            smallWidth = screenWidth;
        }
        
        float bigWidth;
        if (screenWidth > screenHeight) {
            bigWidth = screenWidth;
        } else {
            bigWidth = screenHeight;
        }
        
        // 根据屏幕横竖屏调整各控件的大小参数
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            topView1Ratio = 0.03F;
            centerLogoRatio = 0.13F;
            topView2Ratio = 0.006417F;
            settingsButtonRatio = 0.036917F;
            relativeTextRatio = 0.68F;
            relativeListRatio = 0.19302F;
            maskUpRatio = 0.0512502F;
            maskRatio = 0.0512502F;
            maskDownRatio = 0.1556F;
        } else {
            // 竖屏
            topView1Ratio = 0.128125F;
            centerLogoRatio = 0.21875F;
            topView2Ratio = 0.010417F;
            settingsButtonRatio = 0.067917F;
            relativeTextRatio = 0.58F;
            relativeListRatio = 0.3217F;
            maskUpRatio = 0.085417F;
            maskRatio = 0.085417F;
            maskDownRatio = 0.259375F;
        }
        
        // 顶部第一部分topView1
        topView1 = findViewById(R.id.topView1);
        if (null != topView1) {
            // Spans the full screen width. Landscape example: 0.03*1920 gives a 57 px band,
            // against 246 px in portrait.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) screenWidth, (int) (topView1Ratio * bigWidth));
            if (null != params) {
                topView1.setLayoutParams(params);
            }
        }
        
        // 根据屏幕比例设置服务logo高度，宽度自适应
        centerLogo = (ImageView) findViewById(R.id.centerlogo);
        centerText = (TextView) findViewById(R.id.centerText);
        // The centre text is always hidden here; only the logo, sized below, is shown.
        centerText.setVisibility(View.GONE);
        if (null != centerLogo) {
            // Only the height is fixed, 0.21875*1920 = 420 px in portrait, so the logo width
            // follows the drawable's aspect.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (centerLogoRatio * bigWidth));
            if (null != params) {
                centerLogo.setLayoutParams(params);
            }
        }
        
        // 顶部第二部分topView2
        topView2 = findViewById(R.id.topView2);
        if (null != topView2) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) smallWidth, (int) (topView2Ratio * bigWidth));
            if (null != params) {
                topView2.setLayoutParams(params);
            }
        }
        
        // 标题文本显示区域容器
        relativeText = (RelativeLayout) findViewById(R.id.relativeText);
        if (null != relativeText) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (relativeTextRatio * smallWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (null != params) {
                relativeText.setLayoutParams(params);
            }
        }
        
        // 标题文本，字体大小按1920为基准缩放
        itemTitle = (TextView) findViewById(R.id.ItemTitle);
        if (null != itemTitle) {
            // Example: a 1920 px long side keeps 55 px; a 2560 px side gives (int)(55*2560/1920) =
            // 73 px.
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (itemTitleTextSize * bigWidth / 1920.0F));
        }

        // 列表容器宽度及高度
        relativeList = (RelativeLayout) findViewById(R.id.relativeList);
        if (null != relativeList) {
            // Portrait example: 0.75*1080 = 810 px wide and (int)(0.3217*1920) = 617 px high. The
            // ListView below gets the same height so that it fills the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (listWidthRatio * smallWidth), (int) (relativeListRatio * bigWidth));
            if (null != params) {
                relativeList.setLayoutParams(params);
            }
        }
        
        if (null != serverListView) {
            ViewGroup.LayoutParams params = serverListView.getLayoutParams();
            if (null != params) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (relativeListRatio * bigWidth);
                serverListView.setLayoutParams(params);
            }
        }
        
        // 顶部倒影
        if (null != maskUp) {
            ViewGroup.LayoutParams params = maskUp.getLayoutParams();
            if (null != params) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (maskUpRatio * bigWidth);
                maskUp.setLayoutParams(params);
            }
        }
        
        // 设置中间遮罩容器高度自适应
        maskLayout = (LinearLayout) findViewById(R.id.mask_layout);
        if (null != maskLayout) {
            ViewGroup.LayoutParams params = maskLayout.getLayoutParams();
            if (null != params) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (maskRatio * bigWidth);
                maskLayout.setLayoutParams(params);
            }
        }
        
        // 中间遮罩图片，宽度自适应
        if (null != mask) {
            // Width is the clickable core plus twice the side padding (the << 1 doubles it). With
            // an 810 px list: 41 + 2*36 = 113 px, and the height is (int)(0.085417*1920) = 164 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (listWidthRatio * smallWidth * maskBaseRatio) + ((int) (listWidthRatio * smallWidth * maskPaddingRatio) << 1), 
                    (int) (maskRatio * bigWidth));
            if (null != params) {
                mask.setLayoutParams(params);
                // 设置左右可点区域的内边距
                mask.setPadding((int) (listWidthRatio * smallWidth * maskPaddingRatio), 0,
                        (int) (listWidthRatio * smallWidth * maskPaddingRatio), 0);
            }
            
            // A new PagePressListener replaces the previous one on each layout pass; it is the
            // only touch handler attached to the centre mask.
            mask.setOnTouchListener(new PagePressListener(MainActivity.this));
        }
        
        // 底部倒影高度自适应
        if (null != maskDown) {
            ViewGroup.LayoutParams params = maskDown.getLayoutParams();
            if (null != params) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (maskDownRatio * bigWidth);
                maskDown.setLayoutParams(params);
            }
        }
        
        // 设置推拉图片的容器高度自适应
        ImageView pull_up = (ImageView) findViewById(R.id.mask_up);
        // The pull arrows reuse the reflection ratios, so each arrow's height matches the
        // reflection it overlays.
        if (null != pull_up) {
            ViewGroup.LayoutParams params = pull_up.getLayoutParams();
            if (null != params) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (maskUpRatio * bigWidth);
                pull_up.setLayoutParams(params);
            }
        }
        
        ImageView pull_down = (ImageView) findViewById(R.id.mask_down);
        if (null != pull_down) {
            ViewGroup.LayoutParams params = pull_down.getLayoutParams();
            if (null != params) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (maskDownRatio * bigWidth);
                pull_down.setLayoutParams(params);
            }
        }
        
        // 底部布局
        RelativeLayout bottomButtonLayout = (RelativeLayout) findViewById(R.id.bottomButton);
        if (null != bottomButtonLayout) {
            // Same width as the list container so that the buttons line up under it; the height
            // fills the parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (listWidthRatio * smallWidth), ViewGroup.LayoutParams.MATCH_PARENT);
            if (null != params) {
                bottomButtonLayout.setLayoutParams(params);
            }
        }
        
        // 设置文字大小
        settingsText = (TextView) findViewById(R.id.settings_txt);
        if (null != settingsText) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) settingsText.getLayoutParams();
            // Left gap between icon and label: (int)(0.008*1080) = 8 px.
            params.leftMargin = (int) (0.008F * smallWidth);
            settingsText.setLayoutParams(params);
            
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Label size is a fraction of the shorter side: 0.04167*1080 ≈ 45 px in portrait,
                // 0.03167*1080 ≈ 34 px in landscape.
                settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03167F * smallWidth);
            } else {
                settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04167F * smallWidth);
            }
        }
        
        // 调整按钮图标的高度
        settingsButton = (ImageButton) findViewById(R.id.settings_btn);
        if (null != settingsButton) {
            // Icon width is settingsButtonRatio*bigWidth, (int)(0.067917*1920) = 130 px in
            // portrait; the layout below uses the same value for its height and bottom margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (settingsButtonRatio * bigWidth), ViewGroup.LayoutParams.MATCH_PARENT);
            settingsButton.setLayoutParams(params);
            // The listener goes on both the icon and its surrounding layout, so a touch on the
            // label reaches it too.
            settingsButton.setOnTouchListener(new SettingsButtonTouchListener(MainActivity.this));
        }
        
        // 调整按钮布局的高度
        settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
        if (null != settingsLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (settingsButtonRatio * bigWidth));
            // Settings sits at the bottom-right; the user layout below gets only
            // ALIGN_PARENT_BOTTOM and so stays at the left edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = (int) (settingsButtonRatio * bigWidth);
            settingsLayout.setLayoutParams(params);
            settingsLayout.setOnTouchListener(new SettingsButtonTouchListener(MainActivity.this));
        }
        
        // 设置文字大小
        userText = (TextView) findViewById(R.id.user_txt);
        if (null != userText) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) userText.getLayoutParams();
            params.leftMargin = (int) (0.008F * smallWidth);
            userText.setLayoutParams(params);
            
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallWidth * 0.03167F);
            } else {
                userText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallWidth * 0.04167F);
            }
        }
        
        // 调整用户头像图标的高度
        userButton = (ImageButton) findViewById(R.id.user_btn);
        if (null != userButton) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (settingsButtonRatio * bigWidth), ViewGroup.LayoutParams.MATCH_PARENT);
            userButton.setLayoutParams(params);
            // As with settings, the icon and its layout share one listener type, so touches on
            // either open the same action.
            userButton.setOnTouchListener(new UserButtonTouchListener(MainActivity.this));
        }
        
        // 调整按钮布局的高度
        userLayout = (LinearLayout) findViewById(R.id.user_layout);
        if (null != userLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (settingsButtonRatio * bigWidth));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (settingsButtonRatio * bigWidth);
            userLayout.setLayoutParams(params);
            userLayout.setOnTouchListener(new UserButtonTouchListener(MainActivity.this));
        }
        
        // 刷新账号列表显示
        refreshServerList();
    }

    /**
     * <p>安装已下载到外部存储的客户端安装包</p>
     * @param context 启动安装界面使用的Context
     */
    static void installDownloadedApk(Context context) {
        // Looks only at this fixed file on external storage and does nothing when it is absent.
        String apkDir = Environment.getExternalStorageDirectory() + "/FusionAccess";
        String apkPath = apkDir + "/aHDP.apk";
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            Log.i(TAG, "Android Version:" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= 24) {
                // Android 7.0及以上需通过FileProvider提供安装包
                Uri apkUri = FileProvider.getUriForFile(context, "com.huawei.ahdp.fileprovider", apkFile);
                // The action given to the constructor is replaced by ACTION_VIEW on the next line,
                // so the installer is reached through a view intent with the package-archive MIME
                // type.
                Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
                // The process is killed right after the installer is launched, on both branches,
                // so the app stops whether or not the user goes on with the install.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * <p>打开本地WI界面</p>
     * @param activity 主界面
     */
    static void openLocalWIActivity(MainActivity activity) {
        // Only the entry whose id equals currentUserId fills the extras. If none matches, the
        // screen still starts, with no extras.
        Intent intent = new Intent(activity, LocalWIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (activity.serverList != null) {
            Bundle extras = new Bundle();
            for (ServerEntry entry : activity.serverList) {
                if (entry.id != activity.currentUserId) {
                    continue;
                }
                extras.putString("servername", entry.name);
                // The url and username are encrypted directly on the shared list entry, so it
                // holds ciphertext until loadServerList runs again; isEncrypted stops a second
                // pass from encrypting twice.
                if (!WccCrypter.isEncrypted(entry.url)) {
                    entry.url = WccCrypter.encrypt(entry.url);
                }
                extras.putString("serverurl", entry.url);
                // In guest mode the name comes from the last login response and the password extra
                // is WccCrypter.encrypt(null), not the stored one; userPassword is cleared as
                // well.
                if (activity.guestLoginMode == 1) {
                    extras.putString("username", activity.loginUserName);
                    extras.putString("userpassword", WccCrypter.encrypt(null));
                    activity.userPassword = null;
                } else {
                    if (!WccCrypter.isEncrypted(entry.username)) {
                        entry.username = WccCrypter.encrypt(entry.username);
                    }
                    extras.putString("username", entry.username);
                    extras.putString("userpassword", entry.password);
                }
                extras.putInt("_id", entry.id);
                extras.putInt("userrememberpassword", entry.rememberPassword);
                extras.putInt("vmcount", activity.vmCount);
                extras.putInt("appcount", activity.appCount);
                extras.putInt("userrememberpattern", entry.rememberPattern);
                extras.putString("pattern", entry.pattern);
                extras.putString("domain", entry.domain);
                extras.putInt("ignorecert", entry.ignoreCert);
                extras.putInt("guestlogin", activity.guestLoginMode);
                extras.putBoolean("isEmergencyLogin", activity.isEmergencyLogin);
                if (activity.currentServerInfo != null) {
                    extras.putString("cloudmode", activity.currentServerInfo.getCloudMode());
                }
                extras.putInt("ispasswordright", 1);
                intent.putExtras(extras);
                Log.i(TAG, "start LocalWIActivity VM_COUNT:" + activity.vmCount + " APP_COUNT:" + activity.appCount);
                break;
            }
            // Request code main_tab_layout makes onActivityResult read "LOCALWI_ID" and reselect
            // that account when the screen returns.
            activity.startActivityForResult(intent, R.layout.main_tab_layout);
            activity.needRefreshOnRestart = true;
        }
    }

    /**
     * <p>打开本地WI登录界面</p>
     * <p>通过服务器列表的选中项参数打开</p>
     * @param server_entry 服务器列表的选中项参数
     */
    private void openLocalWiLogin(ServerEntry server_entry) {
        // The extras combine the stored account with the capability flags recorded by the last
        // onGetWIVersionDone (dynamic code, SMS OTP, anonymous notices, verify code), so that
        // callback must run before this method.
        Intent intent = new Intent(this, LocalWiLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putString("serverurl", server_entry.url);
        extras.putString("servername", server_entry.name);
        extras.putString("username", server_entry.username);
        extras.putString("userpassword", server_entry.password);
        extras.putInt("_id", server_entry.id);
        extras.putInt("userrememberpassword", server_entry.rememberPassword);
        extras.putInt("userrememberpattern", server_entry.rememberPattern);
        extras.putString("pattern", server_entry.pattern);
        extras.putString("domain", server_entry.domain);
        extras.putInt("ignorecert", server_entry.ignoreCert);
        extras.putInt("smsotpauto", smsOtpAuto);
        extras.putBoolean("dynamicode", isDynamicCodeLogin);
        extras.putInt("anonymous", anonymousFlag);
        extras.putString("anonymousenstring", anonymousEnNotice);
        extras.putString("anonymouszhstring", anonymousZhNotice);
        extras.putBoolean("hasvcode", hasVerifyCode);
        if(hasVerifyCode)
        {
            if(null != verifyCodeBitmap)
            {
                // PNG is lossless, so the quality argument of 100 is ignored; the bytes travel as
                // "verifycode" because the Bitmap field itself is not put into the Bundle.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                verifyCodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
                byte[] bitmapByte = baos.toByteArray();
                extras.putByteArray("verifycode", bitmapByte);
            }
        }
        if (false == passwordRight) {
            extras.putInt("ispasswordright", 0);
        } else {
            extras.putInt("ispasswordright", 1);
        }
        intent.putExtras(extras);
        // Request code local_wi_login makes onActivityResult reload the list and call startLogin
        // again with the returned "CURID".
        startActivityForResult(intent, R.layout.local_wi_login);
    }

    /**
     * <p>显示错误消息对话框</p>
     * @param msg 错误消息内容
     */
    private void showErrorDialog(String msg) {
        // The dialog cannot be dismissed by back or an outside touch; its only button runs
        // ExitDialogListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.error);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Commons_Ok, new ExitDialogListener(MainActivity.this));
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * <p>解密字符串</p>
     * @param activity 主界面
     * @param text 待解密的字符串
     * @return 解密后的字符串
     */
    static String decryptString(MainActivity activity, String text) {
        // Delegates directly to WccCrypter.decrypt; the activity argument has no effect on the
        // result.
        return WccCrypter.decrypt(text);
    }

    /**
     * <p>选中指定ID对应的ServerEntry</p>
     * @param id ServerEntry对应的id
     */
    private void selectServerInList(int id) {
        // Matches ids, not positions. With a negative id or no ListView nothing is selected.
        if ((serverListView == null) || (id < 0)) {
            return;
        }
        // i counts from 1 and the selection uses i-1, so the entry at serverList index k selects
        // adapter row k. The adapter has one blank row first, so entry k (row k+1) shows just
        // below the top row. If no id matches, the selection lands on index size, the first
        // trailing blank row.
        int i = 1;
        for (ServerEntry entry : serverList) {
            if (id == entry.id) {
                break;
            }
            i++;
        }
        serverListView.setSelection(i - 1);
    }

    /**
     * <p>保存ID_LAST_USER_ID到SharedPreferences中</p>
     * @param saveId 标志
     */
    final void saveLastUserId(int saveId) {
        // ID_LAST_USER_ID is the key loadServerList reads to restore the selection after a reload
        // or a restart.
        SharedPreferences pre = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt("ID_LAST_USER_ID", saveId);
        // commit() writes synchronously, so a loadServerList run straight afterwards sees the new
        // id.
        edit.commit();
    }

    /**
     * <p>列表向上移动一项，并选中该项对应的账户</p>
     * @param activity 主界面
     */
    static void scrollUp(MainActivity activity) {
        // Steps from the first visible adapter row: position p means serverList entry p sits under
        // the top row. Example: with p = 3 the selection moves to entry 2; at p = 0 it stays at 0.
        if (activity.serverListView != null && !activity.isListEmpty) {
            int position = activity.serverListView.getFirstVisiblePosition();
            if (position - 1 >= 0) {
                position--;
            } else {
                position = 0;
            }
            // Both reflections are hidden, then maskUp is shown again at the first entry and
            // maskDown at the last; for a one-entry list both show.
            activity.maskUp.setVisibility(View.INVISIBLE);
            activity.maskDown.setVisibility(View.INVISIBLE);
            if (position == 0) {
                activity.maskUp.setVisibility(View.VISIBLE);
            }
            if (position == activity.serverList.size() - 1) {
                activity.maskDown.setVisibility(View.VISIBLE);
            }
            activity.serverListView.setSelection(position);
            // The selection follows the scroll at once and is saved, so a restart reopens on this
            // account.
            activity.currentUserId = activity.serverList.get(position).id;
            activity.saveLastUserId(activity.currentUserId);
        }
    }

    /**
     * 通知进度条消息处理完成
     */
    public static void notifyProgressDone() {
        // Posts what-code 2, which the callbacks send whenever a login step ends or fails, before
        // they show an error or open another screen.
        Message msg = new Message();
        msg.what = 2;
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    /**
     * <p>列表向下移动一项，并选中该项对应的账户</p>
     * @param activity 主界面
     */
    static void scrollDown(MainActivity activity) {
        // Example with four entries: first visible 1 moves to 2, and first visible 3 stays at 3,
        // the last index.
        if (activity.serverListView != null && activity.serverList != null && !activity.isListEmpty) {
            int position = activity.serverListView.getFirstVisiblePosition();
            if (position + 1 < activity.serverList.size()) {
                position++;
            } else {
                position = activity.serverList.size() - 1;
            }
            activity.maskUp.setVisibility(View.INVISIBLE);
            activity.maskDown.setVisibility(View.INVISIBLE);
            if (position == 0) {
                activity.maskUp.setVisibility(View.VISIBLE);
            }
            if (position == activity.serverList.size() - 1) {
                activity.maskDown.setVisibility(View.VISIBLE);
            }
            activity.serverListView.setSelection(position);
            activity.currentUserId = activity.serverList.get(position).id;
            activity.saveLastUserId(activity.currentUserId);
        }
    }

    /**
     * <p>显示客户端下载进度对话框</p>
     */
    static void showDownloadDialog() {
        // Uses the static appContext, so initApp or onResume must have set it before this runs.
        View view = LayoutInflater.from(appContext).inflate(R.layout.download_progress, null);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Button cancelButton = (Button) view.findViewById(R.id.downloadcancel);
        cancelButton.setOnClickListener(new DialogDismissListener());
        downloadDialog = new AlertDialog.Builder(appContext).setTitle(R.string.software_update)
                .setView(view).show();
        // Only outside touches are blocked; the dialog keeps the default cancelable setting, so
        // the back key can still close it, and the cancel button runs DialogDismissListener.
        downloadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * <p>打开会话设置界面</p>
     * @param activity 主界面
     */
    static void openSessionSettings(MainActivity activity) {
        // Request code session_settings: onActivityResult reloads the list only when
        // HelperActivity.debugFlag is set, then clears that flag.
        Intent intent = new Intent(activity.getApplicationContext(), UserIntSettings.class);
        activity.startActivityForResult(intent, R.layout.session_settings);
    }

    /**
     * <p>获取数据使用的线程</p>
     */
    private void startPolling() {
        // Runs from initApp, onRestart and onResume, and every call starts a separate
        // KeychainLoader thread.
        Thread keychainThread = new Thread(new KeychainLoader(MainActivity.this));
        keychainThread.start();
    }

    /**
     * 初始化
     */
    private void initApp() {
        String old_key = null;
        
        // Listeners and the handler are set up before startPolling, so anything the loader thread
        // posts has a receiver.
        WIInterface.setListener(this);
        SSLSocketFactoryEx.setWarningListener(this);
        handler = new MainHandler(this);
        appContext = this;
        LibHDP.setHandler(handler);
        
        if (null == dbAdapter) {
            dbAdapter = new ServerListAdapter(this);
        }
        
        // fetchCipherData returning true marks a stored file password that still has to be
        // re-encrypted with WccCrypter; updateCipherTable(0) records that the step is finished.
        dbAdapter.open();
        if (dbAdapter.fetchCipherData()) {
            SharedPreferences pre = getSharedPreferences("keychain", MODE_PRIVATE);
            String password_old = pre.getString("filepass", "");
            boolean password_noneed = false;
            
            // An empty "filepass" has nothing to convert, so the table is only marked finished.
            if (null == password_old || password_old.isEmpty()) {
                password_noneed = true;
            }
            
            if (password_noneed) {
                android.util.Log.e(TAG, "No need to change cipherData"); // 无加密内容，不需要重新加密
                dbAdapter.updateCipherTable(0); // 将DB_TABLE_CHANGE_CIPHER置0
            } else {
                String filepath = pre.getString("filepath", "");
                try {
                    String kimiString = appContext.getSharedPreferences("MainActivityShared", MODE_PRIVATE)
                            .getString("ID_KIMI_STRING", null);
                    // Decryption is tried only when the salt preference holds exactly 16
                    // characters (onCreate writes it). Otherwise old_key stays null and the stored
                    // value is written back unchanged.
                    if ((null != kimiString) && (16 == kimiString.length())) {
                        // The first character selects the format: '#' means PasswordUtil.decrypt
                        // over the rest with the salt string, '$' means decryptAes over the rest,
                        // and no prefix means decrypt over the whole value with the salt converted
                        // from hex to bytes.
                        if (('#' == password_old.charAt(0) || '$' == password_old.charAt(0))) {
                            if ('#' == password_old.charAt(0)) {
                                old_key = PasswordUtil.decrypt(password_old.substring(1), "PLACEHOLDER_PASSWORD", kimiString);
                            } else {
                                old_key = PasswordUtil.decryptAes(password_old.substring(1), kimiString);
                            }
                        } else {
                            old_key = PasswordUtil.decrypt(password_old, "PLACEHOLDER_PASSWORD", PasswordUtil.hexStringToBytes(kimiString));
                        }
                    }
                } catch (Exception e) {
                    // Any exception during decryption still marks the table finished, so the
                    // conversion is not tried again on later launches.
                    dbAdapter.updateCipherTable(0);
                    e.printStackTrace();
                }
                String new_key = (null == old_key) ? password_old : WccCrypter.encrypt(old_key); // a password that does not decrypt stays as it was
                SharedPreferences.Editor edit = pre.edit();
                edit.putString("filepass", new_key); // 将新密码写入sharedPreference中
                edit.putString("filepath", filepath);
                edit.commit();
                // updateCipherTable is expected to return 0; any other value is only logged, and
                // startup goes on.
                int changeCipher = dbAdapter.updateCipherTable(0); // 将DB_TABLE_CHANGE_CIPHER置0，表示加密完成
                if (changeCipher != 0) {
                    Log.e(TAG, "return DB_TABLE_CHANGE_CIPHER to 0 fail");
                }
                dbAdapter.close();
            }
        } else {
            dbAdapter.close();
        }
        
        // initApp runs after checkSecurityAndStart has already read ID_FIRST_LOGIN, so setting it
        // to 1 here does not affect this launch's legal-screen decision.
        startPolling();
        SharedPreferences pre = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        int flag = pre.getInt("ID_FIRST_LOGIN", 0);
        if (flag == 0) {
            // Runs only on the first launch, copying the current clipboard text into
            // AppState.notice.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            AppState.notice = cmb.getText();
            SharedPreferences.Editor edit = pre.edit();
            edit.putInt("ID_FIRST_LOGIN", 1);
            edit.commit();
        }
        HDPSettings s = HDPSettings.getInstance();
        // Read from UserConfigs.ini on every initApp call.
        AppState.rootPath = s.getStringValue(this, "UserConfigs.ini", "customFlag");
    }

    /**
     * 获取版本信息
     * 
     * @return 版本信息索引
     */
    private int getVersionConfig() {
        int versionConfig = 0;
        try {
            String pkgName = getPackageName();
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key, and the catch also leaves 0, so onCreate
            // passes 0 to LibHDP.setClientType on either failure.
            versionConfig = appInfo.metaData.getInt("VERSION_CONFIG");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Get version config file failed!!");
        }
        return versionConfig;
    }

    /**
     * <p>打开服务器列表界面，并传入当前账户在列表中的位置</p>
     * @param activity 主界面
     */
    static void openServerList(MainActivity activity) {
        // Unlike the other screens, "_id" here carries the account's index in serverList, not its
        // database id. It is omitted when the list is null or the current id is not found.
        Intent intent = new Intent(activity, ServerListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (activity.serverList != null) {
            Bundle extras = new Bundle();
            int index = 0;
            for (ServerEntry entry : activity.serverList) {
                if (entry.id == activity.currentUserId) {
                    extras.putInt("_id", index);
                    intent.putExtras(extras);
                    break;
                }
                index++;
            }
        }
        // The server list returns "CURID" under this request code; onActivityResult then selects
        // that account and logs in, or opens WIActivity directly when setting 16 is 1.
        activity.startActivityForResult(intent, R.id.Main_action_server_list);
    }

    /**
     * <p>Called before the server list opens from the "add account" row. Nothing needs preparing:
     * ServerListActivity opens its add dialog by itself while no account is saved.</p>
     * @param edit unused
     */
    final void addNewServer(boolean edit) {
    }

    /**
     * <p>刷新所有的列表，与数据库同步</p>
     */
    private void refreshServerList() {
        // Measures the screen again and resets the mask ratios itself, because onActivityResult
        // calls this method without adjustLayout running first.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        screenWidth = getWindow().getDecorView().getWidth();
        screenHeight = getWindow().getDecorView().getHeight();

        if ((0 == screenWidth) || (0 == screenHeight)) {
            screenWidth = frame.width();
            screenHeight = frame.height();
        }
        float bigWidth;
        if (screenWidth > screenHeight) {
            bigWidth = screenWidth;
        } else {
            bigWidth = screenHeight;
        }

        // 调整各控件高度比例
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maskUpRatio = 0.0512502F;
            maskRatio = 0.0512502F;
            maskDownRatio = 0.1556F;
        } else {
            maskUpRatio = 0.085417F;
            maskRatio = 0.085417F;
            maskDownRatio = 0.259375F;
        }

        // Adapter rows: an empty list gives ["", add-account]. Otherwise there is one blank row,
        // then each entry, then two blanks, so every entry, including the last, can take the row
        // below the top. Example: entries Office/user1 and Lab/"" give ["", "Office-user1", "Lab",
        // "", ""].
        List<String> dataList = new ArrayList<String>();
        serverList = loadServerList();

        // Null from loadServerList means no rows, and currentUserId is reset to -1 so that no
        // stale account stays selected.
        if (serverList == null) {
            isListEmpty = true;
            currentUserId = -1;
            dataList.add("");
            dataList.add(addAccountText);
        } else {
            isListEmpty = false;
            dataList.add("");
            for (ServerEntry entry : serverList) {
                if (TextUtils.isEmpty(entry.username)) {
                    dataList.add(entry.name);
                } else {
                    dataList.add(entry.name + "-" + entry.username);
                }
            }
            dataList.add("");
            dataList.add("");
        }

        listAdapter = new ConnectListAdapter(this, R.layout.activity_main_list, R.id.ItemConnect, dataList);
        if (null != listAdapter) {
            // Item size follows the screen: portrait 1920 gives width 0.085417*1920 ≈ 164 and
            // height 0.02917*1920 ≈ 56.
            float width = maskRatio * bigWidth;
            float height = bigWidth * adapterHeightRatio;
            // 重新设置各控件的大小
            listAdapter.setItemSize(width, height);
        }
        
        // The click and scroll listeners are attached again with each new adapter.
        serverListView.setAdapter(listAdapter);
        serverListView.setOnItemClickListener(new ServerItemClickListener(MainActivity.this));
        serverListView.setOnScrollListener(new ListScrollListener(MainActivity.this));

        // The list opens on the restored account, or at row 0 when it is empty.
        if (!isListEmpty) {
            selectServerInList(currentUserId);
        } else {
            serverListView.setSelection(0);
        }

        maskUp.setVisibility(View.VISIBLE);
        maskDown.setVisibility(View.VISIBLE);
        mask.setVisibility(View.VISIBLE);
    }

    /**
     * <p>从数据库中加载所有的服务器列表</p>
     * <p>更改部分字符串</p>
     * <p>获取当前用户ID</p>
     * @return List<ServerEntry> 返回改名过后的服务器列表对象
     */
    private List<ServerEntry> loadServerList() {
        List<ServerEntry> serverList = new ArrayList<ServerEntry>();
        // A new ServerListAdapter replaces the field on every load and is closed before returning,
        // including on the empty path.
        dbAdapter = new ServerListAdapter(this);
        dbAdapter.open();
        Cursor olddata = dbAdapter.fetchAllData();
        // A null cursor or one with no first row makes the method return null, which
        // refreshServerList takes as an empty list.
        if (olddata != null && olddata.moveToFirst()) {
            this.cursor = olddata;
        } else {
            dbAdapter.close();
            return null;
        }
        for (int i = 0; i < this.cursor.getCount() && this.cursor != null; ++i) {
            ServerEntry serverEntry = new ServerEntry(this);
            serverEntry.name = this.cursor.getString(this.cursor.getColumnIndex("servername"));
            serverEntry.url = this.cursor.getString(this.cursor.getColumnIndex("serverurl"));
            // Only url and username may be stored encrypted and are decrypted here; the password
            // is kept exactly as stored.
            if (WccCrypter.isEncrypted(serverEntry.url)) {
                serverEntry.url = WccCrypter.decrypt(serverEntry.url);
            }
            serverEntry.username = this.cursor.getString(this.cursor.getColumnIndex("username"));
            if (WccCrypter.isEncrypted(serverEntry.username)) {
                serverEntry.username = WccCrypter.decrypt(serverEntry.username);
            }
            serverEntry.password = this.cursor.getString(this.cursor.getColumnIndex("userpassword"));
            serverEntry.id = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
            serverEntry.rememberPassword = this.cursor.getInt(this.cursor.getColumnIndex("userrememberpassword"));
            serverEntry.rememberPattern = this.cursor.getInt(this.cursor.getColumnIndex("userrememberpattern"));
            serverEntry.pattern = this.cursor.getString(this.cursor.getColumnIndex("pattern"));
            serverEntry.domain = this.cursor.getString(this.cursor.getColumnIndex("domain"));
            serverEntry.ignoreCert = this.cursor.getInt(this.cursor.getColumnIndex("ignorecert"));
            serverList.add(serverEntry);
            this.cursor.moveToNext();
        }

        boolean found = false;
        SharedPreferences lastUserId = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        // The saved id defaults to 0. A value of 0 or less, or one whose account has been deleted,
        // falls back to the first row: saved id 7 with stored ids [2, 5] selects 2.
        currentUserId = lastUserId.getInt("ID_LAST_USER_ID", 0);

        for (ServerEntry entry : serverList) {
            if (currentUserId == entry.id) {
                found = true;
                break;
            }
        }
        if (currentUserId <= 0 || !found) {
            currentUserId = serverList.get(0).id;
        }

        dbAdapter.close();
        return serverList;
    }

    /**
     * <p>选中当前列表中的账户开始登录</p>
     */
    final void startLogin() {
        // Only the matching entry starts a ConnectThread. If no id matches, no progress dialog
        // appears and nothing happens. The ThreadId's result arrives in onGetWIVersionDone.
        for (ServerEntry entry : serverList) {
            if (entry.id == currentUserId) {
                // Certificate prompting is switched off for the new attempt, and the entry's
                // stored choice decides whether a warning is ignored.
                certWarningEnabled = false;
                ignoreCert = (entry.ignoreCert == 1);
                showProgress();
                // 连接到服务器
                ConnectThread connectE = new ConnectThread(MainActivity.this, entry);
                connectE.start();
            }
        }
    }

    /**
     * <p>根据服务器返回的登录方式，对当前账户继续登录</p>
     */
    final void connectToServer() {
        // Branches in priority order: "bs" access, guest mode, server verify code, dynamic code,
        // missing credentials, and finally a direct LoginThread whose result arrives in
        // onLoginDone.
        for (ServerEntry entry : serverList) {
            if (entry.id == currentUserId) {
                if (clientAcType != null && clientAcType.equals("bs")) {
                    openWIActivity();
                } else {
                    if (guestLoginMode == 1) {
                        String serverUrl = entry.url;
                        notifyProgressDone();
                        this.serverUrl = serverUrl;
                        // The URL is kept in serverUrl because onGetVerifyCodeDone passes it on to
                        // GuestLoginActivity.
                        WIInterface.verifyCodeServlet(this.serverUrl, appContext);
                    } else if (hasVerifyCode == true) {
                        Log.i(TAG, "Go to MidActivity for Verify Code");
                        String serverUrl = entry.url;
                        notifyProgressDone();
                        // A verify-code request needs a MAC address. When none is found,
                        // getMacAddress has already posted what-codes 2 and 52, and this attempt
                        // stops here.
                        String macAddress = getMacAddress();
                        if(macAddress != null)
                        {
                            WIInterface.verifyVcodeServlet(serverUrl, appContext, "1", macAddress);
                        }
                        else
                        {
                            Log.e(TAG, "macAddress is null,can not get verifycode");
                        }
                    }
                    // 动态口令登录
                    else if (isDynamicCodeLogin) {
                        // Dynamic-code accounts always go to the login screen, whatever is stored
                        // for them.
                        openLocalWiLogin(entry);
                    } else {
                        // An empty username or password skips the network login and opens the
                        // login screen marked as a wrong password.
                        if (entry.username == null || entry.username.equals("") || entry.password == null
                                || entry.password.isEmpty()) {
                            notifyProgressDone();
                            passwordRight = false;
                            openLocalWiLogin(entry);
                        } else {
                            LoginThread loginT = new LoginThread(MainActivity.this, entry);
                            loginT.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>打开WI界面</p>
     */
    final void openWIActivity() {
        // Encrypts the entry's url and username in place, as openLocalWIActivity does; the
        // password is sent as stored.
        Intent intent = new Intent(MainActivity.this, WIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (serverList != null) {
            Bundle extras = new Bundle();
            for (ServerEntry entry : serverList) {
                if (entry.id != currentUserId){
                    continue;
                }
                extras.putString("servername", entry.name);
                // 将用户信息加密后传递
                if (!WccCrypter.isEncrypted(entry.url)) {
                    entry.url = WccCrypter.encrypt(entry.url);
                }
                extras.putString("serverurl", entry.url);
                if (!WccCrypter.isEncrypted(entry.username)) {
                    entry.username = WccCrypter.encrypt(entry.username);
                }
                extras.putString("username", entry.username);
                extras.putString("userpassword", entry.password);
                extras.putInt("_id", entry.id);
                extras.putInt("userrememberpassword", entry.rememberPassword);
                extras.putInt("userrememberpattern", entry.rememberPattern);
                extras.putString("pattern", entry.pattern);
                extras.putString("domain", entry.domain);
                extras.putInt("ignorecert", entry.ignoreCert);
                intent.putExtras(extras);
                break;
            }
            // Request code activity_wi makes onActivityResult save any username and password
            // returned in "FILLBACK_BUNDLE_KEY".
            startActivityForResult(intent, R.layout.activity_wi);
            needRefreshOnRestart = true;
        }
    }

    /**
     * <p>获取MAC地址</p>
     * <p>若无法获取MAC地址，则发送修改MAC修改框的消息</p>
     * @return String 返回所获取到的MAC地址
     */
    final String getMacAddress() {

        String MacString = DeviceUtils.getWlanMacAddress();
        // A null or empty reading, the text "null", or one hard-coded address is treated as
        // unusable, and the cached value is used instead.
        if (MacString == null || MacString.equals("") || MacString.equalsIgnoreCase("00-90-4c-11-22-33") || MacString.equals("null")) {
            MacString = getSharedPreferences("MainActivityShared", MODE_PRIVATE).getString("ID_MAC", null);
            if ((MacString == null || MacString.equals(""))) {
                // With no cached address, what-code 2 closes the progress dialog, 52 follows it,
                // and null is returned to the caller.
                Message msg = new Message();
                msg.what = 2;
                if (null != handler) {
                    handler.sendMessage(msg);
                }

                msg = new Message();
                msg.what = 52;
                if (null != handler) {
                    handler.sendMessage(msg);
                }
                
                MacString = null;
            }
        } else {
            // A usable address is cached only when none is stored yet, so the first one saved is
            // never replaced.
            SharedPreferences shared = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
            if (shared.getString("ID_MAC", null) == null || shared.getString("ID_MAC", null).equals("")) {
                SharedPreferences.Editor edit = shared.edit();
                edit.putString("ID_MAC", MacString);
                edit.commit();
            }
        }

        return MacString;
    }

    /**
     * <p>开启线程加载数据</p>
     */
    private void startDataLoad() {
        // Login succeeded; VmListLoader runs on its own thread, and onGetVmlistDone then starts
        // the app-list loader.
        VmListLoader loadingRunWI = new VmListLoader(MainActivity.this);
        Thread vmListThread = new Thread(loadingRunWI);
        vmListThread.start();
    }

    /**
     * <p>继续进行连接</p>
     */
    private void continueConnect() {
        // In dynamic-code mode no LoginThread runs: the progress dialog closes and the login
        // screen opens with passwordRight reset to true.
        if (isDynamicCodeLogin) {
            for (ServerEntry entry : serverList) {
                if (entry.id == currentUserId) {
                    notifyProgressDone();
                    if (cancelRequested) {
                        cancelRequested = false;
                        return;
                    }
                    passwordRight = true;
                    openLocalWiLogin(entry);
                }
            }
        } else {
            // A pending cancel is used up here instead of starting the next connection step.
            if (cancelRequested) {
                cancelRequested = false;
            } else {
                connectToServer();
            }
        }
    }

    /**
     * <p>检查服务器版本<p>
     * <p>在下载标志开启的情况下，会对应用版本和服务器版本进行一次比对，进行提示，比较升级以及下载新版本。</p>
     */
    final void checkServerVersion() {
        // Reads the response stored by the latest onGetWIVersionDone; a null response only logs
        // and the attempt stalls.
        GetServerInfoRsp rsp = this.serverInfoRsp;
        if (this.serverInfoRsp == null) {
            Log.e(TAG, "GetWIIgnoreCertWarn: current_rsp is null.");
        } else {
            currentServerInfo = rsp;
            
            // 在使用SSL服务时，连接到服务器后继续登陆
            if (LibHDP.isSSLClient()) {
                // For an SSL client the version, domain and update checks are skipped entirely.
                continueConnect();
            } else {
                // 检查版本是否过低
                int result = 0;
                
                // 比较服务器版本号
                try {
                    // An exception from the comparison leaves result at 0, so the server counts as
                    // new enough.
                    result = LibHDP.compareVersion(rsp.getVersionName(), "1.5.30");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // 服务器版本过低或使用BS的情况下执行此处
                if (result < 0 || (null != clientAcType && clientAcType.equals("bs"))) {
                    // A negative comparison against "1.5.30", or "bs" access, ends in WIActivity,
                    // unless a cancel is pending.
                    notifyProgressDone();
                    if (cancelRequested) {
                        cancelRequested = false;
                    } else {
                        openWIActivity();
                    }
                } else {
                    // 先通过domainNum获取域的数量，没有该字段时按原流程继续登录
                    AppState.pendingPosition = rsp.getDomainNum();
                    // The domain count is stored in AppState.pendingPosition: -1 means the field
                    // is absent and login goes on unchanged, 0 aborts with an error toast, and
                    // more than 1 requires a domain. Any other value, including 1, only logs and
                    // goes on.
                    Log.i(TAG, "After getDomainNum, domainNum = " + AppState.pendingPosition);
                    if  (AppState.pendingPosition == -1)
                    {
                        // 不存在该字段，登陆继续正常进行
                        Log.i(TAG, "Not exist domainNum field. ");
                    }
                    else
                    {
                        if (AppState.pendingPosition == 0)
                        {
                            notifyProgressDone();
                            // 接口异常，应该显示接口异常
                            errorNotifier.showErrorToast(MainActivity.this.getString(R.string.WI_ErrorCode_Exception));
                            return;
                        }
                        else if (AppState.pendingPosition > 1)
                        {
                            // In a multi-domain setup an empty domain on the current account stops
                            // login with error code 410242.
                            Log.i(TAG, "Multi domain environment.");
                            // 多域环境下
                            for (ServerEntry entry: serverList) {
                                if (entry.id == currentUserId) {
                                    Log.i(TAG, entry.domain);
                                    //首先判断用户界面输入的域地址是否为空
                                    if (entry.domain.isEmpty())
                                    {
                                        notifyProgressDone();
                                        //界面上没有输入归属域地址，在多域环境下是必填字段
                                        errorNotifier.showErrorCode(410242);
                                        return;
                                    }
                                }
                            }
                        }
                        else
                        {
                            Log.e(TAG, "Invalid domainNum parameter.");
                        }
                    }
                    // 对应用版本进行识别
                    if (rsp.getDownloadFlag() != 1) {
                        // 如果未开启下载服务，直接进入登录模式
                        continueConnect();
                    } else {
                        // 对版本进行比较，如果需要更新，则弹出提示框提示升级
                        if (LibHDP.checkUpdate(this, rsp.getAndroidClientVersion())) {
                            // When checkUpdate reports a newer client, the progress dialog closes
                            // and what-code 4 is posted instead of going on with login.
                            notifyProgressDone();

                            if (cancelRequested) {
                                cancelRequested = false;
                            } else {
                                Message msg = new Message();
                                msg.what = 4;
                                if (null != handler) {
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            continueConnect();
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>判断是否直接开启WI Activity</p>
     * <p>根据Settings中INT的配置项判断是否直接开启WI Activity</p>
     * @return true 直接打开，false 不直接打开
     */
    final boolean shouldOpenWIDirectly() {
        // Settings are reloaded on every call, so a change made in the settings screen takes
        // effect at once; user int setting 16 equal to 1 means direct.
        HDPSettings instance = HDPSettings.getInstance();
        instance.loadSettings(this);

        return (1 == instance.getUserIntSetting(16));
    }

    /**
     * <p>外部存储可用时创建日志目录</p>
     * @param activity 主界面
     */
    static void createLogDir(MainActivity activity) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String logPath = Environment.getExternalStorageDirectory().getPath() + "/Hdplog/";
            File logDir = new File(logPath);
            if (!logDir.exists()) {
                // The mkdirs result is not checked, and nothing happens at all unless external
                // storage is mounted.
                logDir.mkdirs();
            }
        }
    }

    /**
     * <p>进行安全检查<p>
     * <p>安全检查通过后开启软件<p>
     */
    final void checkSecurityAndStart() {
        // Custom version: check black list for installed apps 
        String blackListApps = DeviceUtils.getInstalledBlackListApps(this);
        // The installed-app checks run before anything else. Either failure shows the
        // non-cancelable error dialog and skips initApp entirely.
        if (!blackListApps.equals("")) {
            Log.e(TAG, "Example Bank custom version, check black list failed! Stop running FusionAccess.");

            String msg = getString(R.string.check_black_list_msg) + blackListApps;
            showErrorDialog(msg);

            return;
        }

        // Custom version: check white list for installed apps 
        String whiteListApps = DeviceUtils.getNotInstalledWhiteListApps(this);
        if (!whiteListApps.equals("")) {
            Log.e(TAG, "Example Bank custom version, check white list failed! Stop running FusionAccess.");

            String msg = getString(R.string.check_white_list_msg) + whiteListApps;
            showErrorDialog(msg);

            return;
        }
        // Whether the law and disclaimer prompt need to be displayed after the software is first started
        SharedPreferences pre = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        // && binds tighter than ||, so the test reads (firstLogin && law == 1) || law == 2.
        // Example: law 1 on a second launch goes straight to initApp, while law 2 shows the legal
        // screen every time.
        boolean firstLogin = pre.getInt("ID_FIRST_LOGIN", 0) == 0;
        HDPSettings s = HDPSettings.getInstance();
        int law = s.getIntValue(this, "UserConfigs.ini", "Enable_Term_Always");
        // Config values outside 0..2 are treated as 0, which never shows the legal screen.
        if (law < 0 || law > 2) {
            law = 0;
        }
        // The legal screen returns under request code activity_law_land: RESULT_OK continues to
        // initApp, and anything else finishes the activity.
        if (firstLogin && law == 1 || law == 2) { // 配置为1时仅首次登录提示法律免责，配置为2时每次启动都提示
            Intent intent = new Intent(this, LawActivity.class);
            startActivityForResult(intent, R.layout.activity_law_land);
        } else {
            initApp();
        }
    }

    /**
     * <p>重写Activity的attachBaseContext方法</p>
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Only logs before handing the context to the superclass.
        Log.i(TAG, "attachBaseContext");
        super.attachBaseContext(newBase);
    }

    /**
     * The dialog is built once per attempt and reports cancellation back through onCancel, since
     * this instance is passed as its cancel callback.
     */
    public final void showProgress() {
        if (null == progressDialog) {
            progressDialog = new CancellableProgressDialog(this,
                    MainActivity.this,
                    true,
                    MainActivity.this);
        }

        progressDialog.show();

        Log.i(TAG, "m_progressDialog.show()");
    }

    /**
     * Setting the field to null after dismiss makes the next showProgress build a fresh dialog;
     * calling this while none is shown does nothing.
     */
    public final void hideProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
            Log.i(TAG, "m_progressDialog.hide()");
        }
    }

    /**
     * <p>重写Activity的onActivityResult方法</p>
     * @param requestCode 请求Activity的标志
     * @param resultCode 返回结果码
     * @param data 携带的Intent数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = null;
        int mainId = 0;
        // Request codes are layout and menu resource ids, so each screen must be started with its
        // own id to reach its case here.
        switch (requestCode) {
            case R.id.Main_action_server_list:
                // The list is reloaded before the returned id is selected, so accounts added or
                // edited in that screen are present.
                refreshServerList();
                if (resultCode == RESULT_OK) {
                    // "CURID" is a database id; missing extras give 0, which loadServerList would
                    // also treat as "no saved account".
                    mainId = data.getIntExtra("CURID", 0); // when resume from serverlist,update the listview
                                                           // and connect to server directly
                    currentUserId = mainId;
                    saveLastUserId(currentUserId);
                    selectServerInList(currentUserId);
                    if (shouldOpenWIDirectly()) {
                        openWIActivity();
                    } else {
                        startLogin();
                    }
                }
                break;
                
            // After the login screen or a password change, the returned account is selected and
            // the whole login chain starts again.
            case R.layout.local_wi_login:
            case R.layout.change_user_pwd:
                refreshServerList();
                if (resultCode == RESULT_OK) {
                    mainId = data.getIntExtra("CURID", 0);
                    currentUserId = mainId;
                    saveLastUserId(currentUserId);
                    selectServerInList(currentUserId);
                    startLogin();
                }
                break;
                
            case R.layout.session_settings:
                if (HelperActivity.debugFlag) {
                    refreshServerList();
                    HelperActivity.debugFlag = false;
                }
                break;
                
            case R.layout.activity_wi:
                if (resultCode == RESULT_OK) {
                    bundle = data.getBundleExtra("FILLBACK_BUNDLE_KEY");
                }

                // The bundle exists only on RESULT_OK and is written back only when both name and
                // password are present.
                if (bundle != null) {
                    String userName = bundle.getString("ID_USER_NAME");
                    String userPwd = bundle.getString("ID_USER_PASSWORD");
                    if (userName != null && userPwd != null) {
                        if (dbAdapter == null) {
                            dbAdapter = new ServerListAdapter(this);
                        }
                        dbAdapter.open();
                        for (ServerEntry entry : serverList) {
                            if (currentUserId == entry.id) {
                                String user = userName;
                                String url = entry.url;
                                String psw = userPwd;
                                // openWIActivity may already have encrypted entry.url in place;
                                // the isEncrypted checks keep every value encrypted exactly once
                                // before it is stored.
                                if (!WccCrypter.isEncrypted(user)) {
                                    user = WccCrypter.encrypt(user);
                                }
                                if (!WccCrypter.isEncrypted(url)) {
                                    url = WccCrypter.encrypt(url);
                                }
                                if (!WccCrypter.isEncrypted(psw)) {
                                    psw = WccCrypter.encrypt(psw);
                                }
                                // Only username and password change; the name, pattern, domain and
                                // certificate settings are written back as they were.
                                dbAdapter.updateData(currentUserId, entry.name, url, user, psw, entry.rememberPassword,
                                        entry.rememberPattern, entry.pattern, entry.domain, entry.ignoreCert);
                            }
                        }
                        dbAdapter.close();
                        // The list is reloaded so that the rows show the updated username.
                        refreshServerList();
                    }
                }
                break;
                
            // After LocalWIActivity the list is reloaded, and "LOCALWI_ID" selects the account it
            // returns.
            case R.layout.main_tab_layout:
                refreshServerList();
                if (resultCode == RESULT_OK) {
                    mainId = data.getIntExtra("LOCALWI_ID", 0); // when resume from local WI,update the listview
                    currentUserId = mainId;
                    saveLastUserId(currentUserId);
                    selectServerInList(currentUserId);
                }
                break;

            case R.layout.activity_law_land:
                if (resultCode == RESULT_OK) {
                    initApp();
                } else {
                    finish();
                }
                break;
                
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits only while exitOnBack is set; otherwise it shows the "press again" toast and
        // starts ExitOnBackTimer.
        if (exitOnBack) {
            finish();
        } else {
            Toast.makeText(this, R.string.second_exit, Toast.LENGTH_SHORT).show();
            ExitOnBackTimer timer = new ExitOnBackTimer(this);
            timer.start();
        }
    }

    @Override
    public void onCancel() {
        // The flag is set before what-code 50 is posted, so any login callback that runs
        // afterwards sees the cancel and stops.
        cancelRequested = true;
        Message msg = new Message();
        msg.what = 50;
        if (null != handler) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onChangeUserPwd(int status) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation rebuilds the sizes for the new orientation and reloads the list via
        // refreshServerList.
        adjustLayout(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * <p>重写Activity的onCreate方法</p>
     * @param savedInstanceState 上一Activity传递过来的Bundle数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int rootConfig = 0;
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        
        errorNotifier = new ErrorCodeHandler(this, null);
        // The client type comes from manifest meta-data, and is 0 when missing, before any LibHDP
        // check such as isDefaultClient below.
        LibHDP.setClientType(getVersionConfig());
        HDPSettings s = HDPSettings.getInstance();
        s.initDefaultConfig(this);

        DeviceUtils.requestPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null, new MainPermissionCallback(this, (byte) 0));

        // The business key is initialised before the guest seeding and before initApp, which both
        // read or write encrypted values.
        WccCrypter.initBusinessKey(getApplicationContext().getFilesDir().getAbsolutePath());

        // 获取guest storage信息
        // init Guest account database info
        if (LibHDP.isDefaultClient()) {

            // Guest seeding needs both WI_guest and WI_des from GuestAccount.ini; otherwise it is
            // only logged.
            HDPSettings db = HDPSettings.getInstance();
            String userName = db.getStringValue(this, "GuestAccount.ini", "WI_guest");
            String serverName = db.getStringValue(this, "GuestAccount.ini", "WI_des");
            AppState.userId = userName;
            AppState.sessionId = serverName;
            if ((null != AppState.userId && !AppState.userId.isEmpty())
                    && (null != AppState.sessionId && !AppState.sessionId.isEmpty())) {
                if (null == dbAdapter) {
                    dbAdapter = new ServerListAdapter(this);
                }
                dbAdapter.open();
                // A row is inserted only when fetchGuestData returns true; updateGuestTable(0, 1)
                // runs either way.
                if (dbAdapter.fetchGuestData()) {
                    HDPSettings i = HDPSettings.getInstance();
                    int ignoreCertDB = i.getIntValue(this, "GuestAccount.ini", "Ignore_certificate");
                    String addrDB = i.getStringValue(this, "GuestAccount.ini", "WI_addr");
                    // Any nonzero certificate setting is stored as 1, so the database holds only 0
                    // or 1.
                    if (0 != ignoreCertDB) {
                        ignoreCertDB = 1;
                    }
                    dbAdapter.initGuestAccountDB(AppState.sessionId, addrDB, AppState.userId, ignoreCertDB);
                }
                dbAdapter.updateGuestTable(0, 1);
                dbAdapter.close();
            } else {
                android.util.Log.e(TAG, "GuestAccount file userName or serverName is null");
            }
        }
        SharedPreferences pre = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        String kimiString = pre.getString("ID_KIMI_STRING", null);
        // The salt is regenerated when missing or not exactly 16 characters. If getSalt throws,
        // nothing is saved, and initApp then skips the file-password conversion because it
        // requires a 16-character value.
        if ((null == kimiString) || (16 != kimiString.length())) {
            byte[] rand = null;
            try {
                rand = PasswordUtil.getSalt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != rand) {
                kimiString = PasswordUtil.bytesToHexString(rand);
                SharedPreferences.Editor edit = pre.edit();

                edit.putString("ID_KIMI_STRING", kimiString);
                edit.commit();
            }
        }
        // Must run before adjustLayout so that refreshServerList shows the localized add-account
        // label.
        addAccountText = getString(R.string.add_acount);
        TextView buttom = (TextView) findViewById(R.id.ItemTitle);
        String releaseName = "build:62010 ";

        SpannableStringBuilder style = new SpannableStringBuilder(releaseName);
        int start;
        int end;
        start = 0;
        end = releaseName.length();

        // Both spans cover the whole fixed build label, colouring it and setting it in italics.
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0xA7, 0xD1, 0xF7));
        StyleSpan ss = new StyleSpan(android.graphics.Typeface.ITALIC);

        style.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(ss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        buttom.setText(style);
        // Layout runs before the security checks, so the list is visible behind any dialog they
        // raise.
        adjustLayout(getResources().getConfiguration().orientation);

        // Root设备检查
        int rootEnable = 0;
        pre = getSharedPreferences("MainActivityShared", MODE_PRIVATE);
        // A nonzero ID_ROOT preference always skips the root check. With 0, Enable_Root_Check
        // decides: 1 skips, 2 blocks, and 0 or any out-of-range value only warns.
        int result = pre.getInt("ID_ROOT", 0);
        if (result == 0) {
            HDPSettings root = HDPSettings.getInstance();
            rootConfig = root.getIntValue(this, "UserConfigs.ini", "Enable_Root_Check");
            if (rootConfig < 0 || rootConfig > 2) {
                rootConfig = 0;
            }
            if (rootConfig == 1) {
                rootEnable = 1;
            }
        } else {
            rootEnable = result;
        }
        // Example: no ID_ROOT, config 2 and a rooted device give the stop dialog, whose only
        // button finishes; config 0 offers continue (RootWarningContinueListener) or cancel.
        if (rootEnable == 0 && DeviceUtils.isDeviceRooted()) {
            AlertDialog.Builder builderError = new AlertDialog.Builder(this);
            if (rootConfig == 2) {
                builderError.setTitle(R.string.error);
                builderError.setMessage(R.string.root_message_stop);
                builderError.setNegativeButton(R.string.alp_cmd_confirm, new FinishActivityListener(this));
            } else {
                builderError.setTitle(R.string.prompt);
                builderError.setMessage(R.string.root_message);
                builderError.setPositiveButton(R.string.root_cmd_confirm, new RootWarningContinueListener(this));
                builderError.setNegativeButton(R.string.alp_cmd_cancel, new FinishDialogListener(this));
            }
            builderError.setCancelable(false);
            builderError.create().show();
        } else {
            // Only when no root dialog is shown does startup continue directly into the
            // install-list and legal checks.
            checkSecurityAndStart();
        }

    }

    /**
     * <p>重写onDestroy方法</p>
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "Main onDestroy");
        super.onDestroy();
    }

    @Override
    public final void onDisCertificateWarning(int type) {
        // Forwards at most one warning per attempt: startLogin cleared certWarningEnabled, and
        // setting it back to true here blocks later warnings. What-code 20 carries the warning
        // type in arg1.
        if (!certWarningEnabled) {
            if (!ignoreCert) {
                Message msg = new Message();
                msg.what = 20;
                msg.arg1 = type;

                if (null != handler) {
                    handler.sendMessage(msg);
                }
                certWarningEnabled = true;
            }
        }
    }

    /**
     * These WIInterface callbacks come with the interface and take no action on this screen.
     */
    @Override
    public void onFavorityAppDone(AppModel model, boolean favorite, boolean fromList, int index, View v) {
    }

    @Override
    public void onGetAppIconDone(GetAppIconRsp rsp, int status) {
    }

    @Override
    public void onGetApplistDone(GetVMListRsp rsp, int result) {
        Log.i(TAG, "onGetApplistDone begin.");
    }

    @Override
    public void onGetSessionInfoDone(SessionInfoRsp rsp, int status) {
    }

    @Override
    public void onGetVerifyCodeDone(Bitmap bitmap) {
        // A null image posts what-code 8; otherwise GuestLoginActivity receives the URL saved by
        // connectToServer, the current entry's domain (null when no entry matches) and the bitmap.
        if (null == bitmap) {
            Message msg = new Message();
            msg.what = 8;
            if (null != handler) {
                handler.sendMessage(msg);
            }
        } else {
            Intent intent = new Intent(this, GuestLoginActivity.class);
            intent.putExtra("serverurl", this.serverUrl);
            
            String domain = null;
            for (ServerEntry entry : serverList) {
                domain = (currentUserId == entry.id) ? entry.domain : domain;
            }
            intent.putExtra("domain", domain);
            intent.putExtra("bitmap", bitmap);
            startActivity(intent);
        }
    }

    /**
     * <p>获取到验证码后执行此流程</p>
     * @param rsp 获取验证码的回应消息
     */
    @Override
    public void onGetVerifyVCodeDone(VerifyCodeRsp rsp) {
        boolean failed = false;

        if (null == rsp) {
            failed = true;
        } else {
            // Every failure (no response, no image text, an undecodable image, or no current
            // account) ends in the single what-code 8 below.
            String encodeString = rsp.getCodeImage();
            if (null == encodeString) {
                failed = true;
            } else {
                // The decoded image is stored in the field, which openLocalWiLogin compresses into
                // the "verifycode" extra.
                verifyCodeBitmap = LibHDP.StringToBitMap(encodeString);
                if (null == verifyCodeBitmap) {
                    failed = true;
                } else {
                    // 未找到当前账户时同样视为失败
                    failed = true;
                    // failed is reset only when the current account is found and its login screen
                    // has been opened.
                    for (ServerEntry serverEntry : serverList) {
                        if (currentUserId == serverEntry.id) {
                            openLocalWiLogin(serverEntry);
                            failed = false;
                            break;
                        }
                    }
                }
            }
        }

        if (failed) {
            Message msg = new Message();
            msg.what = 8;
            if (null != handler) {
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onGetVmlistDone(GetVMListRsp rsp, int status) {
        Log.i(TAG, "onGetVmlistDone begin.");
        // The response and status are not examined; unless cancelled, AppListLoader starts on a
        // new thread as the next stage.
        if (cancelRequested) {
            cancelRequested = false;
        } else {
            // 获取完VM列表后开始获取APP列表
            Thread appListThread = new Thread(new AppListLoader(MainActivity.this));
            appListThread.start();
        }
    }

    /**
     * <p>获取WI版本</p>
     * @param rsp 回应消息对象，status为0时为服务器版本信息
     * @param status 结果状态码，即错误码
     * @param errCodeStr 错误信息字符串
     */
    @Override
    public void onGetWIVersionDone(GetServerInfoRsp rsp, int status, String errCodeStr) {
        // 重置变量
        isDynamicCodeLogin = false;
        // Every per-server capability is reset first, so a failed or different server never keeps
        // the previous server's login mode.
        smsOtpAuto = 0;
        guestLoginMode = 0;
        anonymousFlag = 0;
        anonymousEnNotice = null;
        anonymousZhNotice = null;
        isEmergencyLogin = false;
        hasVerifyCode = false;

        // Stored even when null or failed; checkServerVersion handles the null case.
        serverInfoRsp = rsp;
        // 获取到服务器版本信息
        if (null != rsp && status == 0) {
            int loginType = rsp.getLogintype();

            // 判断是否为动态口令登录
            if (6 == loginType) { // 动态口令
                // Login type 6 skips the anonymous-flag check entirely; the verify-code flag below
                // is read for every login type.
                isDynamicCodeLogin = true;
                smsOtpAuto = rsp.getSmsOTPAuth();
                Log.i(TAG, "isSmsOTPLogin: " + smsOtpAuto);
            } else if (null != rsp.getAnonymousFlag()) {
                // 判断游客登录标志位
                anonymousFlag = Integer.valueOf(rsp.getAnonymousFlag());
                if (1 == anonymousFlag) {// guest模式
                    anonymousEnNotice = rsp.getNoticeEN();
                    anonymousZhNotice = rsp.getNoticeZH();

                    // Guest mode needs the anonymous flag and a current account whose username is
                    // "Guest" or empty.
                    for (ServerEntry entry : serverList) {
                        if (entry.id == currentUserId) {
                            if ("Guest".equalsIgnoreCase(entry.username) || "".equals(entry.username)) {
                                guestLoginMode = 1;
                                Log.i(TAG, "Guest Account Login");
                            }
                        }
                    }
                }
            }

            // 判断是否起动验证码界面
            hasVerifyCode = rsp.isHasvcode();
            Log.i(TAG, "mHasvcode:" + hasVerifyCode);
            
            /* 保存client接入方式类型 */
            clientAcType = rsp.getClientAcType();
            // A missing access type falls back to "cs"; surrounding whitespace is trimmed so that
            // the "bs" comparisons match.
            if (null != clientAcType) {
                clientAcType = clientAcType.trim();
            } else {
                clientAcType = "cs";
            }
            
            if (certWarningEnabled) {
                // 最多等待20秒，如果没有回应，则丢弃
                int timeout = 200;
                // A certificate warning was raised, so this waits in 100 ms steps, 200 times or 20
                // s in total, until ignoreCert becomes true or a cancel arrives. This blocks
                // whichever thread delivers the callback.
                while (!ignoreCert && (timeout != 0) && cancelRequested == false) {
                    timeout--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // When the wait ends early only the cancel flag is cleared; checkServerVersion is
                // not called from this branch.
                if (timeout > 0) {
                    cancelRequested = false;
                } else {
                    // 如果超时，则提示没有响应
                    if (certWarningEnabled) {
                        Message msg = new Message();
                        msg.what = 21;
                        if (null != handler) {
                            handler.sendMessage(msg);
                        }
                        // After a timeout, what-code 21 is posted once, the warning flag is
                        // cleared, and the progress dialog closes before the timeout toast.
                        certWarningEnabled = false;
                    }
                    notifyProgressDone();
                    errorNotifier.showErrorToast(this.getString(R.string.wait_timeout));
                }
            } else {
                // With no warning pending the version checks run directly.
                checkServerVersion();
            }
        } else {
            if (null != errCodeStr 
                    && errCodeStr.equalsIgnoreCase("time out")) {
                notifyProgressDone();
                // The timeout branch blanks the access type so that "bs" from this server is not
                // reused.
                clientAcType = ""; // 重置接入方式
                if (cancelRequested) {
                    cancelRequested = false;
                } else {
                    errorNotifier.showErrorToast(MainActivity.this.getString(R.string.connect_wi_timeout));
                }
            } else if (null != errCodeStr 
                    && errCodeStr.equalsIgnoreCase("http cancel")) {
                // A cancelled HTTP request only logs here; the progress dialog is not closed by
                // this branch.
                Log.i(TAG, "Cancel");
            } else if (Integer.toString(6033).equals(errCodeStr)) {
                notifyProgressDone();
                if (cancelRequested) {
                    cancelRequested = false;
                } else {
                    errorNotifier.showErrorCode(6033);
                }
            } else {
                // Any other error string still goes on: an SSL client tries connectToServer, and
                // any other client falls back to WIActivity.
                Log.i(TAG, "res=" + errCodeStr);        
                notifyProgressDone();
                if (cancelRequested) {
                    cancelRequested = false;
                } else {
                    if (LibHDP.isSSLClient()) {
                        connectToServer();
                    } else {
                        openWIActivity();
                    }
                }
            }
        }
    }

    /**
     * <p>登录结束的回复</p>
     * @param rsp 回应消息对象，status为0时为登录信息
     * @param status 结果状态码，即错误码
     */
    @Override
    public void onLoginDone(LoginRSP rsp, int status) {
        Log.i(TAG, "onLoginDone begin.");
        // The username is kept even on failure, since guest mode later reads it in
        // openLocalWIActivity.
        if (null != rsp) {
            loginUserName = rsp.getUserName();
        }

        // A null response with status 0 is not a success; it ends in the generic error toast
        // below.
        if (null != rsp && status == 0) { // 登录成功
            if (cancelRequested) {
                cancelRequested = false;
            } else {
                startDataLoad();
            }
        } else {
            notifyProgressDone();

            if (0 != status && null != rsp) {
                int resultCode = rsp.getResultCode();
                // 410408 does not stop the login: it marks emergency login and goes on loading
                // VMs.
                if (410408 == resultCode) {
                    errorNotifier.setErrorInfo("" + resultCode);
                    if (cancelRequested) {
                        cancelRequested = false;
                    } else {
                        isEmergencyLogin = true;
                        startDataLoad();
                    }
                } else {
                    // 410101 and 410102 show the error and reopen the login screen marked as a
                    // wrong password.
                    if (410101 == resultCode
                            || 410102 == resultCode) {
                        for (ServerEntry entry : serverList) {
                            if (entry.id == currentUserId) {
                                if (cancelRequested) {
                                    cancelRequested = false;
                                    return;
                                }

                                errorNotifier.showErrorCode(resultCode);
                                passwordRight = false;
                                openLocalWiLogin(entry);
                                return;
                            }
                        }
                    } else if (410112 == resultCode) {
                        // 410112 shows the error and opens ChangeUserPwdActivity, whose RESULT_OK
                        // restarts the login through startLogin.
                        for (ServerEntry entry : serverList) {
                            if (entry.id == currentUserId) {
                                if (cancelRequested) {
                                    cancelRequested = false;
                                    return;
                                }

                                errorNotifier.showErrorCode(resultCode);
                                Intent intent = new Intent(this, ChangeUserPwdActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle extras = new Bundle();
                                extras.putString("servername", entry.name);
                                extras.putString("serverurl", entry.url);
                                extras.putString("username", entry.username);
                                extras.putString("userpassword", entry.password);
                                extras.putInt("_id", entry.id);
                                extras.putInt("userrememberpassword", entry.rememberPassword);
                                extras.putInt("userrememberpattern", entry.rememberPattern);
                                extras.putString("pattern", entry.pattern);
                                extras.putString("domain", entry.domain);
                                extras.putInt("ignorecert", entry.ignoreCert);
                                extras.putBoolean("isLogin", true);
                                intent.putExtras(extras);
                                startActivityForResult(intent, R.layout.change_user_pwd);
                                return;
                            }
                        }
                    } else if (410113 == resultCode) {
                        // 410113 only shows the error for the current account; no further screen
                        // opens.
                        for (ServerEntry entry : serverList) {
                            if (entry.id == currentUserId) {
                                if (cancelRequested) {
                                    cancelRequested = false;
                                    return;
                                }

                                errorNotifier.showErrorCode(resultCode);
                                return;
                            }
                        }
                    } else {
                        errorNotifier.showErrorCode(resultCode);
                    }

                    // Reached for the other codes and when no current account matched; a pending
                    // cancel is cleared so that it does not carry over to the next attempt.
                    if (cancelRequested) {
                        cancelRequested = false;
                    }
                }
            } else {
                // Status -10 with no response shows nothing; every other failure without a
                // response shows the generic connect error.
                if (-10 != status) {
                    if (cancelRequested) {
                        cancelRequested = false;
                    } else {
                        String msg = this.getString(R.string.connect_wi_error) ;
                        errorNotifier.showErrorToast(msg);
                    }
                }
            }
        }
    }

    /**
     * <p>重写Activity的onPause方法</p>
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "Main onPause");
        super.onPause();
    }

    /**
     * <p>重写Activity的onRestart方法</p>
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Set after a WI screen was opened, so the layout and list are rebuilt once on return.
        if (needRefreshOnRestart) {
            adjustLayout(getResources().getConfiguration().orientation);
            needRefreshOnRestart = false;
        }

        // The listener is registered again because other screens may have taken over WIInterface
        // callbacks while this one was stopped.
        WIInterface.setListener(this);
        startPolling();
    }

    /**
     * <p>重写Activity的onResume方法</p>
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume begin.");
        WIInterface.setListener(this);
        // The LibHDP app list is cleared with null and false values every time this screen comes
        // to the front.
        LibHDP.setAllAppList(appContext, null, false, false, null, null, null, null);
        // The handler is kept across resumes, while appContext and LibHDP's handler are pointed at
        // this instance again.
        if (handler == null) {
            handler = new MainHandler(this);
        }

        appContext = this;
        LibHDP.setHandler(handler);
        startPolling();
        super.onResume();
    }

    /**
     * <p>重写Activity的onSaveInstanceState方法</p>
     * @param outState Activity退出时保留的数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved: after a re-creation the selection comes back from
        // ID_LAST_USER_ID through loadServerList.
        super.onSaveInstanceState(outState);
    }

    /**
     * <p>重写Activity的onStop方法</p>
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "Main onStop");
        super.onStop();
    }

    @Override
    public void onTimeOut(int timeoutTag) {
        // Any timeout closes the progress dialog and shows the same connect-timeout toast;
        // timeoutTag and cancelRequested are not consulted.
        notifyProgressDone();
        errorNotifier.showErrorToast(MainActivity.this.getString(R.string.connect_wi_timeout));
    }
}
