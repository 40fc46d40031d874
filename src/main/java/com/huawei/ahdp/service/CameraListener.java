/*
 * Declares the camera callbacks as an interface, so any class implementing all four can receive
 * them; none returns a value.
 */
package com.huawei.ahdp.service;

/**
 * Camera redirection callbacks: the server asks for the camera list, starts or pauses a camera,
 * and sets its resolution to width and height.
 */
public abstract interface CameraListener
{
  public abstract void onEnumCameraList();
  
  public abstract void onStartCamera(int camera);
  
  public abstract void onSetCameraResolution(int width, int height);
  
  public abstract void onPauseCamera();
}
