/*
 * Builds a CronEditor in a visible frame and loads it from CronInfo records, which are
 * pipe-separated fields with a single space for a blank. It reads the result back through the
 * card's text field, toRecord and toCron, and checks each message isCronInfoValid returns. The
 * records seen here have seven fields: the run type, start and stop millis, minutes, an unnamed
 * field that is blank in every record, the month days and a cron expression. All Swing work in a
 * test runs inside one Gui.run block, and the frame is disposed in finally.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.swing.Gui;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A schedule edited in the CronEditor, turned into its record and cron expression and back. */
class CronEditorTest {

    /**
     * GregorianCalendar months are zero-based, so START is March 5, 2024 at 22:13:20 local time.
     * Its seconds, minutes and hours give the leading "20 13 22" of every expected cron string.
     * STOP, with month 5, is June 1 at 08:00.
     */
    private static final long START = new GregorianCalendar(2024, 2, 5, 22, 13, 20).getTimeInMillis();
    private static final long STOP = new GregorianCalendar(2024, 5, 1, 8, 0, 0).getTimeInMillis();
    /**
     * MONTHLY is run type 4 with month days "1 15  31". The double space still yields the cron
     * list 1,15,31, so empty entries are dropped.
     */
    private static final String MONTHLY = "4|" + START + "|" + STOP + "|0| |1 15  31| ";

    /** The text field of the card that the run type shows. */
    private static JTextField shownField(CronEditor ed) {
        // The run type shows one card at a time, so only that card's field passes isShowing.
        // Fields inside DateTime, which serve the start and stop pickers, are excluded.
        return Gui.find(ed, JTextField.class, f -> f.isShowing() && SwingUtilities.getAncestorOfClass(DateTime.class, f) == null);
    }

    /**
     * Packing and showing the frame is what makes isShowing true for the visible card; the frame
     * is returned so the caller can dispose it.
     */
    private static JFrame shown(CronEditor ed) {
        JFrame frame = new JFrame();
        frame.add(ed);
        frame.pack();
        frame.setVisible(true);
        return frame;
    }

    @Test
    void aScheduleEditedBecomesItsRecordAndCronAndBack() throws Exception {
        Gui.run(() -> {
            CronEditor ed = new CronEditor();
            JFrame frame = shown(ed);
            try {
                ed.setCronInfo(new CronInfo(MONTHLY));
                assertEquals("1 15  31", shownField(ed).getText());
                assertEquals(MONTHLY, ed.getCronInfo().toRecord());
                assertEquals("20 13 22 1,15,31 * ?", ed.getCronInfo().toCron());

                // edited: weekly on Monday and Friday
                Gui.find(ed, JComboBox.class, c -> true).setSelectedIndex(CronInfo.FREQUENCY_WEEKLY);
                // Monday and Friday become cron weekdays 2 and 6, because cron counts Sunday as 1;
                // the day-of-month field turns to "?".
                Gui.button(ed, "Mon").setSelected(true);
                Gui.button(ed, "Fri").setSelected(true);
                CronInfo weekly = ed.getCronInfo();
                assertEquals("20 13 22 ? * 2,6", weekly.toCron());

                // A fresh editor loaded from the weekly record must restore the selected weekday
                // buttons and the stop time carried over from MONTHLY.
                CronEditor again = new CronEditor();
                again.setCronInfo(new CronInfo(weekly.toRecord()));
                assertTrue(Gui.button(again, "Fri").isSelected());
                assertFalse(Gui.button(again, "Sun").isSelected());
                CronInfo back = again.getCronInfo();
                assertEquals(new Date(STOP), back.getStopTime());
                assertEquals(weekly.toRecord(), back.toRecord());
            } finally {
                frame.dispose();
            }
        });
    }

    @Test
    void eachRunTypeChecksItsInput() throws Exception {
        // The start and stop millis sit in the middle of every record below, so only the run type
        // and the trailing fields vary.
        String times = "|" + START + "|" + STOP + "|";
        Gui.run(() -> {
            CronEditor ed = new CronEditor();
            JFrame frame = shown(ed);
            try {
                // Run type 1 with 15 in the minutes field is "every 15 minutes" from second 0. A
                // non-numeric minute text is then reported.
                ed.setCronInfo(new CronInfo("1" + times + "15| | | "));
                assertEquals("0 0/15 * * * ?", ed.getCronInfo().toCron());
                shownField(ed).setText("x");
                assertEquals("Enter the minutes as a whole number.", ed.isCronInfoValid());

                // Run type 3 with blank fields asks for at least one weekday.
                ed.setCronInfo(new CronInfo("3" + times + "0| | | "));
                assertEquals("Select at least one day of the week.", ed.isCronInfoValid());
                // Each list fails in a different way: a comma instead of spaces, 0 below the
                // range, and 32 above it.
                for (String days : new String[] {"1,15", "0 5", "5 32"}) {
                    ed.setCronInfo(new CronInfo("4" + times + "0| |" + days + "| "));
                    assertEquals("Enter the days of the month as numbers from 1 to 31, separated by spaces.", ed.isCronInfoValid(), days);
                }
                ed.setCronInfo(new CronInfo("5" + times + "0| | | "));
                assertEquals("Enter a cron expression.", ed.isCronInfoValid());
                // With run type 5, a non-blank cron field is passed through unchanged, while a
                // blank one gets its own message.
                ed.setCronInfo(new CronInfo("5" + times + "0| | |0 0 12 * * ?"));
                assertEquals("0 0 12 * * ?", ed.getCronInfo().toCron());

                // The start and stop values are swapped here, so stop comes before start.
                ed.setCronInfo(new CronInfo("2|" + STOP + "|" + START + "|0| | | "));
                assertEquals("The stop time must be later than the start time.", ed.isCronInfoValid());
            } finally {
                frame.dispose();
            }
        });
    }
}
