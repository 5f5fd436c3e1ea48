/*
 * Base class for GUI tests that run the real editor: JUnit rules cap each test at 60 seconds and
 * give it a temporary folder, preferences are cleared before and every window disposed after each
 * test. Work that touches Swing state goes through onEdt, which runs it with invokeAndWait, while
 * a click that opens a modal dialog is queued with clickLater so the test thread stays free to
 * find the new dialog with dialog() and answer it. Components are found by walking the container
 * tree by type or by button text.
 */
package net.garsavan.pcb.csveditor.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives the real editor as a user does: menu items are clicked on the event thread and the modal
 * dialogs they open are answered from the test thread. Preferences live under target/ (see pom.xml).
 */
public abstract class EditorTestSupport {

    @Rule
    public Timeout timeout = Timeout.seconds(60);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The texts come from the look and feel's UIManager defaults, so the tests find option pane
     * buttons in whatever language those defaults use.
     */
    protected static final String OK = UIManager.getString("OptionPane.okButtonText");
    protected static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");
    protected static final String YES = UIManager.getString("OptionPane.yesButtonText");
    protected static final String NO = UIManager.getString("OptionPane.noButtonText");

    protected CsvEditor editor;
    /**
     * Dialogs already returned by dialog(); Set.add gives false for these, so a dialog still
     * showing after it was answered is never returned twice.
     */
    private final Set<Window> answered = new HashSet<Window>();

    @Before
    public void clearPreferences() throws Exception {
        System.runFinalization();
        // Clearing and flushing the node of CsvEditor's package makes each test start without
        // stored preferences from earlier tests.
        Preferences prefs = Preferences.userNodeForPackage(CsvEditor.class);
        prefs.clear();
        prefs.flush();
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // Disposes every window the application still has, including dialogs a failed test
                // left showing, so none leaks into the next test.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
                return null;
            }
        });
    }

    protected File csv(String name, String content) throws IOException {
        File f = folder.newFile(name);
        // ISO-8859-1 maps each char below 256 to one byte and back, so read returns exactly what
        // csv wrote.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    protected static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * invokeAndWait blocks the caller until call has run; a checked exception from call is wrapped
     * in RuntimeException, which invokeAndWait hands to the caller as an
     * InvocationTargetException. Called on the event thread itself, invokeAndWait throws an Error.
     */
    protected static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result.get();
    }

    /** Waits until the event thread has handled all that is queued. */
    protected static void idle() throws Exception {
        // An empty task sent with invokeAndWait returns only after the event thread has handled
        // every event queued before it.
        onEdt(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
    }

    protected static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself counts, and the walk is depth first in child order, so find returns the
        // first match in that order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (Component c : root.getComponents()) {
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    protected static <T extends Component> T find(Container root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    protected static AbstractButton button(Container root, String text) {
        // Matching is on exact text, so a changed label in the bundle gives no match and null.
        if (root instanceof AbstractButton && text.equals(((AbstractButton) root).getText())) {
            return (AbstractButton) root;
        }
        // JMenu keeps its items in a popup menu rather than as children, so getMenuComponents is
        // needed to reach them.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component c : children) {
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a button later on the event thread, so that a modal dialog it opens can be answered. */
    protected static void clickLater(final AbstractButton b) {
        // Fails the test at once when the lookup found nothing, instead of a NullPointerException
        // later on the event thread.
        assertNotNull(b);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // A press time of 0 makes doClick fire without holding the button pressed.
                b.doClick(0);
            }
        });
    }

    /** Clicks a button and waits until the click has been handled. */
    protected static void click(final AbstractButton b) throws Exception {
        clickLater(b);
        // idle then waits until the click's handler has run, so the next step sees its effects.
        idle();
    }

    /** Waits for the editor window that a main method opens. */
    protected static CsvEditor shownEditor() throws Exception {
        // Polls every 50 ms up to 200 times, about ten seconds, for a CsvEditor frame that is
        // showing.
        for (int i = 0; i < 200; i++) {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof CsvEditor && f.isShowing()) {
                    return (CsvEditor) f;
                }
            }
            Thread.sleep(50);
        }
        fail("no editor was shown");
        return null;
    }

    protected JMenuItem menuItem(String menu, String item) {
        // Finds the menu by its text in the menu bar, then the item by text inside it; a missing
        // menu makes the outer call throw a NullPointerException.
        return (JMenuItem) button(button(editor.getJMenuBar(), menu), item);
    }

    protected JTable table() throws Exception {
        return onEdt(new Callable<JTable>() {
            public JTable call() {
                // Looked up on the event thread since the component tree belongs to Swing; the
                // first JTable in depth-first order is taken.
                return find(editor.getContentPane(), JTable.class);
            }
        });
    }

    /** Waits for a newly shown dialog. */
    protected JDialog dialog() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // isShowing skips a dialog created but not yet on screen; idle then lets its
                // startup events run before it is returned.
                if (w instanceof JDialog && w.isShowing() && answered.add(w)) {
                    idle();
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        fail("no dialog was shown");
        return null;
    }

    /** Clicks the button of that text in the next dialog. */
    protected void answer(String buttonText) throws Exception {
        click(button(dialog(), buttonText));
    }

    /** Chooses a file in the next file chooser. */
    protected void choose(final File file) throws Exception {
        // approveSelection acts as the chooser's Open or Save button, so the waiting chooser
        // returns APPROVE_OPTION with this file.
        final JFileChooser chooser = find(dialog(), JFileChooser.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return null;
            }
        });
        // Lets the events that follow the approval run before the test goes on.
        idle();
    }

    /** Sets a cell's value as the table's cell editor does when an edit ends. */
    protected static void edit(final JTable t, final Object value, final int row, final int col) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // setValueAt goes straight to the model through the table, skipping the cell
                // editor and its key handling.
                t.setValueAt(value, row, col);
                return null;
            }
        });
    }

    /** Selects the cells from (row, col) to (toRow, toCol) as a mouse drag does. */
    protected static void select(final JTable t, final int row, final int col, final int toRow, final int toCol) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // The first call without modifiers sets the anchor and the second, with extend
                // true, grows the selection to the lead, so (0,0) then (2,1) selects a block of
                // three rows by two columns.
                t.changeSelection(row, col, false, false);
                t.changeSelection(toRow, toCol, false, true);
                return null;
            }
        });
    }

    /** Presses a key with Ctrl held on a component, as the keyboard does. */
    protected static void ctrlKey(final Component c, final int keyCode) throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                // Dispatched directly to the component on the event thread, so its Ctrl key
                // bindings react as to a real press; no typed or released event follows.
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED));
                return null;
            }
        });
        idle();
    }

    protected static Object cell(JTable t, int row, int col) {
        // JTable.getValueAt takes view indices, so a sorted or reordered table returns the cell as
        // shown.
        return t.getValueAt(row, col);
    }
}
