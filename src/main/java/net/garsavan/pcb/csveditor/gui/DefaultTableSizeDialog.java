package net.garsavan.pcb.csveditor.gui;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import net.garsavan.pcb.utilities.HelperClass;

/**
 * Dialog asking for the size of a new table: columns, rows and whether column names are used. When
 * it is modal, the constructors return only after the dialog is hidden, so the getters can be read
 * right after construction.
 */
public class DefaultTableSizeDialog extends JDialog implements ItemListener, PropertyChangeListener {

    /**
     * Just another serial version uid variable
     */
    public static final long serialVersionUID = 19650221L;

    private int option;
    private int colsFormer = 3;
    private int rowsFormer = 3;
    private int colsSelected;
    private int rowsSelected = 1;
    private boolean useColumnNames;
    private boolean useColumnNamesFormer = false;

    private JFrame owner;
    private JOptionPane dialogPane;
    private JLabel lblCols;
    private JLabel lblRows;
    private JLabel lblUseColumnNames;
    private JSpinner colsSpinner;
    private JSpinner rowsSpinner;
    private JCheckBox useColumnNamesCheckbox;
    private SpinnerNumberModel colsModel;
    private SpinnerNumberModel rowsModel;
    
    private ResourceBundle resourceBundle;
    private final static String resourceSrc = "resources/DefaultTableSizeDialogResources";


    /**
     * Use this for standalone testing.
     * @param parent
     * @param modal
     */
    public DefaultTableSizeDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates a new table size dialog
     * @param owner
     * @param modal
     * @param colsFormer
     * @param rowsFormer
     * @param useColumnNamesFormer
     */
    public DefaultTableSizeDialog(CsvEditor owner, boolean modal, int colsFormer, int rowsFormer, boolean useColumnNamesFormer) {
        // The owner's application name becomes the window title.
        this(owner, owner.getAppname(), modal, colsFormer, rowsFormer, useColumnNamesFormer);
    }

    /**
     * @param owner
     * @param title
     * @param modal
     * @param colsFormer
     * @param rowsFormer
     * @param useColumnNamesFormer
     */
    public DefaultTableSizeDialog(CsvEditor owner, String title, boolean modal, int colsFormer, int rowsFormer, boolean useColumnNamesFormer) {
        super(owner, title, modal);
        this.owner = owner;
        this.colsFormer = colsFormer;
        this.rowsFormer = rowsFormer;
        this.useColumnNamesFormer = useColumnNamesFormer;
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        createAndShowGUI();
    }

    /**
     * Creates the gui shown inside the dialog's content pane.
     */
    private void createAndShowGUI() {
        //Create an array of the text and components to be displayed.
        
        // The buttons.
        Object[] options = { UIManager.getString("OptionPane.okButtonText") };
        
        // The main panel.
        dialogPane = new JOptionPane(resourceBundle.getString("msg"),
                                     JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.DEFAULT_OPTION,
                                     null,
                                     options,
                                     options[0]);
        dialogPane.addPropertyChangeListener(this);

        // Add spinners.
        lblCols = new JLabel(resourceBundle.getString("Columns"));
        Integer colValue = new Integer(colsFormer);
        Integer colMin = new Integer(1);
        Integer colMax = new Integer(Short.MAX_VALUE);
        Integer colStep = new Integer(1);
        // SpinnerNumberModel rejects a start value outside min..max. colsFormer and rowsFormer
        // must therefore lie in 1..32767 (Short.MAX_VALUE), or construction throws
        // IllegalArgumentException.
        colsModel = new SpinnerNumberModel(colValue, colMin, colMax, colStep);
        colsSpinner = new JSpinner(colsModel);
        lblRows = new JLabel(resourceBundle.getString("Rows"));
        Integer rowValue = new Integer(rowsFormer);
        Integer rowMin = new Integer(1);
        Integer rowMax = new Integer(Short.MAX_VALUE);
        Integer rowStep = new Integer(1);
        rowsModel = new SpinnerNumberModel(rowValue, rowMin, rowMax, rowStep);
        rowsSpinner = new JSpinner(rowsModel);
        
        // Configure columnNames checkbox.
        lblUseColumnNames = new JLabel(resourceBundle.getString("useColumnNames"));
        // The box starts with the former setting, and useColumnNames changes only through
        // itemStateChanged.
        useColumnNamesCheckbox = new JCheckBox();
        useColumnNamesCheckbox.addItemListener(this);
        useColumnNamesCheckbox.setSelected(useColumnNamesFormer);
        
        // Add elements to the main panel.
        JPanel panel = new JPanel();
        GridBagLayout l = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(l);
        // Grid: labels go in row 0 and spinners in row 1, with columns on the left and rows on the
        // right. The checkbox label and box go in row 2.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panel.add(lblCols, c);
        c.gridy = 1;
        panel.add(colsSpinner, c);
        c.gridx = 1;
        c.gridy = 0;
        // insets stay on c for every later add until reassigned, so the rows spinner also gets the
        // 40px left gap.
        c.insets = new Insets(0, 40, 0, 0);
        panel.add(lblRows, c);
        c.gridy = 1;
        panel.add(rowsSpinner, c);
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(20, 0, 0, 0);
        panel.add(lblUseColumnNames, c);
        c.gridx = 1;
        panel.add(useColumnNamesCheckbox, c);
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
        // For a modal dialog this call blocks until propertyChange hides the dialog. The title-bar
        // close button does nothing, so OK and Escape are the only ways out.
        setVisible(true);
 
        // Make sure the initial value is correctly set.
        dialogPane.selectInitialValue();
    }

    /**
     * Reacts to status changes of the checkbox selecting whether to use columnNames or not.
     * @param e The incoming ItemEvent.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == useColumnNamesCheckbox) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                useColumnNames = true;
            } else {
                useColumnNames = false;                
            }
        }
    }

    /**
     * Reacts to user input on the dialogPane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // React only to value changes of this pane while it is shown; all other property events
        // are ignored.
        if (isVisible()
         && (e.getSource() == dialogPane)
         && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
            //If you were going to check something
            //before closing the dialog window, you'd do
            //it here.
            Object selectedOption = dialogPane.getValue();
            
            // Set a valid option, if the user has confirmed OK.
            if (selectedOption != null) {
                // The pane has a single OK button; the other value, CLOSED_OPTION, comes from Escape.
                option = selectedOption.equals(JOptionPane.CLOSED_OPTION) ? JOptionPane.CLOSED_OPTION : JOptionPane.OK_OPTION;
            }

            // After triggering the dialog by pressing the OK button
            // retrieve the column and row number.
            if (option == JOptionPane.OK_OPTION) {
                // Read from the spinner models, so the stored numbers stay within 1..32767.
                colsSelected = colsModel.getNumber().intValue();
                rowsSelected = rowsModel.getNumber().intValue();
                setVisible(false);
            } else {
            	// Restore the formerly selected column and row number and column-name setting.
            	colsSelected = colsFormer;
            	rowsSelected = rowsFormer;
            	useColumnNames = useColumnNamesFormer;
                setVisible(false);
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
     * @return the selected number of rows
     */
    public int getSelectedRows() {
        return rowsSelected;
    }

    /**
     * @return the selected number of columns
     */
    public int getSelectedColumns() {
        return colsSelected;
    }
    
    /**
     * @return whether to use column names as the header of the table to be created
     */
    public boolean getUseColumnNames() {
		return useColumnNames;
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
                DefaultTableSizeDialog dialog
                    = new DefaultTableSizeDialog(new JFrame(), true);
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
