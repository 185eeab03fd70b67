package com.obvelor.util.module.internal.helpers;

import com.obvelor.lisa.app.helpers.ModuleHelper;

import java.awt.Color;
import java.awt.Window;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Helper obtained through ModuleUtils.getModuleHelper. LoggerAdvice and VseMatchLoggerAdvice fetch
 * it in static initialisers, and LoggerAdvice calls getVSELoggerName when its class loads. An
 * implementation must therefore be available before those classes are first used.
 */
public interface ITKOUtilsHelper extends ModuleHelper
{
    /**
     * shows the property panel
     */
    public void showPropertyDialog(boolean firstTime);

    /**
     * @return <code>TableCellRender</code> to be used in creating an <code>ITKOSortedTable</code>
     */
    public TableCellRenderer createITKOSortedTableHeaderRenderer(JTable table);

    /**
     * gets the name of the Application
     */
    public String getAppName();

    /**
     * @return the VSE Logger name
     */
    public String getVSELoggerName();

    /**
     * @return the main <code>JFrame</code>
     */
    public JFrame getLisaFrame();

    /**
     * @return the <code>Splash</code> window
     */
    public Window getSplashWindow();

    /**
     * Allows to the caller to change a client properties of <code>Color</code> with regards to the
     * current look and feel that the caller does not have access to directly. 
     * <br>
     * Ie, MetalLookAndFeel
     * <br>
     * ((Component) c).putClientProperty("Lisa.StripCounter", i);
     * <br>
     * Color oddBack = (Color) ((Component) c).getClientProperty("Lisa.ListRendererOddColor");
     * 
     * @param property the client property to look for
     * @param counter the counter to return the next color
     * @return if <code>null</code>, then use default, <code>super.getTableCellRendererComponent(..)</code>
     *         for call
     */
    public Color getStripedListRendererBackground(String property, int counter);

    /**
     * @param oddBack the odd row color to map
     * @return the odd row color to use for striped list rendering
     */
    public Color getStripedListRendererOddColor(Color oddBack);

    /**
     * @param rawData the raw String that needs parsing.
     * @param configs the map of replacement values
     * @return the replaced String
     */
    public String parseInState(String rawData, Map configs);
}
