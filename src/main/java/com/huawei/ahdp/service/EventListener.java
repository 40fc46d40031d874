/*
 * Callbacks for stream and connection lifecycle steps, each with a result code; the per-stream
 * ones also carry the stream id.
 */
package com.huawei.ahdp.service;

public abstract interface EventListener
{
  public abstract void onCloseDone(int streamId, int code); 
  public abstract void onConnectionDone(int streamId, int code); 
  public abstract void onDisconnected(int code); 
  public abstract void onDisconnecting(int code); 
  public abstract void onPnaDone(int streamId, int code); 
  public abstract void onStartDone(int streamId, int code);
}
