/*
 * Runs each program's main, or PrefillCombo.doTestDlg, on a daemon thread through Gui.start,
 * because these calls block in modal dialogs. The test finds the dialog with Gui.window and drives
 * it with clicks and text set on the event thread. It then waits on Gui.result for the call to
 * end. Programs that may call System.exit run inside Gui.trapExit, so an exit reaches the test as
 * an ExitTrapped carrying the status. Every window is disposed after each test, and within a test
 * dialogs are told apart by title, content or identity.
 */
package com.obvelor.util.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.ISessionState;
import com.obvelor.util.swing.components.CalendarField;
import com.obvelor.util.swing.components.CalendarPanel;
import com.obvelor.util.swing.components.CalendarTestSupport;
import com.obvelor.util.swing.controls.DateTime;
import com.obvelor.util.swing.controls.ITKOTextField;
import com.obvelor.util.swing.panels.ToolsJarDialog;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Swing programs, started through their main (or, for PrefillCombo's endless loop, the dialog it repeats). */
class SwingProgramsTest {

    /**
     * Disposes every window left over, such as the TextMessage dialogs that are still showing
     * after its main returns.
     */
    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    @Test
    void userMessageShowsTheMessageAndOnRequestTheStack() throws Exception {
        // main waits for the dialog to be closed, so it runs on its own thread while the test
        // waits for the dialog to show.
        FutureTask<Object> main = Gui.start(() -> { UserMessage.main(new String[0]); return null; });
        JDialog dlg = Gui.window(JDialog.class, d -> "Title".equals(d.getTitle()));
        assertTrue(Gui.texts(dlg).contains("We threw up all over the place"));
        // Before the box is ticked the dialog shows the message but not the exception's own text.
        assertFalse(Gui.texts(dlg).contains("PUKE!!!!"));

        // Ticking the box must add the stack trace to the dialog, starting with the exception's
        // class and message.
        Gui.click(Gui.<JCheckBox>button(dlg, "Show the stack trace"));
        assertTrue(Gui.texts(dlg).contains("java.lang.Exception: PUKE!!!!"));

        // OK closes the dialog and lets main return; result fails the test if that takes more than
        // 20 s.
        Gui.click(Gui.button(dlg, "OK"));
        Gui.result(main);
    }

    @Test
    void textMessageShowsFourMessagesScrollingOnlyTheLongOne() throws Exception {
        // Waits for main to return before looking, so the four dialogs it opens must still be
        // showing without having blocked it.
        Gui.result(Gui.start(() -> { TextMessage.main(new String[0]); return null; }));
        List<JDialog> dialogs = new ArrayList<>();
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && "Title".equals(((JDialog) w).getTitle()))
                dialogs.add((JDialog) w);
        assertEquals(4, dialogs.size());

        int scrolling = 0;
        JTextArea bare = null;
        for (JDialog d : dialogs) {
            // Takes the first text area in each dialog; if a dialog has none, the next line fails
            // with a NullPointerException.
            JTextArea ta = Gui.find(d, JTextArea.class, t -> true);
            assertFalse(ta.isEditable());
            JScrollPane sp = (JScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, ta);
            // A text area outside any scroll pane is the bare message. The other three are
            // expected to be cyan, and exactly one of them, the long message, to need a vertical
            // scroll bar.
            if (sp == null) {
                bare = ta;
                continue;
            }
            assertEquals(Color.cyan, ta.getForeground());
            if (sp.getVerticalScrollBar().isVisible())
                scrolling++;
        }
        assertEquals(1, scrolling);
        // the empty message without a scroller was then given the second text
        assertNotNull(bare);
        assertTrue(bare.getText().startsWith("This is a large message."));
    }

    @Test
    void gridBagHelperLaysOutTheFourRows() throws Exception {
        FutureTask<Object> main = Gui.start(() -> { GridBagHelper.main(new String[0]); return null; });
        JDialog dlg = Gui.window(JDialog.class, d -> "Test ParameterPanel".equals(d.getTitle()));
        String texts = Gui.texts(dlg);
        assertTrue(texts.contains("Simple Label:"));
        assertTrue(texts.contains("Complex Single Comp:"));
        assertNotNull(Gui.find(dlg, ITKOTextField.class, t -> true));
        JButton push = Gui.button(dlg, "Push");
        JTextArea area = Gui.find(dlg, JTextArea.class, t -> true);
        // the rows go down the dialog in order
        assertTrue(push.getLocationOnScreen().y < area.getLocationOnScreen().y);
        // Disposing the dialog directly is what lets main return here.
        Gui.run(() -> dlg.dispose());
        Gui.result(main);
    }

    @Test
    void simpleSearchDialogPrintsTheTextOrNull() throws Exception {
        // System.out is swapped for a buffer so the lines main prints can be checked; the finally
        // block restores it even if a step fails.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The trap stays in place for all three runs, so an exit from main fails result with an
        // ExecutionException instead of ending the JVM.
        try (AutoCloseable trap = Gui.trapExit()) {
            System.setOut(new PrintStream(buf, true));
            FutureTask<Object> main = Gui.start(() -> { SimpleSearchDialog.main(new String[0]); return null; });
            // Any SimpleSearchDialog will do for the first run, because closeWindows left none
            // open.
            SimpleSearchDialog dlg = Gui.window(SimpleSearchDialog.class, d -> true);
            Gui.run(() -> Gui.find(dlg, JTextField.class, t -> true).setText("needle"));
            Gui.click(Gui.button(dlg, "Find"));
            Gui.result(main);

            main = Gui.start(() -> { SimpleSearchDialog.main(new String[0]); return null; });
            // Each run opens a new dialog, so the filter skips earlier dialog objects.
            SimpleSearchDialog again = Gui.window(SimpleSearchDialog.class, d -> d != dlg);
            // the last search is offered again
            assertEquals("needle", Gui.edt(() -> Gui.find(again, JTextField.class, t -> true).getText()));
            Gui.click(Gui.button(again, "Cancel"));
            Gui.result(main);

            // closing the window cancels too, though the last search is filled in
            main = Gui.start(() -> { SimpleSearchDialog.main(new String[0]); return null; });
            SimpleSearchDialog closed = Gui.window(SimpleSearchDialog.class, d -> d != dlg && d != again);
            // WINDOW_CLOSING is dispatched as a click on the close box would send it, leaving the
            // dialog to react on its own.
            Gui.run(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
            Gui.result(main);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        // Only the lines starting with "Got back" are compared, one per run and in order; the full
        // output serves as the failure message.
        assertEquals(List.of("Got back needle", "Got back null", "Got back null"),
                printed.lines().filter(l -> l.startsWith("Got back")).toList(), printed);
    }

    @Test
    void prefillComboRemembersWhatWasEntered() throws Exception {
        // An in-memory ISessionState shared by both runs, so text entered in the first dialog can
        // be offered in the second.
        ISessionState state = new ISessionState() {
            private final Map<String, Serializable> map = new HashMap<>();

            public Serializable getObjectFromState(String key) {
                return map.get(key);
            }

            public void putObjectInState(String key, Serializable value) {
                map.put(key, value);
            }
        };
        FutureTask<Object> first = Gui.start(() -> { PrefillCombo.doTestDlg(state); return null; });
        // The dialog is found by what it contains rather than by its title.
        JDialog dlg = Gui.window(JDialog.class, d -> Gui.find(d, PrefillMenuCombo.class, c -> true) != null);
        PrefillMenuCombo pf1 = Gui.find(dlg, PrefillMenuCombo.class, c -> true);
        // the properties and the static list are offered
        for (String item : List.of("value1", "value2", "psA", "psB"))
            assertTrue(Gui.edt(() -> pf1.containsItem(item)), item);
        assertFalse(Gui.edt(() -> pf1.containsItem("typed once")));
        // The text is typed into the combo's editor rather than picked from its list, so it is new
        // to the state.
        Gui.run(() -> ((JTextField) pf1.getEditor().getEditorComponent()).setText("typed once"));
        Gui.click(Gui.button(dlg, "OK"));
        // OK is expected to open a message box, found as the dialog that holds a JOptionPane; its
        // OK ends the first call.
        JDialog shown = Gui.window(JDialog.class, d -> Gui.find(d, JOptionPane.class, p -> true) != null);
        Gui.click(Gui.button(shown, "OK"));
        Gui.result(first);

        FutureTask<Object> second = Gui.start(() -> { PrefillCombo.doTestDlg(state); return null; });
        // The second run must open a new dialog, and only the shared state can carry "typed once"
        // into its combo.
        JDialog next = Gui.window(JDialog.class, d -> d != dlg && Gui.find(d, PrefillMenuCombo.class, c -> true) != null);
        PrefillMenuCombo again = Gui.find(next, PrefillMenuCombo.class, c -> true);
        assertTrue(Gui.edt(() -> again.containsItem("typed once")));
        // The dialog is disposed without pressing OK, which ends the second call.
        Gui.run(() -> next.dispose());
        Gui.result(second);
    }

    @Test
    void dateTimePicksADayAndATimeAndShowsThem() throws Exception {
        FutureTask<Object> main = Gui.start(() -> { DateTime.main(new String[0]); return null; });
        JDialog dlg = Gui.window(JDialog.class, d -> Gui.find(d, DateTime.class, c -> true) != null);
        CalendarField cf = Gui.find(dlg, CalendarField.class, c -> true);
        Gui.click(Gui.find(cf, JButton.class, b -> true));
        // Every showing window is searched, so the calendar panel is found wherever its popup is
        // shown.
        CalendarPanel days = Gui.showing(CalendarPanel.class);
        Point p15 = CalendarTestSupport.pointOfDay(days, 15);
        // A press on day 15 must pick that day and close the popup.
        Gui.run(() -> days.dispatchEvent(new MouseEvent(days, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p15.x, p15.y, 1, false, MouseEvent.BUTTON1)));
        assertFalse(Gui.edt(cf::isPopupVisible));
        // The time field is found by its hh:mm:ss text.
        JTextField time = Gui.find(dlg, JTextField.class, t -> t.getText().matches("\\d\\d:\\d\\d:\\d\\d"));
        // 21:45:00 is expected to appear as 09:45 PM on the 15th, after a four-digit year and a
        // month name.
        Gui.run(() -> time.setText("21:45:00"));

        Gui.click(Gui.button(dlg, "OK"));
        JDialog shown = Gui.window(JDialog.class, d -> "Date and Time".equals(d.getTitle()));
        String text = Gui.texts(shown);
        // (?s) lets .* run over the line breaks that texts adds after each label.
        assertTrue(text.matches("(?s)\\d{4}\\.\\p{L}+\\.15 09:45 PM.*"), text);
        Gui.click(Gui.button(shown, "OK"));
        // closing the window disposes it, so the program ends
        Gui.run(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
        Gui.result(main);
        // After WINDOW_CLOSING the dialog must no longer be displayable, which shows it was
        // disposed.
        assertFalse(dlg.isDisplayable());
    }

    @Test
    void toolsJarDialogReportsTheCompilerAndCopiesTheChosenJar(@TempDir Path dir) throws Exception {
        // A four-byte file that begins with the zip signature; the copy's size is checked against
        // it at the end.
        Path jar = Files.write(dir.resolve("tools.jar"), new byte[] {'P', 'K', 3, 4});
        Path target = Files.createDirectory(dir.resolve("copy"));
        try (AutoCloseable trap = Gui.trapExit()) {
            FutureTask<Object> main = Gui.start(() -> { ToolsJarDialog.main(new String[] {target.toString()}); return null; });
            JDialog dlg = Gui.window(ToolsJarDialog.class, d -> true);
            assertEquals("Locate tools.jar", dlg.getTitle());
            assertTrue(Gui.texts(dlg).contains("tools.jar was found."));
            Gui.run(() -> Gui.find(dlg, JTextField.class, t -> true).setText(jar.toString()));
            // OK is expected to copy the file and then exit with status 0. The trap turns the exit
            // into ExitTrapped, which result rethrows wrapped in an ExecutionException.
            Gui.click(Gui.button(dlg, "OK"));
            ExecutionException exit = assertThrows(ExecutionException.class, () -> Gui.result(main));
            assertEquals(0, ((Gui.ExitTrapped) exit.getCause()).status);

            // without its one argument it says how to start it
            Gui.ExitTrapped usage = assertThrows(Gui.ExitTrapped.class, () -> ToolsJarDialog.main(new String[0]));
            assertEquals(1, usage.status);
        }
        // Checked after the trap is closed: the copy named toolsCopy.jar must hold the four bytes
        // written above.
        assertEquals(4, Files.size(target.resolve("toolsCopy.jar")));
    }
}
