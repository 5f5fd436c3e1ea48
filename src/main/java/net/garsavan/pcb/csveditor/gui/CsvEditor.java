/*
 * Edits a delimited text table in a Swing window: it parses a file with CsvReader into a
 * DefaultTableModel, shows it in a JTable with a numbered JList as row header, and writes it back
 * with CsvWriter using the chosen column delimiter, text qualifier and encoding. Window position
 * and size, font, encoding, delimiters, default table size and up to four recent paths are read
 * from java.util.prefs by init() before any component exists, and written back by finalize(),
 * which the close handler calls just before System.exit. Opening, creating a new table, changing
 * the font and inserting or deleting a column all build a fresh JTable and swap it into the scroll
 * pane, then rebuild the row header, whose cell count and height must match the table. The
 * hasChanged flag, set through setHasChanged, makes new, open, open recent and exit go through
 * changesSaved first, and they do nothing while the flag stays true.
 */
package net.garsavan.pcb.csveditor.gui;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.accessibility.AccessibleContext;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.garsavan.pcb.csveditor.actions.ButtonActionFactory;
import net.garsavan.pcb.utilities.HelperClass;
import net.garsavan.pcb.utilities.dnd.TableCellTransferHandler;

/**
 *
 * This is a class file for the GUI representation of a csv file editor
 * which is built on Java Swing.
 */
public class CsvEditor extends javax.swing.JFrame {

    /**
     * Shown alone as the window title for an unnamed table and after the file name otherwise, for
     * example "data.csv - CsvEditor", and used as the title of the save prompt.
     */
    public final String appName = "CsvEditor";
    public static final String VERSION = "1.3.12";
    /** The default column width... */
    public static final int DEFAULTCOLUMNWIDTH = 80;
    /* Default encoding */
    private final String defaultEncoding = "ISO-8859-1";
    /** Character to divide columns */
    private char colDelimiter;
    /** Character to encapsulate text */
    private char textDelimiter;
    /** Current used font */
    private Font currentFont;
    /** Contains the current frame size */
    private Dimension frameSize;
    /** Contains the desired frame size */
    private Dimension initFrameSize;
    /** Contains the current frame position */
    private Point frameLocation;
    /** Contains the desired frame position */
    private Point initFrameLocation;
    /** Character encoding */
    private String currentEncoding = defaultEncoding;
    /** Default rows for new table */
    private int defaultRows;
    /** Default columns for new table */
    private int defaultColumns;
    /**
     * Holds canonical path strings with the most recently used entry at index 0. The open and save
     * handlers move a path to the top and trim the list to four entries, and finalize persists at
     * most those four.
     */
    private DefaultListModel recentListModel = new DefaultListModel();
    /**
     * Shares recentListModel, so the recent dialog that receives this list always shows the
     * current entries without copying them.
     */
    private JList recent = new JList(recentListModel);
    /** A factory class used by buttons and menu entries */
    private ButtonActionFactory factory;
    /** The Ressource source */
    private static final String resourceSrc = "resources/CsvEditorResources";
    /** The ResourceBundle for GUI labels [multi-language support] */
    private ResourceBundle resourceBundle;
    /** Table has changed flag */
    private boolean hasChanged = false;
    /** Currently opened file  */
    private File currentOpenFile;
    /** Currently selected file */
    private String currentOpenFileString;
    /** File to be opened after windows starts */
    private String toOpenFileString = null;
    /** The property to use the first row as column names and so wont display it */
    private boolean useColumnNames;
    /** Keys of the stored user preferences */
    private static final String Frame_LocationX = "Frame.LocationX";
    private static final String Frame_LocationY = "Frame.LocationY";
    private static final String Frame_Width = "Frame.Width";
    private static final String Frame_Height = "Frame.Height";
    private static final String Font_Name = "Font.Name";
    private static final String Font_Style = "Font.Style";
    private static final String Font_Size = "Font.Size";
    private static final String Font_Encoding = "Font.Encoding";
    private static final String ColDelimiter = "ColDelimiter";
    private static final String TextDelimiter = "TextDelimiter";
    /**
     * Recent.1 is the newest entry. init inserts Recent.4 first and Recent.1 last, each at index
     * 0, so Recent.1 ends up at the top of the list.
     */
    private static final String Recent_1 = "Recent.1";
    private static final String Recent_2 = "Recent.2";
    private static final String Recent_3 = "Recent.3";
    private static final String Recent_4 = "Recent.4";
    /**
     * These two keys keep the row and column count last chosen in the new-table size dialog, so
     * the next empty table starts with the same size.
     */
    private static final String Default_Rows = "Default_Rows";
    private static final String Default_Columns = "Default_Columns";

    /**
     * Creates new form CsvEditor
     */
    public CsvEditor() {
        // The factory and the resource bundle must exist before initComponents, because every menu
        // item takes its action from the factory and its label and mnemonic from the bundle.
        factory = new ButtonActionFactory();
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        // init must run first: initComponents calls createEmptyTable, which prefills the size
        // dialog from defaultRows, defaultColumns and useColumnNames and sets currentFont on the
        // new table.
        init();
        initComponents();
        // useColumnNames may just have been changed by the size dialog inside createEmptyTable, so
        // the popup check box is brought in line with it only after the components exist.
        if(useColumnNames) {
            tableUseAsColumnNamesCheckBoxMenuItem.setText(resourceBundle.getString("removeColumnNames"));
            tableUseAsColumnNamesCheckBoxMenuItem.setSelected(true);
        }
        // pack() in initComponents sized the frame to its preferred size; the stored size and
        // position then replace that.
        setSize(initFrameSize);
        setLocation(initFrameLocation);
        setVisible(true);
    }

    /**
     * Constructor with a filename which should be opened after the windows is initialized
     * @param filePath
     */
    public CsvEditor(String filePath) {
        factory = new ButtonActionFactory();
        resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");
        // A non-empty path stored here makes createEmptyTable skip the size dialog and build a
        // placeholder table of defaultColumns by defaultRows.
        toOpenFileString = filePath;
        init();
        initComponents();
        setSize(initFrameSize);
        setLocation(initFrameLocation);
        setVisible(true);
        // The file is opened only after the frame is visible. hasChanged is still false, so no
        // save prompt appears. A path that does not exist, is not a regular file or is not
        // readable leaves the placeholder table in place without a message.
        fileOpenEventHandler(toOpenFileString);
    }

    /** Creates the column names from the initial used column names + required new column names */
    private String[] fillColumnNames(String[] currentColNames, int existingCols) {
        // Arrays.copyOf pads the copy with nulls up to existingCols, and the loop fills only the
        // padded slots. For example, ["Id","Name"] with existingCols 4 becomes "Id", "Name", then
        // the localized ColumnHeader text followed by 3 and 4. Both callers pass a larger
        // existingCols, so nothing is cut off.
        String[] newTitles = Arrays.copyOf(currentColNames, existingCols);
        for (int i = currentColNames.length; i < existingCols; i++) {
            newTitles[i] = String.format("%1$s %2$d", resourceBundle.getString("ColumnHeader"), i + 1);
        }
        return newTitles;
    }

