package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Serializable schedule used by CronEditor: start and stop times, a frequency, and the one value
 * that frequency uses. It can be stored as a pipe-separated record or turned into a cron
 * expression.
 */
public class CronInfo implements Serializable {

	/**
	 * Changing this breaks reading instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 7924740777456961549L;
	
	/**
	 * These values are also the combo indexes in CronEditor and the order of its TYPES, so they
	 * must stay 0 to 5 in this order.
	 */
	public static final int FREQUENCY_NONE = 0;
	public static final int FREQUENCY_MINUTES = 1;
	public static final int FREQUENCY_DAILY = 2;
	public static final int FREQUENCY_WEEKLY = 3;
	public static final int FREQUENCY_MONTHLY = 4;
	public static final int FREQUENCY_CRON = 5;

	/**
	 * Day codes follow cron day-of-week numbering, with Sunday as 1. Each must stay a single
	 * digit, because isDaySelected finds a code by substring search in the weekdays string.
	 */
	public static final String MON = "2"; //$NON-NLS-1$
	public static final String TUE = "3"; //$NON-NLS-1$
	public static final String WED = "4"; //$NON-NLS-1$
	public static final String THU = "5"; //$NON-NLS-1$
	public static final String FRI = "6"; //$NON-NLS-1$
	public static final String SAT = "7"; //$NON-NLS-1$
	public static final String SUN = "1"; //$NON-NLS-1$ 

	/**
	 * Weekday string
	 */
	public static final String MON_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.10" ); //$NON-NLS-1$
	public static final String TUE_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.11" ); //$NON-NLS-1$
	public static final String WED_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.12" ); //$NON-NLS-1$
	public static final String THU_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.13" ); //$NON-NLS-1$
	public static final String FRI_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.14" ); //$NON-NLS-1$
	public static final String SAT_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.15" ); //$NON-NLS-1$
	public static final String SUN_STR = ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.26" ); //$NON-NLS-1$

	// start date time
	private Date startTime = null;

	// stop date time
	private Date stopTime = null;

	// frequency type
	private int frequency = FREQUENCY_NONE;

	// for minutes frequency
	private int minutes = 0;

	// for wkly frequency, comma delim of sun=1, mon=2, tue=3 etc (same as cron
	// style syntax)
	private String weekdays = null;

	// for monthly frequency, space delimited list of days 1-31 for each day of
	// the month to schedule
	private String monthdays = null;

	// cron style syntax, directly set/get
	private String cron = null;

	/**
	 * Default ctor
	 * 
	 */
	public CronInfo() {
	}

	/**
	 * record related ctor
	 * 
	 * @param record
	 */
	public CronInfo( String record ) {
		// split on pipe
		String[] si = record.split( "\\|" ); //$NON-NLS-1$
		// Record fields in order: frequency|start|stop|minutes|weekdays|monthdays|cron. Fewer than
		// seven fields throws ArrayIndexOutOfBoundsException, and a non-numeric number field
		// throws NumberFormatException.
		long startL = Long.parseLong( si[1] );
		long stopL = Long.parseLong( si[2] );
		this.frequency = Integer.parseInt( si[0] );

		// dates stored as longs from date.getTime()
		this.startTime = startL == 0 ? null : new Date( startL );
		// A stored 0 means no date, so a Date at exactly epoch 0 reads back as null.
		this.stopTime = stopL == 0 ? null : new Date( stopL );

		this.minutes = Integer.parseInt( si[3] );

		// toRecord writes a single space for a null string, and a blank field turns back into null
		// here.
		this.weekdays = si[4].trim().length() == 0 ? null : si[4];

		this.monthdays = si[5].trim().length() == 0 ? null : si[5];
		this.cron = si[6].trim().length() == 0 ? null : si[6];
	}

