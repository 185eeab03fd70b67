/*
 * Calls that wait for the user are started through Gui.start or queued on the event thread. The
 * test then finds the window, fills fields and clicks buttons, and Gui.result returns the value or
 * surfaces the failure as ExecutionException. The ProcessingDialog tests use latches to hold the
 * task open while the dialog is checked, and to learn that a cancelled task was interrupted.
 * Windows are disposed after each test so that later lookups cannot match a dialog left from
 * before.
 */
package com.obvelor.util.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.swing.panels.ProcessingCallback;
import com.obvelor.util.swing.panels.ProcessingDialog;
import com.obvelor.util.swing.panels.ProcessingDialogCancelledException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** InputDialog, OkCancelPanel, ITKODialog.getAFile and ProcessingDialog.doTask, driven as a user would. */
class DialogsTest {

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    /**
     * Wraps the field as the dialog's input component and starts the dialog without blocking the
     * test. showCancel picks between the overload that shows a Cancel button and the one passing
     * false, which leaves that button out.
     */
    private static FutureTask<String> ask(JTextField field, boolean showCancel) {
        InputDialog.InputComponent ic = new InputDialog.InputComponent() {
            public String getInput() {
                return field.getText();
            }

            public JComponent getComponent() {
                return field;
            }
        };
        return Gui.start(() -> showCancel
                ? InputDialog.showInputDialog(null, "Name?", "Your name:", JOptionPane.QUESTION_MESSAGE, ic)
                : InputDialog.showInputDialog(null, "Name?", "Your name:", JOptionPane.QUESTION_MESSAGE, ic, false));
    }

    @Test
    void inputDialogReturnsTheInputOnOkAndNullOnCancel() throws Exception {
        JTextField field = new JTextField(20);
        FutureTask<String> answer = ask(field, true);
        InputDialog dlg = Gui.window(InputDialog.class, d -> "Name?".equals(d.getTitle()));
        assertTrue(Gui.texts(dlg).contains("Your name:"));
        Gui.run(() -> field.setText("Ada"));
        Gui.click(Gui.button(dlg, "OK"));
        assertEquals("Ada", Gui.result(answer));

        answer = ask(field, true);
        // Earlier dialogs can still be found, so each new one is picked by excluding the ones
        // already used.
        InputDialog again = Gui.window(InputDialog.class, d -> d != dlg);
        Gui.click(Gui.button(again, "Cancel"));
        assertNull(Gui.result(answer));

        // The shared field still holds Ada, so OK on the dialog without Cancel returns it again.
        answer = ask(field, false);
        InputDialog noCancel = Gui.window(InputDialog.class, d -> d != dlg && d != again);
        assertNull(Gui.find(noCancel, javax.swing.JButton.class, b -> "Cancel".equals(b.getText())));
        Gui.click(Gui.button(noCancel, "OK"));
        assertEquals("Ada", Gui.result(answer));

        // with the look and feel's window decorations it shows too, with the question title bar
        JDialog.setDefaultLookAndFeelDecorated(true);
        // The decoration flag holds for every JDialog made afterwards, so it is reset in finally
        // to keep later dialogs undecorated.
        try {
            answer = ask(field, true);
            InputDialog decorated = Gui.window(InputDialog.class, d -> d != dlg && d != again && d != noCancel);
            // A QUESTION_MESSAGE dialog gets the QUESTION_DIALOG decoration style on its root
            // pane.
            assertEquals(JRootPane.QUESTION_DIALOG, decorated.getRootPane().getWindowDecorationStyle());
            Gui.click(Gui.button(decorated, "OK"));
            assertEquals("Ada", Gui.result(answer));
        } finally {
            JDialog.setDefaultLookAndFeelDecorated(false);
        }
    }

