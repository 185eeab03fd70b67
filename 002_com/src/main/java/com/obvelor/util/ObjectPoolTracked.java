package com.obvelor.util;

/**
 * Wraps an ObjectPool and records each object it hands out. reset() then returns all of them to
 * the pool at once.
 */
public class ObjectPoolTracked {
    ObjectPool in;
    private final FIFOQueue out;

    public ObjectPoolTracked(ObjectPoolFactory aFact, int initSize)
            throws Exception {
        in = new ObjectPool(aFact, initSize);
        out = new FIFOQueue();
    }

    public ObjectPoolTracked(ObjectPool aPool) {
        in = aPool;
        out = new FIFOQueue();

    }

    /**
     * Records every checked-out object, skipping a null from a failed checkout, so reset can
     * return it.
     */
    public Object checkOut() {
        Object o = in.checkOut();
        if (o != null) {
            out.push(o);
        }
        return (o);
    }

    public int checkedOutCount() {
        return (out.size());
    }

    public int availableCount() {
        return (in.availableCount());
    }

    /**
     * Pops each recorded object and checks it back in, holding the lock on out while it empties
     * the queue.
     */
    public void reset() {
        synchronized (out) {
            while (out.size() > 0) {
                Object o = out.pop();
                in.checkIn(o);
            }
        }
    }
}
