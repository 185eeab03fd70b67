/*
 * A date field with a drop-down CalendarControl that holds the chosen Calendar, or null when the
 * field is nullable, and shows it as medium-format text. The control always works on its own
 * Calendar: the constructor hands it a clone, and setDate and showPopup copy a time into it. Date
 * picks, Enter and Delete come back as action events from the control to actionPerformed, which
 * records the date, fires a state change and hides the popup. Text is recomputed by setDate and
 * popupClosed.
 */
package com.obvelor.util.swing.components;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.util.Calendar;

public class CalendarField
    extends CustomDropDown
{
    private static final DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);

    @NonNls
	public static final String DATE_CLEARED = "DateCleared";
        
    /**
     * Null means no date; it can only stay null while nullable is true.
     */
    private Calendar date;
    /**
     * Fixed when the field is built; the control marks it as its anchor date, and it is the
     * fallback when there is no date.
     */
    private Calendar today;
    private boolean nullable;

    private CalendarControl calendar = null;

    public CalendarField()
    {
        this(null, null);
    }

    public CalendarField(Calendar date)
    {
        this(date, null);
    }

    public CalendarField(String anchorText)
    {
        this(null, anchorText);
    }

    public CalendarField(Calendar date, String anchorText)
    {
        super(false);

        // The caller's Calendar is kept by reference, not copied.
        this.date = date;
        today = Calendar.getInstance();
        nullable = true;

        // The control works on a copy, so its navigation alters neither this.date nor today.
        Calendar work = (Calendar) (date == null ? today : date).clone();

        setText(determineText());
        
        addToPopup(calendar = new CalendarControl(work, today, anchorText));
        addKeyListener(this);
        calendar.addActionListener(this);
    }
        
    /**
     * Listeners join the control's list, so they receive its "DateSelected" and DATE_CLEARED
     * events, not events from this field.
     */
    public void addActionListener(ActionListener listener)
    {
        calendar.addActionListener(listener);
    }

    // Once the calendar exists, key listeners are registered on it instead
    public void addKeyListener(KeyListener listener)
    {
        if (calendar == null)
            super.addKeyListener(listener);
        else
        {
            if(listener!=null)
                calendar.addKeyListener(listener);
        }
    }

    private String determineText()
    {
    	// DateFormat is not thread safe.
    	synchronized (formatter)
    	{
     		// A null date shows as a single space.
     		return (date == null ? " " : formatter.format(date.getTime()));    		
    	}
    }
    
    public boolean isNullable()
    {
        return (nullable);
    }

    public void setNullable(boolean newState)
    {
        nullable = newState;

        // Turning nullability off while empty fills the field with today's date.
        if (!nullable && date == null)
        {
            setDate(today);
        }
    }

    public Calendar getDate()
    {
        return (date);
    }

    public void setDate(Calendar newDate)
    {
        if (newDate == null && !nullable)
            throw new IllegalArgumentException(ModuleITKOUtils.resources.get("autogen.util.swing.components.CalendarField.str.1", new String[0]));

        date = newDate;

        // A null date leaves the control on its previous date; only the text is blanked.
        if (date != null)
            calendar.setDate((Calendar) date.clone());
        setText(determineText());

        // Cause everything to redraw without selection
        repaint();
    }

    /** Clears the date on Delete when the field is nullable; other keys
     are passed on to the drop-down.
     */
    public void keyPressed(KeyEvent event)
    {
        if (event.getModifiers() == 0)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.VK_DELETE:
                    // When the field is not nullable, Delete is not consumed and goes on to the
                    // drop-down.
                    if (nullable)
                    {
                        date = null;
                        // Consuming the event keeps the final super.keyPressed call from also
                        // handling Delete.
                        event.consume();

                        // The event comes back to actionPerformed here, which fires the state
                        // change; this method does not update the text itself.
                        calendar.fireActionEvent(DATE_CLEARED);
                        hidePopup();
                    }
                    break;
            }
        }
        if (!event.isConsumed())
            super.keyPressed(event);
    }

    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() == calendar) 
        {
            // This literal only matches while the control keeps its default action command.
            if("DateSelected".equals(event.getActionCommand())) 
            {
                // Note the user selected a new date
                date = (Calendar) calendar.getDate().clone();
                fireStateChanged();
            } 
            else if(DATE_CLEARED.equals(event.getActionCommand()) && nullable) 
            {
                // Note the user cleared the date
                fireStateChanged();
            }

            // Any command from the control, including an unrecognised one, closes the popup.
            hidePopup();
            
        }
        else
        {
            super.actionPerformed(event);
        }
    }

    public void showPopup()
    {
        // Tell the calendar to use the current date
        if (date == null)
            calendar.setDate(today);
        else
            calendar.setDate(date);

        super.showPopup();
        // Focus is moved to the day grid only after the popup is shown, so the arrow keys work at
        // once.
        calendar.setInitialFocus();
    }

    protected void popupClosed()
    {
        // Sync the text field with the date on close
        setText(determineText());
    }
}
