package com.obvelor.util.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

// the colors, stroke and title image used to draw a node in a given state
public final class NodeTheme {

    // a map of node states to NodeThemes
    private static final Map<NodeState, NodeTheme> THEMES = new HashMap<>();

    // the color of the node selection
    private static final Color SELECTION_COLOR = new Color(85, 110, 149);

    // the default solid stroke
    private static final Stroke SOLID = new BasicStroke();

    // the default dashed stroke
    private static final Stroke DASHED = new BasicStroke(1, BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 10, new float[] { 2, 3 }, 0);

    /**
     * Creates a 1 pixel wide title image: a solid band on top, then a gradient
     * darkening toward the bottom.
     */
    private static BufferedImage createGradientImage(Color baseColor, int height) {
        BufferedImage result = new BufferedImage(1, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D) result.getGraphics();

        // With height 20, the top 5 px are solid and the lower 15 px are a gradient. A height
        // below 4 gives no solid band.
        int bevelHeight = height / 4;
        g2d.setColor(baseColor);
        g2d.fillRect(0, 0, 1, bevelHeight);

        GradientPaint gpaint = new GradientPaint(0f, bevelHeight, baseColor, 0f,
                height, baseColor.darker().darker());
        g2d.setPaint(gpaint);
        g2d.fillRect(0, bevelHeight, 1, height - bevelHeight);
        g2d.dispose();
        return result;
    }

    private static final Color NORMAL_TITLE_COLOR = new Color(150, 200, 250);

    // the title color of a selected node
    private static final Color SELECTED_TITLE_COLOR = SELECTION_COLOR;

    // populate the map of themes
    static {
        // Collapsed and disabled themes have no title color, so getTitleImage returns null for
        // them.
        THEMES.put(NodeState.NORMAL, new NodeTheme(Color.black, Color.white, Color.black,
                SOLID, NORMAL_TITLE_COLOR));
        THEMES.put(NodeState.COLLAPSED, new NodeTheme(Color.darkGray, Color.white, Color.gray,
                SOLID, null));
        THEMES.put(NodeState.DISABLED, new NodeTheme(Color.lightGray, Color.white, Color.lightGray,
                DASHED, null));
        THEMES.put(NodeState.SELECTED,
                new NodeTheme(Color.white, new Color(100, 150, 200), SELECTION_COLOR, SOLID,
                        SELECTED_TITLE_COLOR));
    }

    private Color foreground;

    private Color background;

    private Color border;

    private Stroke stroke;

    private Color titleColor;

    // the cached gradient images by height, generated when first requested
    private Map<Integer, BufferedImage> titleImages;

    /**
     * Every state is registered, so this returns null only for a null state.
     */
    public static final NodeTheme getTheme(NodeState state) {
        return THEMES.get(state);
    }

    private NodeTheme(Color foreground, Color background, Color border, Stroke stroke,
            Color titleColor) {
        this.foreground = foreground;
        this.background = background;
        this.border = border;
        this.stroke = stroke;
        this.titleColor = titleColor;
        titleImages = new HashMap<>();
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public Color getBorder() {
        return border;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public BufferedImage getTitleImage(int height) {
        if(titleColor == null) {
            return null;
        }

        // One image is created per distinct height and kept for the life of the theme.
        Integer h = new Integer(height);
        BufferedImage result = titleImages.get(h);
        if(result == null) {
            titleImages.put(h, result = createGradientImage(titleColor, height));
        }
        return result;
    }
}
