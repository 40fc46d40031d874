package com.huawei.ahdp.utils;

/**
 * include sessionId, userId and the state of current going.
 */
public final class AppState
{
    
    /** session identifer. */
    public static String sessionId = null;
    /** user. */
    public static String userId = null;
    
    /** notice. */
    public static CharSequence notice = "";
    /** pendingPosition. */
    public static int pendingPosition = -1;
    /** previousPosition. */
    public static int previousPosition = -1;
    
    /** rootPath. */
    public static String rootPath = "";
    
    /** app mode. */
    public static int mode = 0;    
}
