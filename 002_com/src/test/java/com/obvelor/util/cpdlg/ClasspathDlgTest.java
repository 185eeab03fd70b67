/*
 * Drives the ClasspathDlg class chooser as a user would: a tree entry is set on the Swing event
 * thread, then OK or Cancel is clicked. One test runs main with standard output captured and looks
 * for the chosen class in the printed text. The other checks that getClassReferenceFromUser
 * returns the selected entry and that getClassFromUser returns null after Cancel. Every window is
 * disposed after each test, so a later lookup cannot match a stale dialog.
 */
package com.obvelor.util.cpdlg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.swing.Gui;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClasspathDlgTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    @Test
    void mainPrintsTheChosenClass() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Gui.trapExit is held in try-with-resources so it is closed even when a step fails;
        // standard output is restored in finally for the same reason.
        try (AutoCloseable trap = Gui.trapExit()) {
            System.setOut(new PrintStream(buf, true));
            // main is started through Gui.start so the test can go on to find and drive the dialog
            // while main waits for it. Gui.result then collects the outcome.
            FutureTask<Object> main = Gui.start(() -> { ClasspathDlg.main(new String[0]); return null; });
            ClasspathDlg dlg = Gui.window(ClasspathDlg.class, d -> "Find Class...".equals(d.getTitle()));
            Gui.run(() -> dlg.getClasspathTree().setCurrentEntry("com.obvelor.util.cpdlg.ClasspathFilter"));
            Gui.click(Gui.button(dlg, "OK"));
            Gui.result(main);
        } finally {
            System.setOut(out);
        }
        // Only the simple class name is printed. The assertion message carries the whole output to
        // help diagnosis.
        assertTrue(buf.toString().contains("Got class: ClasspathFilter\n"), buf.toString());
    }

    @Test
    void theChosenEntryComesBackWithItsQualifiedNameAndCancelGivesNull() throws Exception {
        // This filter limits the dialog to classes and XML under com.obvelor.util, and it is
        // shared by both dialogs below.
        ClasspathFilter filter = new ClasspathFilter(null, ClasspathDlg.CLASSES_AND_XML, "com.obvelor.util", null, false,
                PackageBrowser.getDefaultInstance());
        ClasspathDlg dlg = ClasspathDlg.makeClasspathDlg(null, filter);
        FutureTask<ClassReference> chosen = Gui.start(dlg::getClassReferenceFromUser);
        Gui.window(ClasspathDlg.class, d -> d == dlg);
        Gui.run(() -> dlg.getClasspathTree().setCurrentEntry("com.obvelor.util.cpdlg.scan.ClassReference"));
        Gui.click(Gui.button(dlg, "OK"));
        assertEquals("com.obvelor.util.cpdlg.scan.ClassReference", Gui.result(chosen).getQualifiedName());

        // A fresh dialog is made for the Cancel case, and the window lookup matches it by identity
        // so the first dialog cannot be picked.
        ClasspathDlg again = ClasspathDlg.makeClasspathDlg(null, filter);
        FutureTask<String> none = Gui.start(again::getClassFromUser);
        Gui.click(Gui.button(Gui.window(ClasspathDlg.class, d -> d == again), "Cancel"));
        assertNull(Gui.result(none));
    }
}
