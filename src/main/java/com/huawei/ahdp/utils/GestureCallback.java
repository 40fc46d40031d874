/*
 * ThreeFingerGestureDetector calls this, and the return value becomes the handled result of the up
 * event.
 */
package com.huawei.ahdp.utils;

public abstract interface GestureCallback
{
  public abstract boolean onThreeFingerGesture();
}
