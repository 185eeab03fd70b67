/*
 * Combines a calendar date picker and a time entry field side by side in one panel, and reports
 * edits in either one to its own listeners as a ChangeEvent. The constructor disallows a null date
 * on the calendar, lays out the two fields, wires one shared Handler to both, and then fills both
 * with the current moment. setDateTime pushes one Date into both fields. getDateTime reads them
 * back and joins the calendar's day with the field's time through TimeField.mergeDateTime. main
 * builds a modal demo dialog that shows the joined value when OK is pressed.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.GridBagHelper;
import com.obvelor.util.swing.components.CalendarField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** A simple date/time component that combines a {@link CalendarField} and
 *  {@link TimeField} into a single component.
 */
public class DateTime extends JPanel {
    /**
     * The calendar starts at the current moment; its second argument is a localized string from
     * the module resources.
     */
    private CalendarField cf = 
        new CalendarField(Calendar.getInstance(), 
                          ModuleITKOUtils.resources.get("autogen.util.swing.controls.DateTime.str.0"));
    private TimeField tf = new TimeField();
    private EventListenerList listenerList = new EventListenerList();
    public DateTime() {
        // getDateTime calls cf.getDate().getTime() with no null check, so the calendar is not
        // allowed to hold an empty date.
        cf.setNullable(false);
        setup();
        setDateTime(new Date());
    }
    
    /** Sets the date and time.  If {@param d} is null, today's date/time will 
     *  be set.
     */
    public void setDateTime(Date d) {
        // A null argument falls back to now, so both fields always receive a value.
        if (d == null)
            d = new Date();
        // The calendar field takes a Calendar while the time field takes the Date itself, so the
        // same instant is wrapped once for cf only.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cf.setDate(cal);
        tf.setTime(d);
    }
    
    /**
     * Only the two child fields are enabled or disabled here, and listeners are notified even
     * though neither value changed.
     */
    public void setEnabled(boolean e) {
        cf.setEnabled(e);
        tf.setEnabled(e);
        fireStateChanged();
    }
    
    /** True if a parsable time is entered.
     * 
     */
    public boolean isDateTimeValid() {
        // Validity depends only on the time field's text; the date part is not checked.
        return tf.isTimeValid();
    }
    
    /** Returns a {@link Date} built with the date from {@link CalendarField} and 
     *  the time from {@link TimeField}.
     */
    public Date getDateTime() {
        // main calls isDateTimeValid before this, because tf.getTime() is read here without any
        // check.
        return TimeField.mergeDateTime(cf.getDate().getTime(), tf.getTime());
    }
    
    private void setup() {
        Handler h = new Handler();
        // The flow layout has zero gaps, so the only spacing is the 4-pixel strut between the two
        // fields.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(cf); add(Box.createHorizontalStrut(4));
        add(tf.getComponent()); 
        // The calendar reports through ActionEvent and the time field through ChangeEvent; one
        // Handler forwards both to fireStateChanged, so outside listeners see a single event type.
        // The cast selects the ChangeListener overload.
        cf.addActionListener(h);
        tf.addChangeListener((ChangeListener)h);
    }
    
    public void addChangeListener(ChangeListener l) {
        // A null listener is ignored, both when adding and when removing.
        if (l != null)
            listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        if (l != null)
            listenerList.remove(ChangeListener.class, l);
    }

    private void fireStateChanged() {
        // A new event is built on each firing, with this DateTime as its source rather than the
        // child field that changed.
        ChangeEvent event = new ChangeEvent(DateTime.this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
            l.stateChanged(event);
    }

    private final class Handler implements ActionListener, ChangeListener {
        public void actionPerformed(ActionEvent e) { fireStateChanged(); }
        public void stateChanged(ChangeEvent e) { fireStateChanged(); }
    }
    
    /**
     * Shows an information dialog centred on this component, with a localized title.
     */
    private void msg(String m) {
        JOptionPane.showMessageDialog(DateTime.this, m, ModuleITKOUtils.resources.get("autogen.util.swing.controls.DateTime.str.1"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    @NonNls
    public static void main(String args[]) {
        // Demo entry point: a labelled DateTime and an OK button in a dialog.
        JDialog dlg = new JDialog();
        JPanel p = new JPanel(new GridBagLayout());
        final DateTime dt = new DateTime();
        GridBagHelper.addRow2GB(p, new JLabel("Date/Time:"), dt);
        
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An unparsable time shows a message and leaves the dialog open.
                if (!dt.isDateTimeValid()) { dt.msg("Not Valid"); return; }
                Date d = dt.getDateTime();
                // Full month name, 12-hour clock and an AM/PM marker.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MMMMM.dd hh:mm aaa");
                String s = sdf.format(d);
                dt.msg(s);
            }
        });
        bottom.add(ok);
        
        JPanel all = new JPanel(new BorderLayout());
        all.add(p, BorderLayout.CENTER);
        all.add(bottom, BorderLayout.SOUTH);
        dlg.setContentPane(all);
        // closing the dialog disposes it, so the program ends
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog is modal, so show blocks until the dialog is closed.
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }
}
