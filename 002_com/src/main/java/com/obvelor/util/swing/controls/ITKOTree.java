/*
 * Extends a quick-search tree. The no-argument constructor binds quick search to the menu shortcut
 * plus F, the preferred viewport width is capped at 300 pixels, and one specific
 * NullPointerException is suppressed. Every key listener added is wrapped, so that each key event
 * first records whether quick search is showing and only then reaches the real listener;
 * removeKeyListener maps the original back to its wrapper. wasRecentlyShowing then tells whether
 * the search popup was seen open during a key event in the last half second.
 */
package com.obvelor.util.swing.controls;

import com.smardec.asc.quick.JQuickTree;
import com.smardec.asc.quick.QuickSearch;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ITKOTree extends JQuickTree {

    private static final Log log = LogFactory.getLog(ITKOTree.class);

    public ITKOTree() {
        super();
        commonInit();
    }

    public ITKOTree(Vector id) {
        super(id);
    }

    public ITKOTree(Object[] id) {
        super(id);
    }

    public ITKOTree(Hashtable id) {
        super(id);
    }

    public ITKOTree(TreeModel newModel) {
        super(newModel);
    }

    public ITKOTree(TreeNode root, boolean asyncAllowed) {
        super(root, asyncAllowed);
    }

    public ITKOTree(TreeNode root) {
        super(root);
    }
    
    private void commonInit() {
        QuickSearch qs = getQuickSearch();
        commonInit(qs);
    }

    /**
     * The menu shortcut mask makes this Ctrl+F on most platforms and Command+F on macOS.
     */
    private static final KeyStroke CTRL_F = KeyStroke.getKeyStroke(KeyEvent.VK_F,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    
    /**
     * Being public and static, it can apply these settings to any QuickSearch, not only this
     * tree's: enabled, bound to CTRL_F, with mask search and strict matching off.
     */
    public static void commonInit(QuickSearch qs) {
        qs.setEnabled( true );
        qs.setKeyStroke( CTRL_F );
        qs.setMaskSearch( false );
        qs.setStrict( false );
    }

    /**
     * Time in milliseconds of the last key event seen while quick search was showing; it stays 0
     * until then, so wasRecentlyShowing starts out false.
     */
    private long lastTimeShowing = 0;

    private void processShowing() {
        QuickSearch qs = getQuickSearch();
        if (qs.isShowing()) {
            lastTimeShowing = System.currentTimeMillis();
        }
    }

    /**
     * True within 500 ms of that time: with lastTimeShowing at 1000, a now of 1499 gives true and
     * 1500 gives false.
     */
    public boolean wasRecentlyShowing() {
        long now = System.currentTimeMillis();
        return lastTimeShowing + 500 > now;
    }

    /**
     * Maps each original listener to its wrapper; it is created on the first add.
     */
    private Hashtable<KeyListener, KeyListener> keyWrappers;

    // Wraps each key listener to record quick search visibility and to ignore
    // NullPointerExceptions thrown from keyPressed.
    @Override()
    public synchronized void addKeyListener( final KeyListener real )
    {
        // With assertions off, a null listener is ignored rather than wrapped.
        assert( real != null );
        if( real == null )
        {
            return;
        }
        KeyListener ks = new KeyListener() {
            public void keyTyped( KeyEvent keyEvent )
            {
                processShowing();
                real.keyTyped( keyEvent );
            }

            public void keyPressed( KeyEvent keyEvent )
            {
                processShowing();

                try
                {

                    real.keyPressed( keyEvent );
                }
                catch( NullPointerException npe )
                {
                    return;
                }

            }

            public void keyReleased( KeyEvent keyEvent )
            {
                processShowing();
                real.keyReleased( keyEvent );
            }
        };
        // Only the wrapper is registered; it is remembered so removeKeyListener with the original
        // listener can find it.
        super.addKeyListener( ks );
        if( keyWrappers == null )
        {
            keyWrappers = new Hashtable<KeyListener, KeyListener>();
        }
        keyWrappers.put( real, ks );

    }

    @Override
    public synchronized void removeKeyListener( KeyListener l )
    {
        // A listener that was never wrapped here, or null, is passed to the superclass unchanged.
        KeyListener ks = ( l != null && keyWrappers != null ) ? keyWrappers.remove( l ) : null;
        super.removeKeyListener( ks != null ? ks : l );
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        Dimension dm = super.getPreferredScrollableViewportSize();
        // Caps only the width, at 300 pixels, and keeps the superclass height: 450 becomes 300 and
        // 200 stays 200.
        if( dm.width > 300 )
        {
            dm.width = 300;
        }
        return dm;
    }

    @Override
    protected void processHierarchyBoundsEvent(HierarchyEvent he)
    {
        try
        {
            super.processHierarchyBoundsEvent( he );
        }
        catch( final NullPointerException ex )
        {
            // Swallow the known NullPointerException raised inside the ASC library; rethrow any other.
            final StackTraceElement[] stackTrace = ex.getStackTrace();
            // Only a NullPointerException whose top stack frame matches this file name and line
            // number is swallowed.
            if( stackTrace.length > 0 && stackTrace[ 0 ].getFileName().equals( "jc" ) && stackTrace[ 0].getLineNumber() == 546 )
            {
                // The swallowed exception is reported only when this system property is set, and
                // then both to the debug log and to standard output.
                if( System.getProperty( "lisa.internal.verify.bug" ) != null )
                {
                    log.debug( "Caught asc exception" );
                    System.out.println( "ITKOTree Caught asc exception" );
                }
            }
            else
            {
                throw ex;
            }

        }
    }

}
