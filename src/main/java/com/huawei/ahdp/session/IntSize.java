/*
 * Width and height pair that starts at 0 by 0 and is set through its public fields.
 */
package com.huawei.ahdp.session;

/**
 * A mutable width and height. Neither constructor keeps its arguments.
 */
final class IntSize {
  public int width = 0;
  public int height = 0;
  
  private IntSize(SessionActivity activity) {}
  
  IntSize(SessionActivity activity, byte ignored) { this(activity); }

}
