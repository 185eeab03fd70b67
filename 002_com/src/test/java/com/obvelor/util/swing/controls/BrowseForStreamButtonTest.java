package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvelor.util.cpdlg.ClasspathDlg;
import com.obvelor.util.swing.Gui;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The BrowseForStreamButton program: its file entry through the chooser, its classpath entry through ClasspathDlg. */
class BrowseForStreamButtonTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    /** Picks an entry of the browse list; its browser is modal, so the pick runs later on the event thread. */
    private static void pick(JDialog program, int entry) {
        JComboBox<?> combo = Gui.find(program, JComboBox.class, c -> true);
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(entry));
    }

    /** The value once it is the expected one, or after 10 s. */
    private static Object await(Callable<Object> value, String expected) throws Exception {
        for (int i = 0; i < 200 && !expected.equals(Gui.edt(value)); i++)
            Thread.sleep(50);
        return Gui.edt(value);
    }

    /** The field's text once it is the expected one, or after 10 s. */
    private static String field(JDialog program, String expected) throws Exception {
        JTextField field = Gui.find(program, JTextField.class, f -> true);
        return (String) await(field::getText, expected);
    }

    /** Chooses the file in the file chooser once it shows. */
    private static void choose(File file) throws Exception {
        JDialog chooserDlg = Gui.window(JDialog.class, d -> Gui.find(d, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = Gui.find(chooserDlg, JFileChooser.class, c -> true);
        Gui.run(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
    }

    /** An empty editable combo as the edit box acts as an empty field: File... opens the chooser, the file goes into the combo. */
    @Test
    void anEmptyComboAsTheEditBoxStillOpensTheChooser(@TempDir Path dir) throws Exception {
        File file = Files.createFile(dir.resolve("combo.xml")).toFile();
        JComboBox<String> box = Gui.edt(() -> new JComboBox<>());
        Gui.run(() -> box.setEditable(true));
        JComboBox<?> browse = (JComboBox<?>) Gui.edt(() -> new BrowseForStreamButton(true, box).getComponent());
        SwingUtilities.invokeLater(() -> browse.setSelectedIndex(1));
        choose(file);
        assertEquals(file.getCanonicalPath(), await(box::getSelectedItem, file.getCanonicalPath()));
    }

    @Test
    void theChosenFileAndThenAClassGoIntoTheField(@TempDir Path dir) throws Exception {
        File file = Files.createFile(dir.resolve("pick.xml")).toFile();
        FutureTask<Object> main = Gui.start(() -> { BrowseForStreamButton.main(new String[0]); return null; });
        JDialog program = Gui.window(JDialog.class, d -> Gui.find(d, JComboBox.class, c -> true) != null);

        pick(program, 1);
        choose(file);
        assertEquals(file.getCanonicalPath(), field(program, file.getCanonicalPath()));

        // the classpath entry: a class chosen in the classpath dialog gives its qualified name
        pick(program, 2);
        ClasspathDlg cp = Gui.window(ClasspathDlg.class, d -> true);
        Gui.run(() -> cp.getClasspathTree().setCurrentEntry(BrowseForStreamButton.class.getName()));
        Gui.click(Gui.button(cp, "OK"));
        assertEquals(BrowseForStreamButton.class.getName(), field(program, BrowseForStreamButton.class.getName()));

        // cancelled, the field keeps its text
        pick(program, 2);
        Gui.click(Gui.button(Gui.window(ClasspathDlg.class, d -> true), "Cancel"));
        assertEquals(BrowseForStreamButton.class.getName(), Gui.edt(Gui.find(program, JTextField.class, f -> true)::getText));

        // closing the window ends the program
        Gui.run(() -> program.dispatchEvent(new WindowEvent(program, WindowEvent.WINDOW_CLOSING)));
        Gui.result(main);
    }
}
