/*
 * Turns gestures reported through SessionInputCallback into remote mouse and touch input, plus
 * local view changes, for a SessionActivity. Screen positions become session coordinates by
 * dividing by currentScale and rounding. In mouse mode the on-screen pointer, offset by the scroll
 * position, is used instead of the finger. Press, drag and release share state through activity
 * fields and downX and downY, so pressAt must run before dragAt and releaseAt for a drag to send
 * its button down and up. While touchBlocked is set, most gestures here do nothing.
 */
package com.huawei.ahdp.session;

import android.os.Message;
import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.AnimationFinishedListener;

import java.util.List;

final class TouchGestureHandler implements SessionInputCallback, AnimationFinishedListener {
  
  /**
   * Cumulative gesture distance seen at the previous scrollAt call, used to get the change per
   * call.
   */
  private float lastWheelPos;
  /**
   * Press point in screen terms (the pointer position in mouse mode). It becomes the remote drag
   * start once the press turns into a drag.
   */
  private float downX;
  private float downY;
  /**
   * Also read by KeyboardLayoutListener, which reaches the activity through this field.
   */
  final SessionActivity activity;
  
  private TouchGestureHandler(SessionActivity activity) {
    this.activity = activity;
    this.lastWheelPos = 0.0F;
  }

  /**
   * The byte parameter is ignored; this package-visible constructor only delegates to the private
   * one.
   */
  TouchGestureHandler(SessionActivity activity, byte ignored) { this(activity); }
  
  /**
   * Scrolling stays off until unlockScroll turns it back on.
   */
  @Override
  public final void lockScroll() {
    this.activity.scrollView.setScrollEnabled(false);
  }
  
  @Override
  public final void tapAt(float x, float y) {
    if (1 == this.activity.gestureStartShow) {
      this.activity.hideGestureGrid();
    }
    
    // Without a keyboardMapper nothing can be sent, so the tap does no more than hide the grid.
    if (!this.activity.touchBlocked && this.activity.keyboardMapper != null) {
      if (this.activity.editText != null) {
        this.activity.editText.clearText();
      }
      
      if (this.activity.mouseModeEnabled && this.activity.pointerView != null) {
        float pointerX = this.activity.pointerView.getPointerX();
        float pointerY = this.activity.pointerView.getPointerY();
        if (this.activity.touchPadView != null) {
          this.activity.touchPadView.startFill(pointerX, pointerY);
        }
        
        // Adding the scroll turns the pointer's view position into a content position, and
        // dividing by currentScale with +0.5 rounds to session pixels. For example, pointer 100
        // with scroll 50 at scale 2 gives 150 / 2 + 0.5 = 75.5, which truncates to 75.
        this.activity.keyboardMapper.leftSingleClick((int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F),
            (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F));
      } else {
        if (this.activity.touchPadView != null) {
          // Here x and y include the scroll, so the feedback drawn in view coordinates subtracts
          // it.
          this.activity.touchPadView.startFill(x - this.activity.scrollView.getScrollX(), y - this.activity.scrollView.getScrollY());
        }
        
        // x and y already include the scroll, so only scaling applies: x 301 at scale 2 gives
        // 150.5 + 0.5 = 151.
        this.activity.keyboardMapper.leftSingleClick((int) (x / this.activity.currentScale + 0.5F), (int) (y / this.activity.currentScale + 0.5F));
      }
    }
  }
  
