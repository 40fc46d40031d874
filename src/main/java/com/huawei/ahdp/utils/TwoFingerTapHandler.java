/*
 * A Handler that handles no messages; the first constructor binds it to another Handler's looper,
 * and the second uses Handler's default constructor.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;

/**
 * Only carries the tap-timeout marker (what 1); it handles no messages.
 */
final class TwoFingerTapHandler extends Handler
{
  TwoFingerTapHandler(TwoFingerGestureDetector detector, Handler handler)
  {
    super(handler.getLooper());
  }

  TwoFingerTapHandler(TwoFingerGestureDetector detector)
  {
  }
}
