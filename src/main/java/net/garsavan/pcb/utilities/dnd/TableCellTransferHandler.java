package net.garsavan.pcb.utilities.dnd;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A TransferHandler that can import and export JTable cell data.
 * <p>
 *
 * Supported operations:
 * <ul>
 * <li>Pasting a single column of values into the selected column
 * <li>Dragging cell data to another cell
 * </ul>
 */
public class TableCellTransferHandler extends StringTransferHandler {

    private int[] rows = null;
    /**
     * Model row where the last text paste started inserting, clamped to the row count.
     */
    private int addIndex = -1; //Location where items were added
    private int addCount = 0;  //Number of items added
    /**
     * Non-null between an export and the drop that consumes it; while set, importString moves
     * cells when it is given the exported text, instead of parsing it.
     */
    private ArrayList <CellObject> objectList = null;
    private ArrayList <CellObject> cleanupObjectList = null;
    private ArrayList <CellObject> targetObjectList = null;
    /**
     * The text of the last export. Other text, such as a copy from another program, is pasted as
     * text even while objectList is set.
     */
    private String exportedText = null;

    /**
     * Builds the string representation of the selected cells and remembers
     * the selected cells for a later drop onto another cell.
     *
     * @param c  The component holding the data to be transfered.
     *           This argument is provided to enable sharing of TransferHandlers
     *           by multiple components.
     * @return  The representation of the data to be transfered.
     */
    protected String exportString(JComponent c) {
        JTable table = (JTable) c;
        // A new list on every export, so only the latest selection is ever dropped.
        objectList=new ArrayList<CellObject>();
        int colCount=table.getColumnCount();
        rows = table.getSelectedRows();
        StringBuffer buff=new StringBuffer();
        // Records every selected cell in view coordinates, in row-major order, with null values
        // stored as empty strings.
        for(int row=0;row<table.getRowCount();row++) {
            for(int col=0;col<table.getColumnCount();col++) {
                if(table.isCellSelected(row,col)) {
                    Object o = table.getValueAt(row, col);
                    objectList.add(new CellObject(((o==null) ? "" : o.toString()),row,col));
                }
            }
        }
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < colCount; col++) {
                Object val = table.getValueAt(rows[row], col);
                // Only selected cells contribute their value, the others stay empty
                if(table.isCellSelected(rows[row],col)) {
                    buff.append(val == null ? "" : val.toString());
                } else {
                    buff.append("");
                }
                // Tab between columns and newline between rows, with no trailing separator. For
                // example, two rows of three columns give "a\t\tc\nd\te\tf".
                if (col != colCount - 1) {
                    buff.append("\t");
                }
            }
            if (row != rows.length - 1) {
                buff.append("\n");
            }
        }
        exportedText = buff.toString();
        return exportedText;
    }

    /**
     * Import the given string data into the JTable.
     *
     * @param c  The component to import the data into.
     *           This argument is provided to enable sharing of TransferHandlers
     *           by multiple components.
     * @param str The String to import
     */
    protected void importString(JComponent c, String str) {
            JTable target = (JTable) c;
            DefaultTableModel model = (DefaultTableModel) target.getModel();
            int index = target.getSelectedRow();
            int firstRow = target.getSelectedRow();
            int firstCol = target.getSelectedColumn();
            int colIndex = firstCol;
            int rowIndex = firstRow;
            String val = null;

            // Handled as pasted text when no export is pending since the last drop, or when the
            // string is not the text of that export.
            if(objectList==null || !str.equals(exportedText)) {
                //Prevent the user from dropping rows back on themselves.
                if (rows != null && index >= rows[0] - 1 &&
                index <= rows[rows.length - 1]) {
                    rows = null;
                    return;
                }
                // Text rows go below the selected row, or at the end when nothing is selected. For
                // example, row 4 selected in a 5-row table gives index 5.
                int max = model.getRowCount();
                if (index < 0) {
                    index = max;
                } else {
                    index++;
                    if (index > max) {
                        index = max;
                    }
                }
                addIndex = index;
                String[] values = str.split("\\n");
                addCount = values.length;
                int columns = 0;
                if (values.length > 0) {
                    // Only the first line decides the column count, so "a\tb\nc" counts as two
                    // columns.
                    columns = values[0].split("\\t").length;
                }
                if(columns==1 && firstRow>=0 && firstCol>=0) {
                    // A single column is written into the selected column, adding rows as needed.
                    // Without a selected cell it becomes new rows, as below.
                    index=firstRow;
                    // Last existing row; empty rows are appended only once writing runs past it.
                    max = model.getRowCount()-1;
                    Object[] o = null;
                    for (int i = 0; i < values.length; i++) {
                        if(index>max) {
                            model.insertRow(index,o);
                        }
                        model.setValueAt(values[i], index, firstCol);
                        index++;
                    }
                } else {
                    for (int i = 0; i < values.length; i++) {
                        // A literal tab splits the same as the regex; each line becomes a new row,
                        // in order.
                        model.insertRow(index++, values[i].split("\t"));
                    }
                }
            } else {
                // A drop needs a target cell; without one the pending cells stay in objectList.
                if(firstCol==-1 || firstRow==-1) {
                    return;
                } else {
                    if(objectList!=null) {
                        // Move the dragged cells so that their top left corner lands on the selected cell
                        int lowestRowIndex=objectList.get(0).getRowPos();
                        int lowestColIndex=objectList.get(0).getColumnPos();
                        for(CellObject cell : objectList) {
                            lowestRowIndex=Math.min(lowestRowIndex,cell.getRowPos());
                            lowestColIndex=Math.min(lowestColIndex,cell.getColumnPos());
                        }
                        targetObjectList = new ArrayList<CellObject>(objectList.size());
                        for (CellObject cell : objectList) {
                            val = cell.getValue();
                            rowIndex = cell.getRowPos() + firstRow - lowestRowIndex;
                            colIndex = cell.getColumnPos() + firstCol - lowestColIndex;
                            targetObjectList.add(new CellObject(val,rowIndex,colIndex));
                            // Grows the model until the target cell exists; the added rows and
                            // unnamed columns start empty.
                            while(rowIndex>(target.getRowCount()-1)) {
                                Object[] dummy = null;
                                model.addRow(dummy);
                            }
                            while(colIndex>(target.getColumnCount()-1)) {
                                model.addColumn(null);
                            }
                            model.setValueAt(val, target.convertRowIndexToModel(rowIndex), target.convertColumnIndexToModel(colIndex));
                        }
                        // Hands the moved cells to cleanup and clears objectList, so a later
                        // import is parsed as text.
                        cleanupObjectList=objectList;
                        objectList = null;
                        clearClipboard();
                    }
                }
            }
    }

    /**
     * After a move, this method empties the source cells of the dragged data
     * that were not overwritten by the drop.
     *
     * @param c  The component holding the data (source).
     *           This argument is provided to enable sharing of TransferHandlers
     *           by multiple components.
     * @param remove  true if the data should be removed, false if it should be copied
     */
    protected void cleanup(JComponent c, boolean remove) {
        JTable source= (JTable)c;
        // The export has ended, so its rows no longer stop a later paste of text.
        rows = null;
        // Acts only on a move, and only after a drop has filled both lists.
        if (remove && ((cleanupObjectList!=null) && (targetObjectList!=null))) {
            DefaultTableModel model = (DefaultTableModel) source.getModel();
            for(CellObject sourceCellObject : cleanupObjectList) {
                boolean deleteCell=true;
                int rowPos = sourceCellObject.getRowPos();
                int colPos = sourceCellObject.getColumnPos();
                for(CellObject targetCellObject : targetObjectList) {
                    int targetColPos = targetCellObject.getColumnPos();
                    int targetRowPos = targetCellObject.getRowPos();
                    // A source cell that is also a drop target keeps its new value, which matters
                    // when a move overlaps its own origin.
                    if(colPos==targetColPos && rowPos==targetRowPos) deleteCell=false;
                }
                if(deleteCell) {
                    model.setValueAt("", source.convertRowIndexToModel(rowPos), source.convertColumnIndexToModel(colPos));
                }
            }
            // Reset so that a later cleanup without a new drop changes nothing.
            cleanupObjectList=null;
            targetObjectList=null;
        }
    }

    /**
     * This method clears the clipboard. It is called by importString when
     * there are a list of object to be transferred to another cell. This
     * will prevent the element from being dropped on multiple cells.
     *
     * @return  a boolean value saying whether or not the clipboard was cleared
     */
    public boolean clearClipboard() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            clipboard
                    .setContents(new Transferable() {

                        public DataFlavor[] getTransferDataFlavors() {
                            return new DataFlavor[0];
                        }

                        public boolean isDataFlavorSupported(DataFlavor flavor) {
                            return false;
                        }

                        public Object getTransferData(DataFlavor flavor)
                                throws UnsupportedFlavorException {
                            throw new UnsupportedFlavorException(flavor);
                        }
                    }, null);
            return true;
        } catch (IllegalStateException e) {
        }
        return false;
    }

    /**
     * A cell value with the view row and column it was taken from or written to.
     */
    private class CellObject {
        private int rowPos;
        private int columnPos;
        private String value;

        public CellObject(String value, int rowPos, int columnPos) {
            this.value=value;
            this.rowPos=rowPos;
            this.columnPos=columnPos;
        }

        public String getValue() { return value; }
        public int getRowPos() { return rowPos; }
        public int getColumnPos() { return columnPos; }
    }
}
