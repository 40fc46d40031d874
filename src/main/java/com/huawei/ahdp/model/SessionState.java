/*
 * Keeps one process-wide session object that loads the native libraries on first use and wraps a
 * single native session handle, where zero means no session. The connect and reconnect methods
 * first release any existing handle. They then create a new handle only when LibHDP's static start
 * and stop flags show that no instance is running. Most other methods forward input, display,
 * camera, speech and remote-app requests to LibHDP, and silently do nothing while the handle is
 * zero. The expected order is a connect call, then beginSession, then forwarding calls, and
 * finally releaseSession, or stopSession followed by freeInstance. The listener fields only store
 * callbacks for other code to fetch.
 */
package com.huawei.ahdp.model;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Surface;

import com.huawei.ahdp.service.BitmapCallback;
import com.huawei.ahdp.service.CameraListener;
import com.huawei.ahdp.service.EventListener;
import com.huawei.ahdp.service.ExternalMountPathListener;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.service.MessageCallback;
import com.huawei.ahdp.service.SessionUiListener;
import com.huawei.ahdp.service.WaterMaskListener;
import com.huawei.ahdp.utils.Log;

import java.util.List;

public class SessionState {

    private final String TAG = "SessionState";

    /**
     * Created lazily by getInstance and never reset, so it lives for the rest of the process.
     */
    private static SessionState sessionInstance = null;

    /**
     * Replaced by every hdp_capture_screen call that runs while a session exists, and can also be
     * swapped directly through set_cache_bitmap.
     */
    Bitmap cache_bitmap = null;

    /**
     * Size of the most recent capture request; it is updated only when a session exists.
     */
    int last_width = 0;

    int last_height = 0;

    /**
     * Native session handle returned by LibHDP.newInstance; every forwarding method tests it
     * against zero before calling native code.
     */
    private int hdpInstance = 0;

    private EventListener eventListener = null;

    private SessionUiListener uiListener = null;

    private CameraListener cameraListener = null;

    private BitmapCallback cursorListener = null;

    private WaterMaskListener watermaskListener = null;

    private ExternalMountPathListener uiExtMountPathListener = null;

    private MessageCallback uiSetClipboardListener = null;

    /**
     * Synchronized on the class object, so two threads making the first call at the same time
     * still end up with one instance.
     */
    synchronized public static SessionState getInstance()
    {
        if(sessionInstance == null)
        {
            sessionInstance = new SessionState();
        }
        return sessionInstance;
    }

    /**
     * Libraries load in the listed order. An UnsatisfiedLinkError stops loading at the failing
     * library and skips the rest. The error is only logged, so getInstance still returns an
     * object.
     */
    private SessionState()
    {
        try{
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("HDPDispProtocol");
            System.loadLibrary("HDPBaseApi");
            System.loadLibrary("ogg");
            System.loadLibrary("vorbis");
            System.loadLibrary("speex");
            System.loadLibrary("iconv");
            System.loadLibrary("avutil");
            System.loadLibrary("swscale");
            System.loadLibrary("swresample");
            System.loadLibrary("avcodec");
            System.loadLibrary("avformat");
            System.loadLibrary("HDPCore");
            System.loadLibrary("aHDP");
        }catch(UnsatisfiedLinkError e){
            android.util.Log.e(TAG, "load Library Failed:"+e.toString());
        }
    }

    /**
     * Returns false when another instance is marked as running, when newInstance yields zero, or
     * when LibHDP.connect reports failure.
     */
    public boolean startConnect(String addr, String user, String passwd, String domain)
    {
        boolean ret = false;

        // releaseSession stops and frees the old handle only if LibHDP's flags mark it as started
        // and not stopped; otherwise the old handle stays in the field.
        if (hdpInstance != 0) {
            releaseSession();
        }

        // The flags are static in LibHDP and shared by every caller. If they say an instance is
        // already active, nothing is created, and the previous hdpInstance value is kept.
        if (!LibHDP.isStartInstance && LibHDP.isStopInstance) {
            hdpInstance = LibHDP.newInstance();

            if (hdpInstance != 0)
                ret = LibHDP.connect(hdpInstance, addr, user, passwd, domain);
        } else {
            Log.i(TAG, "start connect already, ignore!");
        }
        return ret;
    }

    /**
     * Address-only variant. It blocks the calling thread until LibHDP reports that the previous
     * close has finished.
     */
    public boolean startConnect(String addr)
    {
        boolean ret = false;

        // Looper.prepare throws if the thread already has a Looper, so it is called only when none
        // exists.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // wait until the previous session has been closed
        while (!LibHDP.isCloseDone) {
            // Polls every two seconds with no upper bound. An interrupt is printed and the wait
            // simply continues.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (hdpInstance != 0) {
            releaseSession();
        }

        if (!LibHDP.isStartInstance && LibHDP.isStopInstance) {
            hdpInstance = LibHDP.newInstance();

            if (hdpInstance != 0)
                ret = LibHDP.connect(hdpInstance, addr);
        } else {
            Log.i(TAG, "start connect already, ignore!");
        }
        return ret;
    }

