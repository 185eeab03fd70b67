/*
 * Drives a CalendarControl and a CalendarField shown in real frames with synthetic mouse presses
 * and key presses. It checks the Calendar that the control edits, the month and year spinners, and
 * the action commands and change events that are fired. The inFrame, press and key helpers wrap
 * each piece of Swing work in a Gui call. The Gui.disposeAll hook runs after every test, so
 * windows that a test leaves open, such as the field's drop-down, are not found by the next one.
 */
package com.obvelor.util.swing.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvelor.util.swing.Gui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** CalendarControl's month navigation and day grid, and CalendarField's drop-down. */
class CalendarTest {
    /**
     * Month names come from the default locale and are indexed by the zero-based Calendar month
     * constants, so MONTHS[Calendar.FEBRUARY] is exactly the text the month spinner shows.
     */
    private static final String[] MONTHS = new DateFormatSymbols().getMonths();

    @AfterEach
    void closeWindows() throws Exception {
        Gui.disposeAll();
    }

    /**
     * The 400 by 400 visible frame gives the component a real size. pointOfDay scans the panel's
     * width and height, so a panel that has never been laid out has no pixels to scan and finds no
     * day. Returning the component lets the test build it and show it in one expression.
     */
    private static <T extends Component> T inFrame(T c) throws Exception {
        Gui.run(() -> {
            JFrame f = new JFrame("calendar");
            f.add(c);
            f.setSize(400, 400);
            f.setVisible(true);
        });
        return c;
    }

