package net.garsavan.pcb.csveditor.gui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Dialog choosing the column delimiter (semicolon, comma, tab, space or any other char) and the
 * text delimiter (single quote, double quote or other). On OK the chosen chars are read from the
 * two one-character text fields, not from the radio buttons.
 */
public class DelimiterDialog extends JDialog implements ActionListener, PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    /**
     * Document that accepts an insert only if the whole text fits. With limit 1, typing into an
     * empty field works. Typing into a field already holding ";", or pasting "ab" into an empty
     * one, inserts nothing. setText still works, because the old text is removed before the new
     * one is inserted.
     */
    private class LengthLimitedDocument extends PlainDocument {

        /**
         * Just another serial version uid variable
         */
        public static final long serialVersionUID = 19650221L;

        int lengthLimit;

        public LengthLimitedDocument(int lengthLimit) {
            this.lengthLimit = lengthLimit;
        }

        @Override
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            // ignore null strings
            if (text == null)
                return;
            // Counts the whole document length, not the insert alone; with a limit of 0 only empty
            // inserts pass.
            if ((getLength() + text.length()) <= lengthLimit) {
                super.insertString(offset, text, attributes);
            }
        }

    }

    private int option;
    private char colDelimiterSelection;
    private char colDelimiterFormerSelection;
    private char textDelimiterSelection;
    private char textDelimiterFormerSelection;
    /**
     * True only when both fields yielded a char on the last OK or Cancel.
     */
    private boolean isValid = false;

    private JFrame owner;
    private JTextField tfColDelimiter;
    private JTextField tfTextDelimiter;
    private JOptionPane dialogPane;
    private JLabel lblColDelimiter;
    private JLabel lblTextDelimiter;
    private ButtonGroup bgColDelimiterButtons;
    private ButtonGroup bgTextDelimiterButtons;
    private JRadioButton rbColDelimiterSemicolon;
    private JRadioButton rbColDelimiterComma;
    private JRadioButton rbColDelimiterTab;
    private JRadioButton rbColDelimiterSpace;
    private JRadioButton rbColDelimiterOther;
    private JRadioButton rbTextDelimiterDoubleQuote;
    private JRadioButton rbTextDelimiterSingleQuote;
    private JRadioButton rbTextDelimiterOther;

    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/DelimiterDialogResources";
    
    /**
     * Use this for standalone testing.
     * @param parent
     * @param modal
     */
    public DelimiterDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates a new delimiter dialog
     * @param owner
     * @param modal
     * @param colFormerSelection
     * @param textFormerSelection
     */
    public DelimiterDialog(CsvEditor owner, boolean modal, char colFormerSelection, char textFormerSelection) {
        // The owner's application name becomes the window title.
        this(owner, owner.getAppname(), modal, colFormerSelection, textFormerSelection); 
    }

    /**
     * @param owner
     * @param title
     * @param modal
     * @param colFormerSelection
     * @param textFormerSelection
     */
    public DelimiterDialog(CsvEditor owner, String title, boolean modal, char colFormerSelection, char textFormerSelection) {
        super(owner, title, modal);
        this.owner = owner;
        colDelimiterFormerSelection = colFormerSelection;
        // The current selections start as the former ones. That way the set...Selection calls in
        // createAndShowGUI show them, and Cancel or invalid input can restore them.
        colDelimiterSelection = colFormerSelection;
        textDelimiterFormerSelection = textFormerSelection;
        textDelimiterSelection = textFormerSelection;
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates the gui shown inside the dialog's content pane.
     */
    private void createAndShowGUI() {
        //Create an array of the text and components to be displayed.
        
        // The main panel.
        dialogPane = new JOptionPane(resourceBundle.getString("Select_Delimiter"),
                                     JOptionPane.PLAIN_MESSAGE,
                                     JOptionPane.OK_CANCEL_OPTION);
        dialogPane.addPropertyChangeListener(this);

        // Column delimiter: need radiobuttons and a textfield
        lblColDelimiter = new JLabel(resourceBundle.getString("Select_ColumnDelimiter"));
        rbColDelimiterSemicolon = new JRadioButton(resourceBundle.getString("Semicolon"));
        rbColDelimiterSemicolon.addActionListener(this);
        rbColDelimiterComma = new JRadioButton(resourceBundle.getString("Comma"));
        rbColDelimiterComma.addActionListener(this);
        rbColDelimiterTab = new JRadioButton(resourceBundle.getString("Tabulator"));
        rbColDelimiterTab.addActionListener(this);
        rbColDelimiterSpace = new JRadioButton(resourceBundle.getString("Space"));
        rbColDelimiterSpace.addActionListener(this);
        rbColDelimiterOther = new JRadioButton(resourceBundle.getString("Other"));
        rbColDelimiterOther.addActionListener(this);
        bgColDelimiterButtons = new ButtonGroup();
        bgColDelimiterButtons.add(rbColDelimiterSemicolon);
        bgColDelimiterButtons.add(rbColDelimiterComma);
        bgColDelimiterButtons.add(rbColDelimiterTab);
        bgColDelimiterButtons.add(rbColDelimiterSpace);
        bgColDelimiterButtons.add(rbColDelimiterOther);
        tfColDelimiter = new JTextField();
        // One char at most. setColDelimiterSelection always refills this field, so its text
        // mirrors the radio choice.
        tfColDelimiter.setDocument(new LengthLimitedDocument(1));
        tfColDelimiter.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Events from this field are filtered out by the source check in propertyChange.
        tfColDelimiter.addPropertyChangeListener(this);
        // Editable only while "Other" is selected.
        tfColDelimiter.setEnabled(false);

        // Text delimiter: need radiobuttons and a textfield
        lblTextDelimiter = new JLabel(resourceBundle.getString("Select_TextDelimiter"));
        rbTextDelimiterSingleQuote = new JRadioButton(resourceBundle.getString("SingleQuote"));
        rbTextDelimiterSingleQuote.addActionListener(this);
        rbTextDelimiterDoubleQuote = new JRadioButton(resourceBundle.getString("DoubleQuote"));
        rbTextDelimiterDoubleQuote.addActionListener(this);
        rbTextDelimiterOther = new JRadioButton(resourceBundle.getString("Other"));
        rbTextDelimiterOther.addActionListener(this);
        bgTextDelimiterButtons = new ButtonGroup();
        bgTextDelimiterButtons.add(rbTextDelimiterSingleQuote);
        bgTextDelimiterButtons.add(rbTextDelimiterDoubleQuote);
        bgTextDelimiterButtons.add(rbTextDelimiterOther);
        tfTextDelimiter = new JTextField();
        tfTextDelimiter.setDocument(new LengthLimitedDocument(1));
        tfTextDelimiter.setAlignmentX(Component.LEFT_ALIGNMENT);
        tfTextDelimiter.addPropertyChangeListener(this);
        tfTextDelimiter.setEnabled(false);

        // Add elements to the main panel.
        JPanel panel = new JPanel();
        GridBagLayout l = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(l);
        c.gridx = 0;
        c.gridy = 0;
        // The column group takes grid columns 0-1 and the text group columns 2-3. Each "Other"
        // button shares its row with its text field.
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.WEST;
        panel.add(lblColDelimiter, c);
        c.gridy = 1;
        panel.add(rbColDelimiterSemicolon, c);
        c.gridy = 2;
        panel.add(rbColDelimiterComma, c);
        c.gridy = 3;
        panel.add(rbColDelimiterTab, c);
        c.gridy = 4;
        panel.add(rbColDelimiterSpace, c);
        c.gridy = 5;
        c.gridwidth = 1;
        panel.add(rbColDelimiterOther, c);
        c.gridx = 1;
        c.insets = new Insets(0, 4, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(tfColDelimiter, c);
        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 2;
        c.insets = new Insets(0, 40, 0, 0);
        c.fill = GridBagConstraints.NONE;
        panel.add(lblTextDelimiter, c);
        c.gridy = 1;
        panel.add(rbTextDelimiterSingleQuote, c);
        c.gridy = 2;
        panel.add(rbTextDelimiterDoubleQuote, c);
        c.gridy = 3;
        c.gridwidth = 1;
        panel.add(rbTextDelimiterOther, c);
        c.gridx = 3;
        c.insets = new Insets(0, 4, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(tfTextDelimiter, c);

        panel.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        // Index 1 puts the panel after the pane's message and before its button row.
        dialogPane.add(panel, 1);
        
        //Make this dialog display it.
        setContentPane(dialogPane);
        
        //Handle window closing correctly.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        //Show it.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
        setColDelimiterSelection(colDelimiterSelection);
        setTextDelimiterSelection(textDelimiterSelection);
        // For a modal dialog this call blocks until propertyChange hides the dialog; the close
        // button is ignored.
        setVisible(true);
 
        // Make sure the initial value is correctly set.
        dialogPane.selectInitialValue();
    }

    /**
     * Reacts to user input on the radioButtons.
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // '/' and '\\' are only starting values placed in the Other fields, and the user can
        // overwrite them. Events from any other source change nothing.
        char c = '/';
        if (e.getSource() == rbColDelimiterSemicolon) {
            c = ';';
            setColDelimiterSelection(c);
        } else if (e.getSource() == rbColDelimiterComma) {
            c = ',';
            setColDelimiterSelection(c);
        } else if (e.getSource() == rbColDelimiterTab) {
            c = '\t';
            setColDelimiterSelection(c);
        } else if (e.getSource() == rbColDelimiterSpace) {
            c = ' ';
            setColDelimiterSelection(c);
        } else if (e.getSource() == rbColDelimiterOther) {
            c = '/';
            setColDelimiterSelection(c);
        } else if (e.getSource() == rbTextDelimiterSingleQuote) {
            c = '\'';
            setTextDelimiterSelection(c);
        } else if (e.getSource() == rbTextDelimiterDoubleQuote) {
            c = '"';
            setTextDelimiterSelection(c);
        } else if (e.getSource() == rbTextDelimiterOther) {
            c = '\\';
            setTextDelimiterSelection(c);
        }

    }
    
    /**
     * Sets the column delimiter character and updates the corresponding
     * selections in the radiobutton group.
     * @param c The character to be set as the column delimiter.
     */
    private void setColDelimiterSelection(char c) {
        // Every branch writes c into the field, because OK reads the field. Only the default
        // branch makes it editable.
        switch (c) {
            case ';':
                rbColDelimiterSemicolon.setSelected(true);
                tfColDelimiter.setText(Character.toString(c));
                tfColDelimiter.setEnabled(false);
                break;

            case ',':
                rbColDelimiterComma.setSelected(true);
                tfColDelimiter.setText(Character.toString(c));
                tfColDelimiter.setEnabled(false);
                break;

            case '\t':
                rbColDelimiterTab.setSelected(true);
                tfColDelimiter.setText(Character.toString(c));
                tfColDelimiter.setEnabled(false);
                break;

            case ' ':
                rbColDelimiterSpace.setSelected(true);
                tfColDelimiter.setText(Character.toString(c));
                tfColDelimiter.setEnabled(false);
                break;

            default:
                rbColDelimiterOther.setSelected(true);
                tfColDelimiter.setText(Character.toString(c));
                tfColDelimiter.setEnabled(true);
                break;
        }

    }
    
    /**
     * Sets the text delimiter character and updates the corresponding
     * selections in the radiobutton group.
     * @param c The character to be set as the text delimiter.
     */
    private void setTextDelimiterSelection(char c) {
        // Every branch writes c into the field, because OK reads the field. Only the default
        // branch makes it editable.
        switch (c) {
            case '\'':
                rbTextDelimiterSingleQuote.setSelected(true);
                tfTextDelimiter.setText(Character.toString(c));
                tfTextDelimiter.setEnabled(false);
                break;

            case '"':
                rbTextDelimiterDoubleQuote.setSelected(true);
                tfTextDelimiter.setText(Character.toString(c));
                tfTextDelimiter.setEnabled(false);
                break;

            default:
                rbTextDelimiterOther.setSelected(true);
                tfTextDelimiter.setText(Character.toString(c));
                tfTextDelimiter.setEnabled(true);
                break;
        }

    }
    
    /**
     * Reacts to user input on the dialogPane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // React only to button values of this pane while it is shown, not to the reset below.
        if (isVisible()
         && (e.getSource() == dialogPane)
         && (prop.equals(JOptionPane.VALUE_PROPERTY))
         && (dialogPane.getValue() instanceof Integer)) {
            //If you were going to check something
            //before closing the dialog window, you'd do
            //it here.
            isValid = false;
            // Tries to update the char variables. 
            // This becomes true only if both fields contain characters.
            try {
                // An empty field makes charAt(0) throw StringIndexOutOfBoundsException, which the
                // catch below covers. A column char read before a failing text field is then
                // overwritten by the restore. Example: column ";" with an empty text field brings
                // both back to their former chars.
                colDelimiterSelection = tfColDelimiter.getText().charAt(0);
                textDelimiterSelection = tfTextDelimiter.getText().charAt(0);
                isValid = true;
            } catch (IndexOutOfBoundsException ioobe) {
                // One or both of the TextFields don't contain a character;
                // restore the old settings and isValid stays false.
                isValid = false;
                colDelimiterSelection = colDelimiterFormerSelection;
                textDelimiterSelection = textDelimiterFormerSelection;
            }
            // The OK_CANCEL_OPTION buttons set the value to an Integer, OK_OPTION or
            // CANCEL_OPTION.
            option = ((Integer) dialogPane.getValue()).intValue();
            // Restore selection if user declared to cancel the input.
            // This is regardless of any delimiters being properly set ...
            if (option == JOptionPane.CANCEL_OPTION) {
                // Cancel discards the fields even when both hold a char.
                colDelimiterSelection = colDelimiterFormerSelection;
                textDelimiterSelection = textDelimiterFormerSelection;
                setVisible(false);
            }
            // ... but on OK the dialog will be hidden only if there was
            // valid input.
            if (option == JOptionPane.OK_OPTION) {
                // An invalid OK leaves the dialog open, with the selections already reset to the
                // former chars. The pane's value is reset so that the next OK is reported again.
                if (isValid) {
                    setVisible(false);
                } else {
                    dialogPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                }
            }
        }
    }

    /**
     * @return option correctly set
     */
    public int getOption() {
        return option;
    }

    /**
     * @return the selected column delimiter character
     */
    public char getColDelimiterSelection() {
        // After the dialog closes on Cancel or invalid input, this equals the former selection.
        return colDelimiterSelection;
    }

    /**
     * @return the selected text delimiter character
     */
    public char getTextDelimiterSelection() {
        // After the dialog closes on Cancel or invalid input, this equals the former selection.
        return textDelimiterSelection;
    }

    /**
     * Just for testing GUI elements.
     * @param args
     */
    public static void main(String[] args) {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                DelimiterDialog dialog
                    = new DelimiterDialog(new JFrame(), true);
                // Closing the window ends the test program; the dialog itself ignores the close
                // button.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