  @Override
  public final void scrollAt(float x, float y, float distance) {
    if (!this.activity.touchBlocked && this.activity.keyboardMapper != null) {
      // distance is cumulative within the gesture, so only the change since the last call is
      // added. A wheel event fires once the running total reaches wheelThreshold, and the total
      // then restarts at zero. With a threshold of 40 and steps of 15 px, it fires on the third
      // call.
      this.activity.wheelDistance = this.activity.wheelDistance + this.activity.dpToPx(distance - this.lastWheelPos);
      if (Math.abs(this.activity.wheelDistance) >= this.activity.wheelThreshold) {
        this.activity.wheelDistance = 0.0F;
        // The sign of this call's change picks the direction: a growing distance sends -scrollStep
        // and a shrinking one sends +scrollStep.
        if (distance - this.lastWheelPos > 0.0F) {
          this.activity.keyboardMapper.processMouseEvent(this.activity.mouseWheelType, 1, 
              (int) (x / this.activity.currentScale + 0.5F), (int) (y / this.activity.currentScale + 0.5F), -this.activity.scrollStep);
        } else {
          this.activity.keyboardMapper.processMouseEvent(this.activity.mouseWheelType, 1, 
              (int) (x / this.activity.currentScale + 0.5F), (int) (y / this.activity.currentScale + 0.5F), this.activity.scrollStep);
        }
      }
      
      // unlockScroll resets this to 0, so each gesture starts from zero.
      this.lastWheelPos = distance;
    }
  }
  