    @Test
    void okCancelPanelRecordsTheButtonAndClosesItsDialog() throws Exception {
        List<Object> heard = new ArrayList<>();
        // A one-element array carries the panel out of the lambda, since a local captured by a
        // lambda must be effectively final.
        OkCancelPanel[] panel = new OkCancelPanel[1];
        // The panel and the modal dialog are built on the event thread, and Gui.edt hands back the
        // dialog.
        JDialog dlg = Gui.edt(() -> {
            panel[0] = new OkCancelPanel(e -> heard.add(e.getSource()));
            JDialog d = new JDialog((java.awt.Frame) null, "Sure?", true);
            d.add(panel[0]);
            panel[0].setActOnDialog(d);
            d.pack();
            return d;
        });
        OkCancelPanel ocp = panel[0];
        // Before any click the panel reports canceled and not OKed, so a dialog closed without a
        // button counts as cancelled.
        assertTrue(ocp.isCanceled());
        assertFalse(ocp.isOKed());

        // setVisible on a modal dialog does not return until it closes, so it is started as a
        // separate task and its result is awaited only after OK is clicked.
        FutureTask<Object> shown = Gui.start(() -> { Gui.run(() -> dlg.setVisible(true)); return null; });
        Gui.window(JDialog.class, d -> d == dlg);
        Gui.click(ocp.getOk());
        Gui.result(shown);
        // setActOnDialog is what lets the OK click hide the dialog, and the listener given to the
        // constructor receives the OK button as the event source.
        assertFalse(dlg.isShowing());
        assertTrue(ocp.isOKed());
        assertFalse(ocp.isCanceled());
        assertEquals(List.of(ocp.getOk()), heard);

        // Cancel flips both flags back, even though the dialog is already hidden.
        Gui.click(ocp.getCancel());
        assertTrue(ocp.isCanceled());
        assertFalse(ocp.isOKed());
    }

    /**
     * Returns the file chooser inside the first dialog that Gui.window finds containing one.
     */
    private static JFileChooser chooser() throws Exception {
        JDialog d = Gui.window(JDialog.class, w -> Gui.find(w, JFileChooser.class, c -> true) != null);
        return Gui.find(d, JFileChooser.class, c -> true);
    }

    @Test
    void getAFileOffersItsFilterAndAsksBeforeOverwriting(@TempDir Path dir) throws Exception {
        File existing = Files.writeString(dir.resolve("report.csv"), "a,b").toFile();

        // The filter offered depends on the arguments: this call offers XML and HTML documents,
        // while the save calls below offer CSV documents.
        FutureTask<File> open = Gui.start(() -> ITKODialog.getAFile("Open it", false, null, true));
        JFileChooser fc = chooser();
        assertEquals("Open it", fc.getDialogTitle());
        assertTrue(Arrays.stream(fc.getChoosableFileFilters()).anyMatch(f -> f.getDescription().startsWith("XML and HTML documents")));
        // Setting the file and approving it on the event thread acts as the user's choice. An
        // existing file opens without a question.
        Gui.run(() -> { fc.setSelectedFile(existing); fc.approveSelection(); });
        assertEquals(existing, Gui.result(open));

        FutureTask<File> save = Gui.start(() -> ITKODialog.getAFile("Save it", true, null, false));
        JFileChooser sc = chooser();
        assertTrue(Arrays.stream(sc.getChoosableFileFilters()).anyMatch(f -> f.getDescription().startsWith("CSV documents")));
        Gui.run(() -> { sc.setSelectedFile(existing); sc.approveSelection(); });
        // Saving over an existing file brings up a confirmation dialog, which is found by its
        // message text.
        JDialog ask = Gui.window(JDialog.class, d -> Gui.texts(d).contains("The file already exists. Overwrite it?"));
        Gui.click(Gui.button(ask, "No"));
        // declined: the chooser comes back, and cancelling it gives null
        JFileChooser again = chooser();
        Gui.run(again::cancelSelection);
        assertNull(Gui.result(save));

        // A second save to the same file, confirmed with Yes, returns that file.
        save = Gui.start(() -> ITKODialog.getAFile("Save it", true, null, false));
        JFileChooser third = chooser();
        Gui.run(() -> { third.setSelectedFile(existing); third.approveSelection(); });
        Gui.click(Gui.button(Gui.window(JDialog.class, d -> Gui.texts(d).contains("Overwrite it?")), "Yes"));
        assertEquals(existing, Gui.result(save));
    }

