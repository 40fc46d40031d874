/*
 * Runs on the Timer's background thread and only sends message 1 to the owning timer's handler,
 * which calls the listener.
 */
package com.huawei.ahdp.utils;

import android.os.Message;

import java.util.TimerTask;

final class TimeoutTask
  extends TimerTask
{
  private TimeoutTimer timer;

  TimeoutTask(TimeoutTimer timer)
  {
    this.timer = timer;
  }

  public final void run()
  {
    Message message = new Message();
    message.what = 1;
    this.timer.handler.sendMessage(message);
  }
}
