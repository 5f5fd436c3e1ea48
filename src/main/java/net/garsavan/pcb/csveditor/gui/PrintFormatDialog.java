package net.garsavan.pcb.csveditor.gui;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Dialog asking how a table should be printed: at normal size or scaled to the page width.
 * getOption returns null until one of the two buttons has been pressed.
 */
public class PrintFormatDialog extends JDialog implements ChangeListener, PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    private JTable.PrintMode printMode;

    private JFrame owner;
    /**
     * Holds the two button labels. propertyChange compares the pane's value against these exact
     * objects.
     */
    private Object[] options = new Object[2];
    private JOptionPane dialogPane;

    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/PrintFormatDialogResources";

    /**
     * Use this for standalone testing.
     * @param parent
     * @param modal
     */
    public PrintFormatDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates a new format dialog
     * @param owner
     * @param modal
     */
    public PrintFormatDialog(CsvEditor owner, boolean modal) {
        this(owner, owner.getAppname(), modal);
    }

    /**
     * @param owner
     * @param title
     * @param modal
     */
    public PrintFormatDialog(CsvEditor owner, String title, boolean modal) {
        super(owner, title, modal);
        this.owner = owner;
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates the gui shown inside the dialog's content pane.
     */
    private void createAndShowGUI() {
        //Create an array of the text and components to be displayed.
        
        // The buttons.
        options[0] = resourceBundle.getString("NORMAL");
        options[1] = resourceBundle.getString("FIT_WIDTH");
        
        // The main panel.
        dialogPane = new JOptionPane(resourceBundle.getString("msg"),
                                     JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.DEFAULT_OPTION,
                                     null,
                                     options,
                                     options[0]);
        dialogPane.addPropertyChangeListener(this);
        
        //Make this dialog display it.
        setContentPane(dialogPane);
        
        //Handle window closing correctly.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        //Show it.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
        // For a modal dialog this call blocks until propertyChange hides the dialog; the close
        // button is ignored.
        setVisible(true);
 
        // Make sure the initial value is correctly set.
        dialogPane.selectInitialValue();
    }

    /**
     * Not used.
     */
    @Override
    public void stateChanged(ChangeEvent e) {

    }

    /**
     * Reacts to user input on the dialogPane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // React only to value changes of this pane while it is shown.
        if (isVisible()
         && (e.getSource() == dialogPane)
         && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
            //If you were going to check something
            //before closing the dialog window, you'd do
            //it here.
            Object selectedOption = dialogPane.getValue();
            
            // Map the pressed button to the print mode.
            if (selectedOption != null) {
            	// Comparing by identity works because JOptionPane stores the clicked option object
            	// itself as its value.
            	if (selectedOption == options[0]) {
            		printMode = JTable.PrintMode.NORMAL;
                    setVisible(false);
            	}
            	else if (selectedOption == options[1]) {
            		printMode = JTable.PrintMode.FIT_WIDTH;
                    setVisible(false);
            	}
            	else {
            		// Any other value keeps the dialog open with no print mode set.
            		printMode = null;
            	}
            }

        }
    }

    /**
     * @return option correctly set
     */
    public JTable.PrintMode getOption() {
        return printMode;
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
                PrintFormatDialog dialog
                    = new PrintFormatDialog(new JFrame(), true);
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
