package com.huawei.ahdp.service;

/**
 * Region updates carry position, size, ratio and a time string. The scaled form also carries
 * rectWidth.
 */
public abstract interface RemoteEventListener
{

  public abstract void onScaledRegionUpdated(int x, int y, int width, int height, 
	      int rectWidth, double ratio, String timeStr);
  
  public abstract void onClosed(); 
  
  public abstract void onOpened();
  
  public abstract void onReconnecting(); 
  
  public abstract void onRegionUpdated(int x, int y, int width, int height, 
	      double ratio, String timesStr);   
  
  public abstract void onPaused();

  public abstract void onResumed();
}