  @Override
  public final void dragAt(float x, float y, float offsetX, float offsetY) {
    if (!this.activity.touchBlocked && this.activity.keyboardMapper != null) {
      // Offsets arrive in dp and are converted to pixels, so they are compared with touchSlop in
      // the same unit.
      offsetX = this.activity.dpToPx(offsetX);
      offsetY = this.activity.dpToPx(offsetY);
      // Ignore small movements while the press has not turned into a drag yet
      if (this.activity.pressPending && Math.abs(offsetX) < this.activity.touchSlop && Math.abs(offsetY) < this.activity.touchSlop) {
        return;
      }
      
      // All drag output, including the mouse events, runs only when touchPadView exists.
      if (this.activity.touchPadView != null) {
        // The first drag step after a press cancels the press feedback once; touchStarted stops
        // this from repeating.
        if (!this.activity.touchStarted) {
          this.activity.touchPadView.cancel();
          this.activity.touchStarted = true;
        }
        
        if (this.activity.mouseModeEnabled && this.activity.pointerView != null) {
          float pointerX = this.activity.pointerView.getPointerX();
          float pointerY = this.activity.pointerView.getPointerY();
          // holdShown is not set here, so showHold runs on every drag step until
          // onAnimationFinished sets it.
          if (!this.activity.holdShown) {
            this.activity.touchPadView.showHold(pointerX, pointerY);
          }
          
          this.activity.mouseX = (int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
          this.activity.mouseY = (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
          // On the first step past the slop, the button-down is sent at the press point rather
          // than the current one, so the remote drag starts where the press began. Clearing
          // pressPending sends it only once, and dragActive tells releaseAt to send the matching
          // button-up.
          if (this.activity.pressPending) {
            this.activity.mouseX = (int) ((this.downX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
            this.activity.mouseY = (int) ((this.downY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
            this.activity.keyboardMapper.processMouseEvent(this.activity.getDragButtonId(), 1, this.activity.mouseX, this.activity.mouseY, 0);
            this.activity.pressPending = false;
            this.activity.dragActive = true;
          }
          
          // Every drag step, including the first, then moves the remote mouse to the current
          // pointer position.
          this.activity.keyboardMapper.processMouseEvent(this.activity.mouseMoveType, 1, this.activity.mouseX, this.activity.mouseY, 0);
        } else {
          if (!this.activity.holdShown) {
            this.activity.touchPadView.showHold(x - this.activity.scrollView.getScrollX(), y - this.activity.scrollView.getScrollY());
          }
          
          // Without mouse mode the finger position is used, and only scaling applies because x and
          // y already include the scroll.
          this.activity.mouseX = (int) (x / this.activity.currentScale + 0.5F);
          this.activity.mouseY = (int) (y / this.activity.currentScale + 0.5F);
          if (this.activity.pressPending) {
            this.activity.mouseX = (int) (this.downX / this.activity.currentScale + 0.5F);
            this.activity.mouseY = (int) (this.downY / this.activity.currentScale + 0.5F);
            this.activity.keyboardMapper.processMouseEvent(this.activity.getDragButtonId(), 1, this.activity.mouseX, this.activity.mouseY, 0);
            this.activity.pressPending = false;
            this.activity.dragActive = true;
          }
          
          this.activity.keyboardMapper.processMouseEvent(this.activity.mouseMoveType, 1, this.activity.mouseX, this.activity.mouseY, 0);
        }
      }
    }
  }
  
  @Override
  public final void slideAppMenu(int margin) {
    // When the menu is not blocked, margin is an offset added to menuHiddenMargin. With
    // menuHiddenMargin -300 and margin 120, the result is -180. The result is then clamped between
    // menuHiddenMargin and the activity's maximum margin.
    if (this.activity.touchBlocked) {
      this.activity.menuLayoutParams.leftMargin = margin;
    } else {
      this.activity.menuLayoutParams.leftMargin = this.activity.menuHiddenMargin + margin;
    }
    
    if (this.activity.menuLayoutParams.leftMargin < this.activity.menuHiddenMargin) {
      this.activity.menuLayoutParams.leftMargin = this.activity.menuHiddenMargin;
    } else if (this.activity.menuLayoutParams.leftMargin > SessionActivity.getMenuMaxMargin(this.activity)) {
      this.activity.menuLayoutParams.leftMargin = SessionActivity.getMenuMaxMargin(this.activity);
    }
    
    this.activity.menuView.setLayoutParams(this.activity.menuLayoutParams);
  }
  
  @Override
  public final void moveBy(int xDelta, int yDelta, long elapsedTime) {
    if (!this.activity.touchBlocked && this.activity.pointerView != null) {
      int pointerX = this.activity.pointerView.getPointerX();
      int pointerY = this.activity.pointerView.getPointerY();
      // A zero elapsed time is raised to 1, because the long division below would otherwise throw.
      if (0L == elapsedTime) {
        elapsedTime = 1L;
      }
      
      // The division is done in integers before the float conversion, so velocity is truncated: 25
      // over 2 gives 12, not 12.5.
      float velocityFactor = xDelta / elapsedTime;
      float velocityFactor2 = yDelta / elapsedTime;
      // Example: xDelta 20, elapsed 2, cursorSpeed 1.5 gives 30 + 10 * 0.1 * 1.5 = 31.5, truncated
      // to 31.
      int realXDelta = (int) (xDelta * this.activity.cursorSpeed + velocityFactor * 0.1D * this.activity.cursorSpeed);
      int realYDelta = (int) (yDelta * this.activity.cursorSpeed + velocityFactor2 * 0.1D * this.activity.cursorSpeed);
      int newX = pointerX + realXDelta;
      int newY = pointerY + realYDelta;
      FrameLayout viewRoot = (FrameLayout) this.activity.findViewById(R.id.sessionViewRoot);
      // The move is applied only if the new point stays inside sessionViewRoot, edges included.
      // cursorX and cursorY then hold the pointer in session coordinates.
      if (newX >= 0 && newX <= viewRoot.getWidth() && newY >= 0 && newY <= viewRoot.getHeight()) {
        this.activity.pointerView.movePointer(realXDelta, realYDelta);
        this.activity.cursorX = (int) ((this.activity.pointerView.getPointerX() + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
        this.activity.cursorY = (int) ((this.activity.pointerView.getPointerY() + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
      } else {
        // Pointer would leave the view: scroll the session instead
        int dx = 0;
        int dy = 0;
        if (newX < 0) {
          dx = -30;
        }
        
        if (newX > viewRoot.getWidth()) {
          dx = 30;
        }
        
        if (newY < 0) {
          dy = -30;
        }
        
        if (newY > viewRoot.getHeight()) {
          dy = 30;
        }
        
        // Each call scrolls 30 px times cursorSpeed per crossed edge. At a corner both axes scroll
        // at once.
        this.activity.scrollView.scrollBy((int) (dx * this.activity.cursorSpeed), (int) (dy * this.activity.cursorSpeed));
      }
    }
  }
  
  @Override
  public final void onPointersChanged(List list) {
    if (!this.activity.touchBlocked) {
      if (1 == this.activity.gestureStartShow) {
        this.activity.hideGestureGrid();
      }
      
      // The raw pointer list goes straight to the server through SessionState, together with
      // currentScale for the conversion.
      SessionState.getInstance().injectTouchToServer(list, this.activity.currentScale);
    }
  }
  
  @Override
  public final void unlockScroll() {
    // With lastWheelPos back at zero, the first scrollAt of the next gesture counts its full
    // distance.
    this.lastWheelPos = 0.0F;
    this.activity.scrollView.setScrollEnabled(true);
  }
  
  @Override
  public final void doubleTapAt(float x, float y) {
    if (!this.activity.touchBlocked && this.activity.keyboardMapper != null) {
      // A double tap sends a left double click, at the pointer in trackpad mode and at the touch
      // point otherwise.
      if (this.activity.mouseModeEnabled && this.activity.pointerView != null) {
        float pointerX = this.activity.pointerView.getPointerX();
        float pointerY = this.activity.pointerView.getPointerY();
        this.activity.keyboardMapper.leftDoubleClick((int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F),
            (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F));
      } else {
        this.activity.keyboardMapper.leftDoubleClick((int) (x / this.activity.currentScale + 0.5F), (int) (y / this.activity.currentScale + 0.5F));
      }
    }
  }
  
  @Override
  public final void rightClick() {
    // Only mouse mode sends a right click, and it goes to the pointer position in session
    // coordinates. Without mouse mode this gesture does nothing here.
    if (!this.activity.touchBlocked && this.activity.mouseModeEnabled && this.activity.pointerView != null) {
      float pointerX = this.activity.pointerView.getPointerX();
      float pointerY = this.activity.pointerView.getPointerY();
      if (this.activity.keyboardMapper != null) {
        this.activity.keyboardMapper.rightClick((int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F),
            (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F));
      }
    }
  }
  
  @Override
  public final void pressAt(float x, float y) {
    // Starts a possible drag. It clears touchStarted and holdShown, sets pressPending so dragAt
    // waits for the slop, and records the press point in downX and downY. In mouse mode the
    // pointer position is recorded instead of the finger. No keyboardMapper is needed because
    // nothing is sent yet.
    if (!this.activity.touchBlocked) {
      this.activity.touchStarted = false;
      this.activity.holdShown = false;
      this.activity.pressPending = true;
      this.activity.dragActive = false;
      if (this.activity.mouseModeEnabled && this.activity.pointerView != null) {
        float pointerX = this.activity.pointerView.getPointerX();
        float pointerY = this.activity.pointerView.getPointerY();
        this.downX = pointerX;
        this.downY = pointerY;
        if (this.activity.touchPadView != null) {
          this.activity.touchPadView.startArc(pointerX, pointerY);
        }
        
        this.activity.mouseX = (int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
        this.activity.mouseY = (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
      } else {
        if (this.activity.touchPadView != null) {
          this.activity.touchPadView.startArc(x - this.activity.scrollView.getScrollX(), y - this.activity.scrollView.getScrollY());
        }
        
        this.downX = x;
        this.downY = y;
        this.activity.mouseX = (int) (x / this.activity.currentScale + 0.5F);
        this.activity.mouseY = (int) (y / this.activity.currentScale + 0.5F);
      }
    }
  }
  
  @Override
  public final void tripleTap() {
    if (!this.activity.touchBlocked) {
      // Toggles the soft keyboard, then registers a KeyboardLayoutListener on the root frame's
      // first child so later layout passes can detect the keyboard and scroll to the caret.
      this.activity.toggleKeyboard();
      this.activity.globalLayoutView = this.activity.rootFrame.getChildAt(0);
      this.activity.globalLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }
  }
  
  @Override
  public final void releaseAt(float x, float y) {
    // Ends the press. pressPending is cleared, the press feedback is cancelled if no drag step
    // already did so, and the hold marker is cleared. A button-up goes to the current point only
    // if dragAt sent a button-down, which sets dragActive.
    if (!this.activity.touchBlocked && this.activity.keyboardMapper != null) {
      this.activity.pressPending = false;
      if (this.activity.mouseModeEnabled && this.activity.pointerView != null) {
        float pointerX = this.activity.pointerView.getPointerX();
        float pointerY = this.activity.pointerView.getPointerY();
        if (this.activity.touchPadView != null) {
          if (!this.activity.touchStarted) {
            this.activity.touchPadView.cancel();
            this.activity.touchStarted = true;
          }
          
          this.activity.touchPadView.clearHold();
          this.activity.mouseX = (int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
          this.activity.mouseY = (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
          if (this.activity.dragActive) {
            this.activity.keyboardMapper.processMouseEvent(this.activity.mouseUpType, 1, this.activity.mouseX, this.activity.mouseY, 0);
          }
        }
      } else if (this.activity.touchPadView != null) {
        if (!this.activity.touchStarted) {
          this.activity.touchPadView.cancel();
          this.activity.touchStarted = true;
        }
        
        this.activity.touchPadView.clearHold();
        this.activity.mouseX = (int) (x / this.activity.currentScale + 0.5F);
        this.activity.mouseY = (int) (y / this.activity.currentScale + 0.5F);
        if (this.activity.dragActive) {
          this.activity.keyboardMapper.processMouseEvent(this.activity.mouseUpType, 1, this.activity.mouseX, this.activity.mouseY, 0);
        }
      }
    }
  }
  
  @Override
  public final boolean needsScreenCapture() {
    return this.activity.windowStatusSent;
  }
  
  @Override
  public final void onSurfaceReady() {
    if (this.activity.resolutionReset) {
      SessionActivity.clearResolutionReset(this.activity, false);
    }
  }
  
  @Override
  public final void openAppMenu() {
    if (this.activity.surfaceView != null) {
      this.activity.surfaceView.cancelPointers();
    }
    
    // Code 11 makes SessionHandler refresh the app list adapter on the UI thread.
    Message msg = new Message();
    msg.what = 11;
    if (this.activity.uiHandler != null) {
      this.activity.uiHandler.sendMessage(msg);
    }
    
    (new SlideAnimationTask(this.activity)).execute(new Integer[]{Integer.valueOf(50)});
    // While touchBlocked is set, most gestures are ignored and slideAppMenu treats margin as absolute.
    // closeAppMenu clears it.
    this.activity.touchBlocked = true;
  }
  
  @Override
  public final void closeAppMenu() {
    // Reverses openAppMenu by running the slide with -50 instead of 50. scrollEnabled is cleared
    // directly, and unlockScroll turns scrolling back on through setScrollEnabled.
    this.activity.appListAdapter.notifyDataSetChanged();
    (new SlideAnimationTask(this.activity)).execute(new Integer[]{Integer.valueOf(-50)});
    this.activity.scrollView.scrollEnabled = false;
    this.activity.touchBlocked = false;
  }
  
  @Override
  public final boolean canStartPointer() {
    return this.activity.keyboardShown;
  }
  
  @Override
  public final void onAnimationFinished() {
    // When the animation finishes, the press becomes a right click. A stroke starts at the touch
    // pad's touch point, and touchStarted and holdShown are set so later drag and release steps
    // skip their start feedback. pressPending is cleared so dragAt sends no button-down.
    if (!this.activity.touchBlocked && this.activity.touchPadView != null) {
      float centerX = this.activity.touchPadView.touchX;
      float centerY = this.activity.touchPadView.touchY;
      this.activity.touchPadView.startStroke(centerX, centerY);
      this.activity.touchStarted = true;
      this.activity.holdShown = true;
      this.activity.pressPending = false;
      int pointerX;
      int pointerY;
      if (this.activity.mouseModeEnabled && this.activity.pointerView != null && this.activity.keyboardMapper != null) {
        pointerX = this.activity.pointerView.getPointerX();
        pointerY = this.activity.pointerView.getPointerY();
        this.activity.keyboardMapper.rightClick((int) ((pointerX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F),
            (int) ((pointerY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F));
      } else if (this.activity.keyboardMapper != null) {
        // Without mouse mode, the remote mouse first moves to the mouseX and mouseY stored by
        // pressAt, and the right click is then sent there.
        this.activity.keyboardMapper.processMouseEvent(this.activity.mouseMoveType, 1, this.activity.mouseX, this.activity.mouseY, 0);
        this.activity.keyboardMapper.rightClick(this.activity.mouseX, this.activity.mouseY);
      }
    }
  }

}
