/*
 * Interface through which the engine reports session events to the screen, one method per event
 * kind. Only the audio permission request returns a value, a boolean; every other callback returns
 * nothing and takes its sizes, states and capabilities as plain ints.
 */
package com.huawei.ahdp.service;

/**
 * Receives the session screen's engine callbacks from LibHDP, each under the name of the callback
 * it serves: audio permission, network status, running apps, server capabilities, main surface,
 * caret position and mobile mode.
 */
public abstract interface SessionUiListener
{
  public abstract boolean onAudioRecordPermissionRequest(); 
  
  /**
   * Besides data and its size, this call carries rgbData and alphaData as two separate byte
   * arrays, together with window id, width and marker.
   */
  public abstract void onSetRunningAppList(byte[] data, int size,
	      int windowId, int width, int marker, byte[] rgbData, byte[] alphaData); 
  public abstract void onReceiveCaretInfo(int x, int y, int width, int height); 
  public abstract void onServerSpeechCapability(int capability); 
  public abstract void onServerSessionStateChange(int state); 
  public abstract void onServerGestureCap(int capability); 
  public abstract void onCreateMainSurface(int width, int height); 
  public abstract void onNetStatusChange(int state);
  
  public abstract void onReleaseMainSurface();
  public abstract void onTurnOnMobileMode(); 
  public abstract void onUpdateAppListEvent();
}
