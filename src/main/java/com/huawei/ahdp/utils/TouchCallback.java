/*
 * Receives one-finger drag moves and the final release from TouchTracker.
 */
package com.huawei.ahdp.utils;

import android.view.MotionEvent;

public abstract interface TouchCallback
{
  public abstract boolean onMove(MotionEvent event);

  public abstract boolean onRelease();
}
