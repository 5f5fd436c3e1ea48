package net.garsavan.pcb.csveditor.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JTable;

import org.junit.Test;

public class OpenFileTest extends EditorTestSupport {

    @Test
    public void startWithFileShowsItsCells() throws Exception {
        File f = csv("people.csv", "name;city\n\"Smith; John\";Berlin\nDoe;\n");
        editor = new CsvEditor(f.getPath());
        JTable t = table();
        assertEquals(3, t.getRowCount());
        assertEquals(2, t.getColumnCount());
        assertEquals("Smith; John", cell(t, 1, 0));
        assertEquals("Berlin", cell(t, 1, 1));
        assertEquals("", cell(t, 2, 1));
        assertEquals("people.csv - CsvEditor", editor.getTitle());
    }
}
