/*
 * Shows the bundle's help text in a read-only, word-wrapped text area inside a scroll pane, placed
 * as the message of a JOptionPane that fills the dialog. Everything is built and shown by the
 * constructor, so a modal dialog returns from construction only after it is closed, and any change
 * of the pane's value disposes it.
 */
package net.garsavan.pcb.csveditor.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Dialog showing a short help text on using the editor. OK closes it.
 */
public class HelpDialog extends JDialog implements PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    private JOptionPane dialogPane;

    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/HelpDialogResources";

    /**
     * Creates and shows the dialog.
     * @param owner
     * @param modal
     */
    public HelpDialog(CsvEditor owner, boolean modal) {
        super(owner, owner.getAppname(), modal);
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        // Twenty rows by sixty columns set the area's preferred size, which pack uses to size the
        // dialog; longer text scrolls.
        JTextArea text = new JTextArea(resourceBundle.getString("text"), 20, 60);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Keeps the view at the start of the text when the dialog first shows.
        text.setCaretPosition(0);
        dialogPane = new JOptionPane(new JScrollPane(text), JOptionPane.PLAIN_MESSAGE);
        dialogPane.addPropertyChangeListener(this);
        setContentPane(dialogPane);
        // Unlike the about and font dialogs this one is left resizable, so the text area can be
        // enlarged.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /**
     * Closes the dialog when OK is pressed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Disposal happens on the first value change while showing; later events after dispose are
        // ignored by the isVisible test.
        if (isVisible() && e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
            dispose();
        }
    }
}
