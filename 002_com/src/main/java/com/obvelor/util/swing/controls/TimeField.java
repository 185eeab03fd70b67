package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * <p> A simple fixed-size time field based on {@link SimpleDateFormat} and a {@link JTextField} component. </p>
 */
public class TimeField {

    private SimpleDateFormat sdf;

    private JTextField timeTF = null;

    private boolean required = false;

    private boolean doFocusValidation = false;

    private String originalValue;

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Constructs a timefield with the default format.
     */
    public TimeField() {
        this(null, false);
    }

    /**
     * Constructs a date field with the provided format. The field may be indicated {@code required} so that an empty
     * field is not accepted as a valid time.
     * 
     * @param fmt
     *            the format string used by {@link SimpleDateFormat} to parse and generate dates and times.
     * @param required
     *            indicates if this field is required, i.e. an empty field is not a valid time.
     */
    public TimeField(String fmt, boolean required) {
        this.required = required;

        if (fmt == null) {
            fmt = ModuleITKOUtils.resources.get("autogen.util.swing.controls.TimeField.str.0", new String[0]);
        }

        // The column count is the pattern length times 1.25, truncated. For example, "HH:mm:ss"
        // with 8 characters gives 10 columns.
        timeTF = new JTextField((int) (fmt.length() * 1.25));
        sdf = new SimpleDateFormat(fmt);
        timeTF.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // focusLost reads this value, so it depends on focus having been gained first.
                originalValue = timeTF.getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Any edit since focus was gained fires the event, including invalid text, and it
                // fires before validation.
                if (!originalValue.equals(timeTF.getText())) {
                    fireChangeEvent();
                }

                if (!doFocusValidation) {
                    return;
                }
                if (!isTimeValid()) {
                    error(ModuleITKOUtils.resources.get("autogen.util.swing.controls.TimeField.str.1", new String[] {
                                                                                                                     sdf
                                                                                                                         .toPattern() }));
                    // Focus is pulled back so the invalid text must be corrected before the user
                    // can leave the field.
                    timeTF.requestFocus();
                }
            }
        });
    }

    public void addChangeListener(ChangeListener l) {
        if (l != null) {
            listenerList.add(ChangeListener.class, l);
        }
    }

    public void removeChangeListener(ChangeListener l) {
        if (l != null) {
            listenerList.remove(ChangeListener.class, l);
        }
    }

    private void fireChangeEvent() {
        ChangeEvent event = new ChangeEvent(this);

        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    /**
     * Enables or disables this field for input.
     * 
     * @param e
     *            if {@code true}, enables this field; if {@code false}, disables it
     */
    public void setEnabled(boolean e) {
        timeTF.setEnabled(e);
    }

    /**
     * Indicates whether this field should perform validation upon losing focus.
     * 
     * @param on
     *            if {@code true}, validation will be performed upon losing focus
     */
    public void setFocusValidation(boolean on) {
        this.doFocusValidation = on;
    }

    /**
     * Returns the component associated with this field. This is the {@code JTextField} component.
     * 
     * @return the component associated with this field.
     */
    public Component getComponent() {
        return timeTF;
    }

    /**
     * Displays the contents of {@code tm} in this field as text.
     * 
     * @param tm
     *            a date.
     */
    public void setTime(Date tm) {
        // SimpleDateFormat.format throws on null, so tm must not be null.
        String s = sdf.format(tm);
        timeTF.setText(s);
    }

    /**
     * Returns the time value represented by the content of this field as a {@code java.util.Date}. If the text can't
     * be parsed, or this field is <i>not</i> required and there is no text in the field, this function returns
     * {@code null}.
     * 
     * @return a {@code java.util.Date} object.
     */
    public Date getTime() {
        // Every exception, not only ParseException, yields null. A null result therefore means
        // either optional-and-empty or unparsable text.
        try {
            return tryGetTime();
        } catch (Exception ex) {}

        return null;
    }

    /**
     * Indicates whether the content of this field is a valid time.
     * 
     * @return {@code true} if the field contains a valid time; {@code false} otherwise
     */
    public boolean isTimeValid() {
        try {
            tryGetTime();
            return true;
        } catch (Exception ex) {}

        return false;
    }

    private Date tryGetTime() throws ParseException {
        String s = timeTF.getText();

        // A required field sends empty text on to parse, which fails, so empty counts as invalid.
        if (!required && (s == null || s.length() == 0)) {
            return null;
        }
        // SimpleDateFormat parses from the start and is lenient by default. Trailing text after a
        // parsable time is ignored, and out-of-range fields roll over.
        return sdf.parse(s);
    }

    private void error(String msg) {
        JOptionPane.showMessageDialog(timeTF, msg, ModuleITKOUtils.resources
            .get("autogen.util.swing.controls.DateTime.str.1", new String[0]), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Merges the date part of {@code date} with the time portion of {@code time}.
     * 
     * @param date
     *            the {@code java.util.Date} whose date will be used.
     * @param time
     *            the {@code java.util.Date} whose time will be used; the current time if {@code null}.
     * @return a new {@code java.util.Date} containing the date portion of {@code date} and the time portion of {@code
     *         time}.
     */
    public static Date mergeDateTime(Date date, Date time) {
        // Both calendars use the default time zone and locale. date must not be null.
        Calendar timeC = Calendar.getInstance();

        if (time == null) {
            timeC.setTime(new Date());
        } else {
            timeC.setTime(time);
        }

        Calendar dateC = Calendar.getInstance();
        dateC.setTime(date);
        // HOUR_OF_DAY is the 24-hour field, so AM or PM carries over. For example, a date at 00:00
        // merged with 14:30:05.250 gives that day at 14:30:05.250.
        dateC.set(Calendar.HOUR_OF_DAY, timeC.get(Calendar.HOUR_OF_DAY));
        dateC.set(Calendar.MINUTE, timeC.get(Calendar.MINUTE));
        dateC.set(Calendar.SECOND, timeC.get(Calendar.SECOND));
        dateC.set(Calendar.MILLISECOND, timeC.get(Calendar.MILLISECOND));
        return dateC.getTime();
    }
}
