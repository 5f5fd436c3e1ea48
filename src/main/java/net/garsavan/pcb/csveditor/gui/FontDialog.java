/*
 * Lets the user pick a font family, style, size and a charset name in a JOptionPane-based dialog,
 * and hands the choice back through fields read after the constructor returns. The constructor
 * loads the bundle, then createAndShowGUI fills the controls from the current font and encoding,
 * places them under the message and shows the dialog. propertyChange is the only place that stores
 * a result and hides the dialog, so the getters mean something only once the dialog is hidden,
 * which for a modal dialog is when the constructor returns.
 */
package net.garsavan.pcb.csveditor.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Dialog choosing the table's font (family, style and size) and the character encoding used to
 * read and write files. After OK, getOption returns JOptionPane.OK_OPTION and the getters give the
 * choice; after Cancel, getOption returns JOptionPane.CANCEL_OPTION.
 */
public class FontDialog extends JDialog implements PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    /**
     * Starts as CANCEL_OPTION so that any ending other than OK reports cancel; only propertyChange
     * changes it.
     */
    private int option = JOptionPane.CANCEL_OPTION;
    private Font selectedFont;
    private String selectedEncoding;

    private CsvEditor owner;
    private JOptionPane dialogPane;
    private JComboBox familyCombo;
    private JComboBox styleCombo;
    private JSpinner sizeSpinner;
    private JComboBox encodingCombo;

    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/FontDialogResources";

    /**
     * Creates a new font dialog
     * @param owner
     * @param modal
     * @param current The font shown first
     * @param encoding The encoding shown first
     */
    public FontDialog(CsvEditor owner, boolean modal, Font current, String encoding) {
        super(owner, owner.getAppname(), modal);
        this.owner = owner;
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI(current, encoding);
    }

    /**
     * Creates the gui shown inside the dialog's content pane.
     */
    private void createAndShowGUI(Font current, String encoding) {
        dialogPane = new JOptionPane(resourceBundle.getString("msg"),
                                     JOptionPane.PLAIN_MESSAGE,
                                     JOptionPane.OK_CANCEL_OPTION);
        dialogPane.addPropertyChangeListener(this);

        familyCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // If the font's family is not among the installed names, setSelectedItem changes nothing
        // and the first family in the list stays selected.
        familyCombo.setSelectedItem(current.getFamily());
        // The index of each label is the matching Font style constant.
        styleCombo = new JComboBox(new String[] { resourceBundle.getString("Plain"), resourceBundle.getString("Bold"),
                                                  resourceBundle.getString("Italic"), resourceBundle.getString("BoldItalic") });
        // Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC are 0, 1, 2 and 3, so a bold italic font with
        // style 3 selects the BoldItalic label.
        styleCombo.setSelectedIndex(current.getStyle());
        // Sizes run from 1 to 200 in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if the current font's size lies outside that range.
        sizeSpinner = new JSpinner(new SpinnerNumberModel(current.getSize(), 1, 200, 1));
        // availableCharsets returns a sorted map keyed by canonical names, so the list is
        // alphabetical and an encoding given by an alias is not found, leaving the first entry
        // selected.
        encodingCombo = new JComboBox(Charset.availableCharsets().keySet().toArray());
        encodingCombo.setSelectedItem(encoding);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        // The same constraints object is reused for every cell, so only gridx and gridy change;
        // the right inset of 10 separates each label from its field.
        c.insets = new Insets(2, 0, 2, 10);
        // These bundle keys pair by index with fields: row i gets its label in column 0 and its
        // control in column 1.
        String[] labels = { "Family", "Style", "Size", "Encoding" };
        JComponent[] fields = { familyCombo, styleCombo, sizeSpinner, encodingCombo };
        for (int i = 0; i < fields.length; i++) {
            c.gridy = i;
            c.gridx = 0;
            panel.add(new JLabel(resourceBundle.getString(labels[i])), c);
            c.gridx = 1;
            panel.add(fields[i], c);
        }
        panel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        // Index 1 puts the panel after the pane's message and before its button row.
        dialogPane.add(panel, 1);

        setContentPane(dialogPane);
        // Closing the window frame does nothing, so the dialog ends only through the pane's
        // buttons, which pass through propertyChange.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
        // For a modal dialog this call blocks until propertyChange hides the dialog.
        setVisible(true);
    }

    /**
     * Reacts to user input on the dialogPane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only a change of this pane's value acts, and only while the dialog shows, so the hide
        // below cannot trigger it again.
        if (isVisible()
         && (e.getSource() == dialogPane)
         && (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY))) {
            Object value = dialogPane.getValue();
            // A button press gives an Integer value; anything other than OK_OPTION, such as
            // CANCEL_OPTION, leaves option, font and encoding untouched.
            if (value instanceof Integer && ((Integer) value).intValue() == JOptionPane.OK_OPTION) {
                option = JOptionPane.OK_OPTION;
                // The style index goes straight back into Font as its style, the inverse of the
                // mapping used when the combo was filled.
                selectedFont = new Font((String) familyCombo.getSelectedItem(), styleCombo.getSelectedIndex(),
                                        ((Integer) sizeSpinner.getValue()).intValue());
                // The combo's items are the String keys of availableCharsets, so the cast holds.
                selectedEncoding = (String) encodingCombo.getSelectedItem();
            }
            // Hiding rather than disposing lets the blocked setVisible call in createAndShowGUI
            // return while the results stay readable.
            setVisible(false);
        }
    }

    /**
     * @return JOptionPane.OK_OPTION after OK, else JOptionPane.CANCEL_OPTION
     */
    public int getOption() {
        return option;
    }

    /**
     * @return the chosen font, null unless OK was pressed
     */
    public Font getSelectedFont() {
        return selectedFont;
    }

    /**
     * @return the chosen encoding, null unless OK was pressed
     */
    public String getSelectedEncoding() {
        return selectedEncoding;
    }
}
