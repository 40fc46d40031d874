package com.huawei.ahdp.session;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.huawei.ahdp.permission.DeviceUtils;
import org.a.filelock.CryptUtils;

/**
 * Every framework pointer callback goes through touchDelegate. The handler methods below call the
 * super implementation, so a delegate that calls back into this view reaches the framework default
 * instead of looping.
 */
public class SrFrameLayout extends android.widget.FrameLayout
  implements PointerEventHandler
{
  /**
   * Fixed pairs: hover to onPointerMove, intercept hover to onPointerDown, intercept touch to
   * onPointerUp, touch to onPointerHover, pointer icon to getPointerIcon.
   */
  private PointerEventHandler touchDelegate;
  private int flags = 0;
  
  public SrFrameLayout(Context context, AttributeSet attributeSet)
  {
	super(context, attributeSet);
    // Chosen once at construction. A mouse attached later does not switch it.
    if (DeviceUtils.isMouseAttached())
    {
      this.touchDelegate = new CryptUtils(this);
      return;
    }
    this.touchDelegate = new com.huawei.ahdp.permission.DeviceUtils(this);
  }

  public final void addFlags(int i)
  {
    this.flags |= 0x4;
  }

  public final int getFlags()
  {
    return this.flags;
  }

  @Override
  @TargetApi(24)
  public final PointerIcon getPointerIcon(MotionEvent motionEvent, int i)
  {
    return super.onResolvePointerIcon(motionEvent, i);
  }

  @Override
  public final boolean onPointerDown(MotionEvent poiter)
  {
    return super.onInterceptHoverEvent(poiter);
  }

  @Override
  public final boolean onPointerHover(MotionEvent motionEvent)
  {
    return super.onTouchEvent(motionEvent);
  }

  @Override
  public final boolean onPointerMove(MotionEvent poiter)
  {
    return super.onHoverEvent(poiter);
  }

  @Override
  public final boolean onPointerUp(MotionEvent motionEvent)
  {
    return super.onInterceptTouchEvent(motionEvent);
  }

  public final void removeFlags(int i)
  {
    // -5 is ~0x4, so only bit 0x4 is cleared. Flags 0x6 become 0x2.
    this.flags &= -5;
  }

  public boolean onHoverEvent(MotionEvent poiter)
  {
    return this.touchDelegate.onPointerMove(poiter);
  }
  
  public boolean onInterceptHoverEvent(MotionEvent event)
  {
    return this.touchDelegate.onPointerDown(event);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    return this.touchDelegate.onPointerUp(event);
  }

  @TargetApi(24)
  public PointerIcon onResolvePointerIcon(MotionEvent event, int paramInt)
  {
    return this.touchDelegate.getPointerIcon(event, paramInt);
  }

  public boolean onTouchEvent(MotionEvent poiter)
  {
    return this.touchDelegate.onPointerHover(poiter);
  }
}
