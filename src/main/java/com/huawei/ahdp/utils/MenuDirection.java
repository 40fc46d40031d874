/*
 * Integer constants that choose where resetButtonLayout places a button: at its own x,y or at the
 * action view's centre.
 */
package com.huawei.ahdp.utils;

public final class MenuDirection
{
    public final static int ORIGIN = 1;
    
    public final static int CENTER = 2;
    
    protected MenuDirection()
    {
    }
}
