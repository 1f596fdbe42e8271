package com.mivovan.lib.util;

/**
 * Informative thread listener.
 */
public interface InfoThreadListener {

    /**
     * Thread has changed status
     * @param thread        thread object.
     * @param oldStatus     old thread status.
     * @param newStatus     new thread status.
     */
    void threadStatusChanged(InfoThread thread, int oldStatus, int newStatus);

    /**
     * Thread progress
     * @param thread        thread object.
     * @param progressObject up to thread to define this's meaning.
     * @param maxValue      maximum possible value.
     */
    void threadProgress(InfoThread thread, Object progressObject, long maxValue);

    /**
     * Exception thrown by thread
     * @param thread        thread object.
     * @param e             exception.
     */
    void threadException( InfoThread thread, Exception e);
}
