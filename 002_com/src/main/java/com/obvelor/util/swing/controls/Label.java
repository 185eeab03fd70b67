/*
 * A right-aligned JLabel whose text may be set from any thread. setText stores the latest text
 * under the lock and applies it at once on the event dispatch thread; otherwise it queues this
 * object once through invokeLater, and run then shows whatever text is latest. Several off-thread
 * calls made before run executes collapse into one repaint.
 */
package com.obvelor.util.swing.controls;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class Label extends JLabel implements Runnable {
    
    private Lock lock = new ReentrantLock();

    /**
     * The latest requested text, which getText reports even before it is displayed.
     */
    private String pending = " ";

    /**
     * True from queuing until run executes; meanwhile setText, even on the event thread, only
     * updates pending and relies on the queued run to show it.
     */
    private volatile boolean submitted;

    public Label() {
        super(" ", SwingConstants.RIGHT);
    }

    public String getText() {
        // lock is still null while the JLabel super constructor runs
        if (lock == null) {
            return super.getText();
        }

        lock.lock();
        try {
            return pending;
        } finally {
            lock.unlock();
        }
    }

    public void setText(String text) {
        if (lock == null) {
            super.setText(text);
        } else {
            lock.lock();
            try {
                pending = text;
                updateAsAppropriate();
            } finally {
                lock.unlock();
            }
        }
    }

    private void updateAsAppropriate() {
        if (!submitted) {
            if (SwingUtilities.isEventDispatchThread()) {
                super.setText(pending);
                revalidate();
                repaint();
            } else {
                submitted = true;
                SwingUtilities.invokeLater(this);
            }
        }
    }

    @Override
    public void run() {
        lock.lock();
        try {
            super.setText(pending);
            revalidate();
            repaint();
            submitted = false;
        } finally {
            lock.unlock();
        }
    }
}
