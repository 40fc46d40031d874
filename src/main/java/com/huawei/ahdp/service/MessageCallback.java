/*
 * Single-method callback that hands one text message to its implementer.
 */
package com.huawei.ahdp.service;

public abstract interface MessageCallback
{
  public abstract void onMessage(String message);
}
