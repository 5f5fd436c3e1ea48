/*
 * Hands out one new Swing Action per editor command, each a LabelAction whose only content is a
 * name looked up by key in this factory's resource bundle. Every getter builds a fresh object, so
 * two calls give two distinct actions that share just the label text. Buttons and menu items built
 * from these actions show that text as their label, while performing the action does nothing.
 */
package net.garsavan.pcb.csveditor.actions;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Creates the actions of the editor's menu items and buttons. Each action carries its item's label
 * from the editor's resource bundle; the work is done by the listener the editor adds to the item,
 * so the actions themselves do nothing when performed.
 */
public class ButtonActionFactory {

    private static final String resourceSrc = "resources/CsvEditorResources";
    /**
     * The bundle is loaded in the field initializer, so constructing the factory fails if
     * ResourceBundle.getBundle finds no bundle, and every LabelAction of this factory reads this
     * one instance.
     */
    private ResourceBundle resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");

    /**
     * An action that only carries a label.
     */
    private class LabelAction extends AbstractAction {

        public static final long serialVersionUID = 19650221L;

        public LabelAction(String key) {
            // ResourceBundle.getString throws MissingResourceException for an unknown key, so a
            // getter whose key is absent fails when called instead of yielding an unlabeled
            // action; the string becomes the Action.NAME value.
            super(resourceBundle.getString(key));
        }

        public void actionPerformed(ActionEvent e) {
            // the item's own listener does the work
        }
    }

    public Action getFileNewAction() {
        return new LabelAction("Btn_New");
    }

    public Action getFileOpenAction() {
        return new LabelAction("Btn_Open");
    }

    public Action getFileSaveAction() {
        return new LabelAction("Btn_Save");
    }

    public Action getFileSaveAsAction() {
        return new LabelAction("Btn_SaveAs");
    }

    public Action getFilePrintAction() {
        return new LabelAction("Btn_Print");
    }

    public Action getFileExitAction() {
        return new LabelAction("Btn_Exit");
    }

    public Action getTablePackTableAction() {
        return new LabelAction("Btn_PackTable");
    }

    public Action getTablePackRowsAction() {
        return new LabelAction("Btn_PackRows");
    }

    public Action getTablePackColumnsAction() {
        return new LabelAction("Btn_PackColumns");
    }

    public Action getTableInsertRowBeforeAction() {
        return new LabelAction("Btn_InsertRow_Before");
    }

    public Action getTableInsertRowAfterAction() {
        return new LabelAction("Btn_InsertRow_After");
    }

    public Action getTableDeleteRowAction() {
        return new LabelAction("Btn_DeleteRow");
    }

    public Action getTableInsertColumnBeforeAction() {
        return new LabelAction("Btn_InsertColumn_Before");
    }

    public Action getTableInsertColumnAfterAction() {
        return new LabelAction("Btn_InsertColumn_After");
    }

    public Action getTableDeleteColumnAction() {
        return new LabelAction("Btn_DeleteColumn");
    }

    public Action getTableSetAsColumnTitlesAction() {
        // Unlike the other keys this one has no Btn_ prefix, and it must match the bundle exactly
        // as written.
        return new LabelAction("useAsColumnNames");
    }

    public Action getHelpAboutAction() {
        return new LabelAction("Btn_About");
    }

    public Action getHelpHelpAction() {
        return new LabelAction("Btn_Help");
    }
}
