/*
 * Exercises the editor's StringTransferHandler on a 3 by 3 grid: text put on the system clipboard
 * and pasted with Ctrl+V, and a drag done by hand as createTransferable, then importData on the
 * selected cell, then exportDone with MOVE. Results are read column by column from the view
 * through column.
 */
package net.garsavan.pcb.utilities.dnd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.TransferHandler;

import net.garsavan.pcb.csveditor.gui.CsvEditor;
import net.garsavan.pcb.csveditor.gui.EditorTestSupport;

import org.junit.Test;

/**
 * The branches of the editor's cell transfer: text pasted from other programs, and cells dragged
 * within the table (export, drop on the selected cell, then exportDone as Swing's drag does).
 */
public class TableCellTransferHandlerTest extends EditorTestSupport {

    private JTable t;

    private void open() throws Exception {
        editor = new CsvEditor(csv("t.csv", "a;b;c\nd;e;f\ng;h;i\n").getPath());
        t = table();
    }

    private Object[] column(int col) {
        Object[] cells = new Object[t.getRowCount()];
        for (int row = 0; row < cells.length; row++) {
            cells[row] = t.getValueAt(row, col);
        }
        return cells;
    }

    private void pasteText(String text) throws Exception {
        // A StringSelection on the clipboard stands for text copied in another program.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        ctrlKey(t, KeyEvent.VK_V);
    }

    @Test
    public void oneColumnOfTextGoesDownTheSelectedColumnAddingRows() throws Exception {
        open();
        select(t, 1, 1, 1, 1);
        // Worked: three lines at (1, 1) fill rows 1 to 3 of column 1, adding row 3, whose column 0
        // stays null.
        pasteText("x\ny\nz");
        assertArrayEquals(new Object[] { "b", "x", "y", "z" }, column(1));
        assertArrayEquals(new Object[] { "a", "d", "g", null }, column(0));
    }

    @Test
    public void oneColumnOfTextWithNoSelectedCellBecomesANewLastRow() throws Exception {
        open();
        // With nothing selected, a single value becomes a new last row in column 0.
        pasteText("x");
        assertArrayEquals(new Object[] { "a", "d", "g", "x" }, column(0));
    }

    @Test
    public void textCopiedInAnotherProgramAfterACellCopyIsPastedAsText() throws Exception {
        open();
        select(t, 0, 0, 1, 1);
        ctrlKey(t, KeyEvent.VK_C);
        select(t, 0, 2, 0, 2);
        // The later clipboard text wins over the earlier cell copy: x and y overwrite c and f from
        // (0, 2) down, and the clipboard still holds that text.
        pasteText("x\ny");
        assertArrayEquals(new Object[] { "x", "y", "i" }, column(2));
        assertEquals("x\ny", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void tabSeparatedLinesBecomeNewRowsBelowTheSelection() throws Exception {
        open();
        select(t, 0, 2, 0, 2);
        // Tab-separated lines are inserted as new rows after row 0 starting at column 0, not at
        // the selected column, and d and g move down.
        pasteText("1\t2\n3\t4");
        assertArrayEquals(new Object[] { "a", "1", "3", "d", "g" }, column(0));
        assertArrayEquals(new Object[] { "b", "2", "4", "e", "h" }, column(1));
    }

    /** Drags the cells from (0, 0) to (1, 1) onto the selected cell, or onto none (-1). */
    private void drag(final int toRow, final int toCol) throws Exception {
        open();
        select(t, 0, 0, 1, 1);
        // The handler is called directly, in the order a Swing drag calls it; the selection is
        // cleared first, so a target of -1 leaves no cell selected.
        final StringTransferHandler handler = (StringTransferHandler) t.getTransferHandler();
        onEdt(new Callable<Void>() {
            public Void call() {
                Transferable data = handler.createTransferable(t);
                t.clearSelection();
                if (toRow > -1) {
                    t.changeSelection(toRow, toCol, false, false);
                }
                handler.importData(t, data);
                handler.exportDone(t, data, TransferHandler.MOVE);
                return null;
            }
        });
    }

    @Test
    public void movedCellsEmptyTheSourceCellsThatWereNotOverwritten() throws Exception {
        // Worked: a b and d e dropped at (1, 1) fill rows 1 to 2 of columns 1 to 2; the source
        // cells (0, 0), (0, 1) and (1, 0), not overwritten, become "", while (1, 1) now holds a.
        drag(1, 1);
        assertArrayEquals(new Object[] { "", "", "g" }, column(0));
        assertArrayEquals(new Object[] { "", "a", "d" }, column(1));
        assertArrayEquals(new Object[] { "c", "b", "e" }, column(2));
    }

    @Test
    public void dropWithoutATargetCellChangesNothing() throws Exception {
        // With no selected cell the drop changes nothing, and exportDone empties no source cell
        // either.
        drag(-1, -1);
        assertArrayEquals(new Object[] { "a", "d", "g" }, column(0));
        assertArrayEquals(new Object[] { "b", "e", "h" }, column(1));
        assertEquals(3, t.getRowCount());
    }
}
