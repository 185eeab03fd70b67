/*
 * Daemon thread that loops, asking tes.getEvent(this) for work and then passing the currentEvent
 * field's event to that event's listener.
 */
package com.obvelor.util;

class EventThread extends Thread {
    ThreadedEventSink tes;
    ThreadedEvent currentEvent;
    FIFOQueue privateStack = new FIFOQueue();
    volatile boolean endIt;

    public EventThread(ThreadedEventSink tes, String nm) {
        setName(nm);
        this.tes = tes;
        setDaemon(true);
    }

    public void run() {
        execEvents();
    }

    void execEvents() {
        boolean need_to_exit;
        // endIt is volatile and checked at the top of every pass, so another thread can stop the
        // loop; any Throwable is swallowed, so the loop keeps running.
        for (; ; ) {
            need_to_exit = endIt;
            if (need_to_exit) return;
            try {
                tes.getEvent(this);
                if (currentEvent != null) {
                    if (currentEvent.listener != null) {
                        currentEvent.listener.eventReceipt(currentEvent.event);
                    }
                }
            } catch (Throwable want_it_silent) {
            }
        }
    }
}
