package com.huawei.ahdp.service;

/**
 * Checks a secret and single int capabilities. reset takes no arguments.
 */
public abstract interface CommandHandler
{
  public abstract boolean authenticate(String secret); 
  
  public abstract boolean hasCapability(int capability);
  
  public abstract void reset();
}
