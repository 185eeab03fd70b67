package com.obvelor.util;

/**
 * Receives the events a {@link ThreadedEventSink} raises, on one of the sink's worker threads.
 */
public interface ThreadedEventListener {
    void eventReceipt(Object data);
}
