package com.obvelor.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads classes from its extra URLs and from the jars and zips found in a hot-deploy folder (and
 * its sub-folders) when it is made. A DirectoryWatcher on that folder, started with
 * {@link #startWatching()}, tells the watcher action of changes; the action typically calls
 * {@link HotDeployManager#reset(HotDeployClassLoader)}, which builds a successor loader over the
 * folder's new contents. {@link #getLatest()} finds that successor.
 */
public class HotDeployClassLoader extends URLClassLoader {

    private static final AtomicLong UIDS = new AtomicLong();

    private final long uid = UIDS.incrementAndGet();
    private final URL[] extraURLs;
    private final String hotDeployPath;
    private final DirectoryWatchI watcherAction;
    /** null without a watcher action */
    private final DirectoryWatcher watcher;

    /**
     * @param parent parent class loader
     * @param extraURLs searched before the hot-deploy jars, may be null
     * @param hotDeployPath the hot-deploy folder
     * @param watcherAction told of changes in the folder once watching starts, may be null
     */
    public HotDeployClassLoader(ClassLoader parent, URL[] extraURLs, String hotDeployPath, DirectoryWatchI watcherAction) {
        super(urls(extraURLs, hotDeployPath), parent);
        this.extraURLs = extraURLs;
        this.hotDeployPath = hotDeployPath;
        this.watcherAction = watcherAction;
        // the watcher's baseline is the folder this loader was made from; it pulses only once started
        this.watcher = watcherAction == null ? null
                : new DirectoryWatcher(new File(hotDeployPath), watcherAction, DirectoryWatcher.DEF_TIME_INTERVAL, HotDeployManager.ff, false);
        HotDeployManager.getInstance().insert(this);
    }

    private static URL[] urls(URL[] extraURLs, String hotDeployPath) {
        List<URL> urls = new ArrayList<URL>();
        if (extraURLs != null) {
            for (URL url : extraURLs) {
                urls.add(url);
            }
        }
        addJars(new File(hotDeployPath), urls);
        return urls.toArray(new URL[urls.size()]);
    }

    private static void addJars(File dir, List<URL> urls) {
        File[] files = dir.listFiles(HotDeployManager.ff);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addJars(file, urls);
            } else {
                try {
                    urls.add(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException(file.toString(), e);
                }
            }
        }
    }

    /**
     * @return the newest loader built from this one by HotDeployManager, or this one
     */
    public ClassLoader getLatest() {
        HotDeployClassLoader latest = HotDeployManager.getInstance().getLatestClassLoader(this);
        return latest == null ? this : latest;
    }

    /**
     * Copies the stream into the hot-deploy folder as fileName and closes it.
     */
    public void putInHotDeployPath(String fileName, InputStream in) throws IOException {
        try {
            Files.copy(in, new File(hotDeployPath, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    public long getUid() {
        return uid;
    }

    public URL[] getExtraURLs() {
        return extraURLs;
    }

    public String getHotDeployPath() {
        return hotDeployPath;
    }

    public DirectoryWatchI getWatcherAction() {
        return watcherAction;
    }

    public void startWatching() {
        if (watcher != null) {
            watcher.startWatching(DirectoryWatcher.DEF_TIME_INTERVAL);
        }
    }

    public void stopWatching() {
        if (watcher != null) {
            watcher.stopWatching();
        }
    }

    public void pauseWatching() {
        if (watcher != null) {
            watcher.pauseWatching(true);
        }
    }

    public void unpauseWatching() {
        if (watcher != null) {
            watcher.pauseWatching(false);
        }
    }

    public boolean isStartedWatching() {
        return watcher != null && watcher.isStarted();
    }

    public boolean isPausedWatching() {
        return watcher != null && watcher.isPaused();
    }
}
