package com.obvelor.util.swing.components;

import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.AWTEventMulticaster;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CalendarControl
	extends JPanel
	implements ActionListener, ChangeListener, KeyListener {
	//I18N
	private static String[] MONTHS = new DateFormatSymbols().getMonths();

	private final static String LEFT_ARROW =
		ModuleITKOUtils.resources.get("autogen.util.swing.components.CalendarControl.str.0", new String[0]);

	private final static String RIGHT_ARROW =
		ModuleITKOUtils.resources.get("autogen.util.swing.components.CalendarControl.str.1", new String[0]);

	private Calendar currentDate;

	// Layout

	private JButton leftArrow;
	private JSpinner	month;
	private JSpinner	year;
	private JButton rightArrow;
	private CalendarPanel calendarPanel;
	private String actionCommand;

	// Listeners
	private ActionListener listeners;
	private transient boolean listening;

	/**
	 * Creates a new calendar with the current time, the current time
	 * as the anchor, and no anchor text.
	 */
	public CalendarControl() {
		this(null, null, null);
	}

	/**
	 * Creates a new calendar with the given time and anchor date or
	 * text and with the action command "DateSelected".
	 * @param initialDate The initial current time.
	 * @param anchorDate The date to show under an anchor.
	 * @param anchorText The text to show under an anchor.
	 */
	public CalendarControl(
		Calendar initialDate,
		Calendar anchorDate,
		String anchorText) {
		// The given Calendar is kept, not copied. Arrow clicks and spinner changes mutate the
		// caller's object.
		currentDate = (initialDate == null ? Calendar.getInstance() : initialDate);

		leftArrow = createButton(LEFT_ARROW);
		month = createMonthSpinner();
		year = createYearSpinner();
		rightArrow = createButton(RIGHT_ARROW);

		calendarPanel = new CalendarPanel(currentDate);

		actionCommand = "DateSelected";

		calendarPanel.setAnchor(anchorDate, anchorText);

		// Goes to super because the overridden setLayout ignores every call.
		super.setLayout(new ExpressionLayout()); 
		add(
			leftArrow,
			"name = 'leftArrow'; h = max(h, month.h, year.h, rightArrow.h)");
		add(
			month,
			"name = 'month'; x = leftArrow.rx + 1; h = leftArrow.h; place: rx = year.x - 1");
		add(
			year,
			"name = 'year'; h = leftArrow.h; size: x = month.rx + 1; place: x = rightArrow.x - w - 1");
		add(
			rightArrow,
			"name = 'rightArrow'; h = leftArrow.h; size: x = year.rx + 1; place: x = parent.rx - w - 1");
		add(
			calendarPanel,
			"name = 'calendar'; y = leftArrow.by + 1; place: rx = parent.rx; by = parent.by");

		calendarPanel.addActionListener(this);
		leftArrow.addActionListener(this);
		rightArrow.addActionListener(this);

		// Must come after the spinners and calendar panel exist, because the overridden
		// addKeyListener also registers on them.
		addKeyListener(this);
		showCurrentMonth();
	}

	/**
	 * Creates a no-margin, non-highlighted button.
	 */
	private JButton createButton(String text) {
		JButton button = new JButton(text);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		return (button);
	}

	/**
	 * Creates a spinner with all of the months of the year.
	 */
	private JSpinner createMonthSpinner() {
		// Add all of the months, but use ArrayList because
		// we need to remove the 13th "month"
		List<String> list = new ArrayList<String>(Arrays.asList(MONTHS));
		list.remove(12);
		SpinnerListModel model = new SpinnerListModel(list);
		JSpinner result = new JSpinner(model);
		
		model.addChangeListener(this);
		
		return (result);
	}

	/**
	 * Creates a spinner with years.
	 */
	private JSpinner createYearSpinner() {
		SpinnerNumberModel model =
			new SpinnerNumberModel(2000, 1000, 9999, 1);
		JSpinner result = new JSpinner(model);
		
		// The "#0" pattern shows the year without a grouping separator.
		result.setEditor(new JSpinner.NumberEditor(result, "#0"));
		
		model.addChangeListener(this);
		
		return(result);
	}

	/**
	 * Ensures that the spinners are in sync with the current calendar date.
	 */
	private void showCurrentMonth() {
		// Setting the spinner values fires stateChanged. Clearing the flag keeps those events from
		// writing back into currentDate.
		listening = false;
		month.setValue(MONTHS[currentDate.get(Calendar.MONTH)]);
		year.setValue(new Integer(currentDate.get(Calendar.YEAR)));
		calendarPanel.refresh();
		listening = true;
	}

	/**
	 * Shows the currently selected date.
	 */
	public Calendar getDate() {
		return (currentDate);
	}

	/**
	 * Changes the currently selected date.
	 */
	public void setDate(Calendar newDate) {
		if (newDate != null) {
			// Not setting currentDate directly, since we need to
			// stay in sync with the spinners
			currentDate.setTime(newDate.getTime());
			showCurrentMonth();
		}
	}

	/**
	 * Registers the given listener for key events on all input components
	 * of the calendar.
	 */
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		month.addKeyListener(listener);
		year.addKeyListener(listener);
		calendarPanel.addKeyListener(listener);
	}

	/**
	 * Removes the given listener.
	 */
	public void removeKeyListener(KeyListener listener) {
		super.removeKeyListener(listener);
		month.removeKeyListener(listener);
		year.removeKeyListener(listener);
		calendarPanel.removeKeyListener(listener);
	}

	/**
	 * Gives the calendar keyboard focus to the calendar panel so
	 * that the arrow keys are active avoid having to move to the
	 * calendar panel.
	 */
	public void setInitialFocus() {
		calendarPanel.requestFocus();
	}

	/**
	 * Keeps focus traversal inside the calendar.
	 */
	public boolean isFocusCycleRoot() {
		return(true);
	}

	public void setLayout(LayoutManager newManager) {
		// Prevent replacement of ExpressionLayout
	}
	
	public void stateChanged(ChangeEvent event) {
		if (listening) {
			Object source = event.getSource();
			
			if (source == month.getModel()) {
				String name = (String) month.getValue();

				for(int index=0; index<MONTHS.length; index++) {
					if (name.equals(MONTHS[index])) {
						currentDate.set(Calendar.MONTH, index);
						
						// The day overflowed into the next month; step back to the last day of the chosen month
						if (currentDate.get(Calendar.MONTH) != index) {
							// Worked example: on Jan 31 choosing February makes the calendar roll
							// to Mar 3 in a non-leap year. DATE is 3, and subtracting 3 days gives
							// Feb 28.
							int adjust = currentDate.get(Calendar.DATE);
							
							currentDate.add(Calendar.DATE, -adjust);
						}
					}
				}
			} else if (source == year.getModel()) {
				int monthBefore = currentDate.get(Calendar.MONTH);
				currentDate.set(
					Calendar.YEAR, ((Number) year.getValue()).intValue());
				
				// Feb 29 in a non-leap year rolls to Mar 1; step back to the last day of February
				if (currentDate.get(Calendar.MONTH) != monthBefore) {
					currentDate.add(Calendar.DATE, -currentDate.get(Calendar.DATE));
				}
			}
			
			showCurrentMonth();
		}
	}
	
	public void keyPressed(KeyEvent event) {
		// Only unmodified keys are handled here.
		if (event.getModifiers() == 0) {
			switch (event.getKeyCode()) {
				case KeyEvent.VK_ENTER :
					fireActionEvent(actionCommand);
					break;
				case KeyEvent.VK_DELETE:
					// Let CustomDropDown handle that
					break;
			}
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Called when the user selects a date, changes months, &c.
	 */
	public void actionPerformed(ActionEvent event) {
			if (event.getSource() == leftArrow) {
			// Calendar.add clamps the day to the target month, so Mar 31 minus one month gives the
			// last day of February.
			currentDate.add(Calendar.MONTH, -1);
			showCurrentMonth();
		} else if (event.getSource() == rightArrow) {
			currentDate.add(Calendar.MONTH, 1);
			showCurrentMonth();
		} else if (event.getSource() == calendarPanel) {
			// "DateReset" from the panel only resyncs the spinners. Any other panel command is
			// reported as a date selection.
			if ("DateReset".equals(event.getActionCommand())) {
				// Resync the spinners with the current date
				showCurrentMonth();
			} else {
				fireActionEvent(actionCommand);
			}
		}
	}

	/**
	 * Returns the command string used to distinguish date selection calls.
	 */
	public String getActionCommand() {
		return (actionCommand);
	}

	/**
	 * Sets the command string used to distinguish date selection calls.
	 */
	public void setActionCommand(String newCommand) {
		actionCommand = newCommand;
	}

	/**
	 * Adds an action listener to receive notifications when a date is
	 * selected.
	 */
	public void addActionListener(ActionListener listener) {
		// AWTEventMulticaster chains listeners. The field stays null while none are registered.
		listeners = AWTEventMulticaster.add(listeners, listener);
	}

	/**
	 * Removes an action listener.
	 */
	public void removeActionListener(ActionListener listener) {
		listeners = AWTEventMulticaster.remove(listeners, listener);
	}

	/**
	 * Notifies all action listeners of a new action event.  Listeners should
	 * stop any editing in progress and set or retrieve the new date.
	 */
	void fireActionEvent(String sCmd) {
		if (listeners != null) {
			// 1001 is ActionEvent.ACTION_PERFORMED.
			listeners.actionPerformed(new ActionEvent(this, 1001, sCmd));
		}
	}
}
