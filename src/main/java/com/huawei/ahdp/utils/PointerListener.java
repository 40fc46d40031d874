/*
 * Receives MultiTouchTracker's pointer lists, each tagged with an event-type code.
 */
package com.huawei.ahdp.utils;

import java.util.List;

public interface PointerListener
{
    public boolean canStartPointer();

    public void onPointersChanged( List list, int eventType );
}
