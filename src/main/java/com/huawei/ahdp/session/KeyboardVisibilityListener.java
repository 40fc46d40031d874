/*
 * Watches layout changes of the activity's globalLayoutView to detect a shown soft keyboard. When
 * one is detected, it requests caret info and scrolls the activity's scrollView if the stored
 * caret lies below the visible area.
 */
package com.huawei.ahdp.session;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.huawei.ahdp.model.SessionState;

final class KeyboardVisibilityListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
   KeyboardVisibilityListener(SessionActivity sessionActivity)
   {
     this.activity = sessionActivity;
   }
   
   private SessionActivity activity;

   public final void onGlobalLayout()
   {
     Rect visibleRect = new Rect();
     this.activity.globalLayoutView.getWindowVisibleDisplayFrame(visibleRect);
     int screenHeight = this.activity.globalLayoutView.getRootView().getHeight();
     // This is the height hidden below the visible frame: screen 1800 with visible bottom 1000
     // gives 800, above 600, so the keyboard counts as shown.
     int visibleHeight = screenHeight - visibleRect.bottom;
     // A covered area of more than a third of the screen means the soft keyboard is shown.
     if (visibleHeight > screenHeight / 3)
     {
       SessionState.getInstance().requestCareInfo(0);
       if (activity.caretY > visibleRect.bottom)
       {
         this.activity.scrollView.scrollTo(this.activity.caretX, visibleRect.bottom);
       }
       // Both caret coordinates are reset with 0 after each keyboard-shown pass, whether or not a
       // scroll happened.
       SessionActivity.resetCaretY(this.activity, 0);
       SessionActivity.resetCaretX(this.activity, 0);
     }
   }
}