    private static void press(Component c, Point p) throws Exception {
        // Only MOUSE_PRESSED is sent, with button 1, a click count of 1 and no release, so the day
        // grid must pick a day on the press alone.
        Gui.run(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
    }

    private static void key(Component c, int code) throws Exception {
        // Only KEY_PRESSED is sent, with an undefined character, so the arrow, Enter and Delete
        // handling must react to key presses, not to typed characters.
        Gui.run(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void calendarControlMovesByMonthAndDayAndReportsTheChosenDay() throws Exception {
        // The test reads this same instance after every step, so the control must change the
        // Calendar it was given in place.
        Calendar date = new GregorianCalendar(2024, Calendar.JANUARY, 31);
        CalendarControl cc = inFrame(Gui.edt(() -> new CalendarControl(date, null, null)));
        List<String> commands = new ArrayList<>();
        cc.addActionListener(e -> commands.add(e.getActionCommand()));
        // The month spinner holds String names and the year spinner holds Integer values, which is
        // how the two are told apart here and at the year lookup below.
        JSpinner month = Gui.find(cc, JSpinner.class, s -> s.getValue() instanceof String);
        CalendarPanel days = Gui.find(cc, CalendarPanel.class, p -> true);

        // January 31 plus a month is the last day of February in a leap year
        Gui.click(Gui.find(cc, JButton.class, b -> ">".equals(b.getText())));
        // Clamping shows in the Calendar itself: 2024 is a leap year, so January 31 becomes
        // February 29, not March 2.
        assertEquals(29, date.get(Calendar.DATE));
        assertEquals(MONTHS[Calendar.FEBRUARY], month.getValue());

        // the arrow keys walk the days; leaving the month resyncs the spinner
        key(days, KeyEvent.VK_RIGHT);
        // Right from February 29 steps one day to March 1, which changes the month, so the spinner
        // must follow to March.
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(MONTHS[Calendar.MARCH], month.getValue());
        key(days, KeyEvent.VK_UP);
        // Up goes back a week: March 1 minus 7 days is February 23, so only the day number 23 is
        // checked here.
        assertEquals(23, date.get(Calendar.DATE));

        // the month spinner keeps the day where it can
        Gui.run(() -> month.setValue(MONTHS[Calendar.APRIL]));
        assertEquals(Calendar.APRIL, date.get(Calendar.MONTH));
        assertEquals(23, date.get(Calendar.DATE));
        // The next-month button, the arrow keys and the spinner fire no action event; only picking
        // a day does.
        assertTrue(commands.isEmpty());

        // Pressing day 9 of April both moves the date and fires one DateSelected. Enter then fires
        // it again for the current day without moving it.
        press(days, CalendarTestSupport.pointOfDay(days, 9));
        assertEquals(9, date.get(Calendar.DATE));
        assertEquals(List.of("DateSelected"), commands);
        key(days, KeyEvent.VK_ENTER);
        assertEquals(List.of("DateSelected", "DateSelected"), commands);

        // the year spinner keeps the month too: February 29 becomes the 28th in a common year
        Gui.run(() -> month.setValue(MONTHS[Calendar.FEBRUARY]));
        press(days, CalendarTestSupport.pointOfDay(days, 29));
        // Here the Calendar is February 29, 2024. Setting the year to 2023 has no 29th, so the day
        // drops to 28 while the month stays February.
        JSpinner year = Gui.find(cc, JSpinner.class, s -> s.getValue() instanceof Integer);
        Gui.run(() -> year.setValue(2023));
        assertEquals(28, date.get(Calendar.DATE));
        assertEquals(MONTHS[Calendar.FEBRUARY], month.getValue());
    }

    @Test
    void anEmptyFieldBrowsesACopyOfToday() throws Exception {
        // A field built without a date opens its drop-down through its only button. The test
        // advances the shown control two months, then makes the field non-nullable. Today's day of
        // year must still come out, so browsing ahead in the popup must not have moved the date
        // the field later takes.
        CalendarField cf = inFrame(Gui.edt(() -> new CalendarField("Today")));
        Gui.click(Gui.find(cf, JButton.class, b -> true));
        // The control is looked up among showing components rather than under cf, because the
        // drop-down's calendar is reached through Gui.showing and not through the field.
        JButton next = Gui.find(Gui.showing(CalendarControl.class), JButton.class, b -> ">".equals(b.getText()));
        Gui.click(next);
        Gui.click(next);
        Gui.run(() -> cf.setNullable(false));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), cf.getDate().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    void calendarFieldDropsDownPicksAndClears() throws Exception {
        CalendarField cf = inFrame(Gui.edt(() -> new CalendarField(new GregorianCalendar(2024, Calendar.MAY, 5), "Today")));
        DateFormat medium = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The field shows its date in the default locale's MEDIUM format, so the expected text is
        // built with the same formatter.
        assertEquals(medium.format(new GregorianCalendar(2024, Calendar.MAY, 5).getTime()), cf.getText());
        List<Object> changes = new ArrayList<>();
        cf.addChangeListener(e -> changes.add(e.getSource()));
        List<String> commands = new ArrayList<>();
        cf.addActionListener(e -> commands.add(e.getActionCommand()));

        Gui.click(Gui.find(cf, JButton.class, b -> true));
        assertTrue(Gui.edt(cf::isPopupVisible));
        CalendarPanel days = Gui.showing(CalendarPanel.class);
        press(days, CalendarTestSupport.pointOfDay(days, 20));
        // Pressing a day in the drop-down both closes it and sets the field to May 20, with one
        // change event whose source is the field.
        assertFalse(Gui.edt(cf::isPopupVisible));
        assertEquals(20, cf.getDate().get(Calendar.DATE));
        assertEquals(medium.format(new GregorianCalendar(2024, Calendar.MAY, 20).getTime()), cf.getText());
        assertEquals(List.of(cf), changes);

        // Delete clears a nullable field
        Gui.click(Gui.find(cf, JButton.class, b -> true));
        // Delete pressed in the drop-down's day grid clears the date. The text then becomes a
        // single space and a second change event is fired; the check for DATE_CLEARED uses
        // contains, so other commands are not ruled out.
        key(Gui.showing(CalendarPanel.class), KeyEvent.VK_DELETE);
        assertNull(cf.getDate());
        assertEquals(" ", cf.getText());
        assertTrue(commands.contains(CalendarField.DATE_CLEARED));
        assertEquals(2, changes.size());

        // a field that must hold a date takes today and refuses null
        Gui.run(() -> cf.setNullable(false));
        // Turning nullable off while the date is null fills in today, and from then on
        // setDate(null) throws with this exact message.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), cf.getDate().get(Calendar.DAY_OF_YEAR));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> cf.setDate(null));
        assertEquals("A date is required.", e.getMessage());
    }
}
