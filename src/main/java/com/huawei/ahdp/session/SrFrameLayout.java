/*
 * A FrameLayout whose touch, hover, intercept and pointer-icon callbacks all go to a
 * PointerEventHandler delegate chosen at construction: one type when a mouse is attached and
 * another otherwise. The layout also implements PointerEventHandler itself, routing each handler
 * method straight to the matching FrameLayout super method. It cannot use its own overrides there,
 * because they hand the event back to the delegate and would loop.
 */
package com.huawei.ahdp.session;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.huawei.ahdp.permission.DeviceUtils;
import org.a.filelock.CryptUtils;

public class SrFrameLayout extends android.widget.FrameLayout
  implements PointerEventHandler
{
  /**
   * Fixed pairs: hover to handleHoverEvent, intercept hover to interceptHoverEvent, intercept touch to
   * interceptTouchEvent, touch to handleTouchEvent, pointer icon to getPointerIcon.
   */
  private PointerEventHandler touchDelegate;
  /**
   * Starts at 0; addFlags sets only bit value 4 and removeFlags clears only that bit, so through
   * these methods it is always 0 or 4.
   */
  private int flags = 0;
  
  public SrFrameLayout(Context context, AttributeSet attributeSet)
  {
	super(context, attributeSet);
    // Chosen once at construction. A mouse attached later does not switch it.
    if (DeviceUtils.isMouseAttached())
    {
      // Each delegate receives this layout, giving it access to the super-method routes below.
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
  @TargetApi(Build.VERSION_CODES.N)
  public final PointerIcon getPointerIcon(MotionEvent motionEvent, int i)
  {
    // Calls super.onResolvePointerIcon, not the override further down, which would pass the event
    // back to the delegate.
    return super.onResolvePointerIcon(motionEvent, i);
  }

  @Override
  public final boolean interceptHoverEvent(MotionEvent event)
  {
    return super.onInterceptHoverEvent(event);
  }

  @Override
  public final boolean handleTouchEvent(MotionEvent motionEvent)
  {
    return super.onTouchEvent(motionEvent);
  }

  @Override
  public final boolean handleHoverEvent(MotionEvent event)
  {
    return super.onHoverEvent(event);
  }

  @Override
  public final boolean interceptTouchEvent(MotionEvent motionEvent)
  {
    return super.onInterceptTouchEvent(motionEvent);
  }

  public final void removeFlags(int i)
  {
    this.flags &= -5;
  }

  public boolean onHoverEvent(MotionEvent event)
  {
    // This callback and those below return whatever the delegate returns, so consuming an event is
    // up to the delegate.
    return this.touchDelegate.handleHoverEvent(event);
  }
  
  public boolean onInterceptHoverEvent(MotionEvent event)
  {
    return this.touchDelegate.interceptHoverEvent(event);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    return this.touchDelegate.interceptTouchEvent(event);
  }

  @TargetApi(Build.VERSION_CODES.N)
  public PointerIcon onResolvePointerIcon(MotionEvent event, int paramInt)
  {
    return this.touchDelegate.getPointerIcon(event, paramInt);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    return this.touchDelegate.handleTouchEvent(event);
  }
}
