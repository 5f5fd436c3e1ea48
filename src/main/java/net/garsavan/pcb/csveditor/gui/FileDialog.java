/*
 * Wraps a JFileChooser so that one constructor call shows the open or save chooser, blocks until
 * it closes, and keeps the approved file for getPath. Any answer but APPROVE_OPTION, including
 * cancel or an error, leaves path null.
 */
package net.garsavan.pcb.csveditor.gui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Modal file chooser to open a file or to save under a new name. The constructor returns after the
 * chooser is closed; getPath then gives the chosen file, or null on cancel.
 */
public class FileDialog {

    private File path = null;

    /**
     * @param owner
     * @param method Whether to open or to save as
     * @param current The file the chooser starts at, or null
     */
    public FileDialog(CsvEditor owner, Enums.FileDialogMethod method, File current) {
        JFileChooser chooser = new JFileChooser();
        if (current != null) {
            // Preselecting a file also makes the chooser open in that file's directory.
            chooser.setSelectedFile(current);
        }
        int option;
        // Every method but SAVEAS, that is OPEN, shows the open dialog.
        if (method == Enums.FileDialogMethod.SAVEAS) {
            option = chooser.showSaveDialog(owner);
        } else {
            option = chooser.showOpenDialog(owner);
        }
        if (option == JFileChooser.APPROVE_OPTION) {
            path = chooser.getSelectedFile();
        }
    }

    /**
     * @return the chosen file, or null if the chooser was cancelled
     */
    public File getPath() {
        return path;
    }
}
