package com.obvelor.util;

import java.util.LinkedList;

/**
 * The idea is that, when one needs a quick FIFO queue implementation, he can use this instead of the Java
 * java.util.Stack class, which has one way in, but two (undesirable for this scenario) ways out.
 *
 */

public final class FIFOQueue {
    /**
     * All access is synchronized on the queue. A check followed by pop or peek is atomic only if
     * the caller holds the queue's lock.
     */
    private LinkedList linkedList = new LinkedList();

    /**
     * Puts a new element at the end of this FIFO queue
     */
    public synchronized void push(Object o) {
        linkedList.addLast(o);
    }

    /**
     * Avoid putting the same object on twice; the check uses equals().
     */
    public synchronized void pushX(Object o) {
        // Uses a linear equals scan, so each call costs time proportional to the queue length.
        if (linkedList.contains(o)) {
            return;
        }
        push(o);
    }

    /**
     * Retrieves and removes the first element of this FIFO queue. Does not block if none.
     */
    public synchronized Object pop() {
        // Throws NoSuchElementException when the queue is empty.
        return linkedList.removeFirst();
    }

    /**
     * Look at but don't remove the first element
     */
    public synchronized Object peek() {
        // Throws NoSuchElementException when the queue is empty.
        return linkedList.getFirst();
    }

    /**
     * Returns true if this FIFO queue is empty
     */
    public synchronized boolean empty() {
        return (0 == linkedList.size());
    }

    /**
     * Returns the number of elements on this FIFO queue
     */
    public synchronized int size() {
        return linkedList.size();
    }

    public synchronized void clear() {
        linkedList.clear();
    }

    /**
     * Copies the elements, in queue order, into an array.
     */
    public synchronized Object[] toArray(Object[] oarr) {
        // The given array is filled if it is large enough; otherwise a new array of the same type
        // is returned.
        return linkedList.toArray(oarr);
    }

}
