/*
 * One-shot or repeating timeout that schedules a TimeoutTask on a daemon Timer and delivers expiry
 * through a TimerHandler. The handler is created in the constructor, so the listener runs on the
 * looper of the thread that built this timer. running tracks whether a schedule is active.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public final class TimeoutTimer
{
  TimeoutListener listener = null;
  private int delay = -1;
  private Timer timer;
  private TimerTask task;
  boolean running = false;
  boolean repeating = false;
  int id;
  Handler handler;

  public TimeoutTimer(TimeoutListener listener, int delay, int id)
  {
    this.listener = listener;
    this.delay = delay;
    this.id = id;
    this.handler = new TimerHandler(this);
  }

  public final void stop()
  {
    if (this.running) {this.timer.cancel();}
    this.running = false;
    Log.i("HDPTimer", "stopTimer[" + this.id + "]");
  }

  public final void start(boolean repeat)
  {
    // A running timer is cancelled first, so a restart replaces the schedule instead of adding
    // one; a new Timer is needed because a cancelled one cannot schedule again.
    if (this.running) {this.timer.cancel();}
    this.task = new TimeoutTask(this);
    this.timer = new Timer(true);
    if (!repeat)
    {
      this.timer.schedule(this.task, this.delay);
      this.repeating = false;
    }
    else
    {
      // Repeating mode fires after delay and then every delay ms: 500 fires at 500, 1000, 1500 and
      // so on.
      this.timer.schedule(this.task, this.delay, this.delay);
      this.repeating = true;
    }
    this.running = true;
    Log.i("HDPTimer", "startTimer[" + this.id + "]");
  }

  public final boolean isRunning()
  {
    return this.running;
  }
}
