package net.garsavan.pcb.csveditor.gui;

/**
 * Enumerations used by the editor's dialogs.
 */
public class Enums {

    /** Whether a FileDialog opens a file or saves under a new name */
    public enum FileDialogMethod { OPEN, SAVEAS }
}
