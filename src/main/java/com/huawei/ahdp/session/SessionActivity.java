/*
 * Runs a remote session screen. It reads the user settings, builds the session views: a surface
 * inside a 2D scroll view, a touch pad overlay, an extended key bar, a floating action menu and a
 * slide-in app list. It sizes the session from the view and the zoom mode, registers itself for
 * the SessionState callbacks and begins the session. Session callbacks such as surface, cursor,
 * watermark, app list, network and clipboard mostly become Message objects for uiHandler or
 * Runnables on the UI thread. Key, mouse and touch input flows the other way through
 * keyboardMapper and SessionState. Static fields such as the applied resolution, progressDialog
 * and lastOrientation are shared between instances of the activity.
 */
package com.huawei.ahdp.session;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.camera.CameraEnumerator;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ahdp.patternlock.LockPatternView;
import com.huawei.ahdp.permission.DeviceUtils;
import com.huawei.ahdp.service.BitmapCallback;
import com.huawei.ahdp.service.CameraListener;
import com.huawei.ahdp.service.EventListener;
import com.huawei.ahdp.service.ExternalMountPathListener;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.MessageCallback;
import com.huawei.ahdp.service.SessionUiListener;
import com.huawei.ahdp.service.WaterMaskListener;
import com.huawei.ahdp.settings.UserIntSettings;
import com.huawei.ahdp.utils.ActionButtonBuilder;
import com.huawei.ahdp.utils.AppListAdapter;
import com.huawei.ahdp.utils.AppSelection;
import com.huawei.ahdp.utils.CancellableProgressDialog;
import com.huawei.ahdp.utils.CircleAnimationView;
import com.huawei.ahdp.utils.ConnectionCallback;
import com.huawei.ahdp.utils.DragListener;
import com.huawei.ahdp.utils.DraggableActionButton;
import com.huawei.ahdp.utils.ErrorCodeHandler;
import com.huawei.ahdp.utils.FloatPanelHolder;
import com.huawei.ahdp.utils.FloatingMenuBuilder;
import com.huawei.ahdp.utils.GroupHeader;
import com.huawei.ahdp.utils.LatencyIndicatorView;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.MarkerInterface;
import com.huawei.ahdp.utils.OnActionClickListener;
import com.huawei.ahdp.utils.OnCancelCallback;
import com.huawei.ahdp.utils.PcModeUtil;
import com.huawei.ahdp.utils.PinnedHeaderExpandableListView;
import com.huawei.ahdp.utils.ScrollView2D;
import com.huawei.ahdp.utils.SubActionButtonBuilder;
import com.huawei.ahdp.utils.TimeoutListener;
import com.huawei.ahdp.utils.TimeoutTimer;
import com.huawei.ahdp.utils.ViewCallback;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;
import com.huawei.ahdp.utils.keyboard.KeyboardHeightListener;
import com.huawei.ahdp.utils.keyboard.KeyboardHeightProvider;
import com.huawei.ahdp.wi.AppModel;
import com.huawei.ahdp.wi.DeviceInformation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SessionActivity extends BaseActivity
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, CameraListener,
        BitmapCallback, EventListener, SessionUiListener, ExternalMountPathListener, MessageCallback, WaterMaskListener,
        CharInputCallback, DragListener, ConnectionCallback, KeyboardHeightListener, ViewCallback, MarkerInterface,
        OnActionClickListener, TimeoutListener, OnCancelCallback {

    private static final String TAG = "SessionActivity";
    private static final String tag_permissionret = "permissionret";
    /**
     * Delay and period, in ms, of the task startRefreshTimer schedules; 30 ms gives about 33 runs
     * per second.
     */
    private static final int REFRESH_INTERVAL = 30;
    /**
     * Window in ms used by onKeyboardHeightChanged: a keyboard height reported less than this
     * after the last UI change defers the key bar instead of hiding it.
     */
    private static final int BOTTOM_KEYBOARD_REFRESH_INTERVAL = 300;
    /**
     * Drag distance in px from the drag start beyond which constrainMove clears the menu's
     * dragging flag; moving 101 px on either axis is enough.
     */
    private static final int MOUSE_MIN_OFFSET = 100;
    /**
     * Press and release state codes that dispatchKeyEvent passes to
     * keyboardMapper.processKeyEvent.
     */
    private static final int KEY_PRESSED = 5;
    private static final int KEY_RELEASED = 6;
    /**
     * Upper bound on the suffix index getClassifiedFilesInfo tries while looking for a directory
     * path that does not exist yet.
     */
    private static final int MAX_DIR_NUM = 65500;
    /**
     * Prefix getMountPathInfo puts before the primary storage root, giving entries of the form
     * sdcard_/storage/emulated/0.
     */
    private static final String CLASSIFIED_LIST_ONLY_SDCARD = "sdcard";

    /**
     * Static, so every instance shares it; onCreate sets it and onMessage writes server clipboard
     * text through it.
     */
    static ClipboardManager clipboardManager;
    private ClipboardChangeListener clipboardListener;
    /**
     * Last text received from the server clipboard in onMessage, kept beside the ClipData built
     * from it.
     */
    static String clipText;
    private static ClipData clipData;

    /**
     * Last orientation seen, as a Configuration constant. onCreate seeds it and
     * onConfigurationChanged compares against it, so the keyboard is hidden only on a real
     * portrait/landscape flip; being static it outlives the activity.
     */
    private static int lastOrientation = 0;

    static int mouseWheelStep = 120;

    /**
     * Waiting dialog, static so a new instance reuses one that is still set; onCreate creates it
     * only when null, dismissDialogs dismisses it and sets it back to null.
     */
    private static CancellableProgressDialog progressDialog = null;

    // Resolution that was last applied to the session
    private static int appliedWidth = 0;
    /**
     * Static so they survive recreation. applyResolution returns early when asked for the same
     * size, and addSurfaceView keeps an existing surface only when its size equals these values.
     */
    private static int appliedHeight = 0;

    /**
     * Negative menu width, used as the menu's left margin so the menu sits fully off screen to the
     * left.
     */
    int menuHiddenMargin;
    private int halfScreenWidth;
    private View contentView;
    View menuView;
    LinearLayout.LayoutParams menuLayoutParams;
    /**
     * Adapter data for the app list; index 0 of childLists is the running-window list and index 1
     * the favorites, matching the two headers.
     */
    private ArrayList<GroupHeader> groupHeaders;
    /**
     * Copies that onChildClick takes before swapping in a loading placeholder; restoreAppList puts
     * them back.
     */
    private ArrayList<GroupHeader> savedGroupHeaders;
    private ArrayList<List<AppSelection>> childLists;
    private ArrayList<List<AppSelection>> savedChildLists;
    private PinnedHeaderExpandableListView expandableList;
    View globalLayoutView;
    private int screenWidth;

    /**
     * While set, onTouchEvent sends nothing to keyboardMapper, and a successful onStartDone closes
     * the app menu through touchPadListener.
     */
    boolean touchBlocked;
    KeyboardHeightProvider keyboardHeightProvider;
    private MouseModeSwitch mouseModeSwitch;
    FrameLayout rootFrame;
    private InputManager inputManager;
    SrFrameLayout srFrame;
    int hoverX;
    int hoverY;
    int lastButtonMask;
    FullScreenUtils screenHelper;

    /**
     * Hotspot of the latest server cursor bitmap, stored by onChangeCursor together with
     * lastBitmap before message 7 is posted.
     */
    public int cursorHotspotX;
    public int cursorHotspotY;

    SessionSurfaceView surfaceView = null;
    ScrollView2D scrollView = null;
    CircleAnimationView touchPadView = null;
    TouchGestureHandler touchPadListener = null;
    EditTextView editText = null;

    /**
     * Default camera capture size, replaced by whatever onSetCameraResolution reports.
     */
    int cameraWidth = 640;
    int cameraHeight = 480;

    CameraEnumerator cameraEnumerator = new CameraEnumerator();

    ExtendKeyBar extendKeyBar = null;
    ExtendKeyBarListener keyBarController = null;

    KeyboardMapper keyboardMapper = null;

    /**
     * Last touch move position in view pixels, -1 until the first move; for mouse-sourced moves
     * onTouchEvent subtracts the top offset from touchY.
     */
    int touchX = -1;
    int touchY = -1;

    /**
     * Pointer position in session pixels, derived in onGenericMotionEvent as view position plus
     * scroll divided by currentScale; resetScale puts both back to -1.
     */
    int mouseX = -1;
    int mouseY = -1;

    /**
     * Event type returned by getDragButtonId; the surrounding ints are the type codes sent for up,
     * move and wheel.
     */
    private int mouseDownType = 0;

    int mouseUpType = 1;

    int mouseMoveType = 7;
    int mouseWheelType = 8;

    // Mouse wheel step sent to the session
    int wheelStep = 120;
    float wheelDistance = 0.0f;
    float wheelThreshold = 10.0f;
    int scrollStep = 5;

    /**
     * Overwritten in getClassifiedFilesInfo by a string resource and then suffixed until
     * checkDirectory reports the path as absent.
     */
    private String classifiedPath = "/ClassifiedFiles";
    /**
     * Media store tables that getClassifiedFilesInfo queries for pictures, audio and video.
     */
    private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Type codes shared by collectFilesOfType and getFileType. The doc, apk and zip codes are
     * matched by file extension; the first three accept every row of their own media table.
     */
    private int classifiedFileTypePicture = 0;
    private int classifiedFileTypeMedia = 1;
    private int classifiedFileTypeVideo = 2;
    private int classifiedFileTypeDoc = 3;
    private int classifiedFileTypeApk = 4;
    private int classifiedFileTypeZip = 5;

    /**
     * Set by onPause after reporting the window as hidden. onResume reports it visible only while
     * this is set and then clears it, so each hidden report pairs with one visible report.
     */
    boolean windowStatusSent = false;
    boolean backgroundRunEnabled = true;

    /**
     * Read from setting 9; the session view is kept awake only while this is false.
     */
    private boolean autoLockEnabled = true;

    boolean serverCursorEnabled = true;

    /**
     * Cursor mode on the scroll view needs both: serverGestureEnabled comes from setting 13 and
     * serverGestureSupported from onServerGestureCap.
     */
    public boolean serverGestureEnabled = false;
    public boolean serverGestureSupported = false;

    boolean keyboardShown = false;

    View focusView = null;

    boolean scrollEnabled = true;

    boolean sessionStarted = false;

    boolean scaleLocked = false;

    boolean inputGrabbed = false;

    /**
     * Ratio from session pixels to view pixels that computeResolution or analyzeSpecSolution
     * chooses; resetScale copies it into currentScale.
     */
    private float baseScale = 1.0f;

    /**
     * Set in addSurfaceView: fitScaleX is the larger and fitScaleY the smaller of the
     * view-to-surface ratios, so scaling by fitScaleX fills the view and lets one axis scroll.
     */
    float fitScaleX = 1.0f;
    float fitScaleY = 1.0f;

    /**
     * Scale currently applied to the surface; view coordinates divided by it give session
     * coordinates.
     */
    float currentScale = 1.0f;

    /**
     * Set on every configuration change and cleared by timeout type 1.
     */
    boolean orientationChanged = false;

    boolean resolutionReset = false;

    /**
     * Session size from computeResolution, 0 until it has run; onAddTextWaterMask skips coordinate
     * scaling while the width is 0.
     */
    int resolutionWidth = 0;
    private int resolutionHeight = 0;

    /**
     * -1 until onCreateMainSurface reports the size of the surface the session draws into.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

    IntSize rootSize = null;

    /**
     * Created in onCreate with type 1; onTimeOut type 1 recomputes and applies the resolution.
     */
    TimeoutTimer timeoutTimer = null;
    /**
     * Watchdog for the waiting dialog, created in onCreate with type 2; onTimeOut type 2 dismisses
     * the dialogs and finishes.
     */
    private TimeoutTimer progressTimer = null;

    /**
     * Read by onActionClick for button 3624: when set, mouseModeSwitch is stopped, otherwise
     * started.
     */
    public boolean mouseModeEnabled = false;

    PointerImageView pointerView = null;
    WaterMaskView waterMaskView = null;
    FrameLayout waterMaskContainer = null;
    /**
     * Target width that onAddTextWaterMask scales watermark coordinates to; while it is 0 every
     * scaled coordinate and font size becomes 0.
     */
    int waterMaskBaseWidth = 0;

    /**
     * Derived from setting 11 in readSettings; 1.6 matches setting value 6.
     */
    float cursorSpeed = 1.6f;

    private GridLayout gestureGrid = null;
    private CheckBox gestureShowCheck = null;
    /**
     * 1 while the gesture explanation grid is shown, 0 after hideGestureGrid.
     */
    public int gestureStartShow = 0;
    private boolean fpsEnabled = false;
    private boolean unicodeKeyboardEnabled = false;
    /**
     * False until onComposeEnd runs; onCharInput sends Unicode only after that.
     */
    private boolean unicodeInputReady = false;
    private int menuOffset = 0;

    /**
     * Created near the end of onCreate; before then onServerSessionStateChange drops the rotation
     * it receives.
     */
    private MutableIntHolder rotationHolder = null;

    // Application windows currently running in the session
    List<AppSelection> appWindowList = new ArrayList<AppSelection>();

    /**
     * Window id to entry, rebuilt from appWindowList each time a list completes (nTysize 2). After
     * the first list, an added window whose id is missing here is passed to setRailWindowActive.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, AppSelection> appWindowMap = new HashMap<Integer, AppSelection>();

    /**
     * Second group of the app list: apps whose favorite flag is 1, rebuilt on every setupAppList
     * call.
     */
    private List<AppSelection> favoriteAppList = new ArrayList<AppSelection>();
    /**
     * Created by setupAppList; its lock object guards the changes onSetRunningAppList makes to
     * appWindowList.
     */
    AppListAdapter appListAdapter = null;

    Context activityContext = null;

    /**
     * Text set when the server reports speech support, before message 6 is posted.
     */
    String warningText = null;
    boolean speechWarningShown = false;

    /**
     * Filled on every app click in onChildClick before the click is handled.
     */
    String clientInfoDeviceId = null;
    String clientInfoAppName = null;
    String clientInfoVersionCode = null;
    String clientInfoVersionName = null;
    String clientInfoPlatform = null;

    /**
     * From the isEmergencyLogin extra of the starting intent; false when the intent has no extras.
     */
    boolean emergencyLogin = false;
    /** The app that an app session starts once its surface is there; null when none is left to start. */
    String appTicket = null;

    /**
     * Last caret position from onReceiveCaretInfo, in session coordinates; resetCaretX and
     * resetCaretY set it back to 0.
     */
    int caretY = 0;
    int caretX = 0;

    private OrientationChangeListener orientationListener = null;

    /**
     * Subtracted from pointer y in onGenericMotionEvent and onTouchEvent when no PC-mode offset
     * applies.
     */
    int statusBarHeight = 0;

    /**
     * Armed by dispatchKeyEvent for a back key that did not come from a mouse, and consumed by
     * onBackPressed.
     */
    private boolean backPressed = false;

    // Absolute mouse mode related variables
    private boolean padPcMode = false;
    /**
     * The offsets are pixels subtracted from pointer y in multi-window PC modes: 65 in pad PC
     * mode, 38 in phone PC mode.
     */
    private boolean phonePcMode = false;
    private int padPcOffset = 65;
    private int phonePcOffset = 38;

    /**
     * Built at the end of onCreate from the serverurl extra.
     */
    ErrorCodeHandler errorCodeHandler = null;

    /**
     * Shortest session side, in session pixels, that zoom mode 1 enforces on dense screens.
     */
    private float minDesignDp = 600.0f;

    SparseArray<Boolean> hoveredDevices = new SparseArray<Boolean>();

    /**
     * Registered with InputManager only when a mouse is attached in onCreate, and unregistered in
     * onDestroy only in that case.
     */
    private InputDeviceChangeListener inputDeviceListener = new InputDeviceChangeListener(this, (byte) 0);

    /**
     * Floating menu parts, built by setupFloatingMenu and rebuilt by applyResolution when the
     * resolution changes.
     */
    FloatPanelHolder floatingMenu = null;
    DraggableActionButton floatingMenuAnchor = null;
    private SubActionButtonBuilder floatingButtonGroup = null;
    LatencyIndicatorView floatingBackground = null;

    /**
     * Created by startRefreshTimer and cancelled and cleared in onStop; the null value is what
     * lets onResume start a fresh one.
     */
    private Timer refreshTimer = null;
    private TimerTask refreshTask = null;

    /**
     * While set, releaseSession returns at once and showAppStopDialog shows nothing; onStartDone
     * and cancelReconnect clear it.
     */
    boolean sessionEnding = false;
    /**
     * Non-null while the reconnecting dialog is up. onConnectionDone acts only then, and
     * onCloseDone, onPause and onResume skip their work while it is set.
     */
    private AlertDialog reconnectDialog = null;

    Handler uiHandler = new SessionHandler(this);

    boolean keyBarShown = false;

    /**
     * Once set, onAudioRecordPermissionRequest returns false without asking.
     */
    boolean audioPermissionDone = false;

    int pendingSpeechMode = 0;

    boolean speechEnabled = false;

    public Bitmap lastBitmap = null;

    /**
     * Touch point where dragging the floating anchor began; constrainMove measures drag distance
     * from it.
     */
    private int dragStartX = 0;
    private int dragStartY = 0;
    /**
     * True until the first list completes (nTysize 2); while true, new windows are only recorded
     * in appWindowMap and not activated.
     */
    private boolean initialAppList = true;

    /**
     * onAudioRecordPermissionRequest makes its caller wait on audioLock and then returns
     * audioGranted.
     */
    boolean audioGranted = false;
    Object audioLock = null;

    /**
     * Index given to the next mask in addWaterMask, increased after each add.
     */
    int waterMaskCount = 0;

    /**
     * Time of the last keyboard height change on a tablet in portrait; compared with the last UI
     * change time.
     */
    private long keyboardChangeTime = 0L;
    int keyboardHeight = 0;
    /**
     * Set when a keyboard appeared too soon after a UI change; the next height callback shows the
     * key bar and clears it.
     */
    private boolean keyBarPending = false;

    // Per-gesture state of TouchGestureHandler
    boolean touchStarted = false;
    boolean pressPending = false;
    boolean holdShown = false;
    boolean dragActive = false;
    /**
     * System touch slop in pixels, read in onCreate.
     */
    int touchSlop = 0;

    // Session position of the trackpad pointer
    int cursorX = 0;
    int cursorY = 0;

    /**
     * Loads the stored settings and the extra keys, then copies user int settings into fields: 1,
     * 9, 10, 12 and 13 are flags compared with 1, and 11 sets the cursor speed. onCreate and
     * onActivityResult call it, so settings changes apply on return from the settings screen.
     */
    private void readSettings() {
        HDPSettings settings = HDPSettings.getInstance();
        settings.loadSettings(this);
        settings.addExtendKey(this);

        backgroundRunEnabled = settings.getUserIntSetting(1) == 1;
        autoLockEnabled = settings.getUserIntSetting(9) == 1;

        unicodeKeyboardEnabled = settings.getUserIntSetting(10) == 1;
        int cursorSpeedSetting = settings.getUserIntSetting(11);
        // Linear mapping: setting 0 gives 1.0, 6 gives 1.6, 10 gives 2.0.
        cursorSpeed = 1.0f + 0.1f * cursorSpeedSetting;
        serverCursorEnabled = settings.getUserIntSetting(12) == 1;
        serverGestureEnabled = settings.getUserIntSetting(13) == 1;
    }

    /**
     * Builds the slide-in app menu at half the real screen width and fills its two groups: running
     * windows through appWindowList and favorites from the full app list. onCreate calls it and
     * timeout type 1 calls it again, each time with a new adapter.
     */
    private void setupAppList() {
        screenWidth = screenHelper.getRealWidth();
        halfScreenWidth = screenWidth / 2;

        // Menu interface layout
        contentView = findViewById(R.id.content);
        menuView = findViewById(R.id.menu);
        menuLayoutParams = (LinearLayout.LayoutParams) menuView.getLayoutParams();
        // The menu takes width minus half width, so an odd width goes to the menu: 1081 gives 1081
        // - 540 = 541.
        menuLayoutParams.width = screenWidth - halfScreenWidth;
        // Moving the menu left by its own width hides it completely.
        menuHiddenMargin = -menuLayoutParams.width;
        menuLayoutParams.leftMargin = menuHiddenMargin;
        contentView.getLayoutParams().width = screenWidth;

        expandableList = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
        groupHeaders = new ArrayList<GroupHeader>();
        GroupHeader groupRunning = new GroupHeader();
        groupRunning.setTitle(getString(R.string.menu_cur_app));
        groupHeaders.add(groupRunning);
        GroupHeader groupAll = new GroupHeader();
        groupAll.setTitle(getString(R.string.menu_all_app));
        groupHeaders.add(groupAll);
        childLists = new ArrayList<List<AppSelection>>();

        // Initialize favoriteAppList
        if (favoriteAppList != null && favoriteAppList.size() >= 0) {
            // Cleared first so a second call rebuilds the favorites rather than appending to them.
            favoriteAppList.clear();
        }

        ArrayList<AppModel> allAppList = LibHDP.getAllAppList();
        if (allAppList != null) {
            for (AppModel appModel : allAppList) {
                // Only apps with favorite flag 1 join the second group; with a null full list the
                // group stays empty.
                if (appModel.getFavoriteFlag() == 1) {
                    AppSelection appSelection = new AppSelection();
                    appSelection.setAppModel(appModel);
                    appSelection.activate(1);
                    favoriteAppList.add(appSelection);
                }
            }
        }

        // First group: running application windows
        childLists.add(appWindowList);
        // Second group: favorite applications
        childLists.add(favoriteAppList);
        appListAdapter = new AppListAdapter(this, groupHeaders, childLists, screenWidth);
        expandableList.setAdapter(appListAdapter);
        // Every group is expanded so both lists show open from the start.
        final int groupCount = expandableList.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }
        expandableList.setOnHeaderUpdateListener(this);
        expandableList.setOnChildClickListener(this);
        expandableList.setOnGroupClickListener(this);
    }

    /**
     * Chooses resolutionWidth, resolutionHeight and baseScale. Explicit settings 4 and 5 win when
     * both are non-zero, leaving baseScale as it was. Otherwise setting 6 picks the zoom mode: 1
     * scales by density, 0 uses view pixels 1:1, and 2 and 3 aim at a 1920 or 1280 long side
     * through analyzeSpecSolution; other values change nothing. It reads the laid-out size of
     * sessionViewRoot, which is 0 before layout.
     */
    private void computeResolution() {
        HDPSettings settings = HDPSettings.getInstance();
        int explicitWidth = settings.getUserIntSetting(4);
        int explicitHeight = settings.getUserIntSetting(5);
        int zoomMode = settings.getUserIntSetting(6);

        if ((explicitWidth != 0) && (explicitHeight != 0))
        {
            resolutionWidth = explicitWidth;
            resolutionHeight = explicitHeight;
        } else {
            FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);

            if ( zoomMode == 1)
            {
                int actualWidth = sessionViewRoot.getWidth();
                int actualHeight = sessionViewRoot.getHeight();

                float displayDensity = getResources().getDisplayMetrics().density;
                Log.i(TAG, "[analyzeBestSolution] " + actualWidth + " " + actualHeight + " " + displayDensity );

                // Rounded dp size: a 1080x2160 view at density 3.0 gives 360x720.
                resolutionWidth = (int) (actualWidth / displayDensity + 0.5f);
                resolutionHeight = (int) (actualHeight / displayDensity + 0.5f);

                // On a dense screen whose dp size has a side under 600, the short pixel side is
                // scaled to exactly 600. For 1080x2160 at 3.0, 360 < 600, so baseScale = 1080 /
                // 600 = 1.8 and the session is 600x1200.
                if (displayDensity > 1.0f && (resolutionWidth < minDesignDp || resolutionHeight < minDesignDp)) {
                    if (actualWidth <= actualHeight) {
                        baseScale = actualWidth / minDesignDp;
                        resolutionWidth = (int) (actualWidth / baseScale + 0.5f);
                        resolutionHeight = (int) (actualHeight / baseScale + 0.5f);
                    } else {
                        baseScale = actualHeight / minDesignDp;
                        resolutionWidth = (int) (actualWidth / baseScale + 0.5f);
                        resolutionHeight = (int) (actualHeight / baseScale + 0.5f);
                    }
                } else {
                    // Otherwise one session pixel covers density view pixels.
                    baseScale = displayDensity;
                }
            } else if (zoomMode == 0)
            {
                // Mode 0 maps one session pixel to one view pixel.
                baseScale = 1.0f;
                resolutionWidth = sessionViewRoot.getWidth();
                resolutionHeight = sessionViewRoot.getHeight();
            } else if (zoomMode == 2)
            {
                int actualWidth = sessionViewRoot.getWidth();
                int actualHeight = sessionViewRoot.getHeight();
                DisplayMetrics dm = getResources().getDisplayMetrics();

                Log.v(TAG, "FIX_VALUE_1080 resWidth:" + actualWidth + " resHeight:" + actualHeight);

                int width = 1920;
                int height = 1080;
                // A zero-sized view keeps 1080; analyzeSpecSolution then falls back to 0x0 at
                // scale 1, since 0 is below the target.
                if (0 == actualWidth || 0 == actualHeight) {
                    height = 1080;
                } else {
                    // The target short side keeps the view's aspect at a 1920 long side: a
                    // 2400x1080 or 1080x2400 view gives 1080 * 1920 / 2400 = 864.
                    if (actualWidth > actualHeight) {
                        height = actualHeight * 1920 / actualWidth;
                    } else {
                        height = actualWidth * 1920 / actualHeight;
                    }
                }
                Log.v(TAG, "height:" + height);
                analyzeSpecSolution(actualWidth, actualHeight, dm.density, width, height);
            } else if (zoomMode == 3)
            {
                int actualWidth = sessionViewRoot.getWidth();
                int actualHeight = sessionViewRoot.getHeight();
                DisplayMetrics dm = getResources().getDisplayMetrics();

                Log.v(TAG, "FIX_VALUE_720 resWidth:" + actualWidth + " resHeight:" + actualHeight);

                int width = 1280;
                int height = 720;
                // Same rule at a 1280 long side: a 2400x1080 view gives 1080 * 1280 / 2400 = 576,
                // and analyzeSpecSolution then sets baseScale 1080 / 576 = 1.875.
                if (0 == actualWidth || 0 == actualHeight) {
                    height = 720;
                } else {
                    if (actualWidth > actualHeight) {
                        height = actualHeight * 1280 / actualWidth;
                    } else {
                        height = actualWidth * 1280 / actualHeight;
                    }
                }
                Log.v(TAG, "height:" + height);
                analyzeSpecSolution(actualWidth, actualHeight, dm.density, width, height);
            }
        }
    }

    static LockPatternView getLockPatternView(SessionActivity activity) {
        return null;
    }

    /**
     * Builds the floating anchor, its latency background and five sub-buttons whose ids come back
     * through onActionClick. Sizes derive from the display's short edge, cut to 60% when PC
     * casting is on outside pad PC mode. applyResolution detaches the old menu and calls this
     * again.
     */
    private void setupFloatingMenu() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int displayShortEdge = screenWidth < screenHeight ? screenWidth : screenHeight;
        if (PcModeUtil.isPcCastEnabled() && !PcModeUtil.isInPadPcMode()) {
            // Example: a 1080 px short edge becomes 648.
            displayShortEdge = (int) (displayShortEdge * 0.6);
        }
        floatingBackground = new LatencyIndicatorView(this, displayShortEdge);
        floatingMenuAnchor = new ActionButtonBuilder(this, displayShortEdge)
                .setAnchor(floatingBackground, null)
                .setPosition(3)
                .build();
        floatingMenuAnchor.setDragListener(this);
        floatingButtonGroup = new SubActionButtonBuilder(this, displayShortEdge);

        Drawable drawBack = getResources().getDrawable(R.drawable.float_back);
        floatingButtonGroup.setDrawable(drawBack);
        // Dimension resources are designed for a 1200 px short edge: a 60 px resource becomes 60 *
        // 1080 / 1200 = 54 px on a 1080 px edge.
        int margin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin)
                * displayShortEdge / 1200;
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size)
                * displayShortEdge / 1200;
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.setMargins(margin, margin, margin, margin);
        floatingButtonGroup.setLayoutParams(layoutParams1);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        floatingButtonGroup.setLayoutParams(layoutParams2);

        ImageView iconKb = new ImageView(this);
        ImageView iconMouse = new ImageView(this);
        ImageView iconSettings = new ImageView(this);
        ImageView iconBack = new ImageView(this);
        ImageView iconBroad = new ImageView(this);
        iconKb.setImageDrawable(getResources().getDrawable(R.drawable.float_kb));
        iconMouse.setImageDrawable(getResources().getDrawable(R.drawable.float_cursor));
        iconSettings.setImageDrawable(getResources().getDrawable(R.drawable.float_setting));
        iconBack.setImageDrawable(getResources().getDrawable(R.drawable.float_disconnect));
        iconBroad.setImageDrawable(getResources().getDrawable(R.drawable.float_net));

        // Ids 3621 keyboard, 3624 cursor mode, 3622 settings, 3626 disconnect and 3623 network
        // panel, the same ids onActionClick switches on.
        floatingMenu = new FloatingMenuBuilder(this, displayShortEdge)
                .addSubActionView(floatingButtonGroup.setContent(iconKb, 3621, this, displayShortEdge).build())
                .addSubActionView(floatingButtonGroup.setContent(iconMouse, 3624, this, displayShortEdge).build())
                .addSubActionView(floatingButtonGroup.setContent(iconSettings, 3622, this, displayShortEdge).build())
                .addSubActionView(floatingButtonGroup.setContent(iconBack, 3626, this, displayShortEdge).build())
                .addSubActionView(floatingButtonGroup.setContent(iconBroad, 3623, this, displayShortEdge).build())
                .attachTo(floatingMenuAnchor).build();
        // The same arc onDragEnded uses for an anchor on the right half of the screen; the left
        // half gets -90 to 90.
        floatingMenu.setArc(90, 270);
        findViewById(R.id.sessionViewRoot);
        updateFloatingMenuRotation();
        floatingMenu.setStateListener(this);
        // Hover and touch highlighting for the five icons is wired only when a mouse is attached.
        setupFloatingHover(new View[]{iconKb, iconMouse, iconSettings, iconBack, iconBroad});
    }

    /**
     * Gives the menu the current display rotation; onResume and updateMenuRotation call it after
     * the screen may have turned.
     */
    final void updateFloatingMenuRotation() {
        int rotation = screenHelper.getRotation();
        floatingMenu.setScreenRotation(rotation);
    }

    // Show the "gesture explanation" page
    private void showGestureGrid() {
        if (gestureGrid != null) {
            gestureGrid.setVisibility(View.VISIBLE);
            gestureGrid.getBackground().setAlpha(180);
        }
        gestureStartShow = 1;
    }

    static void postUiUpdate(SessionActivity activity) {
        activity.runOnUiThread(new WaterMaskInitTask(activity, activity));
    }

    /**
     * Hides the grid and, when the checkbox exists, stores its state as setting 8, which onCreate
     * reads back as gestureStartShow to decide whether the grid opens at the next start.
     */
    final void hideGestureGrid() {
        HDPSettings settings = HDPSettings.getInstance();
        if (gestureGrid != null) {
            gestureGrid.setVisibility(View.INVISIBLE);
        }
        if (gestureShowCheck != null) {
            settings.setUserIntSetting(8, gestureShowCheck.isChecked() ? 1 : 0);
            settings.saveSettings(this);
        }
        gestureStartShow = 0;
    }

    /**
     * Removes the view and clears both references, so later show, hide and add calls find no view
     * and do nothing.
     */
    static void deleteWaterMask(SessionActivity activity) {
        Log.i(TAG, "deleteWaterMask");
        if (activity.waterMaskContainer != null) {
            activity.waterMaskContainer.removeView(activity.waterMaskView);
            activity.waterMaskContainer = null;
            activity.waterMaskView = null;
        }
    }

    /**
     * Only currentScale, the pointer position, the touch pad and the cursor scale change here; the
     * surface view keeps its scale until setScale runs.
     */
    private void resetScale() {
        currentScale = baseScale;
        mouseX = -1;
        mouseY = -1;
        if (touchPadView != null) {
            touchPadView.reset();
        }
        if (pointerView != null && serverCursorEnabled) {
            pointerView.setScale(currentScale);
        }
    }

    static void displayWaterMask(SessionActivity activity) {
        Log.i(TAG, "displayWaterMask");
        if (activity.waterMaskView != null) {
            activity.waterMaskView.enable();
        }
    }

    /**
     * Starts a task repeating every 30 ms only when no timer exists; the task kind depends on
     * whether a mouse is attached at call time. A cancelled java.util.Timer cannot be reused,
     * which is why onStop clears it and this creates a new one.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTask = DeviceUtils.isMouseAttached() ? new HoverMoveTask(this, (byte) 0)
                    : new TouchMoveTask(this, (byte) 0);
            refreshTimer.schedule(refreshTask, REFRESH_INTERVAL, REFRESH_INTERVAL);
        }
    }

    static void concealWaterMask(SessionActivity activity) {
        Log.i(TAG, "concealWaterMask");
        if (activity.waterMaskView != null) {
            activity.waterMaskView.disable();
        }
    }

    /**
     * App sessions get a three-item list of disconnect, log off and cancel handled by
     * SessionDialogClickListener; desktop sessions get a yes or cancel confirmation.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(activityContext, android.R.style.Theme_Holo_Light_Dialog));

        if (LibHDP.isSessionTypeApp()) {
            String disconnectString = getString(R.string.confirm_disconnect);
            String logoffString = getString(R.string.confirm_logoff);
            logoutBuilder.setTitle(R.string.logout_app_confirm_msg);
            CharSequence[] logoutOptions = new CharSequence[]{disconnectString, logoffString,
                    getString(R.string.cancel)};
            logoutBuilder.setItems(logoutOptions, new SessionDialogClickListener(this));
        } else {
            logoutBuilder.setMessage(R.string.logout_confirm_msg);
            String confirmLabel = getString(R.string.yes);
            String denyLabel = getString(R.string.cancel);
            logoutBuilder.setPositiveButton(confirmLabel, new ReturnHomeListener(this));
            logoutBuilder.setNegativeButton(denyLabel, new NoopDismissListener(this));
        }

        AlertDialog disconnectDialog = logoutBuilder.create();
        disconnectDialog.show();
    }

    static void showWaterMask(SessionActivity activity) {
        if (activity.waterMaskView != null) {
            activity.waterMaskView.enable();
        }
    }

    /**
     * The keyboard is hidden first; the result returns to onActivityResult with request code
     * R.id.session_settings, which re-reads the settings.
     */
    private void openSettings() {
        hideKeyboard();
        Intent settingsIntent = new Intent(this, UserIntSettings.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(settingsIntent, R.id.session_settings);
    }

    /**
     * Stopping the watchdog as well keeps a closed waiting dialog from later finishing the
     * activity through timeout type 2.
     */
    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (progressTimer != null) {
            if (progressTimer.isRunning()) {
                progressTimer.stop();
            }
        }
    }

    /**
     * Resets the reconnect flags, computes and reports the resolution, registers this activity for
     * the SessionState callbacks and then begins the session. computeResolution must run first
     * because applyResolution(0, 0) reads resolutionWidth and resolutionHeight. Returns false
     * when the session view is missing or beginSession fails.
     */
    final boolean startSession() {
        Log.i(TAG, "(Re)connect: set flags");
        // These flags are static on LibHDP and are also read and reset by onConnectionDone,
        // cancelReconnect and onDestroy.
        LibHDP.isCancelReconnect = false;
        LibHDP.isStartInstance = true;
        LibHDP.isStopInstance = false;
        LibHDP.isNewReconnectInstance = false;

        computeResolution();

        // With 0 and 0, applyResolution only reports the computed size as display info and leaves
        // the floating menu alone.
        if (applyResolution(0, 0)) {
            // All listeners are set before beginSession, so callbacks from the starting session
            // reach this activity.
            SessionState.getInstance().setEventListener(this);
            SessionState.getInstance().setUIListener(this);
            SessionState.getInstance().setCameraListener(this);
            SessionState.getInstance().setCursorListener(this);
            SessionState.getInstance().setWaterMaskListener(this);
            SessionState.getInstance().setUIExtMountPathListener(this);
            SessionState.getInstance().setUIsetClipboardListener(this);

            return SessionState.getInstance().beginSession();
        }

        return false;
    }

    /**
     * Shows the soft keyboard through the hidden edit text, or hides it when one was up.
     * hideSoftInputFromWindow returning false means nothing was hidden, so the keyboard is shown
     * instead. Either way the floating menu closes and its anchor moves to the right edge at half
     * height.
     */
    final void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        focusView = this.getWindow().getDecorView();

        // The edit text is made visible and focused before deciding, so a shown keyboard types
        // into it.
        editText.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Focus target preference: decor view, then the scroll view, then the edit text, each
        // chosen when the input method is active on it; later checks win.
        if (imm.isActive(scrollView)) {
            focusView = scrollView;
        }
        if (imm.isActive(editText)) {
            focusView = editText;
        }
        if (!imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0)) {
            imm.showSoftInput(focusView, 0);
            keyboardShown = true;
            if (keyBarController != null) keyBarController.showToast();
            if (scrollView != null) scrollView.setKeyboardVisible(true);
        } else {
            // On hiding, the key bar goes away unless pinned and focus returns to the scroll view.
            keyboardShown = false;
            {
                if (keyBarController != null && extendKeyBar != null && !extendKeyBar.isPinned()) {
                    keyBarController.hideExtendKeyBar();
                }
            }
            editText.setVisibility(View.INVISIBLE);
            scrollView.requestFocus();
            if (scrollView != null) scrollView.setKeyboardVisible(false);
        }
        if (floatingMenuAnchor != null) {
            FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if (floatingMenu.isOpen()) {
                floatingMenu.close(false);
            }
            floatingMenuAnchor.moveTo((float) (sessionViewRoot.getWidth() - floatingMenuAnchor.getWidth()),
                    (float) (sessionViewRoot.getHeight() / 2));
        }
    }

    /**
     * Unlike toggleKeyboard it always hides. The key bar is hidden unless pinned, and its layout
     * is reset whenever both the bar and its controller exist.
     */
    final void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        focusView = this.getWindow().getDecorView();
        if (imm.isActive(scrollView)) {
            focusView = scrollView;
        }
        if (imm.isActive(editText)) {
            focusView = editText;
        }
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

        keyboardShown = false;
        {
            if (keyBarController != null && extendKeyBar != null && !extendKeyBar.isPinned()) {
                keyBarController.hideExtendKeyBar();
                keyBarController.resetLayout();
            } else if (keyBarController != null && extendKeyBar != null)
            {
                keyBarController.resetLayout();
            }
        }
        // Needs editText and scrollView from onCreate, since both are used without a null check on
        // editText.
        editText.setVisibility(View.INVISIBLE);
        scrollView.requestFocus();
        if (scrollView != null) scrollView.setKeyboardVisible(false);
    }

    private void applyKeyboardSetting() {
        editText.setKeyboardEnabled(unicodeKeyboardEnabled);
    }

    /**
     * Called whenever either flag changes, from readSettings results and from onServerGestureCap.
     */
    private void applyScrollSetting() {
        scrollView.setCursorMode(serverGestureEnabled && serverGestureSupported);
    }

    /**
     * Hides and then re-shows the keyboard only if one was actually showing, records the outcome
     * in keyboardShown and returns it. Here the scroll view is picked only when the decor view is
     * not active on the input method.
     */
    static boolean reshowSoftInput(SessionActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        activity.focusView = activity.getWindow().getDecorView();
        if (!imm.isActive(activity.focusView) && imm.isActive(activity.scrollView)) {
            activity.focusView = activity.scrollView;
        }
        if (imm.isActive(activity.editText)) {
            activity.focusView = activity.editText;
        }
        boolean shown;
        if (imm.hideSoftInputFromWindow(activity.focusView.getWindowToken(), 0)) {
            imm.showSoftInput(activity.focusView, 0);
            activity.keyboardShown = true;
            shown = true;
        } else {
            activity.keyboardShown = false;
            shown = false;
        }
        return shown;
    }

    /**
     * Returns 60 dp in pixels, for example 180 px at density 3.0.
     */
    static float getMarginPx(SessionActivity activity, float value) {
        return activity.dpToPx(60.0f);
    }

    /**
     * A scale of exactly 1 is ignored and currentScale stays as it was. Otherwise the surface is
     * rescaled, the scroll view moved by 2 px on each axis, and the cursor image rescaled when the
     * server cursor is in use.
     */
    private void setScale(float newScale) {
        if (1 != newScale) {
            if (surfaceView != null) {
                surfaceView.setScale(newScale);
            }

            if (scrollView != null) {
                scrollView.scrollBy(2, 2);
            }

            currentScale = newScale;
            if (pointerView != null && serverCursorEnabled) {
                pointerView.setScale(currentScale);
            }
        }
    }

    /**
     * Fits a fixed target to the view's orientation: maxWidth is the target's long side and
     * maxHeight its short side. A view smaller than the target on either side falls back to its
     * own size at scale 1. Otherwise baseScale is view short side over target short side, and the
     * target is turned to portrait when the view is not wider than tall.
     */
    private void analyzeSpecSolution(int actualWidth, int actualHeight, float actualDensity, int maxWidth, int maxHeight) {
        Log.i(TAG, "[analyzeSpecSolution] " + actualWidth + " " + actualHeight + " " + actualDensity + " " + maxWidth + " " + maxHeight);
        int maxLen = 0;
        int minLen = 0;
        if (actualWidth > actualHeight) {
            maxLen = actualWidth;
            minLen = actualHeight;
        } else {
            maxLen = actualHeight;
            minLen = actualWidth;
        }

        if (maxLen < maxWidth || minLen < maxHeight)
        {
            Log.w(TAG, "[analyzeSpecSolution] maxLen < specWidth " + maxLen + " " + maxWidth);
            Log.w(TAG, "[analyzeSpecSolution] minLen < specHeight " + minLen + " " + maxHeight);
            // fall back to the actual size
            resolutionWidth = actualWidth;
            resolutionHeight = actualHeight;
            baseScale = 1.0f;
        } else {
            // Example: a 2400x1080 view with target 1920x864 gives baseScale 1080 / 864 = 1.25 and
            // resolution 1920x864; a 1080x2400 view gives 864x1920 at the same scale.
            baseScale = (float) minLen / maxHeight;
            if (actualWidth > actualHeight) {
                resolutionWidth = maxWidth;
                resolutionHeight = maxHeight;
            } else {
                resolutionWidth = maxHeight;
                resolutionHeight = maxWidth;
            }
            Log.i(TAG, "[analyzeSpecSolution] basicFactor:" + baseScale + " resolutionWidth:" + resolutionWidth + " resolutionHeight:" + resolutionHeight);
        }
    }

    /**
     * Packs the lock states into bits, scroll 1, num 2 and caps 4, so caps and num on give 6, and
     * sends them as virtual key 20 before each key event.
     */
    private static void sendModifierState(KeyEvent keyEvent) {
        int modifierState = 0x00;

        if (keyEvent.isScrollLockOn()) {
            modifierState |= 0x01;
        }

        if (keyEvent.isNumLockOn()) {
            modifierState |= 0x02;
        }

        if (keyEvent.isCapsLockOn()) {
            modifierState |= 0x04;
        }

        SessionState.getInstance().processVirtualKey(modifierState, 20);
    }

    /**
     * Code -17 shows the plain title; any other code is appended to it. Both OK and cancelling the
     * dialog finish the activity.
     */
    static void showDisconnectDialog(SessionActivity activity, int code, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity.activityContext, android.R.style.Theme_Holo_Light_Dialog));
        if (code == -17) {
            builder.setTitle(activity.getResources().getString(R.string.Disconnect_title));
        } else {
            builder.setTitle(activity.getResources().getString(R.string.Disconnect_title) + code);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Commons_Ok, new FinishOnClickListener(activity));
        builder.setOnCancelListener(new FinishOnCancelListener(activity));
        builder.create().show();
    }

    static void sleepBriefly(SessionActivity activity, long time) {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses waterMaskCount as the new mask's index and then increases it; without a view the data
     * is dropped and the count stays.
     */
    static void addWaterMask(SessionActivity activity, WaterMaskData data) {
        Log.i(TAG, "addWaterMask, mWaterMaskCount: " + activity.waterMaskCount);
        if (activity.waterMaskView != null) {
            activity.waterMaskView.addMask(activity.waterMaskCount, data.x, data.y, data.font_size, data.color_rgba,
                    data.rotate, data.text);
            activity.waterMaskView.incrementCount();
            activity.waterMaskView.enable();
            activity.waterMaskCount++;
        } else {
            Log.i(TAG, "mWaterMaskView is null.");
        }
    }

    /**
     * Does nothing before setupAppList has created the adapter.
     */
    private void refreshAppList(ArrayList<GroupHeader> groupHeaders,
                                ArrayList<List<AppSelection>> childLists) {

        if (appListAdapter != null) {
            appListAdapter.setData(groupHeaders, childLists);
            appListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Derives storage roots by cutting the app-specific dirs from getExternalFilesDirs at
     * /Android/data/, e.g. /storage/ABCD-1234/Android/data/pkg/files/external gives
     * /storage/ABCD-1234. With filterSdcard the primary external storage root is left out, leaving
     * only other volumes. Below API 19 nothing is added, and exceptions are only logged.
     */
    private void collectExternalStorages(boolean filterSdcard, ArrayList<String> externalStoragesArrayList) {
        if (externalStoragesArrayList == null) {
            Log.e(TAG, "externalStoragesArrayList is null");
            return;
        }
        try {
            File[] externalStorages = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                externalStorages = getExternalFilesDirs("external");
            }

            if (externalStorages == null) {
                Log.e(TAG, "externalStorages is null");
                return;
            }

            for (int j = 0; j < externalStorages.length; ++j) {
                // getExternalFilesDirs returns null entries for volumes that are not available.
                if (externalStorages[j] == null) {
                    continue;
                }

                String tmpStoragePath = externalStorages[j].getPath();
                int index = tmpStoragePath.lastIndexOf("/Android/data/");
                // Paths without the marker, or with it at index 0, are skipped since no root can
                // be cut off them.
                if (index <= 0) {
                    continue;
                }

                String externalStoragePath = tmpStoragePath.substring(0, index);
                if (filterSdcard) {
                    File sdcardFile = Environment.getExternalStorageDirectory();
                    if (!externalStoragePath.equals(sdcardFile.getPath())) {
                        externalStoragesArrayList.add(externalStoragePath);
                    }
                } else {
                    externalStoragesArrayList.add(externalStoragePath);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getUSBorExSdcardVolumePath exception, error : " + e.getMessage());
        }
    }

    /**
     * With no mouse attached at build time nothing is wired and the default touch handling
     * remains.
     */
    private void setupFloatingHover(final View[] views) {
        if (!DeviceUtils.isMouseAttached()) return;

        floatingMenuAnchor.setOnHoverListener(new MouseHoverListener(this));

        floatingMenuAnchor.setOnTouchListener(new TouchSourceListener(this));

        final PointerHoverListener hoverListener = new PointerHoverListener(this);
        final TouchInputListener touchListener = new TouchInputListener(this);

        for (final View v : views) {
            v.setOnTouchListener(touchListener);
            v.setOnHoverListener(hoverListener);
        }
    }

    /**
     * Queries the DATA column of uri and appends each path as the localized type name, an
     * underscore and the path. For doc, apk and zip the table is the general files table, so each
     * path's extension must match fileType through getFileType; the media types accept any
     * non-empty path. Returns false on an unknown type, a null cursor, an empty result or an
     * exception, and true otherwise.
     */
    private boolean collectFilesOfType(Uri uri,
                                       ArrayList<String> classifiedData,
                                       int fileType,
                                       int fileNum) {
        if (uri == null) {
            Log.e(TAG, "uri == null");
            return false;
        }

        String[] proj = {MediaStore.Files.FileColumns.DATA};
        if (proj == null) {
            Log.e(TAG, "projection == null");
            return false;
        }

        String classifiedFileType = null;
        if ( classifiedFileTypePicture == fileType )
        {
            classifiedFileType = getString(R.string.classifiedFileType_picture);
        }
        else if ( classifiedFileTypeMedia == fileType)
        {
            classifiedFileType = getString(R.string.classifiedFileType_media);
        }
        else if ( classifiedFileTypeVideo == fileType)
        {
            classifiedFileType = getString(R.string.classifiedFileType_video);
        }
        else if ( classifiedFileTypeDoc == fileType)
        {
            classifiedFileType = getString(R.string.classifiedFileType_doc);
        }
        else if ( classifiedFileTypeZip == fileType)
        {
            classifiedFileType = getString(R.string.classifiedFileType_zip);
        }
        else if ( classifiedFileTypeApk == fileType)
        {
            classifiedFileType = getString(R.string.classifiedFileType_apk);
        }
        else
        {
            Log.e(TAG, "classified file Type error");
            return false;
        }

        try (Cursor cur = getContentResolver().query(uri, proj, null, null, null)) {
            if (cur == null) {
                Log.e(TAG, "cursor == null");
                return false;
            }

            if (cur.moveToFirst())
            {
                do
                {
                    if ((classifiedFileTypeDoc == fileType) || (classifiedFileTypeApk == fileType) || (classifiedFileTypeZip == fileType))
                    {
                        int index = cur.getColumnIndex(proj[0]);
                        if (index >= 0) {
                            String data = cur.getString(index);
                            if (data != null) {
                                boolean checkUSBFile = true;
                                // fileNum 0 leaves out paths on non-primary storage; any other
                                // value keeps them.
                                if (fileNum == 0) {
                                    checkUSBFile = !isUsbFile(data);
                                }

                                if ((fileType == getFileType(data)) && checkUSBFile) {
                                    classifiedData.add(classifiedFileType + "_" + data);
                                }
                            }
                        } else {
                            Log.e(TAG, "getColumnIndex == -1");
                        }
                    }
                    else
                    {
                        int index = cur.getColumnIndex(proj[0]);
                        if (index >= 0) {
                            String data = cur.getString(index);
                            if (data != null && data.length() > 0) {
                                boolean checkUSBFile = true;
                                if (fileNum == 0) {
                                    checkUSBFile = !isUsbFile(data);
                                }

                                if (checkUSBFile) {
                                    classifiedData.add(classifiedFileType + "_" + data);
                                }
                            }
                        } else {
                            Log.e(TAG, "getColumnIndex == -1");
                        }
                    }
                } while (cur.moveToNext());
            } else {
                Log.e(TAG, "invalid Cursor");
                return false;
            }

            cur.close();
        } catch (Exception e) {
            Log.e(TAG, "Error getting data: " + e.getMessage());
            return false;
        }

        return true;
    }

    static boolean markSessionEnding(SessionActivity activity, boolean value) {
        activity.sessionEnding = true;
        return true;
    }

    static int getSlideMaxMargin(SessionActivity activity) {
        return 0;
    }

    static int getMenuMaxMargin(SessionActivity activity) {
        return 0;
    }

    /**
     * A density of 0 returns dp unchanged; otherwise 44 dp at density 2.75 gives 121 px.
     */
    float dpToPx(float dp) {
        return getResources().getDisplayMetrics().density != 0.0f
                ? dp * getResources().getDisplayMetrics().density
                : dp;
    }

    /**
     * Inverse of dpToPx: 121 px at density 2.75 gives 44 dp, and density 0 returns px unchanged.
     */
    static float pxToDp(SessionActivity activity, float px) {
        return activity.getResources().getDisplayMetrics().density != 0.0f
                ? px / activity.getResources().getDisplayMetrics().density
                : px;
    }

    static boolean clearSpeechWarning(SessionActivity activity, boolean value) {
        activity.speechWarningShown = false;
        return false;
    }

    /**
     * Returns 1 when the path exists, 0 when it does not and 2 on an exception, after adding a
     * trailing separator. getClassifiedFilesInfo keeps searching while the result is non-zero, so
     * an exception also moves it to the next name.
     */
    private static int checkDirectory(String classifiedPath) {
        int ret = 0;
        try {
            if (!classifiedPath.endsWith(File.separator)) {
                classifiedPath = classifiedPath + File.separator;
            }
            File localPath = new File(classifiedPath);
            if (localPath.exists()) {
                Log.i(TAG, "The directory [ " + classifiedPath + " ] has already exists");
                ret = 1;
            } else {
                ret = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
            ret = 2;
        }
        return ret;
    }

    /**
     * Maps extensions without regard to case: .doc, .docx, .xls, .xlsx, .ppt and .pptx to doc,
     * .apk to apk, and .zip, .rar, .tar and .gz to zip. Anything else, or an exception, gives -1,
     * which matches no type code; REPORT.DOCX gives doc.
     */
    private int getFileType(String fileName) {
        int fileType = -1;

        try {
            String lowerCaseFileName = fileName.toLowerCase();
            if (lowerCaseFileName.endsWith(".doc") || lowerCaseFileName.endsWith(".docx")
                    || lowerCaseFileName.endsWith(".xls") || lowerCaseFileName.endsWith(".xlsx")
                    || lowerCaseFileName.endsWith(".ppt") || lowerCaseFileName.endsWith(".pptx")) {
                fileType = classifiedFileTypeDoc;
            } else if (lowerCaseFileName.endsWith(".apk")) {
                fileType = classifiedFileTypeApk;
            } else if (lowerCaseFileName.endsWith(".zip")
                    || lowerCaseFileName.endsWith(".rar")
                    || lowerCaseFileName.endsWith(".tar")
                    || lowerCaseFileName.endsWith(".gz")) {
                fileType = classifiedFileTypeZip;
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileType exception, error : " + e.getMessage());
        }

        return fileType;
    }

    /**
     * With width or height 0 it only reports resolutionWidth and resolutionHeight as display info,
     * as startSession's first call needs, and fails when the session view is missing. With a real
     * size it returns true at once if that size is already applied; otherwise it reports the size,
     * asks for a resolution change and rebuilds the floating menu. Both paths then store the size
     * in the static applied fields.
     */
    private boolean applyResolution(int width,
                                      int height)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (width == 0 || height == 0) {
            FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);

            if (sessionViewRoot == null) {
                Log.i(TAG, "SessionActivity.ChangeResolution failed");
                return false;
            }
            width = resolutionWidth;
            height = resolutionHeight;
            SessionState.getInstance().setDisplayInfo(width, height, dm.density);
        } else {
            // Nothing to do when the resolution is already applied
            if (appliedWidth == width && appliedHeight == height) {
                return true;
            }

            SessionState.getInstance().setDisplayInfo(width, height, dm.density);
            SessionState.getInstance().changeResolution(width, height);

            // The old anchor and menu are removed, detached and closed before setupFloatingMenu
            // builds new ones, so the old menu does not stay on screen beside the new one.
            floatingMenuAnchor.removeAllViews();
            ((ViewGroup) floatingMenuAnchor.getContentView()).removeView(floatingMenuAnchor);
            floatingMenu.detach();
            floatingMenu.close(false);

            setupFloatingMenu();
        }

        appliedWidth = width;
        appliedHeight = height;

        Log.i(TAG, "SessionActivity.ChangeResolution width = " + width + ",height = " + height
                + ",dpi=" + dm.densityDpi + ",density=" + dm.density + ",heightPixels=" + dm.heightPixels
                + ",scaledDensity=" + dm.scaledDensity);
        return true;
    }

    static boolean clearResolutionReset(SessionActivity activity, boolean value) {
        activity.resolutionReset = false;
        return false;
    }

    /**
     * True when the path starts with any non-primary storage root from collectExternalStorages; a
     * null path or an exception gives false. The roots are looked up again on each call, which
     * collectFilesOfType makes once per cursor row.
     */
    private boolean isUsbFile(String filePath) {
        boolean isUsbFile = false;

        if (filePath == null) {
            Log.e(TAG, "path is null");
            return isUsbFile;
        }

        try {
            ArrayList<String> externalStoragesArrayList = new ArrayList<String>();
            if (externalStoragesArrayList == null) {
                Log.e(TAG, "externalStoragesArrayList is null");
                return isUsbFile;
            }

            boolean filterSdcard = true;
            collectExternalStorages(filterSdcard, externalStoragesArrayList);
            for (int j = 0; j < externalStoragesArrayList.size(); ++j) {
                String externalStoragepath = externalStoragesArrayList.get(j);
                if (externalStoragepath == null) {
                    continue;
                }
                isUsbFile = filePath.startsWith(externalStoragepath);

                if (isUsbFile) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isUSBFile exception, error : " + e.getMessage());
            isUsbFile = false;
        }
        return isUsbFile;
    }

    /**
     * Sends the action with a fixed Unicode payload and mode 3, only while the server has reported
     * speech support.
     */
    static void sendSpeechAction(SessionActivity activity, int action) {
        if (activity.speechEnabled) {
            short[] unicode = LibHDP.getUnicode("empty");
            SessionState.getInstance().makeSpeechAction(unicode, 0, 3, action);
        }
    }

    static boolean markOrientationChanged(SessionActivity activity, boolean value) {
        activity.orientationChanged = true;
        return true;
    }

    /**
     * Hands a connection result to uiHandler as message 3 with the result in arg1; onStartDone,
     * onCloseDone and a failed authenticated reconnect use it.
     */
    private void postResult(int result)
    {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = result;
        if (uiHandler != null)
        {
            uiHandler.sendMessage(msg);
        }
    }

    static int resetCaretY(SessionActivity activity, int value) {
        activity.caretY = 0;
        return 0;
    }

    static int resetCaretX(SessionActivity activity, int value) {
        activity.caretX = 0;
        return 0;
    }

    /**
     * Bookkeeping for a keyboard that closed: the key bar hides unless pinned, the menu closes,
     * the anchor returns to the right edge at half height, and the scroll view and keyboardShown
     * are updated.
     */
    static void handleKeyboardClosed(SessionActivity activity) {
        if (activity.extendKeyBar != null && activity.keyBarController != null
                && !activity.extendKeyBar.isPinned()) {
            activity.keyBarController.hideExtendKeyBar();
        }
        if (activity.floatingMenuAnchor != null) {
            FrameLayout sessionViewRoot = (FrameLayout) activity.findViewById(R.id.sessionViewRoot);
            if (activity.floatingMenu.isOpen()) {
                activity.floatingMenu.close(false);
            }
            activity.floatingMenuAnchor.moveTo(
                    (float) (sessionViewRoot.getWidth() - activity.floatingMenuAnchor.getWidth()),
                    (float) (sessionViewRoot.getHeight() / 2));
        }
        if (activity.scrollView != null) {
            activity.scrollView.setKeyboardVisible(false);
        }
        activity.keyboardShown = false;
    }

    static void updateMenuRotation(SessionActivity activity, int value) {
        activity.updateFloatingMenuRotation();
    }

    /**
     * Setting isCancelReconnect makes a later successful onConnectionDone tear down a new
     * reconnect instance instead of starting a session, and makes onDestroy skip releaseSession.
     * If the instance is already stopping the activity just finishes; otherwise sessionEnding is
     * cleared first because releaseSession returns at once while it is set.
     */
    static void cancelReconnect(SessionActivity activity) {
        Log.i(TAG, "Reconnect: Cancel reconnection, back to VM and APP list activity");
        LibHDP.isCancelReconnect = true;
        if (LibHDP.isStopInstance) {
            Log.i(TAG, "Reconnect: Hdp instance is stopping, destroy activity directly");
            activity.finish();
        } else {
            activity.sessionEnding = false;
            Log.i(TAG, "Reconnect: Hdp instance exists, release session firstly");
            activity.releaseSession(0);
        }
    }

    @Override
    public final void onPauseCamera() {
        // Posted to uiHandler so ClearCameraTask runs on the handler's thread.
        uiHandler.post(new ClearCameraTask(this));
    }

    /**
     * Characters go in as Unicode only after onComposeEnd has run, while unicodeKeyboardEnabled is set and
     * no modifier is held. Otherwise the mapper turns them into key events. Held modifiers are
     * released after each character either way.
     */
    @Override
    public final void onCharInput(char character) {
        // With a key bar modifier held the character goes through the mapper instead, so it is
        // sent as a key event alongside the modifier.
        if (unicodeInputReady && unicodeKeyboardEnabled && (keyBarController == null || !keyBarController.modifierHeld)) {
            SessionState.getInstance().insertUnicode((short) character, 2);
        } else {
            keyboardMapper.processCharacterEvent(character);
        }
        releaseHeldModifiers();
    }

    @Override
    public final void onStartCamera(int state) {
        uiHandler.post(new CameraPreviewTask(this, state));
    }

    /**
     * Only stores the size; cameraWidth and cameraHeight keep 640x480 until this runs.
     */
    @Override
    public final void onSetCameraResolution(int width, int height) {
        Log.i(TAG, "onSetCameraResolution begin... width=" + width + ", height=" + height);

        cameraWidth = width;
        cameraHeight = height;
    }

    /**
     * Scrolls so that a session region is centred in the visible frame. Nothing happens before API 16,
     * or unless the target lies within the visible frame's unscaled size. A region already in view,
     * with 44 dp to spare at the bottom, is left alone.
     */
    @Override
    public final void onReceiveCaretInfo(int targetX, int targetY,
                                     int targetWidth, int targetHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.setAutoScroll(true);

            int actual_width = 0;
            int actual_height = 0;
            Rect visibleFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            caretY = targetY;
            caretX = targetX;
            actual_width = visibleFrame.width();
            actual_height = visibleFrame.height();
            // The bounds check compares unscaled caret coordinates with the frame size in pixels.
            if (targetX <= actual_width && targetY <= actual_height) {
                // Scroll target that centres the caret: with scale 2, caret (400, 300) and a
                // 1080x1920 frame, x = 800 - 540 = 260 and y = 600 - 960 = -360.
                int targetPositionX = (int) (targetX * currentScale - actual_width / 2);
                int targetPositionY = (int) (targetY * currentScale - actual_height / 2);
                int curPositionX = scrollView.getScrollX();
                int curPositionY = scrollView.getScrollY();
                if (!((curPositionX < targetX * currentScale) && (curPositionY < targetY * currentScale) &&
                        (curPositionX + actual_width > (targetX + targetWidth) * currentScale) &&
                        (curPositionY + actual_height > (int) dpToPx(44) + (targetY + targetHeight) * currentScale))) {
                    // Four steps of one fifth of the distance, 20 ms apart, followed by a jump to
                    // the target, animate the scroll; the sleeps hold the calling thread for about
                    // 80 ms.
                    int x_delta = (targetPositionX - curPositionX) / 5;
                    int y_delta = (targetPositionY - curPositionY) / 5;
                    for (int n = 0; n < 4; n++) {
                        scrollView.scrollBy(x_delta, y_delta);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    scrollView.scrollTo(targetPositionX, targetPositionY);
                }
            }
        }
    }

    /**
     * Converts a watermark from session coordinates to the watermark view's width and posts it as
     * message 24, font size included. With waterMaskBaseWidth 1080 and resolutionWidth 1920
     * the factor is 0.5625, so x 400 becomes 225. With resolutionWidth 0 the values pass unscaled.
     */
    @Override
    public final void onAddTextWaterMask(int x, int y, int fontSize, int color, double rotate, String text) {
        Log.v(TAG, "addTextWaterMask");
        if (resolutionWidth != 0)
        {
            double factor = (double) waterMaskBaseWidth / (double) resolutionWidth;
            fontSize = (int) (fontSize * factor);
            x = (int) (x * factor);
            y = (int) (factor * y);
        }

        WaterMaskData waterMaskData = new WaterMaskData();

        waterMaskData.color_rgba = color;
        waterMaskData.font_size = fontSize;
        waterMaskData.rotate = rotate;
        waterMaskData.x = x;
        waterMaskData.y = y;
        waterMaskData.text = text;

        Message msg = new Message();
        msg.what = 24;
        msg.obj = waterMaskData;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onUpdateWaterMaskData(final int index, final int x, final int y, final int fontSize,
                                            final int color, final double rotate, final String text) {
        // Runs on the UI thread through WaterMaskUpdateTask with the values as received, without
        // the scaling onAddTextWaterMask applies.
        runOnUiThread(new WaterMaskUpdateTask(this, fontSize, x, y, index, color, rotate, text));
    }

    /**
     * Ignored while the server cursor setting is off; otherwise the bitmap and hotspot are stored
     * before message 7 is posted, so they are in place when the handler runs.
     */
    @Override
    public final void onChangeCursor(Bitmap bitmap, int hotspotX, int hotspotY) {
        if (serverCursorEnabled) {
            lastBitmap = bitmap;
            this.cursorHotspotX = hotspotX;
            this.cursorHotspotY = hotspotY;
            Message msg = new Message();
            msg.what = 7;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Fills the pinned header view with the title of the group at groupPosition; each null along
     * the way skips the update.
     */
    @Override
    public final void bindView(View view, int groupPosition) {
        if (appListAdapter != null) {
            if (view != null)
            {
                GroupHeader group = (GroupHeader) appListAdapter.getGroup(groupPosition);
                if (group != null) {
                    TextView groupNameText = (TextView) view.findViewById(R.id.group);
                    if (groupNameText != null) {
                        groupNameText.setText(group.getTitle());
                    }
                }
            }
        }
    }

    /**
     * One call per list event. With maskPic set it carries a window name in UTF-8, and blank names
     * are dropped. Without maskPic, nTysize selects a control event: -3 starts a delayed exit
     * prompt, 2 ends a list, and 1 clears appWindowList. Other values fall through and add an
     * entry with a null name. Entries take nPty as window id and an icon built from the screen and
     * camera bytes.
     */
    @Override
    public final void onSetRunningAppList(byte[] maskPic, int nPtx, int nPty,
                                int nTxsize, int nTysize, byte[] screen,
                                byte[] camera) {
        String appName = null;
        if (maskPic != null) {
            try {
                appName = new String(maskPic, "UTF-8");
                if (appName != null && appName.trim().isEmpty()) {
                    return;
                }
                if (appName == null || appName.trim().equals("")) {
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            if (nTysize == -3) {
                new Thread(new DelayedSessionMessageTask(this, R.string.no_active_app_confirm_exit)).start();
                return;
            } else {
                if (nTysize == 2) {
                    Message msg = new Message();
                    msg.what = 11;
                    if (uiHandler != null) {
                        uiHandler.sendMessage(msg);
                    }

                    // The first completed list ends the initial phase; from then on new windows
                    // are activated on arrival.
                    if (initialAppList) {
                        initialAppList = false;
                    }
                    // The map is rebuilt from the list just completed, so the next list compares
                    // against exactly these ids.
                    appWindowMap.clear();
                    for (AppSelection app : appWindowList) {
                        appWindowMap.put(app.getAppModel().getAppWindowsId(), app);
                    }
                    return;
                }
                if (nTysize == 1) { // clean up the application list
                    synchronized (appListAdapter.getLock()) {
                        appWindowList.clear();
                    }
                    return;
                }
            }
        }
        Log.i(TAG, appName + " " + nPtx + " " + nPty + " " + nTxsize + " " + nTysize);
        AppSelection app = new AppSelection();
        AppModel appModel = new AppModel();
        appModel.setName(appName);
        appModel.setAppWindowsId(nPty);
        appModel.setIcon(LibHDP.MaskToBitMap(screen, camera));
        app.setAppModel(appModel);
        app.activate(1);
        // During the first list each window is only recorded; later, a window id absent from the
        // last completed list is passed to setRailWindowActive.
        if (initialAppList) {
            appWindowMap.put(app.getAppModel().getAppWindowsId(), app);
        } else {
            if (appWindowMap != null && !appWindowMap.containsKey(app.getAppModel().getAppWindowsId())) {
                SessionState.getInstance().setRailWindowActive(app.getAppModel().getAppWindowsId());
            }
        }
        // The list is changed under the adapter's lock, the same lock the clear above uses.
        synchronized (appListAdapter.getLock()) {
            appWindowList.add(app);
        }
    }

    /**
     * An empty path returns false without scanning; otherwise the result is true only when the
     * MediaScanner reports scanFinished right after construction.
     */
    @Override
    public final boolean requestMediaScan(String filePath) {
        boolean scanned = false;
        if (filePath.length() <= 0) {
            Log.e(TAG, "filePath error");
        } else {
            try {
                File file = new File(filePath);
                MediaScanner request = new MediaScanner(this, file);
                if (request != null && request.scanFinished) {
                    scanned = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "onRequestsTheMediascannerToScanAFileEx exception : " + e.getMessage());
            }
        }
        return scanned;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Tells the dragged anchor where it may go: 0 inside both axes, 1 outside only vertically, 2
     * outside only horizontally, -1 outside both or while the views are missing. Valid x runs from
     * 0 to root width minus anchor width, so with a 1080 px root and a 150 px anchor, x 1000 is
     * outside and an inside y gives 2.
     */
    @Override
    public final int constrainMove(int x, int y, int width, int height) {
        FrameLayout rootView = (FrameLayout) findViewById(R.id.sessionViewRoot);
        int result;
        if (rootView != null && floatingMenu != null) {
            int offsetX = Math.abs(x - dragStartX);
            int offsetY = Math.abs(y - dragStartY);
            if (offsetX > MOUSE_MIN_OFFSET || offsetY > MOUSE_MIN_OFFSET) {
                floatingMenu.setDragging(false);
            }
            boolean insideX = x >= 0 && x <= rootView.getWidth() - width;
            boolean insideY = y >= 0 && y <= rootView.getHeight() - height;
            if (!insideX && !insideY) {
                result = -1;
            } else if (!insideX) {
                result = 2;
            } else if (!insideY) {
                result = 1;
            } else {
                result = 0;
            }
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public final void onEnumCameraList() {
        Log.i(TAG, "onEnumCameraList begin.");
        // The enumeration itself happens in CameraPermissionCallback once the permission request
        // answers.
        DeviceUtils.requestPermission(this, android.Manifest.permission.CAMERA, null,
                new CameraPermissionCallback(this, (byte) 0));
    }

    /**
     * State 1 turns speech on and posts message 6 with arg1 0 and the speech warning text; any
     * other state turns it off and posts message 6 with arg1 8.
     */
    @Override
    public final void onServerSpeechCapability(int state) {
        speechEnabled = state == 1;
        Message msg = new Message();
        msg.what = 6;
        if (speechEnabled) {
            msg.arg1 = 0;
            speechWarningShown = true;
            warningText = getString(R.string.Speech_Warn);
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        } else {
            msg.arg1 = 8;
            if (uiHandler != null) {
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The size is stored before message 1 is posted, so addSurfaceView sees it when the handler
     * runs.
     */
    @Override
    public final void onCreateMainSurface(int surfaceWidth, int surfaceHeight) {
        Log.i(TAG, "createMainSurface width:" + surfaceWidth + " height:" + surfaceHeight);
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Puts server text on the device clipboard with label text and keeps it in clipText; any
     * exception from the clipboard, including a missing manager, is only logged.
     */
    @Override
    public final void onMessage(String message) {
        clipText = message;
        try {
            clipData = ClipData.newPlainText("text", message);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception e) {
            Log.e(TAG, "setPrimaryClip Exception: " + e.getMessage());
        }
    }

    @Override
    public final void onReleaseMainSurface()
    {
        Log.v(TAG, "SessionActivity.releaseMainSurface");
        if (uiHandler != null)
        {
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public final void onNetStatusChange(int nCmd) {
        Message msg = new Message();
        msg.what = 8;
        msg.arg1 = nCmd;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Snaps the anchor to the nearer side: a drop at or right of half width goes to the right edge
     * with arc 90 to 270, anything else slides to x 0 with arc -90 to 90. Y is clamped to 0
     * through root height, so -50 becomes 0. The idle background returns only when the menu is
     * neither open nor animating.
     */
    @Override
    public final void onDragEnded(int newPositionX, int newPositionY) {
        FrameLayout rootView = (FrameLayout) findViewById(R.id.sessionViewRoot);
        if (rootView == null || floatingMenu == null) {
            return;
        }
        int PositionY = newPositionY < 0 ? 0 : newPositionY;
        PositionY = PositionY > rootView.getHeight() ? rootView.getHeight() : PositionY;

        if (newPositionX >= rootView.getWidth() / 2) {
            floatingMenu.setArc(90, 270);
            floatingMenuAnchor.moveToX(rootView.getWidth(), PositionY);
        } else {
            floatingMenu.setArc(-90, 90);
            floatingMenuAnchor.animateToX(0);
        }
        if (!floatingMenu.isOpen() && !floatingMenu.isAnimating()) {
            floatingBackground.setBackground(getResources().getDrawable(R.drawable.float_center));
        }
    }

    /**
     * Shows nothing while the session is ending; touching outside does not dismiss the dialog.
     */
    public final void showAppStopDialog(String message) {
        if (!sessionEnding) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(activityContext, android.R.style.Theme_Holo_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Appstop_action_exit), new ExitConfirmListener(this));
            builder.setNegativeButton(getString(R.string.cancel), new DisconnectDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Clearing the edit text drops the composed text, and from here on onCharInput may send
     * Unicode.
     */
    @Override
    public final void onComposeEnd() {
        editText.clearText();
        unicodeInputReady = true;
    }

    @Override
    public final void onServerSessionStateChange(int rotation) {
        if (rotationHolder != null) {
            rotationHolder.value = rotation;
        }
    }

    /**
     * Records the start point for constrainMove; the pressed background shows only while the menu
     * is closed.
     */
    @Override
    public final void onDragStarted(int initialTouchX, int initialTouchY) {
        dragStartX = initialTouchX;
        dragStartY = initialTouchY;
        floatingMenu.setDragging(true);
        if (!floatingMenu.isOpen()) {
            floatingBackground.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
        }
    }

    /**
     * Key path to the session. Without NumLock, keypad digits and dot return false and are not
     * handled; with NumLock the keypad dot is sent as a period. Keys other than Menu send the lock
     * state and go to keyboardMapper, and a consumed press returns at once. An unconsumed press
     * reaches the release section below, which sends the same key as a release. Actions other than
     * down and up go to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        int scanCode = event.getKeyCode();

        switch (action) {
            case KeyEvent.ACTION_DOWN:
                if (!event.isNumLockOn()) {
                    if (scanCode >= KeyEvent.KEYCODE_NUMPAD_0 && scanCode <= KeyEvent.KEYCODE_NUMPAD_9
                            || scanCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
                        return false;
                    }
                }
                if (event.isNumLockOn() && KeyEvent.KEYCODE_NUMPAD_DOT == scanCode) {
                    scanCode = KeyEvent.KEYCODE_PERIOD;
                }
                if (KeyEvent.KEYCODE_MENU != scanCode) {
                    sendModifierState(event);
                    if (keyboardMapper.processKeyEvent(scanCode, KEY_PRESSED)) {
                        return true;
                    }
                }

                // Back from a mouse does not arm the logout dialog. From any other source
                // backPressed is set, and onBackPressed then shows the dialog.
                if (scanCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                        backPressed = false;
                        break;
                    }
                    backPressed = true;
                }

                break;
            case KeyEvent.ACTION_UP:
                break;

            default:
                return super.dispatchKeyEvent(event);
        }
        // Release handling, also reached by a key press that was not consumed
        if (!event.isNumLockOn()) {
            if (scanCode >= KeyEvent.KEYCODE_NUMPAD_0 && scanCode <= KeyEvent.KEYCODE_NUMPAD_9
                    || scanCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
                return false;
            }
        }
        if (event.isNumLockOn() && KeyEvent.KEYCODE_NUMPAD_DOT == scanCode) {
            scanCode = KeyEvent.KEYCODE_PERIOD;
        }
        if (KeyEvent.KEYCODE_MENU != scanCode) {
            sendModifierState(event);
            if (keyboardMapper.processKeyEvent(scanCode, KEY_RELEASED))
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onUpdateAppListEvent() {
        if (appWindowList != null)
        {
            // The list is fetched by RunningAppListTask on a new thread, so this callback does not
            // wait for it.
            new Thread(new RunningAppListTask(this)).start();
        }
    }

    /**
     * Cursor mode needs both serverGestureEnabled and nCmd 1.
     */
    @Override
    public final void onServerGestureCap(int nCmd) {
        serverGestureSupported = nCmd == 1;
        applyScrollSetting();
    }

    /**
     * Once audioPermissionDone is set this returns false without asking. Otherwise it requests the
     * permission and, unless audioGranted is already true, the calling thread waits on audioLock
     * and then returns audioGranted. The wait blocks that thread until audioLock is notified.
     */
    @Override
    public final boolean onAudioRecordPermissionRequest() {
        if (!audioPermissionDone) {
            if (audioLock == null)
            {
                audioLock = new Object();
            }
            DeviceUtils.requestPermission(this, android.Manifest.permission.RECORD_AUDIO, null,
                    new AudioRecordPermissionCallback(this, (byte) 0));
            if (audioGranted) {
                return audioGranted;
            }
            else {
                synchronized (audioLock)
                {
                    try {
                        audioLock.wait();
                    } catch (InterruptedException e) {
                        Log.e(tag_permissionret, "audio thread exception");
                        e.printStackTrace();
                    }
                }
                Log.d(tag_permissionret, "java return " + audioGranted);
                return audioGranted;
            }
        }
        return false;
    }

    /**
     * Builds the list sent through sendClassifiedFileList: first a directory path that does not
     * exist yet, then typed entries for pictures, audio, video, documents, apks and archives. cmd
     * is passed on as fileNum, so 0 leaves out files on non-primary storage. Returns true once the
     * list is sent and false on an exception.
     */
    @Override
    public final boolean getClassifiedFilesInfo(int cmd) {
        try {
            ArrayList<String> classifiedFilesInfo = new ArrayList<String>();
            classifiedPath = getString(R.string.firstPathOfClassifiedPath);
            int index = 0;
            // Suffixes accumulate: base, base_0, base_0_1, base_0_1_2 and so on; after more than
            // 65500 attempts the plain base path is used.
            while (0 != checkDirectory(classifiedPath)) {
                if (index > MAX_DIR_NUM) {
                    classifiedPath = getString(R.string.firstPathOfClassifiedPath);
                    break;
                }
                classifiedPath += ("_" + index);
                index++;
            }
            classifiedFilesInfo.add(classifiedPath);

            {
                /* IMAGE */
                int ret = collectFilesOfType(imageUri, classifiedFilesInfo, classifiedFileTypePicture, cmd) ? 0 : 1;

                /* AUDIO */
                ret = collectFilesOfType(audioUri, classifiedFilesInfo, classifiedFileTypeMedia, cmd) ? ret : ret + 1;

                /* VIDEO */
                ret = collectFilesOfType(videoUri, classifiedFilesInfo, classifiedFileTypeVideo, cmd) ? ret : ret + 1;

                int typenum = 0;
                while (typenum < 10) {
                    Uri fileUri = MediaStore.Files.getContentUri("external");
                    if (fileUri == null) {
                        ++typenum;
                        continue;
                    }

                    ret = collectFilesOfType(fileUri, classifiedFilesInfo, classifiedFileTypeDoc, cmd) ? ret : ret + 1;

                    ret = collectFilesOfType(fileUri, classifiedFilesInfo, classifiedFileTypeApk, cmd) ? ret : ret + 1;

                    ret = collectFilesOfType(fileUri, classifiedFilesInfo, classifiedFileTypeZip, cmd) ? ret : ret + 1;
                    break;
                }
            }

            if (classifiedFilesInfo.size() <= 0) {
                return false;
            }

            LibHDP.sendClassifiedFileList(classifiedFilesInfo);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "onGetClassifiedFilesInfoEx Exception : " + e.getMessage());
            return false;
        }
    }

    /**
     * Reports only the primary external storage root, prefixed sdcard_, e.g.
     * sdcard_/storage/emulated/0; when it is not among the roots LibHDP is told nothing.
     */
    @Override
    public final void getMountPathInfo() {
        ArrayList<String> externalStoragesArrayList = new ArrayList<String>();
        boolean filterSdcard = false;
        collectExternalStorages(filterSdcard, externalStoragesArrayList);

        if (!externalStoragesArrayList.isEmpty()) {
            ArrayList<String> SdcardFile = new ArrayList<String>();
            for (int i = 0; i < externalStoragesArrayList.size(); ++i) {
                String externalStoragepath = externalStoragesArrayList.get(i);
                if (externalStoragepath == null) {
                    Log.e(TAG, "externalStoragepath == null");
                    continue;
                }
                File sdcardFile = Environment.getExternalStorageDirectory();
                if (externalStoragepath.equals(sdcardFile.getPath())) {
                    SdcardFile.add(CLASSIFIED_LIST_ONLY_SDCARD + "_" + externalStoragepath);
                }
            }
            if (!SdcardFile.isEmpty()) {
                LibHDP.setMountPathList(SdcardFile);
            }
        }
    }

    /**
     * Ends the session according to reason. It returns at once while sessionEnding is set and
     * cancels the surface's pointers first. Reason 0 and codes -23, -24, -25 and -8 finish the
     * activity; -7 and -2 show a reconnecting dialog that cannot be cancelled by back; any other
     * code starts ServerStatusTask. Every call that gets past the first check then starts
     * SessionReleaseTask on its own thread.
     */
    public void releaseSession(int reason)
    {
        if (sessionEnding)
            return;

        if (surfaceView != null) {
            surfaceView.cancelPointers();
        }

        if (reason == 0)
        {
            finish();
        }
        else
        {
            Log.v(TAG, "DisplayExitResultCode with result code: " + reason);
            switch (reason)
            {
                case -23:
                case -24:
                case -25:
                case -8:
                {
                    finish();
                    break;
                }
                case -7:
                case -2:
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(activityContext, android.R.style.Theme_Holo_Light_Dialog));

                    builder.setMessage(R.string.reconnecting_msg);
                    builder.setNegativeButton(R.string.Commons_Cancel, new ReconnectCancelListener(this));

                    builder.setCancelable(false);
                    // Keeping the dialog in reconnectDialog is what makes onConnectionDone handle
                    // the reconnect result and makes onCloseDone, onPause and onResume hold back.
                    reconnectDialog = builder.show();
                    break;
                }
                default:
                {
                    new Thread(new ServerStatusTask(this, reason)).start();
                    break;
                }
            }
        }
        new Thread(new SessionReleaseTask(this, reason)).start();
    }

    @Override
    public final void onCreateLayerWaterMask() {
        Message msg = new Message();
        msg.what = 13;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Runs the sub-button picked in the floating menu, then closes the menu with animation and
     * restores the idle anchor background for every id, known or not.
     */
    @Override
    public final void onActionClick(int buttonId) {
        switch (buttonId) {
            case 3623:
                // Show the network panel
                if (floatingBackground != null) {
                    floatingBackground.toggleVisibility();
                }
                break;

            case 3622:
                // Open settings
                openSettings();
                break;

            case 3626:
                // Initiate disconnect with confirmation
                showLogoutDialog();
                break;

            case 3624:
                // Toggle the cursor mode
                if (mouseModeEnabled) {
                    mouseModeSwitch.stop();
                    break;
                }
                mouseModeSwitch.start();
                break;

            case 3621:
                toggleKeyboard();
                // The listener goes on the first child of the content frame, whose layout changes
                // when the keyboard opens or closes.
                globalLayoutView = rootFrame.getChildAt(0);

                globalLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));

                break;

            default:
                break;
        }
        floatingMenu.close(true);
        floatingBackground.setBackground(getResources().getDrawable(R.drawable.float_center));
    }

    @Override
    public final void onDelLayerWaterMask() {
        Message msg = new Message();
        msg.what = 14;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * On a tablet in portrait, a keyboard that appears within BOTTOM_KEYBOARD_REFRESH_INTERVAL ms
     * of the last UI change only sets keyBarPending, and the key bar is shown on the next call. For
     * example, a UI change at 0 ms and a callback at 200 ms set it. A callback at 400 ms instead hides
     * the bar unless it is pinned. In other layouts the bar follows the keyboard directly.
     */
    @Override
    public final void onKeyboardHeightChanged(int height) {
        long currentTime = System.currentTimeMillis();
        boolean isLandscape = screenHelper.isLandscape();
        boolean isTablet =
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Large and extra large screen layouts count as tablets here.
        if (isTablet && !isLandscape) {
            if (keyBarPending) {
                keyBarPending = false;
                keyBarController.showExtendKeyBar();
                keyboardChangeTime = 0;
                screenHelper.resetUiChangeTime();
            } else {
                keyboardChangeTime = currentTime;
                keyboardHeight = height;
                if (height != 0
                        && (keyboardChangeTime - screenHelper.getLastUiChangeTime()) < BOTTOM_KEYBOARD_REFRESH_INTERVAL) {
                    if (keyBarController != null) {
                        keyBarPending = true;
                    }
                } else {
                    keyBarController.resetLayout();
                    if (keyBarController != null && !extendKeyBar.isPinned()) keyBarController.hideExtendKeyBar();
                }
            }
        } else if (height != 0) {
            keyboardHeight = height;
            keyBarController.showExtendKeyBar();
        } else {
            keyBarController.resetLayout();
            if (keyBarController != null && !extendKeyBar.isPinned()) keyBarController.hideExtendKeyBar();
        }
    }

    @Override
    public final void onShowLayerWaterMask() {
        Message msg = new Message();
        msg.what = 15;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onHideLayerWaterMask() {
        Message msg = new Message();
        msg.what = 22;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onUpdateLayerWaterMask() {
        Message msg = new Message();
        msg.what = 23;
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public final void requestDisconnect() {
        showLogoutDialog();
    }

    @Override
    public final void onTurnOnMobileMode() {
        Log.i(TAG, "onTurnOnMobileMode");
    }

    /**
     * The mouse event type TouchGestureHandler sends when a touch turns into a drag: 0, button
     * down.
     */
    final int getDragButtonId() {
        // Returns mouseDownType, which stays 0 in the code shown.
        return mouseDownType;
    }

    final void backToBackground() {
        moveTaskToBack(true);
    }

    /**
     * Creates the session surface inside the scroll view, or keeps the current one when its size
     * equals the applied resolution; any other size replaces it. The scale goes to fitScaleX, the
     * larger view-to-surface ratio. A 2340x1080 view and a 1920x864 surface give ratios 1.21875
     * and 1.25, so 1.25 is used and 2400 - 2340 = 60 px scroll horizontally.
     */
    public final void addSurfaceView() {
        if (surfaceView != null) {
            if (surfaceWidth == appliedWidth && surfaceHeight == appliedHeight) {
                return;
            } else {
                removeSurfaceView();
            }
        }

        Log.i(TAG, "addSurfaceView");
        // The waiting dialog and its watchdog end once a surface is being added.
        dismissDialogs();

        FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);

        if (sessionViewRoot != null) {
            surfaceView = new SessionSurfaceView(sessionViewRoot.getContext(), this, surfaceWidth, surfaceHeight);

            if (surfaceView != null) {
                boolean appMode = LibHDP.isSessionTypeApp();
                if (scrollView != null) {
                    scrollView.setAppMode(appMode);
                }

                if (surfaceView != null) {
                    surfaceView.setSwipeEnabled(appMode);
                }

                surfaceView.initDetectors(sessionViewRoot.getContext());

                if (touchPadListener != null) {
                    surfaceView.setInputCallback(touchPadListener);
                }

                surfaceView.handleScale(new ScaleGestureDetector(this, new ZoomGestureListener(this, (byte) 0)));
                surfaceView.requestFocus();

                scrollView.addView(surfaceView);

                float ratioY = ((float) sessionViewRoot.getHeight() / surfaceHeight);
                float ratioX = ((float) sessionViewRoot.getWidth() / surfaceWidth);
                fitScaleX = ratioY > ratioX ? ratioY : ratioX;
                fitScaleY = ratioY < ratioX ? ratioY : ratioX;
                setScale(fitScaleX);
                if (appTicket != null) {
                    // Started as RailLogonTask starts an app, once the surface is there.
                    SessionState.getInstance().startRailApp(appTicket);
                    appTicket = null;
                }
            }
        }
    }

    /**
     * The reference is kept when sessionViewRoot cannot be found, so addSurfaceView still sees the
     * old surface.
     */
    public final void removeSurfaceView() {
        if (surfaceView != null) {
            Log.i(TAG, "RemoveSurfaceView");

            FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if (sessionViewRoot != null) {
                scrollView.removeView(surfaceView);
                surfaceView = null;
            }
        }
    }

    /**
     * After settings change, everything derived from them is applied again. applyResolution
     * returns early when the recomputed size is unchanged, and the scale goes back to filling the
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case R.id.extendkeybar_settings:
                if (extendKeyBar != null) {
                    boolean appMode = LibHDP.isSessionTypeApp();
                    extendKeyBar.rebuildKeys(appMode);
                }
                break;

            case R.id.session_settings:
                readSettings();

                applyScrollSetting();
                pointerView.setDefaultPointer(serverCursorEnabled);

                applyKeyboardSetting();

                FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);
                // The screen stays on only while auto lock is off.
                sessionViewRoot.setKeepScreenOn(!autoLockEnabled);

                // Update session configuration
                computeResolution();

                applyResolution(resolutionWidth, resolutionHeight);

                setScale(fitScaleX);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the logout dialog only for a back press armed by dispatchKeyEvent; a back press from a
     * mouse does nothing. The superclass method is not called, so back never closes the activity
     * here.
     */
    @Override
    public void onBackPressed()
    {
        if (backPressed)
        {
            showLogoutDialog();
        }
        backPressed = false;
    }

    @Override
    public void onCancel() {
    }

    /**
     * Client info fields are filled on every click. An entry with state above 1 saves copies of
     * the headers and lists and shows a single placeholder group with loading on, until
     * restoreAppList swaps the saved data back. Otherwise a favorite in group 1 is launched by
     * RailLogonTask on a new thread and a running window in group 0 is made active. Always returns
     * false.
     */
    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v,
                                final int groupPosition, final int childPosition, final long id) {
        // Ignore clicks outside the current lists
        if (groupPosition >= childLists.size() || childPosition >= childLists.get(groupPosition).size())
            return false;
        clientInfoDeviceId = DeviceInformation.getAppiumID();
        clientInfoAppName = "accessclient_android";
        clientInfoVersionCode = DeviceUtils.getVersionCode(activityContext);
        clientInfoVersionName = LibHDP.getAppVersionName(activityContext);
        clientInfoPlatform = "ANDROID";
        AppSelection appSelection = childLists.get(groupPosition).get(childPosition);
        if (appSelection != null) {
            if (appSelection.getState() > 1) {
                savedGroupHeaders = new ArrayList<GroupHeader>();
                // Collections.copy needs a destination at least as long as the source, so the list
                // is first padded with nulls to the right size.
                Collections.addAll(savedGroupHeaders, new GroupHeader[groupHeaders.size()]);
                Collections.copy(savedGroupHeaders, groupHeaders);
                savedChildLists = new ArrayList<List<AppSelection>>();
                for (int i = 0; i < childLists.size(); i++) {
                    List<AppSelection> temp = new ArrayList<AppSelection>();
                    Collections.addAll(temp, new AppSelection[childLists.get(i).size()]);
                    Collections.copy(temp, childLists.get(i));
                    savedChildLists.add(temp);
                }
                GroupHeader groupTemp = new GroupHeader();
                groupTemp.setTitle("\u93b4\u6220\u6b91\u6434\u65c2\u656411");
                groupHeaders.clear();
                groupHeaders.add(groupTemp);
                childLists.clear();
                refreshAppList(groupHeaders, childLists);
                expandableList.setLoading(true);
            } else {
                if (groupPosition == 1) {
                    new Thread(new RailLogonTask(this, appSelection)).start();
                }
                if (groupPosition == 0) {
                    SessionState.getInstance().setRailWindowActive(appSelection.getAppModel().getAppWindowsId());
                }
            }
        }
        return false;
    }

    /**
     * Posts the result as message 3 unless the reconnecting dialog is up; a showing progress
     * dialog is only logged.
     */
    @Override
    public void onCloseDone(int socketIndex, int result) {
        Log.i(TAG, "SessionActivity.onCloseDone, ret: " + result);
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.w(TAG, "m_progressDialog is showing,ignore onCloseDone");
        }
        if (reconnectDialog == null) {
            postResult(result);
        }
    }

    /**
     * In PC modes the requested orientation is released. The keyboard is hidden only when the
     * orientation differs from lastOrientation, which is then updated; any value other than
     * landscape counts as portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "[solution] onConfigurationChanged");
        if (padPcMode || phonePcMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        orientationChanged = true;

        if (lastOrientation != newConfig.orientation) {
            if (keyboardShown) {
                hideKeyboard();
            }

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
                Log.i(TAG, "Configuration changed! cuurrent: ORIENTATION_LANDSCAPE");
            } else {
                lastOrientation = Configuration.ORIENTATION_PORTRAIT;
                Log.i(TAG, "Configuration changed! cuurrent: ORIENTATION_PORTRAIT");
            }
        }
    }

    /**
     * Acts only while the reconnecting dialog is up. On failure, a new reconnect instance is
     * stopped if started, freed, the flags set to stopped and the activity finished; other
     * failures go through postResult. On success, a new instance the user cancelled is torn down
     * the same way without finishing, and otherwise message 25 is posted.
     */
    @Override
    public void onConnectionDone(int socketIndex, int result) {
        Log.i(TAG, "onConnectionDone, connectionRet: " + result + " pthread: " + Thread.currentThread().getId());

        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
            reconnectDialog = null;

            if (result != 0) {
                if (LibHDP.isNewReconnectInstance) {
                    Log.i(TAG, "Reconnect: failed, cancel start session-activity and release session");
                    if (LibHDP.isStartInstance) {
                        SessionState.getInstance().stopSession();
                    }
                    SessionState.getInstance().freeInstance();
                    LibHDP.isCancelReconnect = false;
                    LibHDP.isStopInstance = true;
                    LibHDP.isStartInstance = false;
                    LibHDP.isNewReconnectInstance = false;
                    LibHDP.isCloseDone = true;
                    Log.v(TAG, "reconnect failed, to finish sessionactivity");
                    finish();
                } else {
                    Log.i(TAG, "Reconnect: reconnect failed with authentication, go to release the session.");
                    postResult(result);
                }
            } else {
                if (LibHDP.isCancelReconnect && LibHDP.isNewReconnectInstance) {
                    Log.i(TAG, "Reconnect: success, but cancel start session-activity or release session");
                    if (LibHDP.isStartInstance) {
                        SessionState.getInstance().stopSession();
                    }
                    SessionState.getInstance().freeInstance();
                    LibHDP.isCancelReconnect = false;
                    LibHDP.isStopInstance = true;
                    LibHDP.isStartInstance = false;
                    LibHDP.isNewReconnectInstance = false;
                    LibHDP.isCloseDone = true;
                } else {
                    Log.i(TAG, "Reconnect: success, go to start a session.");

                    Message msg = new Message();
                    msg.what = 25;
                    if (uiHandler != null) {
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Settings are read before the layout is built, since autoLockEnabled and gestureStartShow
     * are used while building it.
     */
    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Needs a Context, so it is read here rather than in the field initializer.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        rootSize = new IntSize(this, (byte) 0);
        timeoutTimer = new TimeoutTimer(this, 500, 1);

        readSettings();
        gestureStartShow = HDPSettings.getInstance().getUserIntSetting(8);

        screenHelper = new FullScreenUtils(this);

        screenHelper.hideSystemBars();
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_session);

        rootFrame = (FrameLayout) findViewById(android.R.id.content);

        FrameLayout sessionViewRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);

        keyboardHeightProvider = new KeyboardHeightProvider(this);

        // The task runs on the UI thread after onCreate returns, once the view is attached.
        sessionViewRoot.post(new DeferredActionTask(this));

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                emergencyLogin = extras.getBoolean("isEmergencyLogin");
                // The ticket stays in appTicket until addSurfaceView starts the app and clears it.
                appTicket = extras.getString("loginInfoTicket");
            }

            orientationListener = new OrientationChangeListener(this, activityContext);
            FrameLayout layoutRoot = (FrameLayout) findViewById(R.id.sessionViewRoot);
            layoutRoot.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new LayoutChangeListener(this, layoutRoot));
            layoutRoot.setKeepScreenOn(!autoLockEnabled);

            ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
            View children = decorView.getChildAt(0);
            if (children != null)
            {
                children.setFocusable(true);
                children.setFocusableInTouchMode(true);
                children.requestFocus();
                children.requestFocusFromTouch();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    children.setDefaultFocusHighlightEnabled(false);
                }
            }

            // The mouse-mode switch kind is fixed by whether a mouse is attached at creation.
            if (DeviceUtils.isMouseAttached()) {
                mouseModeSwitch = new MouseModeToggleListener(this, (byte) 0);
            } else {
                mouseModeSwitch = new MouseModeListener(this, (byte) 0);
            }

            // Mouse event processing
            if (DeviceUtils.isMouseAttached()) {
                // The input device listener is only registered in mouse mode; onDestroy
                // unregisters it when it was registered.
                inputManager = (InputManager) getSystemService(INPUT_SERVICE);
                inputManager.registerInputDeviceListener(inputDeviceListener, new Handler());

                srFrame = (SrFrameLayout) findViewById(R.id.content);
                srFrame.setOnHoverListener(new HoverListener(this));
                srFrame.setOnTouchListener(new MouseTouchListener(this));
                srFrame.setOnGenericMotionListener(new MouseWheelListener(this));
            }

            // setupAppList reads screenHelper, so it must follow its creation above.
            setupAppList();

            scrollView = (ScrollView2D) findViewById(R.id.sessionScrollView);
            if (scrollView != null) {
                scrollView.setScrollEnabled(true);
                scrollView.setScrollListener(this);
                applyScrollSetting();
                scrollView.requestFocus();
            }

            touchPadListener = new TouchGestureHandler(this, (byte) 0);
            if (touchPadListener != null) {
                FrameLayout sessionView = (FrameLayout) findViewById(R.id.sessionViewRoot);
                touchPadView = new CircleAnimationView(this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.FILL);
                touchPadView.setLayoutParams(lp);
                touchPadView.setListener(touchPadListener);
                sessionView.addView(touchPadView);
            }

            FrameLayout sessionView = (FrameLayout) findViewById(R.id.sessionViewRoot);
            if (sessionView != null) {
                extendKeyBar = new ExtendKeyBar(this);
                if (extendKeyBar != null) {
                    keyBarController = new ExtendKeyBarListener(this, this);
                    if (keyBarController != null) {
                        extendKeyBar.setListener(keyBarController);
                        boolean appMode = LibHDP.isSessionTypeApp();
                        extendKeyBar.rebuildKeys(appMode);
                        sessionView.addView(extendKeyBar);
                    }
                }
            }

            // A dialog left over from an earlier instance is reused and shown again.
            if (progressDialog == null) {
                progressDialog = new CancellableProgressDialog(this, this, false, this);
            }
            progressDialog.show();
            // Start the waiting dialog watchdog
            if (progressTimer == null) {
                progressTimer = new TimeoutTimer(this, 30000, 2);
            }
            // A running watchdog keeps its current countdown
            if (!progressTimer.isRunning()) {
                Log.i(TAG, "[progress] startTimer");
                progressTimer.start(false);
            }
            startRefreshTimer();
            keyboardMapper = new KeyboardMapper();
            keyboardMapper.init();
            final View contentView = findViewById(R.id.sessionViewRoot);
            contentView.setOnHoverListener(new HoverPositionListener(this));
            contentView.setOnKeyListener(new NoOpKeyListener(this));
            contentView.setFocusable(true);

            pointerView = new PointerImageView(this);

            FrameLayout waterLayout = (FrameLayout) findViewById(R.id.sessionTouchPadView);
            waterLayout.addView(pointerView);

            editText = (EditTextView) findViewById(R.id.sessionEditText);
            editText.setVisibility(View.INVISIBLE);
            editText.setListener(this);
            applyKeyboardSetting();

            gestureGrid = (GridLayout) findViewById(R.id.gestureGird);
            gestureShowCheck = (CheckBox) findViewById(R.id.gesture_startshow_check);
            // The checkbox mirrors setting 8, which hideGestureGrid writes back.
            gestureShowCheck.setChecked(gestureStartShow == 1);
            if (gestureStartShow == 1) {
                showGestureGrid();
            } else {
                hideGestureGrid();
            }
            setupFloatingMenu();
            new Thread(new ForegroundMonitor(this)).start();
            rotationHolder = new MutableIntHolder();
            // Get clipboard manager
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                Log.e(TAG, "mClipbardManager == null");
            } else {
                clipboardListener = new ClipboardChangeListener(this);
                clipboardManager.addPrimaryClipChangedListener(clipboardListener);
            }
            Log.i(TAG, "SessionActivity onCreate.");
            SessionState.getInstance().clearLastBitmap();
            // Seeds lastOrientation so the first onConfigurationChanged compares against the start
            // orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                lastOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
            padPcMode = PcModeUtil.isInPadPcMode();
            Log.i(TAG, "isPadPcMode:" + padPcMode);

            if (!padPcMode) {
                phonePcMode = PcModeUtil.isPcCastEnabled();
                Log.i(TAG, "isPhonePcMode:" + phonePcMode);
            }

            // The server address for error code handling comes from the serverurl extra.
            String serverUrl = extras.getString("serverurl");
            errorCodeHandler = new ErrorCodeHandler(activityContext, serverUrl);
        }
    }

    /**
     * Session start is tied to the first creation of the options menu: a failed start finishes the
     * activity through releaseSession(0), and only a successful start returns true so the menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shouldExit = false;
        if (!startSession()) {
            releaseSession(0);
        } else {
            shouldExit = true;
        }
        return shouldExit;
    }

    /**
     * Releases the session unless a reconnect was cancelled, since cancelReconnect then handles
     * the teardown. The listeners from onCreate are removed; the input device listener only when
     * inputManager was set, which happens only with a mouse attached.
     */
    @Override
    protected void onDestroy()
    {
        dismissDialogs();
        if (LibHDP.isCancelReconnect == false) {
            Log.i(TAG, "onDestroy: releaseSessionWithReason");
            releaseSession(0);
        }

        orientationListener.disable();
        keyboardHeightProvider.close();
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(inputDeviceListener);
        }
        if (clipboardListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        }
        super.onDestroy();
        Log.i(TAG, "SessionActivity.onDestroy");
    }

    @Override
    public void onDisconnected(int socketIndex) {
        Log.v(TAG, "SessionActivity.onDisconnected");
    }

    @Override
    public void onDisconnecting(int socketIndex) {
        Log.v(TAG, "SessionActivity.onDisconnecting");
    }

    /**
     * With a mouse attached at event time the default handling runs. Otherwise view position plus
     * scroll, divided by currentScale, gives session coordinates, with the top offset taken from
     * y: the PC-mode offset in multi-window, else the status bar height. Example: y 500, scroll
     * 100, status bar 60 and scale 2 give (500 + 100 - 60) / 2 = 270. This path always returns
     * false.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (DeviceUtils.isMouseAttached()) {
            return super.onGenericMotionEvent(event);
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (null == keyboardMapper) {
                return false;
            }

            boolean addFlag = false;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isInMultiWindowMode())
                    addFlag = true;
            }
            mouseX = (int) ((x + scrollView.getScrollX()) / currentScale);
            if (padPcMode && addFlag) {
                mouseY = (int) ((y + scrollView.getScrollY() - padPcOffset) / currentScale);
            } else if (phonePcMode && addFlag) {
                mouseY = (int) ((y + scrollView.getScrollY() - phonePcOffset) / currentScale);
            } else {
                mouseY = (int) ((y + scrollView.getScrollY() - statusBarHeight) / currentScale);
            }

            // Send a mouse wheel event if the wheel is turned
            if (MotionEvent.ACTION_SCROLL == event.getAction()) {
                // A positive axis value sends +wheelStep; zero or negative sends -wheelStep, at
                // raw view coordinates.
                int scrollAmount = (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (scrollAmount > 0) {
                    scrollAmount = wheelStep;
                } else {
                    scrollAmount = -wheelStep;
                }
                keyboardMapper.processMouseEvent(mouseWheelType, 0, x, y, scrollAmount);
            }

            int buttons = event.getButtonState();
            int primaryDown = (buttons & MotionEvent.BUTTON_PRIMARY) != 0 ? 1 : 0;

            // Secondary and back buttons both send a right click at the session position.
            if ((buttons & MotionEvent.BUTTON_SECONDARY) != 0) {
                keyboardMapper.rightClick(mouseX, mouseY);
            } else if ((buttons & MotionEvent.BUTTON_BACK) != 0) {
                keyboardMapper.rightClick(mouseX, mouseY);
            } else {
                int actionMasked = event.getActionMasked();
                int pressAction;
                int releaseAction;
                // Before API 23 hover exit and hover enter stand in for button press and release.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    pressAction = MotionEvent.ACTION_BUTTON_PRESS;
                    releaseAction = MotionEvent.ACTION_BUTTON_RELEASE;
                } else {
                    pressAction = MotionEvent.ACTION_HOVER_EXIT;
                    releaseAction = MotionEvent.ACTION_HOVER_ENTER;
                }
                if (actionMasked == pressAction) {
                    keyboardMapper.processMouseEvent(KeyboardMapper.MOUSE_DOWN, primaryDown, mouseX, mouseY, 0);
                } else if (actionMasked == releaseAction) {
                    keyboardMapper.processMouseEvent(KeyboardMapper.MOUSE_UP, KeyboardMapper.BUTTON_LEFT, mouseX, mouseY, 0);
                }
            }
            return false;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    /**
     * Every long press is consumed after the default handling runs.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        super.onKeyLongPress(keyCode, event);
        return true;
    }

    /**
     * Only the first character of a multi-character event reaches the session, and every such
     * event is consumed.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        String chars = event.getCharacters();
        if (chars != null)
        {
            keyboardMapper.processCharacterEvent(chars.charAt(0));
        }
        return true;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event)
    {
        super.onKeyShortcut(keyCode, event);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.mu_ctrl_alt_del:
                SessionState.getInstance().processCtrlAltDel();
                break;
            case R.id.mu_exit:
                showLogoutDialog();
                break;
            case R.id.mu_about:
                Toast.makeText(this, "Build:62010 Version:" + LibHDP.getAppVersionName(this), Toast.LENGTH_LONG).show();
                break;
            case R.id.mu_help:
                showGestureGrid();
                break;
            case R.id.mu_setting:
                openSettings();
                break;
            case R.id.mu_fps:
                // The new state is sent first and then remembered, so the next selection sends the
                // opposite.
                SessionState.getInstance().hdp_enbable_fps(!fpsEnabled);
                fpsEnabled = !fpsEnabled;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Reports the window as hidden once per pause, but not while reconnecting; hides the keyboard
     * and stops keyboard height callbacks until onResume sets the listener again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(TAG, "SessionActivity.onPause");

        if (!windowStatusSent && reconnectDialog == null)
        {
            SessionState.getInstance().sendWindowStatusToServer(false);
            windowStatusSent = true;
        }

        hideKeyboard();
        keyboardHeightProvider.setListener(null);
    }

    @Override
    public void onPnaDone(int nTxsize, int nTysize) {
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.i(TAG, "SessionActivity.onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v(TAG, "SessionActivity.onRestoreInstanceState");
    }

    /**
     * Locks the orientation to landscape when setting 15 is non-zero or setting 16 is 1, except in
     * PC modes. A display rotation of 270 degrees keeps reverse landscape; any other rotation gets normal
     * landscape.
     */
    @Override
    protected void onResume()
    {
        Log.i(TAG, "SessionActivity.onResume");
        super.onResume();
        HDPSettings settings = HDPSettings.getInstance();
        settings.loadSettings(this);

        // Set the orientation according to the settings
        boolean forceOrientationLock = false;
        if (settings.getUserIntSetting(15) != 0)
        {
            forceOrientationLock = true;
        }
        if (settings.getUserIntSetting(16) == 1)
        {
            forceOrientationLock = true;
        }

        if (!padPcMode && !phonePcMode && forceOrientationLock) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (Surface.ROTATION_270 == rotation)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                orientationListener.landscape = false;
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationListener.landscape = true;
            }
            orientationListener.enable();
        } else {
            orientationListener.disable();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The visible report pairs with onPause's hidden report, and the scale, pointer and
        // refresh timer are restored with it.
        if (true == windowStatusSent && reconnectDialog == null)
        {
            SessionState.getInstance().sendWindowStatusToServer(true);
            windowStatusSent = false;
            resetScale();
            startRefreshTimer();
        }

        keyboardHeightProvider.setListener(this);
        updateFloatingMenuRotation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "SessionActivity.onSaveInstanceState");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(TAG, "SessionActivity.onStart");
    }

    /**
     * A failure goes through postResult; success clears sessionEnding so releaseSession works
     * again, closes the app menu while touch is blocked, and sends the app info.
     */
    @Override
    public void onStartDone(int socketIndex, int result) {
        Log.v(TAG, "SessionActivity.onStartDone,ret=" + result);
        if (result != 0) {
            Log.w(TAG, "start hdp failed,start to release session.");
            postResult(result);
        } else {
            sessionEnding = false;
            if (touchBlocked && touchPadListener != null) {
                touchPadListener.closeAppMenu();
            }
            SessionState.getInstance().setAppinfo();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(TAG, "SessionActivity.onStop");
        // Cancelled and cleared here so onResume's startRefreshTimer creates a new timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Type 1 reloads settings, recomputes the resolution from the current view size, applies it
     * and rebuilds the app list; type 2 dismisses the dialogs and finishes; type 3 posts message
     * 11; other types are ignored.
     */
    @Override
    public void onTimeOut(int type) {
        switch (type) {
            case 1:
                orientationChanged = false;
                resolutionReset = true;
                resetScale();
                HDPSettings.getInstance().loadSettings(this);
                computeResolution();
                Log.w(TAG, "[solution] onTimeOut");
                applyResolution(resolutionWidth, resolutionHeight);
                setupAppList();
                break;
            case 2:
                dismissDialogs();
                finish();
                break;
            case 3:
                Message msg = new Message();
                msg.what = 11;
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * While touchBlocked is clear, a non-move touch is sent as a mouse event whose type is the
     * masked action, using raw view coordinates. A move only records touchX and touchY. Events
     * from a mouse are not sent; on a move they get the top offset subtracted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchBlocked) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (keyboardMapper == null) {
                return false;
            }
            int actionMasked = event.getActionMasked();
            if (MotionEvent.ACTION_MOVE != actionMasked) {
                if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                    return super.onTouchEvent(event);
                }
                // The masked action itself is sent as the mouse event type, with button 1 and raw
                // view coordinates.
                keyboardMapper.processMouseEvent(actionMasked, 1, x, y, 0);
            } else {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                    boolean inMultiWindowMode = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        inMultiWindowMode = isInMultiWindowMode();
                    }
                    if (padPcMode && inMultiWindowMode) {
                        touchY -= padPcOffset;
                    } else if (phonePcMode && inMultiWindowMode) {
                        touchY -= phonePcOffset;
                    } else {
                        touchY -= statusBarHeight;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Releases the key bar's toggled keys after a character, so a toggled modifier applies to one
     * character.
     */
    public final void releaseHeldModifiers() {
        if ((keyBarController != null) && keyBarController.modifierHeld) {
            extendKeyBar.releaseToggledKeys();
        }
    }

    @Override
    public final boolean isDragDisabled() {
        return floatingMenu.isOpen();
    }

    @Override
    public final boolean isOffsetEnabled() {
        return keyBarShown;
    }

    /**
     * Real screen width minus window width, e.g. 2400 - 2280 = 120 px when something takes 120 px
     * of the width.
     */
    @Override
    public final int getOffset() {
        return screenHelper.getRealWidth() - screenHelper.getWindowWidth();
    }

    @Override
    public final void onTouchHighlight() {
        floatingBackground.setBackground(getResources().getDrawable(R.drawable.float_center_touch));
    }

    @Override
    public final void onTouchRelease() {
        floatingBackground.setBackground(getResources().getDrawable(R.drawable.float_center));
    }

    @Override
    public final View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.group, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Shows the saved data, then rebuilds groupHeaders and childLists as fresh copies of it and
     * expands every group again. The saved fields are filled only by a click on an entry with
     * state above 1 in onChildClick.
     */
    @Override
    public final void restoreAppList() {
        refreshAppList(savedGroupHeaders, savedChildLists);
        groupHeaders = new ArrayList<GroupHeader>();
        Collections.addAll(groupHeaders, new GroupHeader[savedGroupHeaders.size()]);
        Collections.copy(groupHeaders, savedGroupHeaders);
        childLists = new ArrayList<List<AppSelection>>();
        for (int i = 0; i < savedChildLists.size(); i++) {
            List<AppSelection> temp = new ArrayList<AppSelection>();
            Collections.addAll(temp, new AppSelection[savedChildLists.get(i).size()]);
            Collections.copy(temp, savedChildLists.get(i));
            childLists.add(temp);
        }
        expandableList.setLoading(false);
        final int groupCount = expandableList.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableList.expandGroup(i);
        }
    }
}
