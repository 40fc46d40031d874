/*
 * Runs session UI commands on its Looper's thread. Each message's what code selects an action on
 * the SessionActivity, and arg1 and obj carry the parameters. The activity is held only through a
 * weak reference, so queued messages never keep it alive, and messages that arrive after it has
 * been collected are dropped.
 */
package com.huawei.ahdp.session;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.huawei.ahdp.model.WaterMaskData;
import com.huawei.ahdp.utils.Log;

import java.lang.ref.WeakReference;

final class SessionHandler extends Handler {
  private WeakReference<SessionActivity> activityRef;

  SessionHandler(SessionActivity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public final void handleMessage(Message msg) {
    SessionActivity activity = activityRef.get();
    if (activity == null) {
      return;
    }
    switch (msg.what) {
      case 25:
        Log.v("SessionActivity", "TASK_CMD_StartSession");
        activity.startSession();
        break;
      case 1:
        activity.addSurfaceView();
        break;
      case 2:
        activity.removeSurfaceView();
        break;
      case 3:
        // arg1 is passed through unchanged to releaseSession.
        activity.releaseSession(msg.arg1);
        break;
      case 6:
        Log.v("SessionActivity", "TASK_CMD_SetSpeechButtonVisibility");
        // arg1 is a View visibility constant such as View.GONE.
        activity.extendKeyBar.setSpeechVisibility(msg.arg1);
        break;
      case 7:
        // The bitmap and hotspot are read from the activity's fields when the message is handled,
        // so the latest values stored there are used.
        activity.pointerView.setPointerBitmap(activity.lastBitmap, activity.cursorHotspotX, activity.cursorHotspotY);
        break;
      case 8:
        if (activity.floatingBackground != null) {
          activity.floatingBackground.setLatency(msg.arg1);
        }
        break;
      // Codes 9 and 10 both call show. Code 9 makes the pointer visible, and code 10 makes it
      // invisible first.
      case 9:
        if (activity.pointerView != null) {
          activity.pointerView.show();
          activity.pointerView.setVisibility(View.VISIBLE);
        }
        break;
      case 10:
        if (activity.pointerView != null) {
          activity.pointerView.setVisibility(View.INVISIBLE);
          activity.pointerView.show();
        }
        break;
      case 11:
        // Code 11 is the app list refresh that TouchGestureHandler.openAppMenu posts.
        if (activity.appListAdapter != null) {
          activity.appListAdapter.notifyDataSetChanged();
        }
        break;
      case 12:
        // arg1 must be a string resource id, which is resolved here.
        activity.showAppStopDialog(activity.getString(msg.arg1));
        break;
      // 13, 14, 15, 22 and 23 are the water-mark layer's create, delete, show, hide and update
      // (WaterMaskListener onCreateLayerWaterMask, onDelLayerWaterMask, onShowLayerWaterMask,
      // onHideLayerWaterMask, onUpdateLayerWaterMask).
      case 13:
        SessionActivity.postUiUpdate(activity);
        break;
      case 14:
        SessionActivity.deleteWaterMask(activity);
        break;
      case 15:
        SessionActivity.displayWaterMask(activity);
        break;
      case 22:
        SessionActivity.concealWaterMask(activity);
        break;
      case 23:
        SessionActivity.showWaterMask(activity);
        break;
      case 24:
        // obj must be a WaterMaskData, or the cast throws.
        SessionActivity.addWaterMask(activity, (WaterMaskData) msg.obj);
        break;
      case 32:
        // arg1 and the text of obj are passed on to the disconnect dialog, so obj must not be
        // null.
        SessionActivity.showDisconnectDialog(activity, msg.arg1, msg.obj.toString());
        break;
      default:
        break;
    }

  }
}
