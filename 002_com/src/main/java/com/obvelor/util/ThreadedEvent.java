package com.obvelor.util;

/**
 * One queued delivery of a {@link ThreadedEventSink}: the event and the listener it goes to.
 */
public class ThreadedEvent {
    ThreadedEventListener listener;
    Object event;

    ThreadedEvent(ThreadedEventListener listener, Object event) {
        this.listener = listener;
        this.event = event;
    }
}