	/**
	 * Return a record string
	 * 
	 * @return record string
	 */
	public String toRecord() {
		StringBuilder sb = new StringBuilder();

		// NOTE: the field order must match the record constructor;
		// new fields are appended at the end, the loading code ignores
		// anything past the known fields

		sb.append( this.frequency );
		sb.append( '|' ).append( this.startTime == null ? 0 : this.startTime.getTime() );
		sb.append( '|' ).append( this.stopTime == null ? 0 : this.stopTime.getTime() );
		sb.append( '|' ).append( this.minutes );
		// A null string is written as one space rather than nothing, because String.split drops
		// trailing empty fields and a record ending in "|" would lose its cron field. Values must
		// not contain '|', which would shift every later field.
		sb.append( '|' ).append( this.weekdays == null ? " " : this.weekdays ); //$NON-NLS-1$
		sb.append( '|' ).append( this.monthdays == null ? " " : this.monthdays ); //$NON-NLS-1$
		sb.append( '|' ).append( this.cron == null ? " " : this.cron ); //$NON-NLS-1$

		return sb.toString();
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public void setStartTime( Date startTime ) {
		this.startTime = startTime;
	}

	public Date getStopTime() {
		return this.stopTime;
	}

	public void setStopTime( Date stopTime ) {
		this.stopTime = stopTime;
	}

	/**
	 * use for FREQUENCY_MINUTES
	 */
	public int getMinutes() {
		return this.minutes;
	}

	/**
	 * use for FREQUENCY_MINUTES
	 */
	public void setMinutes( int minutes ) {
		this.minutes = minutes;
	}

	/**
	 * For FREQUENCY_WEEKLY, comma delim of 1=sun, 2=mon, 3=tue etc
	 */
	public String getWeekdays() {
		return this.weekdays;
	}

	/**
	 * For FREQUENCY_WEEKLY, final string shold be comma delim of 1=sun, 2=mon,
	 * 3=tue etc
	 */
	public void setWeekdays( String weekdays ) {
		this.weekdays = weekdays;
	}

	/**
	 * For WEEKLY
	 * 
	 * @param mon boolean
	 * @param tue boolean
	 * @param wed boolean
	 * @param thu boolean
	 * @param fri boolean
	 * @param sat boolean
	 * @param sun boolean
	 */
	public void setWeekdays( boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun ) {
		// Capacity 13 fits all seven single-digit codes plus six commas.
		StringBuffer sb = new StringBuffer( 13 );

		// Sunday is appended first so codes come out in ascending order; mon, wed and fri give
		// "2,4,6".
		if( sun ) {
			sb.append( CronInfo.SUN );
			sb.append( "," );
		}
		if( mon ) {
			sb.append( CronInfo.MON );
			sb.append( "," );
		}
		if( tue ) {
			sb.append( CronInfo.TUE );
			sb.append( "," );
		}
		if( wed ) {
			sb.append( CronInfo.WED );
			sb.append( "," );
		}
		if( thu ) {
			sb.append( CronInfo.THU );
			sb.append( "," );
		}
		if( fri ) {
			sb.append( CronInfo.FRI );
			sb.append( "," );
		}
		if( sat ) {
			sb.append( CronInfo.SAT );
			sb.append( "," );
		}

		// Drops the trailing comma. At least one day must be true, because with none the buffer is
		// empty and substring(0, -1) throws StringIndexOutOfBoundsException.
		this.setWeekdays( sb.substring( 0, sb.length() - 1 ) );

	}

	/**
	 * @param daycode day code, eg 1=sun, 2=mon, 3=tue
	 * @return true if selected/present in weekdays
	 */
	public boolean isDaySelected( String daycode ) {
		return doDayCheck( daycode );
	}

	/**
	 * This is a substring match over the comma list, so "3" is found in "2,3,6". Null weekdays
	 * means no day is selected.
	 */
	private boolean doDayCheck( String code ) {

		if( this.weekdays == null ) {
			return false;
		}

		if( this.weekdays.indexOf( code ) > -1 ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * @return Returns the monthdays.
	 */
	public String getMonthdays() {
		return this.monthdays;
	}

	/**
	 * @param monthdays The monthdays to set.
	 */
	public void setMonthdays( String monthdays ) {
		this.monthdays = monthdays;
	}

	/*
	 * FREQUENCY_NONE = 0; FREQUENCY_MINUTES = 1; FREQUENCY_DAILY = 2;
	 * FREQUENCY_WEEKLY = 3; FREQUENCY_MONTHLY = 4; FREQUENCY_CRON = 5;
	 */

	/**
	 * Get frequency, numbers are static FREQUENCY_X class vars
	 * 
	 * @return frequency
	 */
	public int getFrequency() {
		return this.frequency;
	}

	/**
	 * Set frequency
	 * 
	 * @param val FREQUENCY_X number (class static)
	 */
	public void setFrequency( int val ) {
		this.frequency = val;
	}
		
	public String getCron() {
		return cron;
	}

	public void setCron(String string) {
		cron = string;
	}

	/**
	 * Builds a cron expression from this schedule.
	 */
	public String toCron() {
		//Seconds Minutes Hours DayofMonth Month DayofWeek Year
		StringBuffer sb = new StringBuffer( 256 );
		// A cron-type schedule returns its stored expression unchanged, or null if none was set.
		if (frequency == FREQUENCY_CRON) {
			return cron;
		}
		try {
			// Time of day comes from startTime in the default time zone, or from the current time
			// when startTime is null.
			Calendar ca = GregorianCalendar.getInstance();
			if (startTime != null) {
				ca.setTime(startTime);
			}
			else {
				ca.setTime(new Date());
			}
			
			switch ( frequency ) {
				case FREQUENCY_NONE: {
						sb.append(ca.get(Calendar.SECOND));
						sb.append(" ");
						sb.append(ca.get(Calendar.MINUTE));
						sb.append(" ");
						sb.append(ca.get(Calendar.HOUR_OF_DAY));
						sb.append(" ");
						sb.append(ca.get(Calendar.DATE));
						sb.append(" ");
						// Calendar.MONTH counts from 0, so adding 1 gives cron's 1 to 12. A start
						// at 09:30:15 on the 5th of month index 2 gives "15 30 9 5 3 ?".
						sb.append(ca.get(Calendar.MONTH) + 1);
						sb.append(" ");
						sb.append("?");
					break;
				}
				// Start time is not used here. With minutes=15 this gives "0 0/15 * * * ?", which
				// fires at minutes 0, 15, 30 and 45 of every hour.
				case FREQUENCY_MINUTES: {
						sb.append("0");
						sb.append(" ");
						sb.append("0");
						sb.append("/" + minutes);
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append("?");
					break;
				}
				// A start at 09:30:15 gives "15 30 9 * * ?".
				case FREQUENCY_DAILY: {
						sb.append(ca.get(Calendar.SECOND));
						sb.append(" ");
						sb.append(ca.get(Calendar.MINUTE));
						sb.append(" ");
						sb.append(ca.get(Calendar.HOUR_OF_DAY));
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append("?");
					break;
				}
				// Day of month is "?" and the weekday list goes in the day-of-week field, e.g. "15
				// 30 9 ? * 2,4,6".
				case FREQUENCY_WEEKLY: {
						sb.append(ca.get(Calendar.SECOND));
						sb.append(" ");
						sb.append(ca.get(Calendar.MINUTE));
						sb.append(" ");
						sb.append(ca.get(Calendar.HOUR_OF_DAY));
						sb.append(" ");
						sb.append("?");
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append(weekdays);
					break;
				}
				case FREQUENCY_MONTHLY: {
						sb.append(ca.get(Calendar.SECOND));
						sb.append(" ");
						sb.append(ca.get(Calendar.MINUTE));
						sb.append(" ");
						sb.append(ca.get(Calendar.HOUR_OF_DAY));
						sb.append(" ");
						// the editor keeps the days apart with spaces; cron wants "1,15,31"
						sb.append(monthdays.trim().replaceAll("\\s+", ","));
						sb.append(" ");
						sb.append("*");
						sb.append(" ");
						sb.append("?");
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	/**
	 * get string rep
	 */
	public String toString() {
		// Display text only. Weekdays are listed Monday first with Sunday last, each followed by a
		// space.
		StringBuffer sb = new StringBuffer(64);
		switch (getFrequency()) {
			case FREQUENCY_NONE:
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.1" ) );//$NON-NLS-1$
				break;
			case FREQUENCY_MINUTES:
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.2" ) );//$NON-NLS-1$
				sb.append( this.getMinutes() );
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.3" ) );//$NON-NLS-1$
				break;
			case FREQUENCY_DAILY:
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.4" ) );//$NON-NLS-1$
				break;
			case FREQUENCY_WEEKLY:
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.2" ) );//$NON-NLS-1$

				if( this.isDaySelected( CronInfo.MON ) ) {
					sb.append( CronInfo.MON_STR );
					sb.append( " " ); //$NON-NLS-1$
				}

				if( this.isDaySelected( CronInfo.TUE ) ) {
					sb.append( CronInfo.TUE_STR );
					sb.append( " " ); //$NON-NLS-1$
				}

				if( this.isDaySelected( CronInfo.WED ) ) {
					sb.append( CronInfo.WED_STR );
					sb.append( " " ); //$NON-NLS-1$
				}

				if( this.isDaySelected( CronInfo.THU ) ) {
					sb.append( CronInfo.THU_STR );
					sb.append( " " ); //$NON-NLS-1$
				}

				if( this.isDaySelected( CronInfo.FRI ) ) {
					sb.append( CronInfo.FRI_STR );
					sb.append( " " ); //$NON-NLS-1$
				}

				if( this.isDaySelected( CronInfo.SAT ) ) {
					sb.append( CronInfo.SAT_STR );
					sb.append( " " ); //$NON-NLS-1$
				}
				
				if( this.isDaySelected( CronInfo.SUN ) ) {
					sb.append( CronInfo.SUN_STR );
					sb.append( " " ); //$NON-NLS-1$
				}
				
				break;
			case FREQUENCY_MONTHLY:
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.5" ) );//$NON-NLS-1$
				sb.append( this.getMonthdays() );
				break;
				
			case FREQUENCY_CRON:
				sb.append( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronInfo.str.6" ) );//$NON-NLS-1$
				sb.append( this.getCron() );
				break;
		}

		return sb.toString();
	}

	// copies the dates after reading
	private void readObject( ObjectInputStream s ) throws ClassNotFoundException, IOException {
		s.defaultReadObject();

		// Each field becomes a plain Date of the same millisecond, whatever Date subclass the
		// stream held.
		if( this.startTime != null ) this.startTime = new Date( this.startTime.getTime() );
		if( this.stopTime != null ) this.stopTime = new Date( this.stopTime.getTime() );
	}

	private void writeObject( ObjectOutputStream s ) throws IOException {
		s.defaultWriteObject();
	}
}
