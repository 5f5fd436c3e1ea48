/*
 * Entry point run in a separate JVM by tests that need the program to exit, reporting through
 * standard output and the exit status. It reads the job from args[0], and for the editing jobs a
 * file path from args[1], starts Main and drives the editor and its dialogs with the
 * EditorTestSupport helpers. Status 4 means an exception escaped, 3 that the program was still
 * running after 20 seconds.
 */
package net.garsavan.pcb.csveditor.gui;

import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.garsavan.pcb.csveditor.Main;

/**
 * Runs the program in a JVM of its own for the jobs that end in System.exit, and answers its
 * dialogs: "version" starts it on a Java version below the minimum; "exit" edits the opened file
 * and answers Yes on File > Exit; "close" closes the window, answers Cancel, then closes it again
 * and answers No.
 */
public class ChildRun extends EditorTestSupport {

    public static void main(String[] args) {
        try {
            run(args);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(4);
        }
    }

    private static void run(String[] args) throws Exception {
        final ChildRun run = new ChildRun();
        if (args[0].equals("version")) {
            System.setProperty("java.version", "1.5.0_22");
            // The watcher runs on its own thread because Main.main runs on this one; it prints the
            // first option pane's message and clicks OK.
            new Thread() {
                public void run() {
                    try {
                        JDialog d = run.dialog();
                        System.out.println(find(d, JOptionPane.class).getMessage());
                        click(button(d, OK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            Main.main(new String[0]);
            return;
        }
        Main.main(new String[] { args[1] });
        // shownEditor polls until the editor frame shows, so the steps below never run against a
        // window still being built.
        run.editor = shownEditor();
        edit(run.table(), "changed", 0, 0);
        if (args[0].equals("exit")) {
            clickLater(run.menuItem("File", "Exit"));
            run.answer(YES);
        } else {
            run.close();
            run.answer(CANCEL);
            System.out.println("showing after Cancel: " + run.editor.isShowing());
            run.close();
            run.answer(NO);
        }
        // Had the program called System.exit, the JVM would have ended during the sleep; reaching
        // the exit below tells the parent it stayed up.
        Thread.sleep(20000);
        System.exit(3);
    }

    private void close() {
        // Posting WINDOW_CLOSING on the event queue acts like the window's close button and runs
        // the editor's close handling on the event thread.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
    }
}
