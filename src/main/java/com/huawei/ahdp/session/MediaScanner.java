/*
 * Asks the system media scanner to index one file and blocks the constructing thread until the
 * scan completes, fails or times out. The constructor connects, onMediaScannerConnected starts the
 * scan, and onScanCompleted disconnects and sets scanFinished, which callers read afterwards. Both
 * flags are volatile because the callbacks set them on another thread while the constructor polls.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.ahdp.utils.Log;

import java.io.File;

final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
  private MediaScannerConnection connection;
  private String tag = "MediaScannerConnection";
  private File file;
  public volatile boolean scanFinished = false;
  private volatile boolean scanFailed = false;

  public MediaScanner(Context context, File file) {
    this.file = file;

    try {
      this.connection = new MediaScannerConnection(context, this);
      if (this.connection != null) {
        this.connection.connect();
      } else {
        Log.e(this.tag, "MediaScannerConnection is null");
        this.scanFailed = true;
      }

      int sleepInterval = 0;
      // The loop sleeps 10 ms per round for at most 500 rounds. If it times out, it exits with
      // scanFinished still false.
      int timeoutIntervals = 500;

      // Wait up to about five seconds for the scan to finish
      while(!this.scanFinished && !this.scanFailed) {
        Thread.sleep(10L);
        if (timeoutIntervals <= sleepInterval) {
          break;
        }

        ++sleepInterval;
      }
    } catch (Exception e) {
      Log.e(this.tag, "MediaScannerConnection exception : " + e.getMessage());
      this.scanFinished = false;
    }

  }

  @Override
  public final void onMediaScannerConnected() {
    try {
      // A null MIME type lets the scanner work out the type from the file extension.
      this.connection.scanFile(this.file.getAbsolutePath(), (String)null);
    } catch (Exception e) {
      Log.e(this.tag, "onMediaScannerConnected exception : " + e.getMessage());
      this.scanFailed = true;
    }

  }

  @Override
  public final void onScanCompleted(String path, Uri uri) {
    try {
      this.connection.disconnect();
      this.scanFinished = true;
    } catch (Exception e) {
      Log.e(this.tag, "onScanCompleted exception : " + e.getMessage());
      this.scanFailed = true;
    }

  }
}
