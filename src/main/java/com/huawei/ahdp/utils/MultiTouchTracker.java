/*
 * Converts touch events into lists of PointerInfo and reports them through onPointersChanged with
 * an event code: 0 first down, 2 extra pointer down, 3 move, 1 pointer up, 4 last up, 5 timeout, 6
 * cancelAll. Each report is a fresh list of the map's values that shares the same PointerInfo
 * objects, and the latest one is kept in pointerList. A press marks a slot in pointerActive and
 * starts a TimeoutTimer that has this tracker as its TimeoutListener. Releasing every slot stops
 * that timer, and a timeout resends pointerList with code 5.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MultiTouchTracker implements TimeoutListener
{
    public MultiTouchTracker( PointerListener objectListener )
    {
        for ( int i = 0; i < MAX_POINTERS; i++ )
            pointerActive[i] = POINTER_ACTIVE_INVALID;

        listener = objectListener;
    }

    /**
     * Ids outside 0..15 are ignored. The timer stops only when this release leaves no slot active.
     */
    private void releasePointer( int id )
    {
        if ( id < 0 || id >= MAX_POINTERS )
            return;

        pointerActive[id] = POINTER_ACTIVE_INVALID;

        for ( int i = 0; i < MAX_POINTERS; i++ )
            if ( pointerActive[i] == POINTER_ACTIVE_VALID )
                return;

        if ( timer != null && timer.isRunning() )
            timer.stop();
    }

    /**
     * Does nothing when canStartPointer returns true. The timer is created on the first press with
     * that press's id and timeout; later presses only restart it once it has stopped, keeping the
     * original values.
     */
    private void pressPointer( int id, int timeoutTime )
    {
        if ( id < 0 || id >= MAX_POINTERS )
            return;

        if ( listener != null && listener.canStartPointer() )
            return;

        pointerActive[id] = POINTER_ACTIVE_VALID;

        if ( timer == null )
        {
            timer = new TimeoutTimer( this, timeoutTime, id );

            timer.start( true );
        }
        else if ( !timer.isRunning() )
        {
            timer.start( true );
        }
    }

    private void resetPointers()
    {
        for ( int i = 0; i < MAX_POINTERS; i++ )
            pointerActive[i] = POINTER_ACTIVE_INVALID;

        if ( timer != null && timer.isRunning() )
            timer.stop();
    }

    /**
     * Reports ids 0 to 15 at (0, 0) with the active flag as code 6, after clearing every slot and
     * stopping the timer. The pointers map itself is left unchanged.
     */
    public final void cancelAll()
    {
        List list = new ArrayList();

        if ( list != null )
            for ( int i = 0; i < MAX_POINTERS; i++ )
                list.add( new PointerInfo( i, PTR_FLG_ACTIVE, 0, 0 ) );

        resetPointers();

        if ( listener != null && list != null )
            listener.onPointersChanged( list, 6 );
    }

    public final boolean onTouchEvent( MotionEvent motionEvent )
    {
        int i = motionEvent.getAction();
        // Shifting by 8 yields the pointer index. For example, 0x0105, a pointer down at index 1,
        // gives index 1 and masked action 5; DOWN, MOVE and UP give index 0.
        int pointerIndex = i >> 8;

        switch ( i & MotionEvent.ACTION_MASK )
        {
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            // PRESS|FIRST|SECOND is 0x00010006. The entry is reported with this flag, then the
            // same object switches to 0x00020006, which also changes the list just reported.
            i = PTR_FLG_PRESS | PTR_FLG_FIRST | PTR_FLG_SECOND;

            if ( pointers != null && pointers.size() > 0 )
                pointers.clear();

            // The stored id comes from getPointerId(0), but the map key is the pointer index.
            PointerInfo pointerinfo = new PointerInfo( motionEvent.getPointerId( 0 ), i,
                (int) motionEvent.getX( 0 ), (int) motionEvent.getY( 0 ) );
            pointers.put( pointerIndex, pointerinfo );

            if ( listener != null )
            {
                pointerList = new ArrayList( pointers.values() );
                listener.onPointersChanged( pointerList, 0 );
            }

            i = PTR_FLG_ACTIVE | PTR_FLG_FIRST | PTR_FLG_SECOND;
            pointerinfo.pointFlag = i;
            pointers.put( pointerIndex, pointerinfo );
            pressPointer( pointerIndex, timeoutMs );
            break;

        case MotionEvent.ACTION_CANCEL:
            // Entries are cleared without a report and without stopping the timer.
            pointers.clear();
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            i = PTR_FLG_PRESS | PTR_FLG_FIRST | PTR_FLG_SECOND;
            // Here the pointer index is used as both the id and the key.
            pointerinfo = new PointerInfo( pointerIndex, i,
                (int) motionEvent.getX( pointerIndex ), (int) motionEvent.getY( pointerIndex ) );
            pointers.put( pointerIndex, pointerinfo );
            // Here the slot is pressed before the code 2 report; afterwards the coordinates are
            // read again and the flag is switched to active.
            pressPointer( pointerIndex, timeoutMs );

            if ( listener != null )
            {
                pointerList = new ArrayList( pointers.values() );
                listener.onPointersChanged( pointerList, 2 );
            }

            i = PTR_FLG_ACTIVE | PTR_FLG_FIRST | PTR_FLG_SECOND;
            pointerinfo.pointFlag = i;
            pointerinfo.x = (int) motionEvent.getX( pointerIndex );
            pointerinfo.y = (int) motionEvent.getY( pointerIndex );
            pointers.put( pointerIndex, pointerinfo );
            break;

        case MotionEvent.ACTION_MOVE:
            // A move has index 0, so updates run only while key 0 exists. Each pointer is stored
            // under its pointer id, and its slot is released, so the timer stops once no slot
            // stays active.
            if ( pointers.get( pointerIndex ) != null )
            {
                i = PTR_FLG_ACTIVE | PTR_FLG_FIRST | PTR_FLG_SECOND;

                for ( int k = 0; k < motionEvent.getPointerCount(); k++ )
                {
                    pointerinfo = new PointerInfo( motionEvent.getPointerId( k ), i,
                        (int) motionEvent.getX( k ), (int) motionEvent.getY( k ) );
                    pointers.put( Integer.valueOf( motionEvent.getPointerId( k ) ), pointerinfo );
                    releasePointer( motionEvent.getPointerId( k ) );
                }

                if ( listener != null )
                {
                    pointerList = new ArrayList( pointers.values() );
                    listener.onPointersChanged( pointerList, 3 );
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if ( listener != null )
            {
                pointerList = new ArrayList( pointers.values() );

                // every remaining pointer is reported as released
                Iterator iterator = pointerList.iterator();
                // The flags are set on the shared objects, so the map's entries change as well
                // before the map is cleared.
                while ( iterator.hasNext() )
                    ( (PointerInfo) iterator.next() ).pointFlag = PTR_FLG_RELEASE;

                listener.onPointersChanged( pointerList, 4 );
            }

            pointers.clear();
            resetPointers();
            break;

        case MotionEvent.ACTION_POINTER_UP:
            if ( pointers.get( pointerIndex ) != null )
            {
                i = PTR_FLG_RELEASE;
                // The released entry carries flag 0x00040000, is reported with code 1 and is then
                // removed, so it appears only in that report.
                pointerinfo = new PointerInfo( pointerIndex, i, (int) motionEvent.getX( pointerIndex ),
                    (int) motionEvent.getY( pointerIndex ) );
                pointers.put( pointerIndex, pointerinfo );
                releasePointer( pointerIndex );

                if ( listener != null )
                {
                    pointerList = new ArrayList( pointers.values() );
                    listener.onPointersChanged( pointerList, 1 );
                }

                pointers.remove( Integer.valueOf( pointerIndex ) );
            }

            break;
        }
        return true;
    }

    @Override
    public final void onTimeOut( int id )
    {
        // Resends the last reported list, whatever event produced it. Nothing is sent before the
        // first report, because pointerList is still null.
        if ( listener != null && pointerList != null )
            listener.onPointersChanged( pointerList, 5 );
    }

    private static final int MAX_POINTERS = 16;
    private static final int POINTER_ACTIVE_INVALID = 0;
    private static final int POINTER_ACTIVE_VALID = 1;

    private int PTR_FLG_NONE = 0;
    /**
     * Flags are combined per entry; for example, ACTIVE|FIRST|SECOND gives 0x00020006.
     */
    private int PTR_FLG_ACTIVE = 0x00020000;
    private int PTR_FLG_PRESS = 0x00010000;
    private int PTR_FLG_RELEASE = 0x00040000;
    private int PTR_FLG_FIRST = 0x00000002;
    private int PTR_FLG_SECOND = 0x00000004;
    /**
     * Read only when the timer is first created.
     */
    private int timeoutMs = 200;// in ms

    private TimeoutTimer timer = null;
    private int pointerActive[] = new int[MAX_POINTERS];

    @SuppressLint("UseSparseArrays")
    private Map<Integer, PointerInfo> pointers = new HashMap<Integer, PointerInfo>();
    private List pointerList = null;
    private PointerListener listener = null;
}
