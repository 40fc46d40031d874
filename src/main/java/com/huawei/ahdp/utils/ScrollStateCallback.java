/*
 * Reports whether content can still scroll up or down.
 */
package com.huawei.ahdp.utils;

public interface ScrollStateCallback
{
  boolean canScrollUp();

  boolean canScrollDown();
}
