package com.mivovan.lib.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Common abstract infromative thread class.
 */
public abstract class InfoThread extends Thread {


    /*
    ===========================================================================
    Methods
    ===========================================================================
    */


    public void setIdleMillis (long idleMillis) {
        this.idleMillis = idleMillis;
    }

    /**
     * Starts new thread execution, this will block on the main thread until
     * initialization is complete.
     */
    public synchronized void start() {

        // pre thread initialization
        setStatus(STATUS_INITIALIZING);
        // Runs on the caller's thread before super.start(), so subclass setup is finished before
        // run() can begin.
        prepareThread();
        setStatus(STATUS_READY);

        // initializing is done, allow super to start actual thread
        super.start();
    }

    /**
     * Release resources
     */
    private void cleanup() {
        // After this the listener list is null, so listeners can only be added or removed before
        // the thread finishes.
        listeners.removeAllElements();
        listeners = null;
    }

    /**
     * Called when <code>start</code> is called; block until this process in complete.
     */
    protected void prepareThread() {
    }

    /**
     * Called repeatedly from thread loop.
     */
    protected abstract boolean work();


    /**
     * Does work only when start() left the status at READY. Calling run() directly from
     * STATUS_NONE skips straight to THREAD_FINISHED.
     */
    public void run() {
        boolean busy = true;

        if ( getStatus() == STATUS_READY) {
            // run block
            setStatus( STATUS_RUNNING);
            // Status values are ordered, so the loop ends once a stop is requested (7 and above)
            // or once work() returns false. While halted (4 or 5), work() is skipped but the loop
            // keeps sleeping.
            while ( getStatus() < STATUS_STOP_PENDING  && busy) {
                // set halted state
                if ( getStatus() < STATUS_HALT_PENDING) {
                    busy = work();
                    if (!busy)
                        setStatus(STATUS_WORK_COMPLETE);
                }

                // Pending states turn into their settled form here. STOPPED (8) fails the loop
                // test on the next pass.
                if ( getStatus() == STATUS_HALT_PENDING) {
                    setStatus( STATUS_HALTED);
                } else if ( getStatus() == STATUS_STOP_PENDING) {
                    setStatus( STATUS_STOPPED);
                } else {
                    try {
                        // Idle between cycles. An interrupt is reported to listeners and does not
                        // end the loop.
                        Thread.sleep( idleMillis);
                    } catch (InterruptedException e) {
                        fireThreadException( e);
                    }
                }
            }
        }

        // finished
        setStatus(STATUS_THREAD_FINISHED);

        // release resources
        cleanup();
    }

    /**
     * Stops <code>run</code> from iterating work() until it returns a
     * false.  There is no way once stopped to un stop the thread,
     * it is better to halt and resume.
     */
    public void stopThread() {
        // Only a RUNNING thread moves to STOP_PENDING; every other status is left unchanged.
        switch( getStatus()) {
            case STATUS_RUNNING:
                setStatus( STATUS_STOP_PENDING);
            default:
                break;
        }
    }

    /**
     * Halts <code>run</code> from iterating work() until resumeThread is called.
     */
    public void haltThread() {
        // Only a RUNNING thread moves to HALT_PENDING; run() then settles it as HALTED.
        switch( getStatus()) {
            case STATUS_RUNNING:
                setStatus( STATUS_HALT_PENDING);
            default:
                break;
        }
    }

    /**
     * Restarts the thread from the point it was when halted.
     */
    public void resumeThread() {
        // Only HALTED or HALT_PENDING can go back to RUNNING; a stopped thread stays stopped.
        if ( getStatus() == STATUS_HALTED ||
            getStatus() == STATUS_HALT_PENDING)
            setStatus( STATUS_RUNNING);

    }

    public void addInfoThreadListener( InfoThreadListener l) {
        listeners.add( l);
    }

    public void removeInfoThreadListener( InfoThreadListener l) {
        listeners.remove( l);
    }

    /**
     * Thread has changed status
     * @see com.mivovan.lib.util.InfoThreadListener#threadStatusChanged(InfoThread, int, int)
     */
    protected void fireThreadStatusChanged( int oldStatus, int newStatus) {
        // Elements that are not InfoThreadListener are skipped silently.
        Enumeration en = listeners.elements();
        while (en.hasMoreElements()) {
            Object l = en.nextElement();
            if ( l instanceof InfoThreadListener) {
                ((InfoThreadListener) l).threadStatusChanged(
                        this, oldStatus, newStatus);
            }
        }
    }

    protected void fireThreadException( Exception e) {
        Enumeration en = listeners.elements();
        while (en.hasMoreElements()) {
            Object l = en.nextElement();
            if ( l instanceof InfoThreadListener) {
                ((InfoThreadListener) l).threadException( this, e);
            }
        }
    }

    protected void fireThreadProgress( Object progressObject) {
        Enumeration en = listeners.elements();
        while (en.hasMoreElements()) {
            Object l = en.nextElement();
            if ( l instanceof InfoThreadListener) {
                ((InfoThreadListener) l).threadProgress(
                        this, progressObject, maxValue);
            }
        }
    }

    /**
     * Every change notifies listeners synchronously, on whichever thread made the change.
     */
    private void setStatus( int status) {
        int oldStatus = this.status;
        this.status = status;
        // A stop that lands as the thread finishes comes after cleanup, with no listeners left.
        if ( listeners != null)
            fireThreadStatusChanged(oldStatus, status);
    }

    public int getStatus() {
        return status;
    }

    /*
    ===========================================================================
    Members
    ===========================================================================
    */

    private Vector listeners = new Vector(); // list of InfoThreadListeners
    private volatile int status = STATUS_NONE;

    /**
     * Passed unchanged to every threadProgress call; -1 unless a subclass sets it.
     */
    protected long maxValue = -1;
    protected long idleMillis = 1; // milliseconds to idle per thread cycle

    /**
     * run() compares these with < and ==, so their numeric order is part of the state machine.
     */
    public static final int STATUS_NONE             = 0;
    public static final int STATUS_INITIALIZING     = 1;
    public static final int STATUS_READY            = 2;
    public static final int STATUS_RUNNING          = 3;
    public static final int STATUS_HALT_PENDING     = 4;
    public static final int STATUS_HALTED           = 5;
    public static final int STATUS_WORK_COMPLETE    = 6;
    public static final int STATUS_STOP_PENDING     = 7;
    public static final int STATUS_STOPPED          = 8;
    public static final int STATUS_THREAD_FINISHED  = 9;

}
