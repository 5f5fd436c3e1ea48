/*
 * Drives the editor's file jobs, start-up paths and stored preferences through its Swing windows,
 * using the EditorTestSupport helpers to find dialogs and to click or answer them. Calls that wait
 * for a modal window to be answered (Main.main, the PrintFormatDialog constructor) run on a thread
 * of their own, which the test joins only after answering. Exit, closing and the version check run
 * ChildRun in a separate JVM through child, so the exit code and printed output can be checked.
 * childPrefs gives that JVM a preferences root of its own for each test folder.
 */
package net.garsavan.pcb.csveditor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import net.garsavan.pcb.csveditor.Main;

import org.junit.Test;

/**
 * The file jobs: start, New, Open, Open recent, Save, Save As, Print, Exit, the preferences, the
 * changed mark, the standalone tries and the version check.
 */
public class FileJobsTest extends EditorTestSupport {

    /**
     * Three lines: a header, a quoted cell holding the delimiter followed by an empty city, and a
     * plain row; "Smith; John" stays one cell only if the quotes are honoured.
     */
    private static final String PEOPLE = "name;city\n\"Smith; John\";\nDoe;Paris\n";

    @Test
    public void startWithoutFileAsksForTheTableSize() throws Exception {
        // Main.main runs on its own thread and is joined only after OK is clicked, so start-up may
        // wait on the size dialog without blocking the test.
        Thread start = new Thread() {
            public void run() {
                Main.main(new String[0]);
            }
        };
        start.start();
        // The first spinner sets the column count and the second the row count, as the asserts
        // show: 3 and 2 give a table of 3 columns and 2 rows.
        final List<JSpinner> spinners = findAll(dialog(), JSpinner.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                spinners.get(0).setValue(3);
                spinners.get(1).setValue(2);
                return null;
            }
        });
        // OK is looked up from the spinner's root pane, which belongs to the size dialog.
        click(button(spinners.get(0).getRootPane(), OK));
        start.join();
        // Main built this editor, so it is fetched with shownEditor rather than constructed here.
        editor = shownEditor();
        assertEquals(3, table().getColumnCount());
        assertEquals(2, table().getRowCount());
        assertEquals("CsvEditor", editor.getTitle());
    }

    @Test
    public void startWithFileShowsItsCells() throws Exception {
        // Worked: PEOPLE gives row 1 as "Smith; John" and "" (the empty field after the delimiter)
        // and row 2 city "Paris"; the title is the file name followed by " - CsvEditor".
        editor = new CsvEditor(csv("people.csv", PEOPLE).getPath());
        JTable t = table();
        assertEquals(3, t.getRowCount());
        assertEquals("Smith; John", cell(t, 1, 0));
        assertEquals("", cell(t, 1, 1));
        assertEquals("Paris", cell(t, 2, 1));
        assertEquals("people.csv - CsvEditor", editor.getTitle());
    }

    @Test
    public void startWithMissingFileKeepsTheDefaultTable() throws Exception {
        // A path that does not exist leaves the 4 by 4 default table and a title with no file
        // name.
        editor = new CsvEditor(new File(folder.getRoot(), "missing.csv").getPath());
        assertEquals(4, table().getRowCount());
        assertEquals(4, table().getColumnCount());
        assertEquals("CsvEditor", editor.getTitle());
    }

    @Test
    public void newDiscardsChangesAndLeavesSaveDisabled() throws Exception {
        editor = new CsvEditor(csv("people.csv", PEOPLE).getPath());
        edit(table(), "changed", 0, 0);
        assertTrue(menuItem("File", "Save").isEnabled());
        // After an edit, New asks about the changes: NO discards them and OK accepts the size
        // dialog that follows, giving the default table with null cells and Save disabled, since
        // no file is set.
        clickLater(menuItem("File", "New"));
        answer(NO);
        answer(OK);
        assertEquals("CsvEditor", editor.getTitle());
        assertEquals(4, table().getRowCount());
        assertEquals(null, cell(table(), 0, 0));
        assertFalse(menuItem("File", "Save").isEnabled());
    }

    @Test
    public void openAsksAboutChangesThenLoadsTheChosenFile() throws Exception {
        editor = new CsvEditor(csv("a.csv", "1;2\n").getPath());
        edit(table(), "changed", 0, 0);
        // The first Open is cancelled at the changes question, which keeps the edit; the second
        // answers NO, so the chooser opens and b.csv replaces the table.
        clickLater(menuItem("File", "Open..."));
        answer(CANCEL);
        assertEquals("changed", cell(table(), 0, 0));
        clickLater(menuItem("File", "Open..."));
        answer(NO);
        choose(csv("b.csv", "x;y;z\n"));
        assertEquals("z", cell(table(), 0, 2));
        assertEquals("b.csv - CsvEditor", editor.getTitle());
    }

    @Test
    public void openRecentListsNewestFirstAndMovesTheChosenFileUp() throws Exception {
        File a = csv("a.csv", "1;2\n");
        File b = csv("b.csv", "x;y;z\n");
        editor = new CsvEditor(a.getPath());
        clickLater(menuItem("File", "Open..."));
        choose(b);
        assertEquals(Arrays.asList(b, a), recentFiles(1));
        assertEquals("1", cell(table(), 0, 0));
        assertEquals("a.csv - CsvEditor", editor.getTitle());
        assertEquals(Arrays.asList(a, b), recentFiles(-1));
    }

    /** Opens the recent dialog, reads its list, chooses the entry at index (-1: Cancel). */
    private List<File> recentFiles(final int index) throws Exception {
        clickLater(menuItem("File", "Open recent..."));
        JDialog d = dialog();
        final JList list = find(d, JList.class);
        List<File> files = onEdt(new Callable<List<File>>() {
            public List<File> call() {
                // Entries are read from the list model as path strings and turned into File
                // objects so they compare with the files made here.
                File[] files = new File[list.getModel().getSize()];
                for (int i = 0; i < files.length; i++) {
                    files[i] = new File((String) list.getModel().getElementAt(i));
                }
                // An index of -1 clears the selection, and Cancel is clicked instead of OK.
                list.setSelectedIndex(index);
                return Arrays.asList(files);
            }
        });
        click(button(d, index < 0 ? CANCEL : OK));
        return files;
    }

    @Test
    public void saveWritesModelOrderAndClearsTheChangedMark() throws Exception {
        File f = csv("people.csv", PEOPLE);
        editor = new CsvEditor(f.getCanonicalPath());
        final JTable t = table();
        onEdt(new Callable<Void>() {
            public Void call() {
                // Sorting ascending on column 0 puts "Doe" at view row 0, so the edit at view (0,
                // 1) changes Doe's city; the save must still write rows in file order.
                t.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
                return null;
            }
        });
        edit(t, "Rome", 0, 1);
        // While changed, the title carries " [changed]" after the file name; Save removes it.
        assertEquals("people.csv [changed] - CsvEditor", editor.getTitle());
        click(menuItem("File", "Save"));
        assertEquals("name;city\n\"Smith; John\";\nDoe;Rome\n", read(f));
        assertEquals("people.csv - CsvEditor", editor.getTitle());
    }

    @Test
    public void saveAsWritesTheNewFileAndNamesTheTable() throws Exception {
        editor = new CsvEditor(csv("a.csv", "1;2\n").getPath());
        edit(table(), "changed", 0, 0);
        File out = new File(folder.getRoot(), "out.csv");
        // Save As writes the edited table to out.csv, puts that name in the title and leaves Save
        // enabled, since a file is now set.
        clickLater(menuItem("File", "Save As..."));
        choose(out);
        assertEquals("changed;2\n", read(out));
        assertEquals("out.csv - CsvEditor", editor.getTitle());
        assertTrue(menuItem("File", "Save").isEnabled());
    }

    @Test
    public void printAsksForTheFormatThenForThePage() throws Exception {
        editor = new CsvEditor(csv("a.csv", "1;2\n").getPath());
        final PrintFormatDialog[] format = new PrintFormatDialog[1];
        Thread ask = new Thread() {
            public void run() {
                // The constructor returns only after an answer, hence its own thread and the join
                // after "Fit to page width" is chosen.
                format[0] = new PrintFormatDialog(editor, true);
            }
        };
        ask.start();
        answer("Fit to page width");
        ask.join();
        assertEquals(JTable.PrintMode.FIT_WIDTH, format[0].getOption());

        clickLater(menuItem("File", "Print..."));
        // Print first asks for the format, answered here with normal size.
        answer("Normal size");
        // The page dialog, then the print dialog; where no printer is set up each says so instead.
        for (int i = 0; i < 2; i++) {
            JDialog d = dialog();
            AbstractButton cancel = button(d, CANCEL);
            click(cancel != null ? cancel : button(d, OK));
        }
        idle();
        // Once both dialogs are dismissed the editor must still be showing.
        assertTrue(editor.isShowing());
    }

    @Test
    public void exitWithYesSavesAndStoresThePreferences() throws Exception {
        File f = csv("people.csv", PEOPLE);
        // Mode "exit" must end with exit code 0; the saved first cell "changed" shows that Yes
        // wrote the child's edit.
        child("exit", f, 0);
        assertTrue(read(f).startsWith("changed;city\n"));
        // The stored entries are read from the XML that the preferences store keeps under the
        // child's root for this package's node: the recent file by canonical path and the frame
        // width.
        String prefs = read(new File(childPrefs(), ".java/.userPrefs/net/garsavan/pcb/csveditor/gui/prefs.xml"));
        assertTrue(prefs, prefs.contains("<entry key=\"Recent.1\" value=\"" + f.getCanonicalPath() + "\"/>"));
        assertTrue(prefs, prefs.contains("<entry key=\"Frame.Width\" value=\"640\"/>"));
    }

    @Test
    public void closingAsksCancelStaysNoDiscards() throws Exception {
        File f = csv("people.csv", PEOPLE);
        // The child prints whether its window still showed after Cancel; the file still equal to
        // PEOPLE shows that No saved nothing.
        String out = child("close", f, 0);
        assertTrue(out, out.contains("showing after Cancel: true"));
        assertEquals(PEOPLE, read(f));
    }

    @Test
    public void versionBelowMinimumShowsAnErrorAndExits() throws Exception {
        // No file is passed; the child must exit with 255 and its output must contain both version
        // strings.
        String out = child("version", null, 255);
        assertTrue(out, out.contains("1.5.0_22") && out.contains("1.6"));
    }

    /** The child's preferences, beside the tests' own under target/. */
    private File childPrefs() {
        // The temporary folder's name makes the root differ for each test.
        return new File(System.getProperty("java.util.prefs.userRoot") + "-" + folder.getRoot().getName());
    }

    /** Runs ChildRun in its own JVM, with preferences of its own; returns what it printed. */
    private String child(String mode, File f, int exitCode) throws Exception {
        File out = new File(folder.getRoot(), "child.out");
        // The child uses this JVM's java binary and class path; its error stream is merged into
        // child.out so everything it printed can be read back.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + childPrefs(),
                ChildRun.class.getName(), mode, f == null ? "" : f.getPath()).redirectErrorStream(true).redirectOutput(out).start();
        // A child still running after 45 seconds is killed.
        if (!p.waitFor(45, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        String printed = read(out);
        // The printed output is the assert message, so a wrong exit code comes with what the child
        // reported.
        assertEquals(printed, exitCode, p.exitValue());
        return printed;
    }

    @Test
    public void storedPreferencesAreRestoredAtStart() throws Exception {
        File other = csv("other.csv", "1\n");
        // The values are stored under CsvEditor's package node before the editor is built, so the
        // constructor reads them: comma and single quote turn "'x,y',z" into the cell "x,y".
        Preferences prefs = Preferences.userNodeForPackage(CsvEditor.class);
        prefs.put("ColDelimiter", ",");
        prefs.put("TextDelimiter", "'");
        prefs.put("Frame.Width", "500");
        prefs.put("Frame.Height", "300");
        prefs.put("Font.Size", "20");
        prefs.put("Recent.1", other.getCanonicalPath());
        editor = new CsvEditor(csv("a.csv", "'x,y',z\n").getCanonicalPath());
        assertEquals("x,y", cell(table(), 0, 0));
        assertEquals(500, editor.getWidth());
        assertEquals(20, table().getFont().getSize());
        // a.csv, opened at start, heads the recent list, so the stored Recent.1 comes second;
        // canonical paths let the File objects compare equal.
        assertEquals(other, recentFiles(-1).get(1));
    }

    @Test
    public void standaloneTriesOpenTheirWindows() throws Exception {
        // Each standalone main shows one dialog; tryDialog checks a button in it, answers it and
        // expects the dialog to be shown again.
        DelimiterDialog.main(null);
        tryDialog("Comma ,", CANCEL);
        PrintFormatDialog.main(null);
        tryDialog("Fit to page width", "Normal size");
        DefaultTableSizeDialog.main(null);
        tryDialog(OK, OK);
        // CsvEditor.main starts with the size dialog, which OK accepts.
        CsvEditor.main(null);
        answer(OK);
        editor = shownEditor();
        assertEquals("CsvEditor", editor.getTitle());
    }

    /** A try shows its dialog, which holds the given button, and shows it again after an answer. */
    private void tryDialog(String holds, String answer) throws Exception {
        final JDialog d = dialog();
        assertNotNull(button(d, holds));
        click(button(d, answer));
        // Polls up to 100 times at 50 ms, about five seconds, for the dialog to reappear.
        for (int i = 0; i < 100 && !d.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(d.isShowing());
        // Disposing on the event thread ends the try once the reappearance is seen.
        onEdt(new Callable<Void>() {
            public Void call() {
                d.dispose();
                return null;
            }
        });
    }
}
