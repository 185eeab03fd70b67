package com.obvelor.util.cpdlg;

/**
 * Scans a PackageBrowser's class path in the background; it starts itself. With force the class path is scanned
 * again, otherwise only if it has not been scanned yet.
 */
public class ThreadedParser extends Thread
{
    private final boolean force;
    private final PackageBrowser packageBrowser;

    public ThreadedParser(boolean force, PackageBrowser packageBrowser)
    {
        super("ThreadedParser");
        this.force = force;
        this.packageBrowser = packageBrowser;
        setDaemon(true);
        start();
    }

    public void run()
    {
        if (force)
        {
            packageBrowser.refresh();
        }
        else
        {
            packageBrowser.parse();
        }
    }
}
