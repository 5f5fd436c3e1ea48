/*
 * Builds a non-resizable dialog whose content pane is a JOptionPane holding the formatted about
 * message, shows it at construction, and disposes it when the pane's value changes. Because the
 * constructor also displays it, a modal dialog returns from construction only after it is closed.
 */
package net.garsavan.pcb.csveditor.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Dialog showing the application's name and version. OK closes it.
 */
public class AboutDialog extends JDialog implements PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    private JOptionPane dialogPane;

    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/AboutDialogResources";

    /**
     * Creates and shows the dialog.
     * @param owner
     * @param modal
     */
    public AboutDialog(CsvEditor owner, boolean modal) {
        super(owner, owner.getAppname(), modal);
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        // String.format fills the msg pattern's specifiers with the application name and then
        // CsvEditor.VERSION, in that order.
        dialogPane = new JOptionPane(String.format(resourceBundle.getString("msg"), owner.getAppname(), CsvEditor.VERSION),
                                     JOptionPane.INFORMATION_MESSAGE);
        dialogPane.addPropertyChangeListener(this);
        setContentPane(dialogPane);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /**
     * Closes the dialog when OK is pressed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Any change of the pane's value property, which pressing OK causes, disposes the dialog;
        // the isVisible test keeps a later change from acting once it is gone.
        if (isVisible() && e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)) {
            dispose();
        }
    }
}
