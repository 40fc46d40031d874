/*
 * Hooks that a DraggableActionButton calls to start, limit, offset and end a drag.
 */
package com.huawei.ahdp.utils;

public abstract interface DragListener
{
  public abstract int constrainMove(int x, int y, int width, int height);

  public abstract int getOffset();

  public abstract boolean isDragDisabled();

  public abstract boolean isOffsetEnabled();

  public abstract void onDragEnded(int x, int y);

  public abstract void onDragStarted(int x, int y);
}
