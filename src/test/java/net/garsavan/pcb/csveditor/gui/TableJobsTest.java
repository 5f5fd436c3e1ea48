/*
 * Works the Table, Format and Help menus, the table's popup menu, its header and row header, and
 * copy and paste, each on a small file opened through open. Jobs start from the menu bar or from
 * the popup that popupItem opens with a right click, and results are read back from the view, the
 * row-header list or the file after Save. After each column job the table is fetched again with
 * table() before further use.
 */
package net.garsavan.pcb.csveditor.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.Test;

/**
 * The table, format, help and cell transfer jobs.
 */
public class TableJobsTest extends EditorTestSupport {

    /**
     * Three rows by three columns with a distinct letter in every cell, so every move shows in the
     * values.
     */
    private static final String GRID = "a;b;c\nd;e;f\ng;h;i\n";

    /**
     * Set by open so tests can read back what Save wrote.
     */
    private File file;

    private JTable open(String content) throws Exception {
        file = csv("t.csv", content);
        editor = new CsvEditor(file.getPath());
        return table();
    }

    /** Opens the popup menu with a right click on the table and returns its item of that text. */
    private JMenuItem popupItem(final JTable t, String text) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // A press at (5, 5) flagged as popup trigger with button 3 stands for a right
                // click; it is dispatched on the event thread.
                t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
                return null;
            }
        });
        // The open popup is the first element of the menu selection path; its item with the given
        // text is looked up there.
        return (JMenuItem) button((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], text);
    }

    /**
     * Reads one view row across all columns, so sorting shows as displayed.
     */
    private static Object[] row(JTable t, int row) {
        Object[] cells = new Object[t.getColumnCount()];
        for (int col = 0; col < cells.length; col++) {
            cells[col] = t.getValueAt(row, col);
        }
        return cells;
    }

    @Test
    public void insertAndDeleteRowsFromMenuAndPopup() throws Exception {
        final JTable t = open(GRID);
        // Worked: inserting before row 1 gives a, null, d, g; inserting after the new row 2 (d)
        // gives a, null, d, null, g, so new row cells are null.
        select(t, 1, 0, 1, 0);
        click(menuItem("Table", "Insert row before"));
        select(t, 2, 0, 2, 0);
        click(popupItem(t, "Insert row after"));
        assertArrayEquals(new Object[] { "a", null, "d", null, "g" }, new Object[] { cell(t, 0, 0), cell(t, 1, 0), cell(t, 2, 0), cell(t, 3, 0), cell(t, 4, 0) });
        onEdt(new Callable<Void>() {
            public Void call() {
                t.clearSelection();
                return null;
            }
        });
        // With no selection, Delete row(s) leaves all five rows.
        click(menuItem("Table", "Delete row(s)"));
        assertEquals(5, t.getRowCount());
        // Deleting view rows 1 to 3 leaves a and g, and the row header follows with two entries.
        select(t, 1, 0, 3, 0);
        click(popupItem(t, "Delete row(s)"));
        assertEquals(2, t.getRowCount());
        assertEquals("g", cell(t, 1, 0));
        assertEquals(2, rowHeader().getModel().getSize());
    }

    @Test
    public void insertAndDeleteColumnsFromMenuAndPopup() throws Exception {
        JTable t = open(GRID);
        // Worked on row 0: inserting before column 1 gives a, "", b, c; inserting after column 3
        // (c) adds "" at the end; deleting column 0 and then column 1 (b) leaves "", c, "". New
        // column cells are empty strings, unlike new row cells.
        select(t, 0, 1, 0, 1);
        click(menuItem("Table", "Insert column before"));
        // t is re-read after each column job so the next step acts on the table the editor shows
        // now.
        t = table();
        assertArrayEquals(new Object[] { "a", "", "b", "c" }, row(t, 0));
        select(t, 0, 3, 0, 3);
        click(popupItem(t, "Insert column after"));
        t = table();
        assertArrayEquals(new Object[] { "a", "", "b", "c", "" }, row(t, 0));
        select(t, 0, 0, 0, 0);
        click(menuItem("Table", "Delete column"));
        t = table();
        select(t, 1, 1, 1, 1);
        click(popupItem(t, "Delete column"));
        assertArrayEquals(new Object[] { "", "c", "" }, row(table(), 0));
    }

    @Test
    public void selectedRowBecomesTheHeaderAndGoesBack() throws Exception {
        JTable t = open("name;city\nAbe;Rome\n");
        select(t, 0, 0, 0, 0);
        // Using row 0 as names moves it into the header, leaving one data row; Save still writes
        // the names as the first line, so the file comes back unchanged.
        click(popupItem(t, "Use as column names"));
        assertEquals("city", t.getColumnName(1));
        assertEquals(1, t.getRowCount());
        click(menuItem("File", "Save"));
        assertEquals("name;city\nAbe;Rome\n", read(file));
        // Removing the names puts row 0 back as data, and the header shows letters again.
        click(popupItem(t, "Remove column names"));
        assertEquals("B", t.getColumnName(1));
        assertArrayEquals(new Object[] { "name", "city" }, row(t, 0));
    }

    @Test
    public void columnNamesBoxFollowsAUseWithNoRowAndFileNew() throws Exception {
        JTable t = open("id;name;\n1;Smith;Paris\n");
        // The first use runs with no row selected; the second, on row 0, names the columns, and
        // the empty third name is saved as "Column 3".
        click(popupItem(t, "Use as column names"));
        select(t, 0, 0, 0, 0);
        click(popupItem(t, "Use as column names"));
        click(menuItem("File", "Save"));
        assertEquals("id;name;Column 3\n1;Smith;Paris\n", read(file));
        clickLater(menuItem("File", "New"));
        JDialog size = dialog();
        // The New size dialog holds a column-names check box, cleared here so the new table starts
        // without names.
        final JCheckBox useColumnNames = find(size, JCheckBox.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                useColumnNames.setSelected(false);
                return null;
            }
        });
        click(button(size, OK));
        JTable empty = table();
        edit(empty, "k", 0, 0);
        edit(empty, "v", 0, 1);
        select(empty, 0, 0, 0, 0);
        // Naming from a 4-column row with only two values fills the rest as "Column 3" and "Column
        // 4".
        click(popupItem(empty, "Use as column names"));
        File out = new File(folder.getRoot(), "out.csv");
        clickLater(menuItem("File", "Save As..."));
        choose(out);
        assertEquals("k;v;Column 3;Column 4", read(out).split("\n")[0]);
    }

    @Test
    public void headerClickSortsAndUnsortRestoresFileOrder() throws Exception {
        final JTable t = open("b;2\na;1\nc;3\n");
        onEdt(new Callable<Void>() {
            public Void call() {
                // Press, release and click inside column 0's header stand for a left click, which
                // sorts ascending so "a" comes first; Unsort brings back file order with "b"
                // first.
                Rectangle r = t.getTableHeader().getHeaderRect(0);
                for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
                    t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(), id, System.currentTimeMillis(), 0,
                            r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
                }
                return null;
            }
        });
        assertEquals("a", cell(t, 0, 0));
        click(menuItem("Table", "Unsort table"));
        assertEquals("b", cell(t, 0, 0));
    }

    @Test
    public void packFitsColumnWidthAndRowHeightToTheContent() throws Exception {
        JTable t = open(GRID);
        String text = "a cell with a rather long text in it";
        edit(t, text, 0, 1);
        click(menuItem("Table", "Pack table"));
        // Column 1 must be at least as wide as the long text; column 0, holding one letter, stays
        // at 80, and rows must be at least one font line high.
        assertTrue(t.getColumnModel().getColumn(1).getPreferredWidth() >= t.getFontMetrics(t.getFont()).stringWidth(text));
        assertEquals(80, t.getColumnModel().getColumn(0).getPreferredWidth());
        assertTrue(t.getRowHeight() >= t.getFontMetrics(t.getFont()).getHeight());
    }

    private JList rowHeader() throws Exception {
        // The row header is the view of the scroll pane's row header.
        return (JList) find(editor.getContentPane(), JScrollPane.class).getRowHeader().getView();
    }

    @Test
    public void rowHeaderNumbersRowsAndSelectsWholeRows() throws Exception {
        JTable t = open(GRID);
        final JList header = rowHeader();
        // Row numbers start at 1, so view row 2 shows "3".
        assertEquals("3", header.getModel().getElementAt(2));
        onEdt(new Callable<Void>() {
            public Void call() {
                // Selecting header rows 1 and 2 selects those table rows across all three columns.
                header.setSelectionInterval(1, 2);
                return null;
            }
        });
        assertArrayEquals(new int[] { 1, 2 }, t.getSelectedRows());
        assertArrayEquals(new int[] { 0, 1, 2 }, t.getSelectedColumns());
    }

    @Test
    public void delimiterDialogSetsTheDelimitersOfSaveAndOpen() throws Exception {
        JTable t = open("a b;c\n");
        clickLater(menuItem("Format", "Delimiter..."));
        final JDialog d = dialog();
        // An empty Other delimiter is refused, as OK leaves the dialog open; comma and single
        // quote are then accepted and close it.
        click(button(d, "Other"));
        onEdt(new Callable<Void>() {
            public Void call() {
                find(d, JTextField.class).setText("");
                return null;
            }
        });
        click(button(d, OK));
        assertTrue(d.isShowing());
        click(button(d, "Comma ,"));
        click(button(d, "Single quote '"));
        click(button(d, OK));
        assertFalse(d.isShowing());
        edit(t, "x,y", 0, 1);
        click(menuItem("File", "Save"));
        // The cell holding a comma is wrapped in single quotes while "a b", holding only a space,
        // is written bare; reopening with the same delimiters splits the line back into those two
        // cells.
        assertEquals("a b,'x,y'\n", read(file));
        clickLater(menuItem("File", "Open..."));
        choose(file);
        assertArrayEquals(new Object[] { "a b", "x,y" }, row(table(), 0));
    }

    @Test
    public void fontDialogSetsTheFontAndTheEncoding() throws Exception {
        File utf8 = folder.newFile("utf8.csv");
        // The file holds UTF-8 bytes of non-ASCII letters, which must read back correctly once
        // UTF-8 is the chosen encoding.
        Files.write(utf8.toPath(), "Müller;Straße\n".getBytes(StandardCharsets.UTF_8));
        editor = new CsvEditor(utf8.getPath());
        clickLater(menuItem("Format", "Font..."));
        JDialog d = dialog();
        final List<JComboBox> combos = findAll(d, JComboBox.class);
        final JSpinner size = find(d, JSpinner.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                // The second combo is the style and the third the encoding; the style index is set
                // to Font.BOLD's value and the size spinner to 20.
                combos.get(1).setSelectedIndex(Font.BOLD);
                size.setValue(20);
                combos.get(2).setSelectedItem("UTF-8");
                return null;
            }
        });
        click(button(d, OK));
        assertEquals(20, table().getFont().getSize());
        assertTrue(table().getFont().isBold());
        clickLater(menuItem("File", "Open..."));
        choose(utf8);
        assertArrayEquals(new Object[] { "Müller", "Straße" }, row(table(), 0));
    }

    @Test
    public void aboutAndHelpShowTheirText() throws Exception {
        open(GRID);
        click(menuItem("Help", "About..."));
        JDialog about = dialog();
        // The About message must contain the name and version line; Help's text must mention a
        // popup job.
        assertTrue(String.valueOf(find(about, JOptionPane.class).getMessage()).contains("CsvEditor\nVersion 1.3.12"));
        click(button(about, OK));
        assertFalse(about.isShowing());
        click(menuItem("Help", "Help..."));
        assertTrue(find(dialog(), JTextArea.class).getText().contains("Use as column names"));
    }

    @Test
    public void copiedCellsOfASortedTableArePastedAtTheSelectedCell() throws Exception {
        final JTable t = open(GRID);
        onEdt(new Callable<Void>() {
            public Void call() {
                // Sorting descending on column 0 gives view rows g, d, a, so copying view cells
                // (0, 0) to (1, 1) copies g h and d e.
                t.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
                return null;
            }
        });
        select(t, 0, 0, 1, 1);
        ctrlKey(t, KeyEvent.VK_C);
        // Each cell is followed by a tab and rows are joined by a newline, with none at the end.
        assertEquals("g\th\t\nd\te\t", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        click(menuItem("Table", "Unsort table"));
        // After unsorting, the paste starts at (2, 2): row 2 gets g and h in columns 2 and 3, a
        // column 3 and a row 3 are added, and cells outside the pasted block stay null.
        select(t, 2, 2, 2, 2);
        ctrlKey(t, KeyEvent.VK_V);
        assertArrayEquals(new Object[] { "g", "h", "c", null }, new Object[] { cell(t, 2, 0), cell(t, 2, 1), cell(t, 0, 2), cell(t, 0, 3) });
        assertArrayEquals(new Object[] { "g", "h", "g", "h" }, row(t, 2));
        assertArrayEquals(new Object[] { null, null, "d", "e" }, row(t, 3));
        // The row header grows to four rows with the table.
        assertEquals(4, rowHeader().getModel().getSize());
    }
}
