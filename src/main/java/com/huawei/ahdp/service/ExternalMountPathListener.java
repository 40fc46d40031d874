/*
 * Two callbacks report back through a boolean return, while getMountPathInfo returns nothing to
 * its caller.
 */
package com.huawei.ahdp.service;

/**
 * File redirection callbacks: a media scan of one file, the classified files for a flag, and the
 * mount paths. getMountPathInfo takes no arguments.
 */
public abstract interface ExternalMountPathListener
{
  public abstract boolean requestMediaScan(String filePath); 
  
  public abstract boolean getClassifiedFilesInfo(int flag);
  
  public abstract void getMountPathInfo();
}
