/*
 * Presents the caller's own JList of recent files inside an OK/Cancel JOptionPane and records
 * which entry was chosen. The constructor keeps the list, builds the pane, adds a temporary
 * double-click listener and shows the modal dialog; once propertyChange hides it, the call returns
 * and the listener is removed. Since the list belongs to the editor, the dialog changes its
 * selection mode for good, and adding it to this dialog's scroll pane takes it out of any
 * container it was in.
 */
package net.garsavan.pcb.csveditor.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Modal dialog showing the editor's list of recently used files. A file is chosen by OK or by a
 * double click; getSelectedIndex then gives its index in the list, or -1 after Cancel.
 */
public class RecentDialog extends JDialog implements PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    /**
     * Stays -1 until OK is pressed, and is also -1 after OK with nothing selected, since
     * JList.getSelectedIndex returns -1 then.
     */
    private int selectedIndex = -1;

    private CsvEditor owner;
    private JList recent;
    private JOptionPane dialogPane;

    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/RecentDialogResources";

    /**
     * Creates and shows the dialog.
     * @param owner
     * @param recent The editor's list of recently used files
     */
    public RecentDialog(CsvEditor owner, JList recent) {
        super(owner, owner.getAppname(), true);
        this.owner = owner;
        this.recent = recent;
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates the gui shown inside the dialog's content pane.
     */
    private void createAndShowGUI() {
        dialogPane = new JOptionPane(resourceBundle.getString("msg"),
                                     JOptionPane.PLAIN_MESSAGE,
                                     JOptionPane.OK_CANCEL_OPTION);
        dialogPane.addPropertyChangeListener(this);

        // With single selection getSelectedIndex names the one chosen entry; the mode stays set on
        // the caller's list after the dialog closes.
        recent.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double click on an entry acts like OK.
        MouseAdapter doubleClick = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of the pair makes the selection; a double click with nothing
                // selected is ignored so it cannot produce an OK that yields -1.
                if (e.getClickCount() == 2 && recent.getSelectedIndex() > -1) {
                    // Setting the pane's value fires VALUE_PROPERTY, so the double click takes the
                    // same path through propertyChange as pressing OK, with the boxed OK_OPTION
                    // passing the Integer test there.
                    dialogPane.setValue(JOptionPane.OK_OPTION);
                }
            }
        };
        recent.addMouseListener(doubleClick);
        JScrollPane scrollPane = new JScrollPane(recent);
        // The empty top border spaces the list from the message while keeping the scroll pane's
        // own border inside it.
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0), scrollPane.getBorder()));
        // Index 1 puts the list after the pane's message and before its button row.
        dialogPane.add(scrollPane, 1);

        setContentPane(dialogPane);
        // Closing the window frame does nothing; only OK, Cancel or a double click end the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        // Blocks until propertyChange hides the dialog.
        setVisible(true);
        // Removed once the modal dialog returns so the listener does not stay on the caller's list
        // and react to later double clicks; each new dialog adds its own.
        recent.removeMouseListener(doubleClick);
    }

    /**
     * Reacts to user input on the dialogPane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (isVisible()
         && (e.getSource() == dialogPane)
         && (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
            Object value = dialogPane.getValue();
            if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.OK_OPTION) {
                // Read before hiding, while the list still holds the user's choice.
                selectedIndex = recent.getSelectedIndex();
            }
            setVisible(false);
        }
    }

    /**
     * @return the index of the chosen file, or -1 if none was chosen
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
