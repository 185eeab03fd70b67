package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

/**
 * Hands out objects from a FIFO queue, makes new ones through the factory when a pop fails, and
 * returns checked-in objects after the factory resets them.
 */
public class ObjectPool {
    FIFOQueue pool;
    ObjectPoolFactory fact;

    public ObjectPool(ObjectPoolFactory aFact, int initSize) throws Exception {
        fact = aFact;
        pool = new FIFOQueue();
        for (int i = 0; i < initSize; i++) {
            addOne();
        }
    }

    private void addOne() throws Exception {
        Object o = fact.makePooledObject();
        pool.push(o);
    }

    public Object checkOut() {
        // If pop throws, one new object is made and pushed, then pop is tried again. A factory
        // failure ends the loop with null.
        while (true) {
            try {
                return (pool.pop());
            } catch (Exception e) {
                try {
                    addOne();
                } catch (Exception e1) {
                    return (null);
                }
            }
        }
    }

    public void checkIn(Object o) {
        // The factory resets the object before it goes back into the queue.
        fact.resetForReuse(o);
        pool.push(o);
    }

    public int availableCount() {
        return (pool.size());
    }

    @Override
    public String toString() {
        String s = ModuleITKOUtils.resources.get("autogen.util.ObjectPool.str.0", new String[]{pool.toString()});
        return (s);
    }

    // test main
    public static void main(String[] args) {
        try {
            ObjectPoolTestFact fact = new ObjectPoolTestFact();
            ObjectPool pool = new ObjectPool(fact, 10);
            System.out.println(pool.toString());
            // Checks out more than the initial 10 objects, so later checkouts take the path where
            // the factory makes objects.
            for (int i = 0; i < 100; i++) {
                System.out.println(pool.checkOut());
            }
            System.out.println(pool.toString());
            for (int i = 0; i < 25; i++) {
                // Checks in 25 fresh strings that never came from the pool.
                pool.checkIn(String.valueOf(i + 500));
            }
            System.out.println(pool.toString());
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
