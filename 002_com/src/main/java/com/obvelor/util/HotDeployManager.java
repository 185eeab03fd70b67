package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.javadoc.ClassDoc;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton that maps each class loader uid to the newest loader built from it. reset builds a
 * replacement loader and repoints every uid that led to the old one, so a lookup by any older uid
 * reaches the current loader.
 */
public class HotDeployManager 
    extends Object 
{
    
    
    /** log category */
    private static final Log cat = LogFactory.getLog("com.obvelor.util.HotDeployManager");
    
    /** static instance */
    private static final HotDeployManager instance = new HotDeployManager();
    
    
    /** mapping of latest CL for each uid */
    private Map<Long,HotDeployClassLoader> latest = new HashMap<Long,HotDeployClassLoader>();
    
    
    /**
     * @return the shared instance
     */
    public static HotDeployManager getInstance() {
        return instance;
    }
    
    
    
    /**
     * Private ctor
     */
    private HotDeployManager() {}
    
    
    
  
    
    
    /**
     * @param cl 
     * @return HotDeployClassLoader latest (or null - so null check when using)
     */
    public HotDeployClassLoader getLatestClassLoader(final HotDeployClassLoader cl) {
        return getLatestClassLoader(cl.getUid());
    }
    
    /**
     * @param uid 
     * @return HotDeployClassLoader latest (or null - so null check when using)
     */
    public synchronized HotDeployClassLoader getLatestClassLoader(final long uid) {
        // Returns null for a uid that was never inserted.
        return latest.get(uid);
    }
    
    
    
    /**
     * called by CL ctor
     * @param cl
     */
    synchronized void insert(final HotDeployClassLoader cl) {
        latest.put(cl.getUid(), cl);
    }
    
    
    
    
    /**
     * reset a ClassLoader to create an updated version of the class
     * @param cl hotdeploy class loader
     * @return
     */
    public synchronized HotDeployClassLoader reset(final HotDeployClassLoader cl) {
        return reset(cl, null);
    }
    
    /**
     * reset a ClassLoader to create an updated version of the class
     * @param cl hotdeploy class loader
     * @param runner before swapping which we call stopWatching [can be null]
     * @return
     */
    public synchronized HotDeployClassLoader reset(HotDeployClassLoader cl, final Runnable runner) {
        
        // Resolves to the newest loader for this uid so a superseded loader is not rebuilt a
        // second time. When none is found, cl itself is reset.
        HotDeployClassLoader ccl = getLatestClassLoader(cl);
        if (ccl == null) {
            cat.debug("Couldn't find latest HDCL for HDCL (" + cl.getUid() + ") - probably a error condition - please send log files to support"); 
        }else if(cl.getUid() != ccl.getUid()) {
            cat.debug("Asked to Reset HDCL (" + cl.getUid() + ") but wasn't latest, Resetting HDCL (" + ccl.getUid() + ") instead");
            cl = ccl;
        }
        
        HotDeployClassLoader ncl = reset0(cl, runner);
        
        // now look for anyone with the same hotdeploy path as the old one
        // and reset them as well
        
        Set<HotDeployClassLoader> toBeReset = new HashSet<HotDeployClassLoader>();
        // Matches are gathered into a set and reset after the loop because reset0 adds the new
        // loader's uid as a new key. Calling it while iterating would change the map's structure
        // mid-iteration. The new loader is skipped by uid, and so are the keys reset0 has just
        // repointed to it.
        for (final Map.Entry<Long, HotDeployClassLoader> entry : latest.entrySet() ) {
            if( ncl.getUid() != entry.getValue().getUid()) {
                if ( entry.getValue().getHotDeployPath().equals(cl.getHotDeployPath())) {
                    toBeReset.add(entry.getValue());
                }
            }
        }
        if(cat.isDebugEnabled()) {
            if(toBeReset.size() > 0) {
                cat.debug("While Resetting HDCL (" + cl.getUid() + "), Resetting " + toBeReset.size() + " ancellary HDCL with same hotdeploy path");
            }else {
                cat.debug("Will Reset " + toBeReset.size() + " HDCLs...");
            }
        }
        
        for (final HotDeployClassLoader loader : toBeReset) {
            reset0(loader, null);
        }
        
        // now reset the javadoc cache as well
        ClassDoc.reset();
        
        return ncl;
    }
    
    
    /**
     * helper 
     * @param cl hotdeploy class loader
     * @param runner before swapping which we call stopWatching [can be null]
     * @return
     */
    private HotDeployClassLoader reset0(final HotDeployClassLoader cl, final Runnable runner) {
        cat.debug("Resetting HDCL (" + cl.getUid() + ") " + cl.getHotDeployPath());
        
        // save 
        final boolean isWatching = cl.isStartedWatching();
        final boolean isWatchingPaused = cl.isPausedWatching();
        final DirectoryWatchI watcherAction = cl.getWatcherAction();
        
        // stop any watching
        cl.stopWatching();
        
        // run arbitrary 
        if (runner != null) {
            // The runner runs after the old loader has stopped watching and before the new loader
            // is created.
            runner.run();
        }
        
        // create new class loader with the same settings
        final HotDeployClassLoader ncl = new HotDeployClassLoader(cl.getParent(), 
                                                                      cl.getExtraURLs(), 
                                                                      cl.getHotDeployPath(), 
                                                                      watcherAction);
        
        
        // now overwrite from's uid with new CL
        insert(ncl);
        // insert registers the new uid. This line also maps the old uid to the new loader.
        // Example: resetting loader 5 into loader 9 leaves 5→9 and 9→9.
        latest.put(cl.getUid(), ncl);
        
        
        // now for those with a older number as the uid, ie chain separated we need to update their id
        for (final Map.Entry<Long, HotDeployClassLoader> entry : latest.entrySet() ) {
            // Keys already redirected to the old loader are moved on as well, so 3→5 becomes 3→9.
            // Replacing a value under an existing key is not a structural change, so the iteration
            // can continue.
            if (entry.getValue().getUid() == cl.getUid()) {
                latest.put(entry.getKey(), ncl);
            }
        }
        
        
        // now for new CL restore watching status
        if (isWatchingPaused) {
            // The pause state is set before startWatching so the new watcher starts in the same
            // paused state as the old one.
            ncl.pauseWatching();
        }else {
            ncl.unpauseWatching();
        }
        if (isWatching) {
            ncl.startWatching();
        }
        
        cat.debug("Reset HDCL (" + cl.getUid() + ") -> HDCL (" + ncl.getUid() + ") watching started=" + ncl.isStartedWatching() + " paused=" + ncl.isPausedWatching());
        return ncl;
    }

	/**
	 * Accepts directories and .jar/.zip files, matched case-insensitively. Any name starting with
	 * '.' is rejected, including directories. HotDeployClassLoader lists and watches its folder
	 * through it.
	 */
	static FileFilter ff =
		new FileFilter() {
			@NonNls String[] extensions = { ".jar", ".zip" };
			
			@Override
			public boolean accept(File f) {
				// The dot test comes before the directory test, so hidden directories are rejected
				// too.
				String name = f.getName().toLowerCase();
				// Ignore "hidden" files in Linux
				if( name.startsWith( "." ) )
					return false;
				if( f.isDirectory() )
					return true;
				for( String extension : extensions )
					if( name.endsWith( extension ) )
						return true;
				return false;
			}};

}