    /* Application initialization.
     * Restores the window settings and the recently used files from the user preferences
     */
    private void init() {
        // Preference values are first staged in props so that each later getProperty call still
        // has a default if the preference node throws partway through filling it.
        Properties props = new Properties();
        try {
            // Preference node initialization
            Preferences prefs = Preferences.userNodeForPackage(CsvEditor.class);
            // Built-in defaults when no preference is stored: position 0,0, Dialog 12 point plain,
            // 640 by 480, ';' as column delimiter, '"' as text qualifier and a 4 by 4 new table.
            props.setProperty(Frame_LocationX, prefs.get(Frame_LocationX, "0"));
            props.setProperty(Frame_LocationY, prefs.get(Frame_LocationY, "0"));
            props.setProperty(Font_Name, prefs.get(Font_Name, "Dialog"));
            props.setProperty(Font_Size, prefs.get(Font_Size, "12"));
            props.setProperty(Font_Style, prefs.get(Font_Style, "0"));
            // At this point currentEncoding still holds its field default, so a first run without
            // stored preferences starts with ISO-8859-1.
            props.setProperty(Font_Encoding, prefs.get(Font_Encoding, currentEncoding));
            props.setProperty(Frame_Width, prefs.get(Frame_Width, "640"));
            props.setProperty(Frame_Height, prefs.get(Frame_Height, "480"));
            props.setProperty(Recent_1, prefs.get(Recent_1, ""));
            props.setProperty(Recent_2, prefs.get(Recent_2, ""));
            props.setProperty(Recent_3, prefs.get(Recent_3, ""));
            props.setProperty(Recent_4, prefs.get(Recent_4, ""));
            props.setProperty(ColDelimiter, prefs.get(ColDelimiter, ";"));
            props.setProperty(TextDelimiter, prefs.get(TextDelimiter, "\""));
            props.setProperty(Default_Rows, prefs.get(Default_Rows, "4"));
            props.setProperty(Default_Columns, prefs.get(Default_Columns, "4"));
        } catch (NullPointerException npe) {
            // Failures are printed and ignored; whatever props holds so far is kept and the
            // defaults passed to getProperty below cover the rest.
            npe.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        // set font specific values
        String fontName = props.getProperty(Font_Name, "Dialog");
        String fontSize = props.getProperty(Font_Size, "12");
        String fontStyle = props.getProperty(Font_Style);
        int iFontStyle = 0;
        // Font style values are the java.awt.Font constants: PLAIN 0, BOLD 1, ITALIC 2, and 3 for
        // bold italic. A missing or non-numeric value keeps plain.
        if (fontStyle != null && !fontStyle.equals("")) {
            try {
                iFontStyle = Integer.parseInt(fontStyle);
            } catch (NumberFormatException e) {
                // nothing to do
            }
        }
        try {
            currentFont = new Font(fontName, iFontStyle, Integer.parseInt(fontSize));
        } catch (NumberFormatException e) {
            // nothing to do
        }
        // Load the current encoding
        currentEncoding = props.getProperty(Font_Encoding, System.getProperty("file.encoding", defaultEncoding));
        // preserve size and position of frame
        try {
            String sWidth = props.getProperty(Frame_Width, "640");
            String sHeight = props.getProperty(Frame_Height, "480");
            // Width and height are parsed together, so one bad value discards both: a stored width
            // "800" with a non-numeric height yields 640 by 480.
            initFrameSize = new Dimension(Integer.parseInt(sWidth), Integer.parseInt(sHeight));
        } catch (NumberFormatException e) {
            initFrameSize = new Dimension(640, 480);
        }
        try {
            String sPositionX = props.getProperty(Frame_LocationX, "0");
            String sPositionY = props.getProperty(Frame_LocationY, "0");
            initFrameLocation = new Point(Integer.parseInt(sPositionX), Integer.parseInt(sPositionY));
        } catch (NumberFormatException e) {
            initFrameLocation = new Point(0, 0);
        }
        // The frame keeps these until it is moved or resized.
        frameSize = initFrameSize;
        frameLocation = initFrameLocation;
        // preserve last size of default table
        try {
            String sDefaultRows = props.getProperty(Default_Rows, "4");
            String sDefaultCols = props.getProperty(Default_Columns, "4");
            // As with the frame size, a bad row or column value resets both counts to 4.
            defaultRows = Integer.parseInt(sDefaultRows);
            defaultColumns = Integer.parseInt(sDefaultCols);
        } catch (NumberFormatException e) {
            defaultRows = 4;
            defaultColumns = 4;
        }
        // preserve delimiters
        String sDelimiter = props.getProperty(ColDelimiter, ";");
        // Only the first character of each stored string is used; finalize writes both delimiters
        // as single-character strings.
        colDelimiter = sDelimiter.charAt(0);
        sDelimiter = props.getProperty(TextDelimiter, "\"");
        textDelimiter = sDelimiter.charAt(0);
        // preserve recently used files ( most recent used file is inserted as last so it will be displayed first)
        String recentFile = null;
        // Entries are inserted at index 0 from the oldest key to the newest, so the final order is
        // Recent.1, Recent.2, Recent.3, Recent.4. Empty keys are skipped, so a stored set with
        // only Recent.1 and Recent.3 yields a two-entry list without gaps.
        recentFile = props.getProperty(Recent_4, "");
        if (!recentFile.equals("")) {
            recentListModel.add(0, recentFile);
        }
        recentFile = props.getProperty(Recent_3, "");
        if (!recentFile.equals("")) {
            recentListModel.add(0, recentFile);
        }
        recentFile = props.getProperty(Recent_2, "");
        if (!recentFile.equals("")) {
            recentListModel.add(0, recentFile);
        }
        recentFile = props.getProperty(Recent_1, "");
        if (!recentFile.equals("")) {
            recentListModel.add(0, recentFile);
        }
    }

    /**
     * Destructor used to store the current environment before exiting the application.
     */
    @Override
    protected void finalize() {
        // Reverses init: current values are turned into strings in props, then copied into the
        // same preference node under the same keys. windowClosingEventHandler calls it directly
        // just before System.exit, so it runs when the user quits.
        Properties props = new Properties();
        props.setProperty(Frame_LocationX, Integer.toString((int) frameLocation.getX()));
        props.setProperty(Frame_LocationY, Integer.toString((int) frameLocation.getY()));
        props.setProperty(Font_Name, currentFont.getFamily());
        props.setProperty(Font_Size, Integer.toString(currentFont.getSize()));
        props.setProperty(Font_Style, Integer.toString(currentFont.getStyle()));
        props.setProperty(Font_Encoding, currentEncoding);
        props.setProperty(Frame_Width, Integer.toString((int) frameSize.getWidth()));
        props.setProperty(Frame_Height, Integer.toString((int) frameSize.getHeight()));
        props.setProperty(Default_Rows, Integer.toString(defaultRows));
        props.setProperty(Default_Columns, Integer.toString(defaultColumns));
        props.setProperty(ColDelimiter, Character.toString(colDelimiter));
        props.setProperty(TextDelimiter, Character.toString(textDelimiter));
        // save the maximum of the last 4 recently used files
        int i = recentListModel.getSize();
        // The missing breaks are deliberate. With four entries, index 3 goes to Recent.4, i drops
        // to 3 and control falls into the next case, so index k-1 is always stored under Recent.k.
        // An empty list matches no case and writes no recent key.
        switch (i) {
            case 4:
                props.setProperty(Recent_4, (String) recentListModel.getElementAt(i - 1));
                i--;
            case 3:
                props.setProperty(Recent_3, (String) recentListModel.getElementAt(i - 1));
                i--;
            case 2:
                props.setProperty(Recent_2, (String) recentListModel.getElementAt(i - 1));
                i--;
            case 1:
                props.setProperty(Recent_1, (String) recentListModel.getElementAt(i - 1));
                i--;
        }
        // store the preferences
        try {
            // Preferences.put rejects null keys or values with NullPointerException and over-long
            // ones with IllegalArgumentException; either is printed below and the puts after the
            // failing one are skipped.
            Preferences prefs = Preferences.userNodeForPackage(CsvEditor.class);
            prefs.put(Frame_LocationX, props.getProperty(Frame_LocationX, "0"));
            prefs.put(Frame_LocationY, props.getProperty(Frame_LocationY, "0"));
            prefs.put(Font_Name, props.getProperty(Font_Name, "Dialog"));
            prefs.put(Font_Size, props.getProperty(Font_Size, "12"));
            prefs.put(Font_Style, props.getProperty(Font_Style, "0"));
            prefs.put(Font_Encoding, props.getProperty(Font_Encoding));
            prefs.put(Frame_Width, props.getProperty(Frame_Width, "640"));
            prefs.put(Frame_Height, props.getProperty(Frame_Height, "480"));
            prefs.put(ColDelimiter, props.getProperty(ColDelimiter, ";"));
            prefs.put(TextDelimiter, props.getProperty(TextDelimiter, "\""));
            prefs.put(Default_Rows, props.getProperty(Default_Rows, "4"));
            prefs.put(Default_Columns, props.getProperty(Default_Columns, "4"));
            // save the maximum of the last 4 recently used files
            i = recentListModel.getSize();
            // Uses the same fall-through as above so that exactly as many recent keys are written
            // as there are list entries.
            switch (i) {
                case 4:
                    prefs.put(Recent_4, props.getProperty(Recent_4, ""));
                    i--;
                case 3:
                    prefs.put(Recent_3, props.getProperty(Recent_3, ""));
                    i--;
                case 2:
                    prefs.put(Recent_2, props.getProperty(Recent_2, ""));
                    i--;
                case 1:
                    prefs.put(Recent_1, props.getProperty(Recent_1, ""));
                    i--;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
    }

    /**
     * Function to create a RowHeader for the specified JTable
     * @param tbl The Table from which a RowHeader should be created
     * @return A Component which can be used as a RowHeader
     */
    private Component createRowHeader(JTable tbl) {
        // Row labels are a separate JList rather than part of the table, so the list must be
        // rebuilt whenever the row count or the row height changes; every caller does this after
        // such a change.
        DefaultListModel lm = new DefaultListModel();
        JList rowHeader = new javax.swing.JList(lm);

        RowHeaderRenderer cellRenderer = new RowHeaderRenderer();
        cellRenderer.setFont(tbl.getTableHeader().getFont());
        rowHeader.setCellRenderer(cellRenderer);
        // The fixed cell height is copied from the table's current row height, so the labels line
        // up with the rows only until fitRowHeight changes that height again.
        rowHeader.setFixedCellWidth(40);
        rowHeader.setFixedCellHeight(tbl.getRowHeight());
        // Several header entries can be selected at once. The listener ignores events whose value
        // is still adjusting, so dragging across labels updates the table selection once, when the
        // drag ends.
        rowHeader.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        rowHeader.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent evt) {
                if (!evt.getValueIsAdjusting()) {
                    tableSelectRowAction(evt);
                }
            }
        });
        // Counts the rows of the table field, which is the table every caller passes in. Labels
        // are one-based: a table with 3 view rows gets "1", "2" and "3".
        for (int i = 0; i < table.getRowCount(); i++) {
            lm.add(i, String.format("%d", i + 1));
        }
        return rowHeader;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Each component is created first; the blocks below then give each one its action,
        // mnemonic, text and listener and add it to its menu.
        popupMenu = new javax.swing.JPopupMenu();
        tableInsertRowBeforePopupMenuItem = new javax.swing.JMenuItem();
        tableInsertRowAfterPopupMenuItem = new javax.swing.JMenuItem();
        tableDeleteRowPopupMenuItem = new javax.swing.JMenuItem();
        popUpMenuSeparator1 = new javax.swing.JSeparator();
        tableInsertColumnBeforePopupMenuItem = new javax.swing.JMenuItem();
        tableInsertColumnAfterPopupMenuItem = new javax.swing.JMenuItem();
        tableDeleteColumnPopupMenuItem = new javax.swing.JMenuItem();
        tableUseAsColumnNamesCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        centerPanel = new javax.swing.JPanel();
        centerPanelScrollPane = new javax.swing.JScrollPane();
        // With no path from the command line, createEmptyTable shows the modal size dialog here,
        // before the frame itself is visible.
        table = createEmptyTable(toOpenFileString);
        // The transfer handler and drag flag belong to one JTable instance, so every place that
        // swaps in a new table repeats these two calls.
        table.setTransferHandler(new CsvTableTransferHandler());
        table.setDragEnabled(true);
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        fileNewMenuItem = new javax.swing.JMenuItem();
        fileMenuSeparator2 = new javax.swing.JSeparator();
        fileOpenMenuItem = new javax.swing.JMenuItem();
        fileOpenRecentMenuItem = new javax.swing.JMenuItem();
        fileSaveMenuItem = new javax.swing.JMenuItem();
        fileSaveAsMenuItem = new javax.swing.JMenuItem();
        filePrintMenuItem = new javax.swing.JMenuItem();
        fileMenuSeparator1 = new javax.swing.JSeparator();
        fileExitMenuItem = new javax.swing.JMenuItem();
        tableMenu = new javax.swing.JMenu();
        tableUnsortTableMenuItem = new javax.swing.JMenuItem();
        tablePackTableMenuItem = new javax.swing.JMenuItem();
        tablePackRowsMenuItem = new javax.swing.JMenuItem();
        tablePackColumnsMenuItem = new javax.swing.JMenuItem();
        tableMenuSeparator2 = new javax.swing.JSeparator();
        tableInsertRowBeforeMenuItem = new javax.swing.JMenuItem();
        tableInsertRowAfterMenuItem = new javax.swing.JMenuItem();
        tableDeleteRowMenuItem = new javax.swing.JMenuItem();
        tableMenuSeparator1 = new javax.swing.JSeparator();
        tableInsertColumnBeforeMenuItem = new javax.swing.JMenuItem();
        tableInsertColumnAfterMenuItem = new javax.swing.JMenuItem();
        tableDeleteColumnMenuItem = new javax.swing.JMenuItem();
        formatMenu = new javax.swing.JMenu();
        formatDelimiterMenuItem = new javax.swing.JMenuItem();
        formatFontMenuItem = new javax.swing.JMenuItem();
        helpMenu = new javax.swing.JMenu();
        helpAboutMenuItem = new javax.swing.JMenuItem();
        helpHelpMenuItem = new javax.swing.JMenuItem();

        // setAction copies the factory action's properties onto the item, so setText afterwards
        // replaces the action's name with the localized label. A click fires both the action and
        // the listener added below; the mnemonic is the first character of its resource string.
        tableInsertRowBeforePopupMenuItem.setAction(factory.getTableInsertRowBeforeAction());
        tableInsertRowBeforePopupMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertRow_Before_Mnemonic").toCharArray()[0]);
        tableInsertRowBeforePopupMenuItem.setText(resourceBundle.getString("Btn_InsertRow_Before"));
        tableInsertRowBeforePopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertRowBeforeAction(evt);
            }
        });
        popupMenu.add(tableInsertRowBeforePopupMenuItem);

        // The popup items and the Table menu items use the same factory actions and call the same
        // handler methods, so both places behave identically.
        tableInsertRowAfterPopupMenuItem.setAction(factory.getTableInsertRowAfterAction());
        tableInsertRowAfterPopupMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertRow_After_Mnemonic").toCharArray()[0]);
        tableInsertRowAfterPopupMenuItem.setText(resourceBundle.getString("Btn_InsertRow_After"));
        tableInsertRowAfterPopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertRowAfterAction(evt);
            }
        });
        popupMenu.add(tableInsertRowAfterPopupMenuItem);

        tableDeleteRowPopupMenuItem.setAction(factory.getTableDeleteRowAction());
        tableDeleteRowPopupMenuItem.setMnemonic(resourceBundle.getString("Btn_DeleteRow_Mnemonic").toCharArray()[0]);
        tableDeleteRowPopupMenuItem.setText(resourceBundle.getString("Btn_DeleteRow"));
        tableDeleteRowPopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableDeleteRowAction(evt);
            }
        });
        popupMenu.add(tableDeleteRowPopupMenuItem);
        popupMenu.add(popUpMenuSeparator1);

        tableInsertColumnBeforePopupMenuItem.setAction(factory.getTableInsertColumnBeforeAction());
        tableInsertColumnBeforePopupMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertColumn_Before_Mnemonic").toCharArray()[0]);
        tableInsertColumnBeforePopupMenuItem.setText(resourceBundle.getString("Btn_InsertColumn_Before"));
        tableInsertColumnBeforePopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertColumnBeforeAction(evt);
            }
        });
        popupMenu.add(tableInsertColumnBeforePopupMenuItem);

        tableInsertColumnAfterPopupMenuItem.setAction(factory.getTableInsertColumnAfterAction());
        tableInsertColumnAfterPopupMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertColumn_After_Mnemonic").toCharArray()[0]);
        tableInsertColumnAfterPopupMenuItem.setText(resourceBundle.getString("Btn_InsertColumn_After"));
        tableInsertColumnAfterPopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertColumnAfterAction(evt);
            }
        });
        popupMenu.add(tableInsertColumnAfterPopupMenuItem);

        tableDeleteColumnPopupMenuItem.setAction(factory.getTableDeleteColumnAction());
        tableDeleteColumnPopupMenuItem.setMnemonic(resourceBundle.getString("Btn_DeleteColumn_Mnemonic").toCharArray()[0]);
        tableDeleteColumnPopupMenuItem.setText(resourceBundle.getString("Btn_DeleteColumn"));
        tableDeleteColumnPopupMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableDeleteColumnAction(evt);
            }
        });
        popupMenu.add(tableDeleteColumnPopupMenuItem);

        // A JCheckBoxMenuItem toggles its selected state before firing its listeners, so
        // tableUseAsColumnNamesAction reads the state the user just chose.
        tableUseAsColumnNamesCheckBoxMenuItem.setAction(factory.getTableSetAsColumnTitlesAction());
        tableUseAsColumnNamesCheckBoxMenuItem.setText(resourceBundle.getString("useAsColumnNames"));
        tableUseAsColumnNamesCheckBoxMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableUseAsColumnNamesAction(evt);
            }
        });
        popupMenu.add(tableUseAsColumnNamesCheckBoxMenuItem);

        // Closing the window does nothing by itself; the window listener routes it to
        // windowClosingEventHandler, which can be cancelled through the save prompt and otherwise
        // ends the process with System.exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(appName);
        // The icon is loaded from the class path; createIconImage prints any failure and returns
        // whatever image it obtained.
        setIconImage(createIconImage("libs/duke.gif"));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                windowClosingEvent(evt);
            }
        });
        // Keeping frameLocation and frameSize current here is what lets finalize store the last
        // position and size without querying the frame at exit.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                frameMoved(evt);
            }
            public void componentResized(java.awt.event.ComponentEvent evt) {
                frameResized(evt);
            }
        });

        centerPanel.setLayout(new java.awt.BorderLayout());

        // With automatic resizing off, columns keep the widths set by fitColumnWidth and the
        // scroll pane scrolls horizontally instead of squeezing them.
        table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        centerPanelScrollPane.setViewportView(table);
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));

        centerPanel.add(centerPanelScrollPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        fileMenu.setMnemonic(resourceBundle.getString("Menu_File_Mnemonic").toCharArray()[0]);
        fileMenu.setText(resourceBundle.getString("Menu_File"));
        fileNewMenuItem.setAction(factory.getFileNewAction());
        // Keyboard shortcuts: Ctrl+N new, Ctrl+O open, Ctrl+S save, F6 save as and Alt+F4 exit.
        fileNewMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        fileNewMenuItem.setMnemonic(resourceBundle.getString("Btn_New_Mnemonic").toCharArray()[0]);
        fileNewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileNewAction(evt);
            }
        });

        fileMenu.add(fileNewMenuItem);
        fileMenu.add(fileMenuSeparator2);

        fileOpenMenuItem.setAction(factory.getFileOpenAction());
        fileOpenMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        fileOpenMenuItem.setMnemonic(resourceBundle.getString("Btn_Open_Mnemonic").toCharArray()[0]);
        fileOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileOpenAction(evt);
            }
        });

        fileMenu.add(fileOpenMenuItem);

        // Open Recent has no factory action; its label and mnemonic come straight from the
        // resource bundle.
        fileOpenRecentMenuItem.setMnemonic(resourceBundle.getString("Btn_Recent_Mnemonic").toCharArray()[0]);
        fileOpenRecentMenuItem.setText(resourceBundle.getString("Btn_Recent"));
        fileOpenRecentMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileOpenRecentAction(evt);
            }
        });

        fileMenu.add(fileOpenRecentMenuItem);

        fileSaveMenuItem.setAction(factory.getFileSaveAction());
        fileSaveMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        fileSaveMenuItem.setMnemonic(resourceBundle.getString("Btn_Save_Mnemonic").toCharArray()[0]);
        // Save starts disabled. It is enabled by setHasChanged(true) once a file is named and
        // after a successful Save As, so a file that was just opened enables Save on its first
        // edit.
        fileSaveMenuItem.setEnabled(false);
        fileSaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileSaveAction(evt);
            }
        });

        fileMenu.add(fileSaveMenuItem);

        fileSaveAsMenuItem.setAction(factory.getFileSaveAsAction());
        fileSaveAsMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F6, 0));
        fileSaveAsMenuItem.setMnemonic(resourceBundle.getString("Btn_SaveAs_Mnemonic").toCharArray()[0]);
        fileSaveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileSaveAsAction(evt);
            }
        });

        fileMenu.add(fileSaveAsMenuItem);

        filePrintMenuItem.setAction(factory.getFilePrintAction());
        filePrintMenuItem.setMnemonic(resourceBundle.getString("Btn_Print_Mnemonic").toCharArray()[0]);
        filePrintMenuItem.setText(resourceBundle.getString("Btn_Print"));
        filePrintMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filePrintAction(evt);
            }
        });

        fileMenu.add(filePrintMenuItem);
        fileMenu.add(fileMenuSeparator1);

        fileExitMenuItem.setAction(factory.getFileExitAction());
        fileExitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.InputEvent.ALT_MASK));
        fileExitMenuItem.setMnemonic(resourceBundle.getString("Btn_Exit_Mnemonic").toCharArray()[0]);
        fileExitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileExitAction(evt);
            }
        });

        fileMenu.add(fileExitMenuItem);

        menuBar.add(fileMenu);

        tableMenu.setMnemonic(resourceBundle.getString("Menu_Table_Mnemonic").toCharArray()[0]);
        tableMenu.setText(resourceBundle.getString("Menu_Table"));
        // Unsort has no factory action; it only clears the sort keys of the current table's row
        // sorter.
        tableUnsortTableMenuItem.setMnemonic(resourceBundle.getString("Btn_UnsortTable_Mnemonic").toCharArray()[0]);
        tableUnsortTableMenuItem.setText(resourceBundle.getString("Btn_UnsortTable"));
        tableUnsortTableMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableUnsortTableAction(evt);
            }
        });

        tableMenu.add(tableUnsortTableMenuItem);

        tablePackTableMenuItem.setAction(factory.getTablePackTableAction());
        tablePackTableMenuItem.setMnemonic(resourceBundle.getString("Btn_PackTable_Mnemonic").toCharArray()[0]);
        tablePackTableMenuItem.setText(resourceBundle.getString("Btn_PackTable"));
        tablePackTableMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tablePackTableAction(evt);
            }
        });

        tableMenu.add(tablePackTableMenuItem);

        tablePackRowsMenuItem.setAction(factory.getTablePackRowsAction());
        tablePackRowsMenuItem.setMnemonic(resourceBundle.getString("Btn_PackRows_Mnemonic").toCharArray()[0]);
        tablePackRowsMenuItem.setText(resourceBundle.getString("Btn_PackRows"));
        tablePackRowsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tablePackRowsAction(evt);
            }
        });

        tableMenu.add(tablePackRowsMenuItem);

        tablePackColumnsMenuItem.setAction(factory.getTablePackColumnsAction());
        tablePackColumnsMenuItem.setMnemonic(resourceBundle.getString("Btn_PackColumns_Mnemonic").toCharArray()[0]);
        tablePackColumnsMenuItem.setText(resourceBundle.getString("Btn_PackColumns"));
        tablePackColumnsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tablePackColumnsAction(evt);
            }
        });

        tableMenu.add(tablePackColumnsMenuItem);
        tableMenu.add(tableMenuSeparator2);

        tableInsertRowBeforeMenuItem.setAction(factory.getTableInsertRowBeforeAction());
        tableInsertRowBeforeMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertRow_Before_Mnemonic").toCharArray()[0]);
        tableInsertRowBeforeMenuItem.setText(resourceBundle.getString("Btn_InsertRow_Before"));
        tableInsertRowBeforeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertRowBeforeAction(evt);
            }
        });

        tableMenu.add(tableInsertRowBeforeMenuItem);

        tableInsertRowAfterMenuItem.setAction(factory.getTableInsertRowAfterAction());
        tableInsertRowAfterMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertRow_After_Mnemonic").toCharArray()[0]);
        tableInsertRowAfterMenuItem.setText(resourceBundle.getString("Btn_InsertRow_After"));
        tableInsertRowAfterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertRowAfterAction(evt);
            }
        });

        tableMenu.add(tableInsertRowAfterMenuItem);

        tableDeleteRowMenuItem.setAction(factory.getTableDeleteRowAction());
        tableDeleteRowMenuItem.setMnemonic(resourceBundle.getString("Btn_DeleteRow_Mnemonic").toCharArray()[0]);
        tableDeleteRowMenuItem.setText(resourceBundle.getString("Btn_DeleteRow"));
        tableDeleteRowMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableDeleteRowAction(evt);
            }
        });

        tableMenu.add(tableDeleteRowMenuItem);
        tableMenu.add(tableMenuSeparator1);

        tableInsertColumnBeforeMenuItem.setAction(factory.getTableInsertColumnBeforeAction());
        tableInsertColumnBeforeMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertColumn_Before_Mnemonic").toCharArray()[0]);
        tableInsertColumnBeforeMenuItem.setText(resourceBundle.getString("Btn_InsertColumn_Before"));
        tableInsertColumnBeforeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertColumnBeforeAction(evt);
            }
        });

        tableMenu.add(tableInsertColumnBeforeMenuItem);

        tableInsertColumnAfterMenuItem.setAction(factory.getTableInsertColumnAfterAction());
        tableInsertColumnAfterMenuItem.setMnemonic(resourceBundle.getString("Btn_InsertColumn_After_Mnemonic").toCharArray()[0]);
        tableInsertColumnAfterMenuItem.setText(resourceBundle.getString("Btn_InsertColumn_After"));
        tableInsertColumnAfterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableInsertColumnAfterAction(evt);
            }
        });

        tableMenu.add(tableInsertColumnAfterMenuItem);

        tableDeleteColumnMenuItem.setAction(factory.getTableDeleteColumnAction());
        tableDeleteColumnMenuItem.setMnemonic(resourceBundle.getString("Btn_DeleteColumn_Mnemonic").toCharArray()[0]);
        tableDeleteColumnMenuItem.setText(resourceBundle.getString("Btn_DeleteColumn"));
        tableDeleteColumnMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tableDeleteColumnAction(evt);
            }
        });

        tableMenu.add(tableDeleteColumnMenuItem);

        menuBar.add(tableMenu);

        formatMenu.setMnemonic(resourceBundle.getString("Menu_Format_Mnemonic").toCharArray()[0]);
        formatMenu.setText(resourceBundle.getString("Menu_Format"));
        formatDelimiterMenuItem.setMnemonic(resourceBundle.getString("Btn_Delimiter_Mnemonic").toCharArray()[0]);
        formatDelimiterMenuItem.setText(resourceBundle.getString("Btn_Delimiter"));
        formatDelimiterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formatDelimiterAction(evt);
            }
        });

        formatMenu.add(formatDelimiterMenuItem);

        formatFontMenuItem.setMnemonic(resourceBundle.getString("Btn_Font_Mnemonic").toCharArray()[0]);
        formatFontMenuItem.setText(resourceBundle.getString("Btn_Font"));
        formatFontMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                formatFontAction(evt);
            }
        });

        formatMenu.add(formatFontMenuItem);

        menuBar.add(formatMenu);

        helpMenu.setMnemonic(resourceBundle.getString("Menu_Help_Mnemonic").toCharArray()[0]);
        helpMenu.setText(resourceBundle.getString("Menu_Help"));
        helpAboutMenuItem.setAction(factory.getHelpAboutAction());
        helpAboutMenuItem.setMnemonic(resourceBundle.getString("Btn_About_Mnemonic").toCharArray()[0]);
        helpAboutMenuItem.setText(resourceBundle.getString("Btn_About"));
        helpAboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpAboutAction(evt);
            }
        });

        helpMenu.add(helpAboutMenuItem);

        helpHelpMenuItem.setAction(factory.getHelpHelpAction());
        helpHelpMenuItem.setMnemonic(resourceBundle.getString("Btn_Help_Mnemonic").toCharArray()[0]);
        helpHelpMenuItem.setText(resourceBundle.getString("Btn_Help"));
        helpHelpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpHelpAction(evt);
            }
        });

        helpMenu.add(helpHelpMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // pack lays the frame out at its preferred size; the constructors then override that size
        // with the stored one.
        pack();
    }

