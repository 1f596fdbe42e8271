/*
 * Drives InfoThread through Worker, a subclass that listens to its own status changes, and checks
 * how often work() runs and which changes are reported. In one test work() ends the thread by
 * returning false. In the other, a thread whose work() never returns false is halted, resumed and
 * stopped.
 */
package com.mivovan.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class InfoThreadTest {

    /** Counts its work() calls; work() returns false on call number calls (0: never). */
    static class Worker extends InfoThread implements InfoThreadListener {
        final int calls;
        /**
         * The count is atomic because the test thread polls it while the worker runs.
         */
        final AtomicInteger worked = new AtomicInteger();
        final List<String> states = new CopyOnWriteArrayList<>();

        Worker(int calls) {
            this.calls = calls;
            // The listener is registered before start, so the first change, 0->1, is recorded too.
            addInfoThreadListener(this);
        }

        protected boolean work() {
            // With calls 3, the third call returns false. With 0 the count starts at 1 and never
            // matches, so work() keeps returning true.
            return worked.incrementAndGet() != calls;
        }

        public void threadStatusChanged(InfoThread thread, int oldStatus, int newStatus) {
            states.add(oldStatus + "->" + newStatus);
        }

        public void threadProgress(InfoThread thread, Object progressObject, long maxValue) {
        }

        public void threadException(InfoThread thread, Exception e) {
        }
    }

    @Test(timeout = 10000)
    public void worksUntilWorkReturnsFalse() throws Exception {
        Worker worker = new Worker(3);
        worker.start();
        worker.join();

        // work() runs exactly three times, and ending by returning false shows as 3->6 then 6->9.
        assertEquals(3, worker.worked.get());
        assertEquals(Arrays.asList("0->1", "1->2", "2->3", "3->6", "6->9"), worker.states);
    }

    @Test(timeout = 10000)
    public void haltsResumesAndStops() throws Exception {
        Worker worker = new Worker(0);
        worker.start();
        // Waits until work() has run at least once before halting.
        while (worker.worked.get() == 0)
            Thread.sleep(1);

        worker.haltThread();
        while (worker.getStatus() != InfoThread.STATUS_HALTED)
            Thread.sleep(1);
        // Once the status is halted, 50 ms more must bring no further work() call.
        int worked = worker.worked.get();
        Thread.sleep(50);
        assertEquals(worked, worker.worked.get());

        worker.resumeThread();
        while (worker.worked.get() == worked)
            Thread.sleep(1);

        worker.stopThread();
        worker.join();
        // The first seven changes are fixed: halting gives 3->4 and 4->5, resuming gives 5->3, and
        // stopping gives 3->7.
        assertEquals(Arrays.asList("0->1", "1->2", "2->3", "3->4", "4->5", "5->3", "3->7"), worker.states.subList(0, 7));
        // STOPPED comes between when the stop lands during work()
        List<String> end = worker.states.subList(7, worker.states.size());
        assertTrue(end.toString(), end.equals(Arrays.asList("7->9")) || end.equals(Arrays.asList("7->8", "8->9")));
    }
}
