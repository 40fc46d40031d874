/*
 * Reacts to the outcome of an audio permission request for a SessionActivity. It reads and clears
 * fields on that activity and keeps no state of its own.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.PermissionCallback;

import java.util.ArrayList;

/**
 * Starts speech with pendingSpeechMode once audio permission is granted. Both outcomes clear
 * audioPermissionDone.
 */
final class SpeechPermissionCallback extends PermissionCallback {
  private SessionActivity activity;
  
  private SpeechPermissionCallback(SessionActivity activity) { this.activity = activity; }

  @Override
  public final void onPermissionGranted() {
    SessionActivity.sendSpeechAction(this.activity, this.activity.pendingSpeechMode);
    this.activity.audioPermissionDone = false;
  }
  
  @Override
  public final void onPermissionDenied(Context context, ArrayList<String> list) {
    // The list of refused permissions is not consulted, so the same warning is shown whatever was
    // refused.
    Toast.makeText(this.activity, this.activity.getString(R.string.speech_permission_lack_warning), Toast.LENGTH_LONG).show();
    this.activity.audioPermissionDone = false;
  }
  
  /**
   * The byte parameter is ignored; this package-visible constructor only delegates to the private
   * one.
   */
  SpeechPermissionCallback(SessionActivity activity, byte ignored) {
    this(activity);
  }
}
