package com.huawei.ahdp.service;

/**
 * Session callbacks for start, int progress, resize to width and height, and finish.
 */
public abstract interface StateListener
{
  public abstract void onFinished();
  
  public abstract void onProgress(int progress);
  
  public abstract void onResized(int width, int height);
  
  public abstract void onStarted();
}
