package com.obvelor.util.swing;

/**
 * The current state of a node.  The different states here should be mutually
 * exclusive, such that there is only one {@link NodeTheme theme} to represent
 * it.
 */
public enum NodeState {

    NORMAL,
    SELECTED,
    COLLAPSED,
    /**
     * Drawn with the dashed stroke and no title image.
     */
    DISABLED;
}
