package com.huawei.ahdp.utils;

import android.os.Handler;

/**
 * Only carries the tap-timeout marker (what 1); it handles no messages.
 */
final class TwoFingerTapHandler extends Handler
{
  TwoFingerTapHandler(TwoFingerGestureDetector paramTwoFingerGestureDetector, Handler paramHandler)
  {
    super(paramHandler.getLooper());
  }

  TwoFingerTapHandler(TwoFingerGestureDetector paramTwoFingerGestureDetector)
  {
  }
}