/**
 * A null path tells fileOpenEventHandler to ask the user through the file dialog.
 */
private void fileOpenAction(java.awt.event.ActionEvent evt) {

    fileOpenEventHandler(null);
}

/**
 * The Exit item and the window's close button share one handler, so both prompt for unsaved
 * changes the same way.
 */
private void fileExitAction(java.awt.event.ActionEvent evt) {
    windowClosingEventHandler();
}

private void windowClosingEvent(java.awt.event.WindowEvent evt) {
    windowClosingEventHandler();
}

private void fileSaveAsAction(java.awt.event.ActionEvent evt) {
    // The dialog starts at the canonical form of the current file; an unnamed table or a failing
    // canonicalization leaves the start path null.
    File saveAsPath = null;
    try {
        if (currentOpenFile != null) {
            saveAsPath = currentOpenFile.getCanonicalFile();
        }
    } catch (NullPointerException e) {
        // nothing to do
    } catch (IOException e) {
        // nothing to do
    }
    // On success saveFileAs has already made the chosen file current, so the title shows its name,
    // the changed marker disappears and Save becomes usable.
    if (saveFileAs(saveAsPath)) {
        hasChanged = false;
        setTitle(String.format("%s - %s", currentOpenFile.getName(), appName));
        fileSaveMenuItem.setEnabled(true);
    }
}

