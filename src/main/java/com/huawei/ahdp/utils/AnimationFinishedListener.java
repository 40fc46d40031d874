/*
 * Callback that ArcAnimationListener runs when an arc animation ends without being cancelled.
 */
package com.huawei.ahdp.utils;

public abstract interface AnimationFinishedListener
{
  public abstract void onAnimationFinished();
}
