package com.huawei.ahdp.session;

/**
 * A mutable pair of offsets. Neither constructor keeps its arguments.
 */
final class IntOffsets {
  public int width = 0;
  public int height = 0;
  
  private IntOffsets(SessionActivity activity) {}
  
  IntOffsets(SessionActivity activity, byte ignored) { this(activity); }

}