/**
 * Kept for finalize, which stores the last known frame location.
 */
private void frameMoved(java.awt.event.ComponentEvent evt) {
    frameLocation = getLocation();
}

/**
 * Kept for finalize, which stores the last known frame size.
 */
private void frameResized(java.awt.event.ComponentEvent evt) {
    frameSize = getSize();
}

private void formatDelimiterAction(java.awt.event.ActionEvent evt) {
    // The dialog is modal and starts with the current delimiters; whatever its getters return
    // afterwards becomes the delimiter pair. The table on screen is not re-parsed, so the new pair
    // applies only to later reads and writes.
    DelimiterDialog dlg = new DelimiterDialog(this, true, colDelimiter, textDelimiter);
    colDelimiter = dlg.getColDelimiterSelection();
    textDelimiter = dlg.getTextDelimiterSelection();
    dlg = null;
}

private void formatFontAction(java.awt.event.ActionEvent evt) {
    JTable newTable = null;
    FontDialog dlg = new FontDialog(this, true, currentFont, currentEncoding);
    // Only OK is acted on. The table is rebuilt from a snapshot of the view so the new font
    // takes effect, and, as with every rebuild, the current sort order becomes the row order.
    if (dlg.getOption() == JOptionPane.OK_OPTION) {
        // The font is set on the old table first and the snapshot is written from it; the rebuilt
        // table also gets currentFont from recreateTable.
        if (dlg.getSelectedFont() != null) {
            currentFont = dlg.getSelectedFont();
            table.setFont(currentFont);
            if ((newTable = recreateTable(writeTableToMem(table))) != null) {
                centerPanelScrollPane.setVisible(false);
                table = newTable;
                table.setTransferHandler(new CsvTableTransferHandler());
                table.setDragEnabled(true);
                centerPanelScrollPane.setViewportView(table);
                centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
                centerPanelScrollPane.setVisible(true);
            }
        }
        // The encoding is switched only after the rebuild, so the snapshot is written and read
        // back in the same encoding; the new one applies to the next open or save.
        if (dlg.getSelectedEncoding() != null) {
            currentEncoding = dlg.getSelectedEncoding();
        }
    }
}

