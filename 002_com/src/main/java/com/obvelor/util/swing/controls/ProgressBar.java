/*
 * A JProgressBar that may be driven from any thread. setValue and bump change a locked counter and
 * then either update the bar directly on the event dispatch thread or queue this object once
 * through invokeLater, after which run pushes the latest count. getValue returns that counter,
 * which can be ahead of the displayed value. The painted text is refreshed only at multiples of
 * the update threshold or at the maximum.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;

import java.text.NumberFormat;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public final class ProgressBar extends JProgressBar implements Runnable {

    private static final NumberFormat Number_Format = NumberFormat.getInstance();

    private Lock lock = new ReentrantLock();

    private int value = 0;

    /**
     * Used as a divisor in updateProperties, so it must not be zero.
     */
    private int updateThreshhold = 1;

    private volatile boolean submitted;
        
    public ProgressBar() {
        setStringPainted(true);
        // A blank string keeps the painted text empty until the first update, instead of showing
        // the default percentage.
        setString(" ");
    }

    @Override
    public int getValue() {
        lock.lock();
        try {
            return value;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setValue(int newValue) {
        lock.lock();
        try {
            this.value = newValue;
            updateAsAppropriate();
        } finally {
            lock.unlock();
        }
    }

    public int getUpdateThreshhold() {
        return updateThreshhold;
    }

    public void setUpdateThreshhold(int updateThreshhold) {
        this.updateThreshhold = updateThreshhold;
    }

    public void bump() {
        lock.lock();
        try {
            value++;
            updateAsAppropriate();
        } finally {
            lock.unlock();
        }
    }

    private void updateAsAppropriate() {
        if (!submitted) {
            if (SwingUtilities.isEventDispatchThread()) {
                updateProperties();
            } else {
                submitted = true;
                SwingUtilities.invokeLater(this);
            }
        }
    }

    private void updateProperties() {
        super.setValue(value);
        // With a threshold of 10 and a maximum of 25, the text changes at 10, 20 and 25, while the
        // bar itself moves on every value.
        if (value % updateThreshhold == 0 || value >= this.getMaximum()) {
            setString(ModuleITKOUtils.resources.get(
                                                    "autogen.util.swing.controls.ProgressBar.str.0", 
                                                    new String[] { Number_Format.format(value), Number_Format.format(getMaximum()) }));
        }
    }

    @Override
    public void run() {
        lock.lock();
        try {
            updateProperties();
            submitted = false;
        } finally {
            lock.unlock();
        }
    }
}
