package com.obvelor.util.module.internal.helpers;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.IFilterTableModel;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.LisaFrameBase;
import com.smardec.asc.table.SortedTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The ITKOUtils helper that ModuleUtils hands out. It answers from what is there without the full application: the
 * frame that LisaFrameBase holds, no splash window, and the running program's name.
 */
public class ITKOUtilsHelperImpl implements ITKOUtilsHelper
{
    /** TimedRollingFileAppender treats every logger whose name starts with this as the VSE logger. */
    @NonNls
    private static final String VSE_LOGGER_NAME = "VSE";

    /** The built-in string generator patterns; a system property of this name overrides the bundle's. */
    @NonNls
    private static final String PATTERNS_PROPERTY = "lisa.patterns.stringgenerator.types";

    /** A {{name}} reference to a property. */
    private static final Pattern STATE_REFERENCE = Pattern.compile("\\{\\{([^{}]+)\\}\\}");

    /**
     * The pattern menu's last item comes here. Without the application's property panel, the property that menu
     * lists is offered for editing: the built-in string generator patterns.
     */
    public void showPropertyDialog(boolean firstTime)
    {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        String patterns = System.getProperty(PATTERNS_PROPERTY, ModuleITKOUtils.resources.get(PATTERNS_PROPERTY));
        Object edited = JOptionPane.showInputDialog(getLisaFrame(), PATTERNS_PROPERTY,
            ModuleITKOUtils.resources.get("autogen.util.swing.PrefillCombo.str.9"), JOptionPane.PLAIN_MESSAGE, null, null,
            patterns);
        if (edited != null) {
            System.setProperty(PATTERNS_PROPERTY, edited.toString());
        }
    }

    /**
     * Wraps the header's renderer of now and marks a column that the table's sorting model sorts with the look and
     * feel's sort arrow. The renderer is taken here, because the result becomes the header's default renderer.
     */
    public TableCellRenderer createITKOSortedTableHeaderRenderer(JTable table)
    {
        final TableCellRenderer original = table.getTableHeader().getDefaultRenderer();
        return new TableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
            {
                Component c = original.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
                if (c instanceof JLabel && t != null && column >= 0) {
                    TableModel model = t.getModel();
                    if (model instanceof IFilterTableModel) {
                        model = ((IFilterTableModel) model).getModel();
                    }
                    Boolean ascending = sortedAscending(model, t.convertColumnIndexToModel(column));
                    if (ascending != null) {
                        ((JLabel) c).setIcon(UIManager.getIcon(ascending.booleanValue() ? "Table.ascendingSortIcon"
                            : "Table.descendingSortIcon"));
                    }
                }
                return c;
            }
        };
    }

    /** Whether a sorting model sorts by the column ascending, or null when the model doesn't sort by it. */
    private static Boolean sortedAscending(TableModel model, int column)
    {
        if (model instanceof SortedTableModel && ((SortedTableModel) model).isColumnSorted(column)) {
            return Boolean.valueOf(((SortedTableModel) model).isColumnAscending(column));
        }
        return null;
    }

    /** The simple name of the running program's main class. */
    public String getAppName()
    {
        String command = System.getProperty("sun.java.command", "").trim();
        String main = command.split("\\s+")[0];
        if (main.endsWith(".jar")) {
            main = jarMainClass(main);
        }
        main = main.substring(main.lastIndexOf('.') + 1);
        return main.length() == 0 ? "java" : main;
    }

    /** The Main-Class that the archive's manifest names, or an empty string when it names none. */
    private static String jarMainClass(String path)
    {
        try {
            JarFile jar = new JarFile(path);
            try {
                Manifest manifest = jar.getManifest();
                String cls = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
                return cls == null ? "" : cls.trim();
            } finally {
                jar.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    public String getVSELoggerName()
    {
        return VSE_LOGGER_NAME;
    }

    public JFrame getLisaFrame()
    {
        return LisaFrameBase.getInstance();
    }

    /** There is no splash window without the application. */
    public Window getSplashWindow()
    {
        return null;
    }

    /** Null (the default colour) for even counters, the odd row colour of the look and feel's list for odd ones. */
    public Color getStripedListRendererBackground(String property, int counter)
    {
        return (counter & 1) == 0 ? null : getStripedListRendererOddColor(UIManager.getColor("List.background"));
    }

    /** A shade of the row colour: darker on a light background, lighter on a dark one. */
    public Color getStripedListRendererOddColor(Color oddBack)
    {
        if (oddBack == null) {
            return null;
        }
        int shift = oddBack.getRed() + oddBack.getGreen() + oddBack.getBlue() > 3 * 127 ? -12 : 12;
        return new Color(shade(oddBack.getRed(), shift), shade(oddBack.getGreen(), shift), shade(oddBack.getBlue(), shift),
            oddBack.getAlpha());
    }

    private static int shade(int value, int shift)
    {
        return Math.max(0, Math.min(255, value + shift));
    }

    /**
     * Replaces each {{name}} whose name the map holds by its value; other text, and references to names the map lacks,
     * stay as they are. Null stays null, so that callers' defaults apply.
     */
    public String parseInState(String rawData, Map configs)
    {
        if (rawData == null || configs == null || rawData.indexOf("{{") < 0) {
            return rawData;
        }
        Matcher m = STATE_REFERENCE.matcher(rawData);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = configs.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
