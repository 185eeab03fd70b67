package com.obvelor.util;

/**
 * Allow waiting a definite amount of time on a condition protected by a lock.
 */

public abstract class WaitCondition<O>
{
    private final O monitor;

    public WaitCondition( O monitor )
    {
        this.monitor = monitor;
    }

    /**
     * Subclasses implement the condition to check; it is called while the associated monitor is locked.
     *
     * @param monitor The monitor or lock where the condition requires to be locked on
     *
     * @return true if the wait has to stop
     */
    protected abstract boolean checkCondition(O monitor);

    /**
     * Waits for specified amount of time for the conditions to become true. Note that subclasses of this class need to
     * properly implement checkCondition() for this function to work correctly.
     *
     * @param timeout The timeout to wait for. If <= 0 the condition is checked once without waiting.
     *
     * @return true if the wait condition is true.
     *
     * @throws InterruptedException if the wait was interrupted.
     */
    public boolean waitFor(long timeout)
        throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeout;
        synchronized ( monitor )
        {
            while ( !checkCondition(monitor) )
            {
                long now = System.currentTimeMillis();

                if ( now >= end )
                {
                    return false;
                }

                monitor.wait(end - now);
            }

            return true;
        }
    }
}
