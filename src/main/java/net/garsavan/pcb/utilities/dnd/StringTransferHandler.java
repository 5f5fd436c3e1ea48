/*
 * Adapts Swing's TransferHandler to string-only transfers: exporting wraps exportString's result
 * in a StringSelection, importing accepts any transfer offering the plain string flavor and passes
 * the string to importString, and when an export ends cleanup learns whether the data moved. The
 * three abstract methods are where a subclass reads and changes its components.
 */
package net.garsavan.pcb.utilities.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A TransferHandler that moves data as plain strings. Subclasses say how a component's selection
 * becomes a string, how a string is put into a component, and what is left to do after a move.
 */
public abstract class StringTransferHandler extends TransferHandler {

    protected abstract String exportString(JComponent c);

    protected abstract void importString(JComponent c, String str);

    protected abstract void cleanup(JComponent c, boolean remove);

    @Override
    protected Transferable createTransferable(JComponent c) {
        return new StringSelection(exportString(c));
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Both copy and move are offered; the drop decides which happens, and exportDone passes
        // that outcome on.
        return COPY_OR_MOVE;
    }

    @Override
    public boolean importData(JComponent c, Transferable t) {
        if (canImport(c, t.getTransferDataFlavors())) {
            try {
                // A failed read, whether the flavor is not delivered or the data cannot be read,
                // is swallowed and reported only as false.
                importString(c, (String) t.getTransferData(DataFlavor.stringFlavor));
                return true;
            } catch (UnsupportedFlavorException ufe) {
                // nothing to do
            } catch (IOException ioe) {
                // nothing to do
            }
        }
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // remove is true only for MOVE, so a subclass deletes the exported selection only after a
        // move, not after a copy or an export that ended with NONE.
        cleanup(c, action == MOVE);
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        // Accepts as soon as any offered flavor equals the string flavor; an empty array gives
        // false.
        for (DataFlavor flavor : flavors) {
            if (DataFlavor.stringFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }
}
