/*
 * Receives the id of the TimeoutTimer whose delay has passed.
 */
package com.huawei.ahdp.utils;

public abstract interface TimeoutListener
{
  public abstract void onTimeOut(int id);
}