    /**
     * Sets the reconnect flag before tearing down the old handle, so LibHDP sees a reconnect in
     * progress during the release. Returns false only when a needed new handle could not be
     * created; otherwise it returns LibHDP.reconnect's result.
     */
    public boolean startReConnect(){
        Log.i(TAG, "Reconnect: start.");
        LibHDP.setReConnectFlag(true);
        if (hdpInstance != 0) {
            Log.i(TAG, "Reconnect: release session, stop and free hdp instance");
            releaseSession();
        }
        if (!LibHDP.isCancelReconnect) {
            if (!LibHDP.isStartInstance && LibHDP.isStopInstance) {
                Log.i(TAG, "Reconnect: new hdp instance");
                // Marks the handle about to be created as one made for reconnecting.
                LibHDP.isNewReconnectInstance = true;
                hdpInstance = LibHDP.newInstance();
                if (hdpInstance == 0) {
                    return false;
                }
            }
        } else {
            Log.i(TAG, "Reconnect: cancel reconnection");
        }

        boolean ret = LibHDP.reconnect(hdpInstance);
        return ret;
    }

    /**
     * Passes the handle without a zero check, so it relies on a prior successful connect.
     */
    public boolean beginSession()
    {
        return LibHDP.start(hdpInstance);
    }

    /**
     * Flips the flags before stopping and freeing, so a second call finds isStopInstance set and
     * does nothing. The handle is reset to zero only inside this branch.
     */
    public void releaseSession()
    {
        if (LibHDP.isStartInstance && !LibHDP.isStopInstance) {
            LibHDP.isStopInstance = true;
            LibHDP.isStartInstance = false;
            if (hdpInstance != 0) {
                LibHDP.stop(hdpInstance);
                LibHDP.freeInstance(hdpInstance);
            }
            hdpInstance = 0;
        }
        return;
    }

    /**
     * Unlike releaseSession, this and freeInstance leave LibHDP's start and stop flags untouched.
     * Call this before freeInstance, because freeInstance zeroes the handle.
     */
    public void stopSession(){
        if (hdpInstance != 0)
            LibHDP.stop(hdpInstance);
    }

    public void freeInstance(){
        if (hdpInstance != 0)
            LibHDP.freeInstance(hdpInstance);
        hdpInstance = 0;
    }

    /**
     * Like the other input methods below, calls made without a session are dropped with no error.
     */
    public void processMouseEvent(int x, int y, int buttons, int type, int wheel)
    {
        if (hdpInstance != 0)
            LibHDP.notifyMouseEvent(hdpInstance, x, y, buttons, type, wheel);
    }

    public void processVirtualKey(int virtualKey, int state)
    {
        if (hdpInstance != 0)
            LibHDP.notifyKeyboard(hdpInstance, virtualKey, state);
    }

    public void injectTouchToServer(List ids, float coord_factor){
        if (hdpInstance != 0)
            LibHDP.injectTouchToServer(hdpInstance, ids, coord_factor);
    }

    public void setMainSurface(Surface sur){
        if(hdpInstance != 0)
            LibHDP.setMainSurface(hdpInstance, sur);
    }

    public void unsetMainSurface(){
        if(hdpInstance != 0)
            LibHDP.unsetMainSurface(hdpInstance);
    }

    public boolean changeResolution(int w, int h){
        if(hdpInstance != 0){
            return LibHDP.changeResolution(hdpInstance, w, h);
        }
        return false;
    }

    /**
     * Uses the same native call as processVirtualKey; the character code is passed through
     * unchanged as the key value.
     */
    public void processUnicodeKey(int character, int state)
    {
        if (hdpInstance != 0)
            LibHDP.notifyKeyboard(hdpInstance, character, state);
    }

    public void processCtrlAltDel(){
        if (hdpInstance !=0 )
            LibHDP.sendCtrlAltDel(hdpInstance);
    }

    public void setClientInformation(String deviceId, String userId, String osType, String productName, String clientLanguage){
        if(hdpInstance != 0)
            LibHDP.setClientInformation(hdpInstance, deviceId, userId, osType, productName, clientLanguage);
    }

    public void authUnlockAction(String type, String user, String pwd, String pattern){
        if(hdpInstance != 0)
            LibHDP.authUnlockAction(hdpInstance, type, user, pwd, pattern);
    }

    /**
     * Returns false without a session; otherwise it returns the native result.
     */
    public boolean sendResolutionList(int [][] resolutionList){
        if(hdpInstance == 0)
            return false;
        else
            return LibHDP.sendResolutionList(hdpInstance, resolutionList);
    }

