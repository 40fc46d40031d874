package com.huawei.ahdp.service;

/**
 * Frame sink with playback controls. sendFrame passes the frame bytes with index, size, ratio and
 * the start and length arrays.
 */
public abstract interface ChannelListener
{
  public abstract boolean isReady(); 
  
  public abstract void sendFrame(byte[] frame, int index,
	      int width, int height, int ratio, byte[] start, byte[] length); 
  public abstract void sendMouseEvent(int x, int y, int buttons, int delta); 
  public abstract void setQuality(int quality); 
  public abstract void setRotation(int rotation); 
  public abstract void setScale(int scale); 
  public abstract void setSize(int width, int height); 
  public abstract void setVolume(int volume);
  
  public abstract void pause();
  public abstract void resume(); 
  public abstract void stop();
}
