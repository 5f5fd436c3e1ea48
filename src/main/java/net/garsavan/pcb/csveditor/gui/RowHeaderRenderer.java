/*
 * One JLabel renders every row header entry: each call replaces its text and returns the same
 * label, while the header look from the UIManager is set once in the constructor. Selection and
 * focus flags are ignored.
 */
package net.garsavan.pcb.csveditor.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Draws each entry of the row header list like a cell of the table header.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    public RowHeaderRenderer() {
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setHorizontalAlignment(CENTER);
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBackground(UIManager.getColor("TableHeader.background"));
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A null value shows as an empty label rather than the text null.
        setText((value == null) ? "" : value.toString());
        return this;
    }
}
