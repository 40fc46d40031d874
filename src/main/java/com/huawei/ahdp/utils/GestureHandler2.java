package com.huawei.ahdp.utils;

import android.os.Handler;

/**
 * Only carries the tap-timeout marker (what 1); it handles no messages.
 */
final class GestureHandler2 extends Handler
{
  GestureHandler2(TwoFingerGestureDetector paramTwoFingerGestureDetector, Handler paramHandler)
  {
    super(paramHandler.getLooper());
  }

  GestureHandler2(TwoFingerGestureDetector paramTwoFingerGestureDetector)
  {
  }
}
