package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PulseTest {

    /** Pulse holds callbacks weakly, so the test keeps them in fields. */
    private final AtomicInteger periodic = new AtomicInteger();
    private final AtomicInteger once = new AtomicInteger();
    private final PulseCallback periodicCallback = periodic::incrementAndGet;
    private final PulseCallback onceCallback = once::incrementAndGet;

    /** A registered callback is pulsed every interval until removed; a one-shot timer fires once. */
    @Test
    void pulsesARegisteredCallbackRepeatedlyAndAOneTimerOnce() throws Exception {
        Pulse.addObject(periodicCallback, 1);
        Pulse.addOneTimer(1, onceCallback);
        long until = System.currentTimeMillis() + 10000;
        while (periodic.get() < 3 && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        Pulse.removeObject(periodicCallback);
        assertTrue(periodic.get() >= 3);
        assertEquals(1, once.get());
        int seen = periodic.get();
        Thread.sleep(2500);
        assertTrue(periodic.get() <= seen + 1);
    }

    /** raiseEvent returns at once; an event raised while every worker is busy gets a new worker. */
    @Test
    void aBusyWorkerDoesNotHoldBackTheNextEvent() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        ThreadedEventSink sink = new ThreadedEventSink(1, 2);
        sink.addListener(data -> {
            if ("first".equals(data)) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                second.countDown();
            }
        });
        sink.raiseEvent("first");
        sink.raiseEvent("second");
        assertTrue(second.await(5, TimeUnit.SECONDS));
        release.countDown();
    }

    /** Pulse drives LruTimeoutCache: an entry left idle past the timeout goes, one read in time stays. */
    @Test
    void aTimeoutCacheDropsAnIdleEntry() throws Exception {
        LruTimeoutCache<String, String> cache = new LruTimeoutCache<String, String>(10, 2);
        cache.put("idle", "x");
        cache.put("used", "y");
        long until = System.currentTimeMillis() + 10000;
        while (cache.containsKey("idle") && System.currentTimeMillis() < until) {
            assertEquals("y", cache.get("used"));
            Thread.sleep(200);
        }
        assertFalse(cache.containsKey("idle"));
        assertEquals("y", cache.get("used"));
    }
}
