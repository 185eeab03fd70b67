/*
 * Draws each list cell as the default label, then picks its icon by matching the value against
 * entries 1 to 3 of StreamHelp.TYPE_LIST and against BrowseForStreamButton.DIRECTORY_TYPE.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.StreamHelp;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Renders the entries of the browse combo with the icon of their kind: file, classpath, URL or directory. The combo's
 * own label gets none.
 */
class BrowseComboCellRenderer extends DefaultListCellRenderer {

    private final ImageIcon file;
    private final ImageIcon cpath;
    private final ImageIcon url;
    private final ImageIcon dir;

    public BrowseComboCellRenderer(ImageIcon file, ImageIcon cpath, ImageIcon url) {
        // This form leaves dir null, so directory entries show no icon.
        this(file, cpath, url, null);
    }

    public BrowseComboCellRenderer(ImageIcon file, ImageIcon cpath, ImageIcon url, ImageIcon dir) {
        this.file = file;
        this.cpath = cpath;
        this.url = url;
        this.dir = dir;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The icon starts at null and is always set, because the renderer is one reused label and
        // an earlier cell's icon would otherwise stay.
        ImageIcon icon = null;
        // The constant is the receiver of equals, so a null value matches nothing and gets no
        // icon.
        if (StreamHelp.TYPE_LIST[1].equals(value)) {
            icon = file;
        } else if (StreamHelp.TYPE_LIST[2].equals(value)) {
            icon = cpath;
        } else if (StreamHelp.TYPE_LIST[3].equals(value)) {
            icon = url;
        } else if (BrowseForStreamButton.DIRECTORY_TYPE.equals(value)) {
            icon = dir;
        }
        setIcon(icon);
        return this;
    }
}
