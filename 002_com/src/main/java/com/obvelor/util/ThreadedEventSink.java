package com.obvelor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events to its listeners on worker threads ({@link EventThread}), so whoever raises an
 * event never waits for the listeners. The minimum number of workers start at once; when an
 * event is raised and every worker is busy, another one starts, up to the maximum.
 */
public class ThreadedEventSink {

    private final List<ThreadedEventListener> listeners = new CopyOnWriteArrayList<ThreadedEventListener>();
    private final FIFOQueue queue = new FIFOQueue();
    private final List<EventThread> threads = new ArrayList<EventThread>();
    private final int maxThreads;
    /** workers waiting in getEvent */
    private int idle;

    public ThreadedEventSink(int minThreads, int maxThreads) {
        this.maxThreads = Math.max(minThreads, maxThreads);
        for (int i = 0; i < minThreads; i++) {
            startThread();
        }
    }

    private void startThread() {
        EventThread et = new EventThread(this, "ThreadedEventSink worker " + threads.size());
        threads.add(et);
        et.start();
    }

    public void addListener(ThreadedEventListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Queues the event once for every listener and returns at once.
     */
    public void raiseEvent(Object event) {
        synchronized (queue) {
            for (ThreadedEventListener l : listeners) {
                queue.push(new ThreadedEvent(l, event));
            }
            if (queue.size() > idle && threads.size() < maxThreads) {
                startThread();
            }
            queue.notifyAll();
        }
    }

    /**
     * Called by a worker: waits until an event is queued and hands it over in et.currentEvent.
     */
    void getEvent(EventThread et) throws InterruptedException {
        et.currentEvent = null;
        synchronized (queue) {
            idle++;
            try {
                while (queue.empty() && !et.endIt) {
                    queue.wait();
                }
            } finally {
                idle--;
            }
            if (!queue.empty()) {
                et.currentEvent = (ThreadedEvent) queue.pop();
            }
        }
    }
}
