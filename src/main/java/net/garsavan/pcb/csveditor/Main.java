package net.garsavan.pcb.csveditor;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import net.garsavan.pcb.csveditor.gui.CsvEditor;
import net.garsavan.pcb.utilities.HelperClass;

/**
 * Main entry class for starting CsvEditor
 */
public class Main {

    /**
     * Initialised before the constructor body runs, so the version error message below can already
     * use it.
     */
    private final static String resourceSrc = "resources/MainResources";
    private ResourceBundle resourceBundle = HelperClass.getResourceBundleFromJar(resourceSrc, "UTF-8");

    public Main() {
        boolean tooLow = false;
        String versionAll = System.getProperty("java.version");
        String versionMin = "1.6";
        // "1.5.0_22" gives major 1 and minor 5, which is too low, while "9.0.1" passes on major 9.
        // A single-number version such as "17" has no minor part; the index error is swallowed and
        // the check passes.
        String[] version = versionAll.split("\\.");
        try {
            String majorVersion = version[0];
            String minorVersion = version[1];
            
            if (Integer.parseInt(majorVersion) < 1) {
                tooLow = true;
            }
            else {
                // only the old "1.x" scheme carries the release in the minor number
                if (Integer.parseInt(majorVersion) == 1 && Integer.parseInt(minorVersion) < 6) {
                    tooLow = true;
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }
        catch (NumberFormatException e) {
        }
        if (tooLow) {
            String msg = String.format(resourceBundle.getString("VERSION_ERROR"), versionAll, versionMin);
            JOptionPane.showMessageDialog(null, msg, null, JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }

    }

    /**
     * @param args the command line arguments<br>
     * with 1st argument the name of the file to be read in
     */
    public static void main(String[] args) {
        new Main();
        if (args.length > 0 && !args[0].equals(""))
            new CsvEditor(args[0]);
        else
            // start editor without reading in a certain file
            new CsvEditor(); 
    }

}