    /** Runs doTask on the event thread, as ToolsJarDialog's Find button does. */
    private static FutureTask<Object> doTask(ProcessingDialog pd, ProcessingCallback cb) {
        // Exceptions and Errors from doTask pass through unchanged so that a test can match them
        // by identity. Any other Throwable is wrapped in AssertionError, because Callable may
        // throw Exception but not Throwable.
        FutureTask<Object> task = new FutureTask<>(() -> {
            try {
                pd.doTask(cb, "the argument");
            } catch (Exception | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
            return null;
        });
        // The task is queued with invokeLater and returned at once, so the test can find the
        // dialog while doTask is still running.
        SwingUtilities.invokeLater(task);
        return task;
    }

    @Test
    void processingDialogRunsTheTaskBehindItAndRethrowsItsFailure() throws Exception {
        CountDownLatch finish = new CountDownLatch(1);
        List<Object> got = new ArrayList<>();
        ProcessingDialog pd = Gui.edt(() -> ProcessingDialog.makeProcessingDialog(null, "Working", "Counting", false));
        // The callback records its argument and then waits on the latch, which keeps the dialog up
        // until its texts have been checked.
        FutureTask<Object> task = doTask(pd, arg -> { got.add(arg); finish.await(); });
        Gui.window(ProcessingDialog.class, d -> d == pd);
        assertTrue(Gui.texts(pd).contains("Counting") && Gui.texts(pd).contains("Please wait..."));
        finish.countDown();
        Gui.result(task);
        assertEquals(List.of("the argument"), got);
        // Once the task ends, doTask returns normally and the dialog is hidden again.
        assertFalse(pd.isShowing());

        IOException boom = new IOException("boom");
        ProcessingDialog failing = Gui.edt(() -> ProcessingDialog.makeProcessingDialog(null, "Working", "Failing", false));
        // Gui.result reports the failure as ExecutionException, and its cause is the very
        // IOException the callback threw.
        ExecutionException thrown = assertThrows(ExecutionException.class, () -> Gui.result(doTask(failing, arg -> { throw boom; })));
        assertSame(boom, thrown.getCause());

        // the first dialog, used again, shows again and rethrows its second task's failure
        CountDownLatch fail = new CountDownLatch(1);
        // The latch keeps the task running until the reused dialog is showing again, so the window
        // lookup can find it.
        FutureTask<Object> again = doTask(pd, arg -> { fail.await(); throw boom; });
        Gui.window(ProcessingDialog.class, d -> d == pd);
        fail.countDown();
        ExecutionException rethrown = assertThrows(ExecutionException.class, () -> Gui.result(again));
        assertSame(boom, rethrown.getCause());
    }

    @Test
    void processingDialogCancelStopsTheWaitAndInterruptsTheTask() throws Exception {
        CountDownLatch started = new CountDownLatch(1), interrupted = new CountDownLatch(1);
        // This dialog is made with the last argument true, and the test clicks its Cancel button.
        ProcessingDialog pd = Gui.edt(() -> ProcessingDialog.makeProcessingDialog(null, "Working", "Slow", true));
        FutureTask<Object> task = doTask(pd, arg -> {
            started.countDown();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted.countDown();
            }
        });
        Gui.window(ProcessingDialog.class, d -> d == pd);
        // Waiting for started makes sure the task has begun before Cancel is clicked.
        assertTrue(started.await(10, TimeUnit.SECONDS));
        Gui.click(Gui.button(pd, "Cancel"));
        ExecutionException thrown = assertThrows(ExecutionException.class, () -> Gui.result(task));
        // Cancel makes doTask end with ProcessingDialogCancelledException, and the running task is
        // interrupted, which its sleep reports through the second latch.
        assertTrue(thrown.getCause() instanceof ProcessingDialogCancelledException);
        assertTrue(interrupted.await(10, TimeUnit.SECONDS));
    }
}
