package com.obvelor.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A dir watcher utility.
 *
 */
public class DirectoryWatcher implements PulseCallback
{
    private static final Log cat = LogFactory.getLog(DirectoryWatcher.class.getName());
    /**
     * In seconds.
     */
    public static final int DEF_TIME_INTERVAL = 5;

    private File dir;
    private DirectoryWatchI watcher = null;
    private boolean paused = false;
    private boolean started = false;
    private final Object startedLock = new Object();
    private FileFilter filter;
    private Map<String, Long> baseline;

    private List<String> added = new LinkedList<String>();
    private List<String> changed = new LinkedList<String>();
    private List<String> removed = new LinkedList<String>();
    private Map<String, Long> thistime = new HashMap<String, Long>();

    /**
     * Create a watcher and tell it to run (by default)
     * 
     * @param dir       the directory to watch
     * @param watcher   the watcher callback
     */
    public DirectoryWatcher(File dir, DirectoryWatchI watcher)
    {
        this(dir, watcher, DEF_TIME_INTERVAL, null);
    }
	
    /**
     * Create a watcher and tell it to run (by default)
     * 
     * @param dir the directory to watch
     * @param watcher    the watcher callback
     * @param filter    a filter to use
     */
    public DirectoryWatcher(File dir, DirectoryWatchI watcher, FileFilter filter)
    {
        this(dir, watcher, DEF_TIME_INTERVAL, filter);
    }

    /**
     * Create a watcher and tell it to run (by default)
     * 
     * @param dir the directory to watch
     * @param watcher    the watcher callback
     * @param timeIntervalSecs interval to check
     * @param filter    a filter to use
     */
    public DirectoryWatcher(File dir, DirectoryWatchI watcher, int timeIntervalSecs, FileFilter filter)
    {
        this(dir, watcher, timeIntervalSecs, filter, true);
    }

    /**
     * Create a watcher and tell it to run (by default) and (optionally) to search for changes on an interval.
     * 
     * @param dir the directory to watch
     * @param watcher    the watcher callback
     * @param timeIntervalSecs interval to check
     * @param filter    a filter to use
     * @param start should we first baseline and then start watching
     */
    public DirectoryWatcher(File dir, DirectoryWatchI watcher, int timeIntervalSecs, FileFilter filter, boolean start)
    {
        this(dir, watcher, timeIntervalSecs, filter, start, false);
    }

    /**
     * Create a watcher 
     * 
     * @param dir the directory to watch
     * @param watcher    the watcher callback
     * @param timeIntervalSecs interval to check
     * @param filter    a filter to use
     * @param start should we first baseline and then start watching
     * @param paused    should we start paused or not
     */
    public DirectoryWatcher(File dir, DirectoryWatchI watcher, int timeIntervalSecs, FileFilter filter, boolean start, boolean paused)
    {
        this.dir = dir;
        this.watcher = watcher;
        this.filter = filter;

        baseline();

        // With paused set, the baseline just taken is dropped again, and the first pulse after
        // resuming rebuilds it silently.
        if (paused) pauseWatching(paused);

        if (start) startWatching(timeIntervalSecs);
    }

    public void startWatching(int timeIntervalSecs)
    {
        synchronized(startedLock)
        {
            // start the watching for changes
            if (!started)
            {
                started = true;
                Pulse.addObject(this, timeIntervalSecs);
            }
        }
    }

    public void stopWatching()
    {
        synchronized(startedLock)
        {
            if (started)
            {
                Pulse.removeObject(this);
                started = false;
            }
        }
    }

    protected void finalize() throws Throwable
    {
        stopWatching();
        super.finalize();
    }

    public boolean isStarted()
    {
        return(started);
    }

    public boolean isPaused()
    {
        return(paused);
    }

    public synchronized void pauseWatching(boolean on)
    {
        // Both pausing and resuming discard the baseline, so changes made while paused are never
        // reported.
        paused = on;
        baseline = null;
    }

    public synchronized void setDir(File dir)
    {
        this.dir = dir;
        baseline = null;
    }

    private synchronized void baseline()
    {
        // The locks are taken as this object first, then the watcher's lock, the same order as in
        // pulse.
        synchronized(watcher.getLock())
        {
            if (baseline == null)
            {
                try
                {
                    thistime.clear();
                    makeFileMap(dir, thistime);
                    baseline = new HashMap<String, Long>(thistime);
                }
                catch(Throwable th)
                {
                    cat.debug("Error checking directory: " + th.getMessage(), th);
                }
            }
        }
    }

    public synchronized void pulse()
    {
        if (paused)
        {
            cat.debug("Paused, not checking");
            return;
        }

        synchronized(watcher.getLock())
        {
            try
            {
                thistime.clear();

                // cheesy, just build all mods and all files.
                makeFileMap(dir, thistime);
                // A null baseline, left by pauseWatching, setDir or a failed scan, is rebuilt here
                // without calling back, so files already present are never reported as added.
                if (baseline == null)
                {
                    baseline = new HashMap<String, Long>(thistime);
                    return;
                }

                added.clear();
                changed.clear();
                removed.clear();

                // first, remove's
                for (String fileName : baseline.keySet())
                {
                    Long ts = thistime.get(fileName);
                    if (ts == null)
                    {
                        cat.debug("File " + fileName + " was removed.");
                        removed.add(fileName);
                    }
                }

                // next, adds and changes
                for (String fileName : thistime.keySet())
                {
                    Long thisMod = thistime.get(fileName);
                    Long baseMod = baseline.get(fileName);

                    if (baseMod == null)
                    {
                        cat.debug("File " + fileName + " is new.");
                        added.add(fileName);
                    }
                    else if (baseMod.longValue() != thisMod.longValue())
                    {
                        cat.debug("File " + fileName + " has been touched.");
                        changed.add(fileName);
                    }
                }

                // refresh baseline
                baseline.clear();
                // The baseline is replaced before the callback runs, so if the callback throws,
                // the error is only logged and these changes are not reported again.
                baseline.putAll(thistime);

                // if there are any changes, we call the callback, otherwise we skip it
                if (added.size() > 0 || changed.size() > 0 || removed.size() > 0)
                {
                    // The same three list objects are cleared and reused on every pulse, so their
                    // contents hold only until the next pulse. The callback runs while holding
                    // both this object's monitor and the watcher's lock.
                    watcher.dirContentsChanged(added, removed, changed);
                }
            }
            catch(Throwable th)
            {
                cat.debug("Error checking directory: " + th.getMessage(), th);
            }
        }
    }

    private void makeFileMap(File dir, Map<String, Long> map)
    {
        if (cat.isDebugEnabled()) cat.debug("Scanning directory for changes: " + dir);

        // list all files in this dir and record the last modified stamp
        File[] files = (filter == null) ? dir.listFiles() : dir.listFiles(filter);
        // listFiles returns null when the path is not a readable directory; a nested one is
        // skipped, while for the watched directory itself the loop then throws, and the callers
        // catch and log it, leaving the baseline as it was.
        if (files == null && dir != this.dir) return;
        for (File file : files)
        {
            if (file.isDirectory())
            {
                makeFileMap(file, map);
            }
            else
            {
                map.put(getNameOf(file), new Long(file.lastModified()));
            }
        }
    }

    private String getNameOf(File file)
    {
        try
        {
            // Canonical paths give one key per file however dir was spelled; the absolute path is
            // used only if resolution fails.
            return(file.getCanonicalPath());
        }
        catch(IOException ioe)
        {
            return(file.getAbsolutePath());
        }
    }
}
