package com.huawei.ahdp.service;

import android.graphics.Bitmap;

/**
 * Delivers the new cursor bitmap together with its hot spot.
 */
public abstract interface BitmapCallback
{
  public abstract void onChangeCursor(Bitmap cursor, int hotspotX, int hotspotY); 
}
