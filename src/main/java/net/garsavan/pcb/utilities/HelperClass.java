/*
 * Stateless static helpers: one loads a properties bundle through a custom ResourceBundle.Control
 * so its file is read in a chosen encoding, and two measure a JTable through its own cell
 * renderers to size its rows and columns. The sizing helpers prepare a renderer for every cell, so
 * their cost grows with rows times columns.
 */
package net.garsavan.pcb.utilities;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Static helpers shared by the editor and its dialogs: loading the resource bundles from the class
 * path and fitting the row height and column widths of a table to its content.
 */
public class HelperClass {

    /**
     * Loads a properties resource bundle from the class path, a variant for the default locale
     * first where one exists.
     * @param path The bundle's path without ending, e.g. "resources/CsvEditorResources"
     * @param encoding The character encoding the properties file is written in
     * @return The loaded resource bundle
     */
    public static ResourceBundle getResourceBundleFromJar(String path, final String encoding) {
        // The anonymous Control overrides only newBundle, so the candidate locales and the
        // fallback to the base bundle stay those of ResourceBundle; the format argument is
        // ignored, so every candidate is read as a properties file.
        return ResourceBundle.getBundle(path, new ResourceBundle.Control() {
            @Override
            public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {
                // toBundleName adds the locale suffix and toResourceName adds the ending, so
                // resources/CsvEditorResources with locale fr becomes
                // resources/CsvEditorResources_fr.properties.
                InputStream in = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
                if (in == null) {
                    // Returning null tells getBundle this candidate does not exist so it tries the
                    // next; if none exists, getBundle throws MissingResourceException.
                    return null;
                }
                try {
                    // PropertyResourceBundle reads the whole stream in its constructor, so closing
                    // it afterwards loses nothing; an unknown encoding name makes
                    // InputStreamReader throw UnsupportedEncodingException, an IOException.
                    return new PropertyResourceBundle(new InputStreamReader(in, encoding));
                } finally {
                    in.close();
                }
            }
        });
    }

    /**
     * Gives all rows of the table the height of its tallest cell at the table's font.
     * @param table The table to fit
     */
    public static void fitRowHeight(JTable table) {
        // Starting from the font's line height means an empty table, or one whose cells are all
        // smaller, still gets rows one text line tall.
        int height = table.getFontMetrics(table.getFont()).getHeight();
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int col = 0; col < table.getColumnCount(); col++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                // prepareRenderer configures the renderer with that cell's value, so its preferred
                // height is what that cell needs.
                height = Math.max(height, c.getPreferredSize().height);
            }
        }
        // One height applies to all rows: if one cell needs 32 pixels and the font line is 16,
        // every row becomes 32.
        table.setRowHeight(height);
    }

    /**
     * Makes each column as wide as its header and its widest cell need.
     * @param table The table to fit
     * @param defaultWidth The smallest width a column gets
     */
    public static void fitColumnWidth(JTable table, int defaultWidth) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            // A column without its own header renderer uses the header's default, so the header
            // text is measured as it is drawn.
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            // Row -1 is what a header renderer receives, since the header is not a table row.
            int width = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col).getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                // The intercell spacing is added to cell widths but not to the header width.
                width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
            }
            // With defaultWidth 75, a column needing 40 gets 75 and one needing 120 gets 120; only
            // the preferred width is set, and the table's resize mode decides the final width.
            column.setPreferredWidth(Math.max(width, defaultWidth));
        }
    }
}
