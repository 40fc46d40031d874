/*
 * Streams the file at a URL into a local path, reporting progress and outcome to LibHDP.mHandler
 * as numbered what-codes. The input and output streams live in the shared statics LibHDP.in and
 * LibHDP.fos, which the finally block closes. The copy loop stops early once LibHDP.downFlag turns
 * false.
 */
package com.huawei.ahdp.service;

import java.net.URL;

final class DownloadTask implements java.lang.Runnable
{
  DownloadTask(java.lang.String dirPath, String filePath, String url)
  {
	this.dirPath = dirPath;
	this.filePath = filePath;
	this.url = url;
  }
  
  private String dirPath;
  
  private String filePath; 
  
  private String url;

  public final void run()
  {
	try
	{
	  // Abort when less than 10 MB of external storage is free.
	  if (LibHDP.getAvailableExternalMemorySize() / 1024L / 1024L < 10L)
	  {
		LibHDP.mHandler.sendEmptyMessage(13);
		LibHDP.mHandler.sendEmptyMessage(12);
	  }
	  else
	  {
		java.io.File dir = new java.io.File(this.dirPath);
		if (!dir.exists()) {
		  // mkdir creates only the last directory level; if a parent is missing it returns false
		  // without throwing, and opening the output stream later throws into the IOException
		  // branch.
		  dir.mkdir();
		}
		java.io.File file = new java.io.File(this.filePath); 
		LibHDP.in = new URL(this.url).openStream();
		if (null != LibHDP.in)
		{
		  LibHDP.fos = new java.io.FileOutputStream(file);
		  int count = 0;
		  float downloaded = 0.0F;
		  byte[] buffer = new byte[4096];
		  while (((count = LibHDP.in.read(buffer)) > 0) && (LibHDP.downFlag))
		  {
			LibHDP.fos.write(buffer, 0, count);
			downloaded += count;
			// Bytes are divided by 1000 times iTotalSize, so iTotalSize is counted in thousands of
			// bytes: with iTotalSize 2000, 1,000,000 bytes give progress 50.
			LibHDP.progress = ((int)(downloaded / (1000.0F * LibHDP.iTotalSize) * 100.0F));
			android.os.Message message = android.os.Message.obtain();
			message.what = 11;
			message.obj = LibHDP.progress;
			LibHDP.mHandler.sendMessage(message);
		  }
		  // Success needs a non-empty file and downFlag still set; a cancelled or empty download
		  // reports 14 instead.
		  if ((file.exists()) && (file.length() > 0L) && (LibHDP.downFlag)) {
			LibHDP.mHandler.sendEmptyMessage(10);
		  } else {
			LibHDP.mHandler.sendEmptyMessage(14);
		  }
		  LibHDP.mHandler.sendEmptyMessage(13);
		}
	  }
	}
	catch (java.net.MalformedURLException e)
	{
	  e.printStackTrace();
	  LibHDP.mHandler.sendEmptyMessage(14);
	}
	catch (java.io.IOException e)
	{
	  e.printStackTrace();
	  LibHDP.mHandler.sendEmptyMessage(14);
	}
	finally {
      try
      {
        // This runs on every path, so 13 is sent here even when it was already sent above.
        LibHDP.mHandler.sendEmptyMessage(13);
        if (LibHDP.in != null) {
        	LibHDP.in.close();
        }
        if (LibHDP.fos != null) {
        	LibHDP.fos.close();
        }
      }
      catch (java.io.IOException e)
      {
        e.printStackTrace();
      }
    }
  }
}
