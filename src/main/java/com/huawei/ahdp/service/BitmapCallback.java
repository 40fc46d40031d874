package com.huawei.ahdp.service;

import android.graphics.Bitmap;

/**
 * Delivers one bitmap together with its width and height.
 */
public abstract interface BitmapCallback
{
  public abstract void onBitmapReady(Bitmap bitmap, int width, int height); 
}