private void fileSaveAction(java.awt.event.ActionEvent evt) {
    // Only reachable with Save enabled, which requires a named currentOpenFile. Resetting the
    // title drops the changed marker that setHasChanged added.
    if (fileSave(table, currentOpenFile)) {
        setTitle(String.format("%s - %s", currentOpenFile.getName(), appName));
        hasChanged = false;
    }
}

private void fileOpenRecentAction(java.awt.event.ActionEvent evt) {
    fileOpenRecentEventHandler();
}

private void tableInsertRowBeforeAction(java.awt.event.ActionEvent evt) {
    // getSelectedRow is -1 when nothing is selected, and then no row is inserted.
    int pos = table.getSelectedRow();
    if (pos > -1) {
        tableInsertRowAction(evt, pos);
    }
}

private void tableInsertRowAfterAction(java.awt.event.ActionEvent evt) {
    // Inserting after means one index further down: with the third row (index 2) selected, the new
    // row gets index 3.
    int pos = table.getSelectedRow();
    if (pos > -1) {
        tableInsertRowAction(evt, pos + 1);
    }
}

private void tableDeleteRowAction(java.awt.event.ActionEvent evt) {
    // getSelectedRows returns the selected view indices in ascending order, which deleteRows
    // relies on. fireTableStructureChanged afterwards makes the JTable rebuild its columns from
    // the model, so column widths and order return to their defaults.
    int[] rows = table.getSelectedRows();
    if (rows.length > 0) {
        deleteRows(rows);
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
        ((DefaultTableModel) table.getModel()).fireTableStructureChanged();
    }
}

private void tableInsertColumnBeforeAction(java.awt.event.ActionEvent evt) {
    // Works on the selected view column; with nothing selected (-1) no column is inserted.
    int pos = table.getSelectedColumn();
    if (pos > -1) {
        tableInsertColumnAction(evt, pos);
    }
}

private void tableInsertColumnAfterAction(java.awt.event.ActionEvent evt) {
    int pos = table.getSelectedColumn();
    if (pos > -1) {
        tableInsertColumnAction(evt, pos + 1);
    }
}

private void tableDeleteColumnAction(java.awt.event.ActionEvent evt) {
    // deleteColumn replaces the table, so row heights are fitted and the row header is rebuilt on
    // the new instance.
    int pos = table.getSelectedColumn();
    if (pos > -1) {
        deleteColumn(pos);
        HelperClass.fitRowHeight(table);
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
        ((DefaultTableModel) table.getModel()).fireTableStructureChanged();
    }
}

/**
 * Delegates to fileNewEventHandler, which prompts for unsaved changes before showing the size
 * dialog.
 */
private void fileNewAction(java.awt.event.ActionEvent evt) {
    fileNewEventHandler();
}

private void tablePackRowsAction(java.awt.event.ActionEvent evt) {
    // fitRowHeight changes the row height, so the header has to be rebuilt to take the new fixed
    // cell height.
    HelperClass.fitRowHeight(table);
    centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
}

private void tablePackColumnsAction(java.awt.event.ActionEvent evt) {
    // DEFAULTCOLUMNWIDTH is handed to fitColumnWidth for sizing the columns of the current table.
    HelperClass.fitColumnWidth(table, DEFAULTCOLUMNWIDTH);
}

private void tablePackTableAction(java.awt.event.ActionEvent evt) {
    // Packs rows first, which also rebuilds the header, then columns.
    tablePackRowsAction(evt);
    tablePackColumnsAction(evt);
}

private void helpAboutAction(java.awt.event.ActionEvent evt) {
    // The about dialog is created non-modal, so the editor stays usable while it is open.
    new AboutDialog(this, false);
}

private void helpHelpAction(java.awt.event.ActionEvent evt) {
    // Like the about dialog, the help dialog is non-modal.
    new HelpDialog(this, false);
}

private void tableUnsortTableAction(java.awt.event.ActionEvent evt) {
    // Null sort keys return the view to model order. Every table built by this class has automatic
    // row sorting on, so getRowSorter does not return null here.
    table.getRowSorter().setSortKeys(null);
}

private void filePrintAction(java.awt.event.ActionEvent evt) {
    // The modal format dialog supplies the JTable.PrintMode, either fitting the columns to the
    // page width or printing them at their size.
    PrintFormatDialog dialog = new PrintFormatDialog(this, true);
    JTable.PrintMode printMode = dialog.getOption();
    dialog = null;
    // JTable fills {0} of the footer MessageFormat with the page number, giving a localized "Page
    // 1", "Page 2" and so on.
    String footer = resourceBundle.getString("Page") + " {0}";
    PrinterJob pj = PrinterJob.getPrinterJob();
    // pageDialog returns the default page unchanged if the user cancels it.
    PageFormat pf = pj.pageDialog(pj.defaultPage());
    Printable p = table.getPrintable(printMode, null, new MessageFormat(footer));
    pj.setPrintable(p, pf);
    try {
        // Nothing is printed unless the print dialog is confirmed; printer errors are ignored.
        if (pj.printDialog()) {
            pj.print();
        }
    } catch (PrinterException e) {
        // nothing to do
    }
}

/**
 * Toggles column-name mode from the check box state. When turned on, the selected row becomes the
 * header and is removed from the data. When turned off, the header is put back as row 0 and the
 * identifiers are cleared. With no row selected, the "on" branch only unticks the check box again.
 */
