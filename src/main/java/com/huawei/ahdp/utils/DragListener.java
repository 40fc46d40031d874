package com.huawei.ahdp.utils;

public abstract interface DragListener
{
  /**
   * Receives the proposed x and y plus the width and height, and returns 0 (move both), 1 (X only)
   * or 2 (Y only).
   */
  public abstract int constrainMove(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract int getOffset();

  public abstract boolean isDragDisabled();

  public abstract boolean isOffsetEnabled();

  public abstract void onDragEnded(int paramInt1, int paramInt2);

  public abstract void onDragStarted(int paramInt1, int paramInt2);
}
