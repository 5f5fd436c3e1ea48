package net.garsavan.pcb.csveditor.gui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

// Class to listen to changes on a table and flag that the table has changed and needs saving, if the user wishes to save it
public class TableModelListenerClass implements TableModelListener {

    private CsvEditor parent;

    public TableModelListenerClass(CsvEditor parent) {
        this.parent = parent;
    }

    /**
     * Every model event, including a structure change, marks the editor as changed; nothing here
     * resets the flag.
     */
    public void tableChanged(TableModelEvent e) {
        parent.setHasChanged(true);
    }
}