private void tableUseAsColumnNamesAction(java.awt.event.ActionEvent evt) {
    Object source = evt.getSource();
    if (tableUseAsColumnNamesCheckBoxMenuItem.isSelected()) {
        int selectedRow = table.getSelectedRow();
        // The selected view row is converted because the header values are read from the model,
        // and the view order differs from it while the table is sorted.
        int row = selectedRow > -1 ? table.convertRowIndexToModel(selectedRow) : -1;
        if (row > -1) {
            int cols = table.getColumnCount();
            ArrayList<String> colNames = new ArrayList<String>(cols);
            for (int i = 0; i < cols; i++) {
                Object colName = table.getModel().getValueAt(row, i);
                // Empty or null cells get a generated header: a row "Id", "", "Qty" gives "Id",
                // the localized ColumnHeader text with 2, and "Qty".
                if (colName == null || colName.toString().equals("")) {
                    colName = String.format("%1$s %2$d", resourceBundle.getString("ColumnHeader"), i + 1);
                }
                colNames.add(colName.toString());
            }
            ((DefaultTableModel) table.getModel()).setColumnIdentifiers(colNames.toArray(new String[0]));
            ((DefaultTableModel) table.getModel()).removeRow(row);
            centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
            ((DefaultTableModel) table.getModel()).fireTableStructureChanged();
            useColumnNames = true;
            // The label is switched only when the event comes from the check box itself; for any
            // other source the label is left as it is.
            if (source == tableUseAsColumnNamesCheckBoxMenuItem) {
                tableUseAsColumnNamesCheckBoxMenuItem.setText(resourceBundle.getString("removeColumnNames"));
            }
        } else {
            tableUseAsColumnNamesCheckBoxMenuItem.setSelected(false);
        }
    } else {
        // The header is restored as a new first model row, and the identifiers are then set to
        // nulls, for which DefaultTableModel falls back to the letter names "A", "B", "C" and so
        // on.
        insertRow(0);
        int cols = table.getColumnCount();
        ArrayList<String> colNames = new ArrayList<String>(cols);
        for (int i = 0; i < cols; i++) {
            Object colName = table.getColumnModel().getColumn(i).getHeaderValue();
            table.getModel().setValueAt(colName, 0, i);
            colNames.add(null);
        }
        ((DefaultTableModel) table.getModel()).setColumnIdentifiers(colNames.toArray(new String[0]));
        useColumnNames = false;
        if (source == tableUseAsColumnNamesCheckBoxMenuItem) {
            tableUseAsColumnNamesCheckBoxMenuItem.setText(resourceBundle.getString("useAsColumnNames"));
        }
    }
}
    private javax.swing.JPanel centerPanel;
    private javax.swing.JScrollPane centerPanelScrollPane;
    private javax.swing.JMenuItem fileExitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JSeparator fileMenuSeparator1;
    private javax.swing.JSeparator fileMenuSeparator2;
    private javax.swing.JMenuItem fileNewMenuItem;
    private javax.swing.JMenuItem fileOpenMenuItem;
    private javax.swing.JMenuItem fileOpenRecentMenuItem;
    private javax.swing.JMenuItem filePrintMenuItem;
    private javax.swing.JMenuItem fileSaveAsMenuItem;
    private javax.swing.JMenuItem fileSaveMenuItem;
    private javax.swing.JMenuItem formatDelimiterMenuItem;
    private javax.swing.JMenuItem formatFontMenuItem;
    private javax.swing.JMenu formatMenu;
    private javax.swing.JMenuItem helpAboutMenuItem;
    private javax.swing.JMenuItem helpHelpMenuItem;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JSeparator popUpMenuSeparator1;
    /**
     * Shown by mouseEventHandler at the cursor whenever a mouse event on the table is the
     * platform's popup trigger.
     */
    private javax.swing.JPopupMenu popupMenu;
    /**
     * Replaced by a new instance on open, new, font change and column insert or delete; code that
     * holds an older reference keeps working on a table that is no longer shown.
     */
    private javax.swing.JTable table;
    private javax.swing.JMenuItem tableDeleteColumnMenuItem;
    private javax.swing.JMenuItem tableDeleteColumnPopupMenuItem;
    private javax.swing.JMenuItem tableDeleteRowMenuItem;
    private javax.swing.JMenuItem tableDeleteRowPopupMenuItem;
    private javax.swing.JMenuItem tableInsertColumnAfterMenuItem;
    private javax.swing.JMenuItem tableInsertColumnAfterPopupMenuItem;
    private javax.swing.JMenuItem tableInsertColumnBeforeMenuItem;
    private javax.swing.JMenuItem tableInsertColumnBeforePopupMenuItem;
    private javax.swing.JMenuItem tableInsertRowAfterMenuItem;
    private javax.swing.JMenuItem tableInsertRowAfterPopupMenuItem;
    private javax.swing.JMenuItem tableInsertRowBeforeMenuItem;
    private javax.swing.JMenuItem tableInsertRowBeforePopupMenuItem;
    private javax.swing.JMenu tableMenu;
    private javax.swing.JSeparator tableMenuSeparator1;
    private javax.swing.JSeparator tableMenuSeparator2;
    private javax.swing.JMenuItem tablePackColumnsMenuItem;
    private javax.swing.JMenuItem tablePackRowsMenuItem;
    private javax.swing.JMenuItem tablePackTableMenuItem;
    private javax.swing.JMenuItem tableUnsortTableMenuItem;
    /**
     * Its selected state and label track useColumnNames; the handlers update both whenever the
     * mode changes.
     */
    private javax.swing.JCheckBoxMenuItem tableUseAsColumnNamesCheckBoxMenuItem;

    /**
     * Returns OK_OPTION when there is nothing to save, when the user chose No, or when the save
     * succeeded. Returns CANCEL_OPTION on Cancel or when the dialog is closed. Callers clear
     * hasChanged only on OK_OPTION, and they do nothing further while it stays true.
     */
    private int changesSaved(boolean changed) {
        // result stays OK_OPTION when changed is false, so an unmodified table never triggers a
        // prompt.
        int answer = 0;
        int result = JOptionPane.OK_OPTION;

        // if file has not changed return
        if (changed) {
            // iterate this dialog as long as save operation was cancelled
            for (;;) {
                // The prompt repeats only after Yes when saving failed, for example a cancelled
                // Save As or a write error, so the user can retry, choose No or cancel.
                answer = JOptionPane.showConfirmDialog(this, resourceBundle.getString("Save_Changes"), appName, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.NO_OPTION) {
                    result = JOptionPane.OK_OPTION;
                    break;
                } else if (answer == JOptionPane.YES_OPTION) {
                    // answer is yes => save
                    if (currentOpenFile == null) {
                        // unnamed => SaveAs
                        if (saveFileAs(currentOpenFile)) {
                            result = JOptionPane.OK_OPTION;
                            break;
                        }
                    } else {
                        if (fileSave(table, currentOpenFile)) {
                            result = JOptionPane.OK_OPTION;
                            break;
                        }
                    }
                    // this is the only case where dialog raises again
                } else {
                    // Cancel and closing the dialog (CLOSED_OPTION) both land here and keep the
                    // unsaved table.
                    result = JOptionPane.CANCEL_OPTION;
                    break;
                }
            }
        }
        return result;
    }

    private void fileNewEventHandler() {
        JTable newTable = null;
        // OK_OPTION clears the flag; Cancel leaves it true, which skips the rest of the method and
        // keeps the current table.
        if (changesSaved(hasChanged) == JOptionPane.OK_OPTION) {
            hasChanged = false;
        }
        // Passing null forces the size dialog, whose choice updates defaultRows, defaultColumns
        // and useColumnNames before the model is built.
        if (!hasChanged && (newTable = createEmptyTable(null)) != null) {
            // With no file, Save stays disabled, so the next save goes through Save As.
            currentOpenFile = null;
            fileSaveMenuItem.setEnabled(false);
            // As in the constructor, the popup's check box shows the size dialog's choice.
            tableUseAsColumnNamesCheckBoxMenuItem.setSelected(useColumnNames);
            tableUseAsColumnNamesCheckBoxMenuItem.setText(resourceBundle.getString(useColumnNames ? "removeColumnNames" : "useAsColumnNames"));
            currentOpenFileString = "";
            // update title in title bar
            setTitle(String.format("%s", appName));
            centerPanelScrollPane.setVisible(false);
            table = newTable;
            // The new instance needs its own transfer handler and drag flag; the viewport and row
            // header are then replaced while the scroll pane is hidden.
            table.setTransferHandler(new CsvTableTransferHandler());
            table.setDragEnabled(true);
            centerPanelScrollPane.setViewportView(table);
            centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
            centerPanelScrollPane.setVisible(true);
        }
    }

    private void fileOpenEventHandler(String path) {
        JTable newTable = null;
        File fileToOpen = null;
        if (changesSaved(hasChanged) == JOptionPane.OK_OPTION) {
            hasChanged = false;
        }
        if (!hasChanged) {

            // A given path must exist, be a regular file and be readable; otherwise fileToOpen
            // stays null and nothing happens, without a message.
            if (path == null) {
                fileToOpen = fileOpen();
            } else {
                File f = new File(path);
                if (f.exists() && f.isFile() && f.canRead()) {
                    fileToOpen = f;
                }
            }
            // createTable returns null after showing its own error message, and then the current
            // table and file stay as they were.
            if (fileToOpen != null && (newTable = createTable(fileToOpen)) != null) {
                try {
                    String filePath = fileToOpen.getCanonicalPath();
                    // update title in title bar
                    setTitle(String.format("%s - %s", fileToOpen.getName(), appName));
                    // Most-recently-used order: with [a, b, c, d], opening c gives [c, a, b, d];
                    // opening e gives [e, a, b, c, d], which the loop below trims to [e, a, b, c].
                    if (!recentListModel.contains(filePath)) {
                        recentListModel.add(0, filePath);
                    } else {
                        int i = recentListModel.indexOf(filePath);
                        if (i != 0) {
                            recentListModel.remove(i);
                            recentListModel.add(0, filePath);
                        }
                    }
                    // remove entries greater than max(4)
                    while (recentListModel.getSize() > 4) {
                        recentListModel.remove(4);
                    }
                } catch (IOException ioe) {
                    // A failing getCanonicalPath only shows a message; the table that was read
                    // successfully is still swapped in below.
                    String msg = String.format(resourceBundle.getString("IOExceptionMsg"), fileToOpen);
                    JOptionPane.showMessageDialog(this, msg, ioe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                }
                centerPanelScrollPane.setVisible(false);
                table = newTable;
                table.setTransferHandler(new CsvTableTransferHandler());
                table.setDragEnabled(true);
                currentOpenFile = fileToOpen;
                centerPanelScrollPane.setViewportView(table);
                centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
                centerPanelScrollPane.setVisible(true);
            }
        }
    }

    private void fileOpenRecentEventHandler() {
        JTable newTable = null;
        File fileToOpen = null;
        // Once this prompt has cleared hasChanged, the prompt loop inside recentFileSelected does
        // not run again.
        if (changesSaved(hasChanged) == JOptionPane.OK_OPTION) {
            hasChanged = false;
        }
        if (!hasChanged) {
            // The dialog receives the shared JList. A negative selected index makes
            // recentFileSelected return null, and nothing is opened.
            RecentDialog dlg = new RecentDialog(this, recent);
            fileToOpen = recentFileSelected(dlg.getSelectedIndex());
            // recentFileSelected returns a File for any valid index, even an unreadable one;
            // createTable then reports the read error and the current table stays.
            if (fileToOpen != null && (newTable = createTable(fileToOpen)) != null) {
                currentOpenFile = fileToOpen;
                try {
                    currentOpenFileString = fileToOpen.getCanonicalPath();
                    // update title in title bar
                    setTitle(String.format("%s - %s", currentOpenFile.getName(), appName));
                } catch (IOException ioe) {
                    String msg = String.format(resourceBundle.getString("IOExceptionMsg"), fileToOpen);
                    JOptionPane.showMessageDialog(this, msg, ioe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                }

                centerPanelScrollPane.setVisible(false);
                table = newTable;
                table.setTransferHandler(new CsvTableTransferHandler());
                table.setDragEnabled(true);
                currentOpenFile = fileToOpen;
                centerPanelScrollPane.setViewportView(table);
                centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
                centerPanelScrollPane.setVisible(true);
            }
        }
    }

    private void windowClosingEventHandler() {
        // Cancel keeps hasChanged true, so the window stays open and the process keeps running.
        if (changesSaved(hasChanged) == JOptionPane.OK_OPTION) {
            hasChanged = false;
        }
        if (!hasChanged) {
            // write environment
            finalize();
            System.exit(0);
        }
    }

    private File fileOpen() {
        File result = null;

        // get file to open
        FileDialog dlg = new FileDialog(this, Enums.FileDialogMethod.OPEN, currentOpenFile);
        result = dlg.getPath();
        return result;
    }

    private File recentFileSelected(int selectedIndex) {
        String fileString = null;
        File file = null;
        int answer = 0;

        // ask as long as the current table has unsaved changes
        while (hasChanged) {

            answer = JOptionPane.showConfirmDialog(this, resourceBundle.getString("Save_Changes"), getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.NO_OPTION) {
                hasChanged = false;
            } else if (answer == JOptionPane.YES_OPTION) {
                // answer is yes => save
                if (fileSave(table, currentOpenFile)) {
                    hasChanged = false;     // no saveAs option, because recent document activated and current document is (should) already be named
                }
            } else {
                return null;
            }
        }

        // A readable entry moves to the top: choosing index 2 in [a, b, c] gives [c, a, b].
        // DefaultListModel throws ArrayIndexOutOfBoundsException for an index past the end; that
        // is ignored and file stays null.
        if (selectedIndex > -1) {
            try {
                fileString = (String) recentListModel.getElementAt(selectedIndex);
                file = new File(fileString);
                if (file != null && file.canRead()) {
                    Object openedFile = recentListModel.remove(selectedIndex);
                    recentListModel.add(0, openedFile);     // insert first to have a real recent dialog
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // nothing to do
            }
            // clear selection of recent list
            AccessibleContext ac = menuBar.getAccessibleContext();
            if (ac != null) {
                ac.getAccessibleSelection().clearAccessibleSelection();
                recent.clearSelection();
            }
        }
        return file;
    }

    private boolean fileSave(JTable table, File file) {
        boolean result = false;
        FileOutputStream stream = null;
        try {
            // Opening the stream creates the file or truncates an existing one before any record
            // is written.
            stream = new FileOutputStream(file);
            // An unknown encoding name throws UnsupportedEncodingException here; the catch below
            // shows it and the method returns false.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, currentEncoding));
            CsvWriter csvWriter = new CsvWriter(writer, colDelimiter);
            csvWriter.setTextQualifier(textDelimiter);

            DefaultTableModel model = (DefaultTableModel) table.getModel();
            // One array is reused for every record; each slot is overwritten on every row, so no
            // value carries over from the row before.
            String[] rowData = new String[model.getColumnCount()];
            // In column-name mode the header goes out as the first record, which createTable reads
            // back as the column identifiers.
            if (useColumnNames) {
                for (int c = 0; c < model.getColumnCount(); c++) {
                    rowData[c] = model.getColumnName(c);
                }
                csvWriter.writeRecord(rowData);
            }
            // Reads the model rather than the view, so the file keeps model row and column order
            // regardless of sorting or dragged columns; null cells are written as empty fields.
            for (int r = 0; r < model.getRowCount(); r++) {
                for (int c = 0; c < model.getColumnCount(); c++) {
                    Object o = model.getValueAt(r, c);
                    if (o == null) {
                        rowData[c] = "";
                    } else {
                        rowData[c] = model.getValueAt(r, c).toString();
                    }
                }
                csvWriter.writeRecord(rowData);
            }
            csvWriter.flush();
            csvWriter.close();
            writer.close();
            result = true;
            // Canonical paths make the same file opened through different path strings share one
            // recent entry.
            String filePath = file.getCanonicalPath();
            // fill RecentList only in case of successful save otherwise it would be already contained in RecentList
            if (!recentListModel.contains(filePath)) {
                recentListModel.add(0, filePath);
            } else {    // move existing entry to the top
                int i = recentListModel.indexOf(filePath);
                if (i != 0) {
                    recentListModel.remove(i);
                    recentListModel.add(0, filePath);
                }
            }
            // remove entries greater than max(4)
            while (recentListModel.getSize() > 4) {
                recentListModel.remove(4);
            }
        } catch (UnsupportedEncodingException uee) {
            String msg = String.format(resourceBundle.getString("UnsupportedEncodingExceptionMsg"), currentEncoding);
            JOptionPane.showMessageDialog(this, msg, uee.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException fnfe) {
            String msg = String.format(resourceBundle.getString("FileNotFoundExceptionMsg"), file);
            JOptionPane.showMessageDialog(this, msg, fnfe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } catch (IOException ioe) {
            String msg = String.format(resourceBundle.getString("IOExceptionMsg"), file);
            JOptionPane.showMessageDialog(this, msg, ioe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } finally {
            // After a failed write the writers leave the file open; closing it here releases it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {
                    // nothing to do
                }
            }
        }
        return result;
    }

    private boolean saveFileAs(File saveFilePath) {
        boolean result = false;
        File path = saveFilePath;
        // get file to save to
        try {
            // The dialog starts at saveFilePath. A null path from the dialog reaches new
            // FileOutputStream, whose NullPointerException is not caught in fileSave and lands
            // here as a false result.
            FileDialog dlg = new FileDialog(this, Enums.FileDialogMethod.SAVEAS, saveFilePath);
            path = dlg.getPath();
            result = fileSave(table, path);
        } catch (NullPointerException e) {
            result = false;
        }
        // The editor adopts the chosen file only after a successful write; on failure
        // currentOpenFile is unchanged.
        if (result) {
            currentOpenFile = path;
        }
        return result;
    }

    /**
     * Save a table to a byte array
     * @param table The table to save
     * @return byte array which corresponds to the table row/columns
     */
    private byte[] writeTableToMem(JTable table) {
        // Unlike fileSave, reads through the JTable view: sorted row order, the current column
        // order, and only the columns still in the column model are written. insertColumn and
        // deleteColumn depend on this to turn view changes into real data changes.
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, currentEncoding));
            CsvWriter csvWriter = new CsvWriter(writer, colDelimiter);
            csvWriter.setTextQualifier(textDelimiter);
            String[] rowData = new String[table.getColumnCount()];
            // The view's header labels are written first so recreateTable reads them back as
            // identifiers.
            if (useColumnNames) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    rowData[c] = table.getColumnName(c);
                }
                csvWriter.writeRecord(rowData);
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    Object o = table.getValueAt(r, c);
                    if (o == null) {
                        rowData[c] = null;
                    } else {
                        rowData[c] = table.getValueAt(r, c).toString();
                    }
                }
                csvWriter.writeRecord(rowData);
            }
            csvWriter.flush();
            csvWriter.close();
            writer.close();
        } catch (UnsupportedEncodingException uee) {
            String msg = String.format(resourceBundle.getString("UnsupportedEncodingExceptionMsg"), currentEncoding);
            JOptionPane.showMessageDialog(this, msg, uee.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } catch (IOException ioe) {
            // On an error the bytes written so far are still returned, so the caller may rebuild
            // from a partial snapshot.
            String msg = String.format(resourceBundle.getString("IOExceptionMsg"), "");
            JOptionPane.showMessageDialog(this, msg, ioe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        }
        // The caller parses these bytes with the same delimiters and the same currentEncoding that
        // wrote them.
        return os.toByteArray();
    }

    /**
     * Load a file into a new table
     * @param file The file to read
     * @return newly created table
     */
    private JTable createTable(File file) {
        JTable tbl = null;
        DefaultTableModel model = null;
        CsvReader csvReader = null;
        BufferedReader reader = null;
        int cols = 0;
        int currentCols = 0;

        try {
            // The file is read twice. The first pass finds the widest record so the model has
            // enough columns: records of 2, 5 and 3 fields give 5 columns.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), currentEncoding));
            csvReader = new CsvReader(reader, colDelimiter);

            csvReader.setTextQualifier(textDelimiter);
            // preget nr of columns
            while (csvReader.readRecord()) {
                currentCols = csvReader.getColumnCount();
                cols = Math.max(currentCols, cols);
            }
            csvReader.close();
            reader.close();
            // Columns created this way have null identifiers, so headers show as "A", "B" and so
            // on unless column names are read below.
            model = new DefaultTableModel(0, cols);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), currentEncoding));
            csvReader = new CsvReader(reader, colDelimiter);
            csvReader.setTextQualifier(textDelimiter);

            // use column names in first row
            if (useColumnNames) {
                if (csvReader.readRecord()) {
                    String[] currentRecord = csvReader.getValues();
                    if (cols > currentRecord.length) {
                        currentRecord = fillColumnNames(currentRecord, cols);
                    }
                    model.setColumnIdentifiers(currentRecord);
                }
            }
            while (csvReader.readRecord()) {
                String[] currentRecord = csvReader.getValues();
                // DefaultTableModel resizes each added row to the column count, so shorter records
                // are padded with nulls.
                model.addRow(currentRecord);
            }
            csvReader.close();
            reader.close();
            csvReader = null;
            reader = null;

            tbl = new JTable(model);
            tbl.setAutoCreateRowSorter(true);
            tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            tbl.setFont(currentFont);
            tbl.setCellSelectionEnabled(true);
            // Row heights and column widths are fitted only here, not in recreateTable.
            HelperClass.fitRowHeight(tbl);
            HelperClass.fitColumnWidth(tbl, DEFAULTCOLUMNWIDTH);
            // The listener is attached only after all rows are loaded, so loading fires no change
            // events into it and hasChanged stays false after opening.
            tbl.getModel().addTableModelListener(new TableModelListenerClass(this));
            // Both press and release are checked because platforms differ on which of the two is
            // the popup trigger.
            tbl.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    mouseEventHandler(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    mouseEventHandler(e);
                }
            });
        } catch (UnsupportedEncodingException uee) {
            String msg = String.format(resourceBundle.getString("UnsupportedEncodingExceptionMsg"), currentEncoding);
            JOptionPane.showMessageDialog(this, msg, uee.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } catch (FileNotFoundException fnfe) {
            String msg = String.format(resourceBundle.getString("FileNotFoundExceptionMsg"), file);
            JOptionPane.showMessageDialog(this, msg, fnfe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } catch (IOException ioe) {
            String msg = String.format(resourceBundle.getString("IOExceptionMsg"), file);
            JOptionPane.showMessageDialog(this, msg, ioe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        }
        return tbl;
    }

    /**
     * Create a new TableModel with a certain amount of rows and columns
     * @param columns How many columns are created in the new model
     * @param rows How many rows are created in the new model
     * @return Created table model
     */
    private DefaultTableModel createModel(int columns, int rows) {
        // The parameters are in the order columns, rows, while DefaultTableModel takes rows first;
        // callers pass defaultColumns first.
        DefaultTableModel model = new DefaultTableModel(rows, columns);
        return model;
    }

    /** Creates a new empty table with an optional number of rows and columns */
    private JTable createEmptyTable(String fileToOpen) {
        // get initial rows/columns if not provided by command line otherwise use default
        if (fileToOpen == null || fileToOpen.equals("")) {
            // The modal dialog starts from the stored defaults; its result replaces them and is
            // persisted by finalize at exit.
            DefaultTableSizeDialog dlg = new DefaultTableSizeDialog(this, true, defaultColumns, defaultRows, useColumnNames);
            defaultColumns = dlg.getSelectedColumns();
            defaultRows = dlg.getSelectedRows();
            useColumnNames = dlg.getUseColumnNames();
        }
        // Cells of the new model are null until edited.
        DefaultTableModel model = createModel(defaultColumns, defaultRows);
        model.addTableModelListener(new TableModelListenerClass(this));
        JTable tbl = new JTable();
        tbl.setModel(model);
        tbl.setAutoCreateRowSorter(true);
        tbl.setFont(currentFont);
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.setCellSelectionEnabled(true);
        tbl.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                mouseEventHandler(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mouseEventHandler(e);
            }
        });
        return tbl;
    }

    /**
     * Recreate a new table from the passed byte array. 
     * This is used when columns are inserted or deleted or the font changes to have a correct representation
     * of the changed table.
     * 
     * @param bytes The byte array in csv format which will be used to recreate the table
     * @return The new table
     */
    private JTable recreateTable(byte[] bytes) {
        // Same two-pass parse as createTable, reading from the snapshot bytes; row heights and
        // column widths are not fitted here.
        JTable tbl = null;
        DefaultTableModel model = null;
        CsvReader csvReader = null;
        BufferedReader rdr = null;
        int cols = 0;
        int currentCols = 0;
        try {
            rdr = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), currentEncoding));
            csvReader = new CsvReader(rdr, colDelimiter);

            csvReader.setTextQualifier(textDelimiter);
            // pre-get nr of columns
            while (csvReader.readRecord()) {
                currentCols = csvReader.getColumnCount();
                cols = Math.max(currentCols, cols);
            }
            csvReader.close();
            rdr.close();
            model = new DefaultTableModel(0, cols);
            rdr = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), currentEncoding));
            csvReader = new CsvReader(rdr, colDelimiter);
            csvReader.setTextQualifier(textDelimiter);

            // use column names in first row
            if (useColumnNames) {
                if (csvReader.readRecord()) {
                    String[] currentRecord = csvReader.getValues();
                    if (cols > currentRecord.length) {
                        currentRecord = fillColumnNames(currentRecord, cols);
                    }
                    model.setColumnIdentifiers(currentRecord);
                }
            }
            while (csvReader.readRecord()) {
                String[] currentRecord = csvReader.getValues();
                model.addRow(currentRecord);
            }
            csvReader.close();
            rdr.close();
            tbl = new JTable(model);
            tbl.setAutoCreateRowSorter(true);
            tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            tbl.setFont(currentFont);
            tbl.setCellSelectionEnabled(true);
            tbl.getModel().addTableModelListener(new TableModelListenerClass(this));
            tbl.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    mouseEventHandler(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    mouseEventHandler(e);
                }
            });
        } catch (UnsupportedEncodingException uee) {
            String msg = String.format(resourceBundle.getString("UnsupportedEncodingExceptionMsg"), currentEncoding);
            JOptionPane.showMessageDialog(this, msg, uee.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        } catch (IOException ioe) {
            String msg = String.format(resourceBundle.getString("IOExceptionMsg"), rdr.toString());
            JOptionPane.showMessageDialog(this, msg, ioe.getClass().getName(), JOptionPane.ERROR_MESSAGE);
        }
        return tbl;
    }

    /**
     * Internal function to insert a row
     * @param position The position of the new row
     */
    private void insertRow(int position) {
        // DefaultTableModel.insertRow resizes the new row to the column count, so the row holds
        // only nulls whatever the array length. position is a model index.
        String[] s = new String[table.getRowCount()];
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        model.insertRow(position, s);
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
    }

    private void deleteRows(int[] rows) {
        // Example: selected view rows [2, 5] remove view row 2 first, after which the old row 5
        // sits at view index 4, which is the index removed next.
        int deletedRows = 0;            // every removal shifts the following view indices up by one
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        for (int i = 0; i < rows.length; i++) {

            model.removeRow(table.convertRowIndexToModel(rows[i] - deletedRows));
            deletedRows++;
        }
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
    }

    /**
     * Internal function to insert a column
     * @param position The position of the new column
     */
    private void insertColumn(int position) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // addColumn appends a model column of nulls, and moveColumn then places it at position in
        // the view only.
        model.addColumn("newColumn");
        table.moveColumn(table.getColumnCount() - 1, position);
        // add data to table
        JTable tbl = recreateTable(writeTableToMem(table));
        if (tbl != null) {
            centerPanelScrollPane.setVisible(false);
            table = tbl;
            table.setTransferHandler(new CsvTableTransferHandler());
            table.setDragEnabled(true);
            centerPanelScrollPane.setViewportView(table);
            centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
            centerPanelScrollPane.setVisible(true);
        }
    }

    /**
     * Internal function to delete a column
     * @param position The position of the column which should be deleted
     */
    private void deleteColumn(int position) {
        // removeColumn takes the column out of the view only; its data stays in the model until
        // the snapshot round trip below drops it.
        table.removeColumn(table.getColumnModel().getColumn(position));
        // recreate table content because of hidden columns which are still existing
        JTable tbl = recreateTable(writeTableToMem(table));
        if (tbl != null) {
            centerPanelScrollPane.setVisible(false);
            table = tbl;
            table.setTransferHandler(new CsvTableTransferHandler());
            table.setDragEnabled(true);
            centerPanelScrollPane.setViewportView(table);
            centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
            centerPanelScrollPane.setVisible(true);
        }
    }

    /**
     * Return the programs image to set for all frames
     * @param imageName The imagefile used for the frames
     * @return The created icon
     */
    private Image createIconImage(String imageName) {
        Image img = null;
        try {
            // The image is looked up through the class loader, and MediaTracker waits until it is
            // fully loaded before it is handed to setIconImage.
            URL imgURL = this.getClass().getClassLoader().getResource(imageName);
            Toolkit tk = Toolkit.getDefaultToolkit();
            MediaTracker m = new MediaTracker(this);
            img = tk.getImage(imgURL);
            m.addImage(img, 0);
            m.waitForAll();
        } catch (NullPointerException npe) {
            // Any exception is printed, and the method returns whatever img holds at that point,
            // which can be null.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Method to return the current app name
     * @return Current appName
     */
    public String getAppname() {
        return appName;
    }

    /**
     * Method to set the hasChanged property which notes whether the current table was modified
     * @param set value to be set for the hasChanged property
     */
    public void setHasChanged(boolean set) {
        hasChanged = set;
        // Only true updates the title and the Save item; callers that clear the flag set the title
        // themselves. Example title: "data.csv [ChangedMsg text] - CsvEditor".
        if (hasChanged) {
            if (currentOpenFile != null) {
                setTitle(String.format("%s [%s] - %s", currentOpenFile.getName(), resourceBundle.getString("ChangedMsg"), appName));
                fileSaveMenuItem.setEnabled(true);
            } else {
                setTitle(String.format("%s [%s] - %s", resourceBundle.getString("UnnamedMsg"), resourceBundle.getString("ChangedMsg"), appName));
                // An unnamed table keeps Save disabled, so Ctrl+S cannot reach fileSave without a
                // file; saving goes through Save As.
                fileSaveMenuItem.setEnabled(false);
            }
        }
    }

    private class CsvTableTransferHandler extends TableCellTransferHandler {

        @Override
        protected void importString(JComponent component, String text) {
            super.importString(component, text);
            // After the superclass imports pasted or dropped text, the header is rebuilt so its
            // labels follow any change in the row count.
            centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
        }
    }

    /** Method which can handle all Events from the RowHeaderList */
    private void tableSelectRowAction(ListSelectionEvent evt) {
        if (evt.getSource() instanceof JList) {
            JList list = (JList) evt.getSource();
            int minSelectionIndex = list.getMinSelectionIndex();
            int[] selectedIndices = list.getSelectedIndices();
            // This is the index of the last column, so each selected row is selected across its
            // full width.
            int columnCount = table.getColumnCount() - 1;

            if (minSelectionIndex > -1) {
                // The first call replaces any previous selection with the lowest selected header
                // row; the loop then adds each selected header index. Header indices equal view
                // row indices, so selecting labels 2 and 4 selects table rows 1 and 3 in full.
                table.setRowSelectionInterval(minSelectionIndex, minSelectionIndex);
                table.setColumnSelectionInterval(0, columnCount);
                for (int i = 0; i < selectedIndices.length; i++) {
                    table.addRowSelectionInterval(selectedIndices[i], selectedIndices[i]);
                    table.addColumnSelectionInterval(0, columnCount);
                }
            }
            // Focus returns to the table so keyboard actions apply to the rows just selected.
            table.requestFocusInWindow();
        }
    }

    private void tableInsertRowAction(ActionEvent evt, int pos) {
        insertRow(pos);
        // fireTableStructureChanged makes the JTable rebuild its columns from the model, so widths
        // and dragged column order return to their defaults.
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
        ((DefaultTableModel) table.getModel()).fireTableStructureChanged();
    }

    private void tableInsertColumnAction(ActionEvent evt, int pos) {
        insertColumn(pos);
        // insertColumn replaced the table, so row heights are fitted on the new instance before
        // the header takes them over.
        HelperClass.fitRowHeight(table);
        centerPanelScrollPane.setRowHeaderView(createRowHeader(table));
        ((DefaultTableModel) table.getModel()).fireTableStructureChanged();
    }

    private void mouseEventHandler(MouseEvent e) {
        // Only the platform's popup-trigger event opens the menu; other presses and releases are
        // ignored.
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The frame is built on the event dispatch thread. The constructor already makes
                // it visible, and with no path given the size dialog for the first table appears
                // before the frame.
                new CsvEditor().setVisible(true);
            }
        });
    }
}