    public void insertUnicode(short unicodeChar, int displayTextLen){
        if (hdpInstance != 0)
            LibHDP.insertUnicode(hdpInstance, unicodeChar, displayTextLen);
    }

    public void sendBackspace(int num){
        if (hdpInstance != 0)
            LibHDP.sendBackspace(hdpInstance, num);
    }

    public void requestCareInfo(int cursorResourceId){
        if (hdpInstance != 0){
            LibHDP.requestCaretinfo(hdpInstance, cursorResourceId);
        }
    }

    public void makeSpeechAction(short[] audioData, int channel, int sample_size, int sample_rate){
        if(hdpInstance != 0){
            LibHDP.makeSpeechAction(hdpInstance, audioData, channel, sample_size, sample_rate);
        }
    }

    public void sendWindowStatusToServer(boolean isVisible){
        if(hdpInstance != 0){
            LibHDP.sendWindowStatusToServer(hdpInstance, isVisible);
        }
    }

    public boolean sendCamraList(int cameraId, String cameraList){
        if(hdpInstance == 0)
            return false;
        else
            return LibHDP.sendCameraList(hdpInstance, cameraId, cameraList);
    }

    public void sendCameraBuffer2Server(int imageID, int bufferSize, byte[] imgBuffer){
        if(hdpInstance != 0)
            LibHDP.sendCameraBuffer2Server(hdpInstance, imageID, bufferSize, imgBuffer);
    }

    public void setDisplayInfo(int appWidth, int appHeight, double screenSize){
        if(hdpInstance != 0)
            LibHDP.setDisplayInfo(hdpInstance, appWidth, appHeight, screenSize);
    }

    /**
     * Each listener slot holds one callback. A later set replaces the earlier one, and getters
     * return null until a setter has run.
     */
    public EventListener getEventListener(){
        return eventListener;
    }

    public void setEventListener(EventListener eventListener){
        this.eventListener = eventListener;
    }

    public SessionUiListener getUIListener(){
        return uiListener;
    }

    public void setUIListener(SessionUiListener uiListener){
        this.uiListener = uiListener;
    }

    public CameraListener getCameraListener() {
        return cameraListener;
    }

    public void setCameraListener(CameraListener cameraListener){
        this.cameraListener = cameraListener;
    }
    public BitmapCallback getCursorListener() {
        return cursorListener;
    }

    public void setCursorListener(BitmapCallback cursorListener) {
        this.cursorListener = cursorListener;
    }

    public WaterMaskListener getWMListener() {
        return watermaskListener;
    }

    public void setWaterMaskListener(WaterMaskListener watermaskListener) {
        this.watermaskListener = watermaskListener;
    }

    public ExternalMountPathListener getUIExternalMountPathListener(){
        return uiExtMountPathListener;
    }

    public void setUIExtMountPathListener(ExternalMountPathListener uiListener){
        this.uiExtMountPathListener = uiListener;
    }

    public MessageCallback getUIsetClipboardListener(){
        return uiSetClipboardListener;
    }

    public void setUIsetClipboardListener(MessageCallback uiListener){
        this.uiSetClipboardListener = uiListener;
    }

    public Bitmap get_cache_bitmap(){
        return cache_bitmap;
    }

    public void set_cache_bitmap(Bitmap cache_b){
        this.cache_bitmap = cache_b;
    }

    /**
     * Allocates a new ARGB_8888 bitmap on every call, at four bytes per pixel; for example 1920 by
     * 1080 needs about 8.3 MB. The native side fills it. Width and height must be positive, or
     * createBitmap throws IllegalArgumentException. Without a session the previous cache_bitmap
     * stays.
     */
    public void hdp_capture_screen(int w, int h){
        if(hdpInstance != 0 ){
            last_width = w;
            last_height = h;
            cache_bitmap = Bitmap.createBitmap(last_width, last_height, Bitmap.Config.ARGB_8888);
            LibHDP.getCacheBitmap(hdpInstance, cache_bitmap);
        }
    }

    public void hdp_enbable_fps(boolean enable_fps){
        if(hdpInstance !=0 ){
            LibHDP.enable_fps(hdpInstance, enable_fps);
        }
    }

    public void clearLastBitmap(){
        if(hdpInstance !=0 ){
            LibHDP.clearLastBitmap(hdpInstance);
        }
    }

    public void setRailWindowActive(int hwnd) {
        if (hdpInstance !=0 ) {
            LibHDP.setRailWindowActive(hdpInstance, hwnd);
        }
    }

    public void setAppinfo() {
        if (hdpInstance !=0 ) {
            LibHDP.setAppinfo(hdpInstance);
        }
    }

    public void getRunningAppList() {
        if (hdpInstance !=0 ) {
            LibHDP.getRunningAppList(hdpInstance);
        }
    }

    public void startRailApp(String appId) {
        if (hdpInstance !=0 )
            LibHDP.startRailApp(hdpInstance, appId);
    }
}
