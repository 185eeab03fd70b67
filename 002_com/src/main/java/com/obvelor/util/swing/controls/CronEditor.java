/*
 * Shows a panel where the user picks a start time, a stop time and one of six repeat kinds, and
 * reads and writes a CronInfo schedule through it. The combo's selected index doubles as the
 * CronInfo frequency number and as the card name in the deck, so TYPES, the frequency constants
 * and the cards must stay in the same order. setCronInfo fills the fields and selects the kind;
 * trySaveCronInfo checks the fields and copies them back, returning a message on the first problem
 * or null on success. The combo's action event switches the visible card and enables or disables
 * the date fields.
 */
package com.obvelor.util.swing.controls;

import com.obvelor.util.module.ModuleITKOUtils;
import com.obvelor.util.swing.layouts.ExpressionLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class CronEditor extends JPanel implements ActionListener {
    /**
     * Labels for the combo, indexed by the frequency constants below (0 through 5); each label is
     * also the card name in the deck, so two equal labels would make two cards share one name.
     */
    private static final String[] TYPES = {
            ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.0" ),
            ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.1" ),
            ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.2" ),
            ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.3" ),//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.4" ),
            ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.5" )
    }; 

    private static final Insets EMPTY_MARGIN = new Insets( 0, 0, 0, 0 );

    /**
     * Each constant equals its CronInfo frequency, so one int serves as combo index, TYPES index
     * and frequency value.
     */
    private static final int ONE_TIME = CronInfo.FREQUENCY_NONE;
    private static final int EVERY = CronInfo.FREQUENCY_MINUTES;
    private static final int DAILY = CronInfo.FREQUENCY_DAILY;
    private static final int WEEKLY = CronInfo.FREQUENCY_WEEKLY;
    private static final int MONTHLY = CronInfo.FREQUENCY_MONTHLY;
    private static final int CRON = CronInfo.FREQUENCY_CRON;

    private DateTime start;
    private DateTime stop;
    private JComboBox run;
    private CardLayout dealer;
    private JPanel deck;

    private JTextField minutes;
    private JCheckBox mon, tue, wed, thu, fri, sat, sun;
    private JTextField days;
    private JTextField cronStr;
    
    /**
     * When true, choosing the minutes kind disables the start and stop fields; read only in
     * handleRunTypeChange.
     */
    private boolean everyXMinutesIsInterval;

    public CronEditor() {
        super( new ExpressionLayout() );
        setup();
    }

    /**
     * The layout strings bind the three labels to the widest label's width and line each field up
     * 4 pixels right of its label, with rows 4 pixels apart; the deck starts under the combo and
     * stretches to the panel's right edge.
     */
    private void setup() {
        start = new DateTime();
        stop = new DateTime();
        run = new JComboBox(TYPES);

        minutes = new JTextField( 6 );
        days = new JTextField( 10 );
        cronStr = new ITKOTextField( 10 );

        deck = new JPanel( dealer = new CardLayout() );
        buildTypeDeck();

        setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );

        add( new LisaLabel( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.6" ) ),//$NON-NLS-1$
             "name = 'startLabel'; w = max(w, stopLabel.w, runLabel.w); h = max(h, start.h)" );//$NON-NLS-1$
        add( start, "name = 'start'; x = startLabel.rx + 4; h = startLabel.h" );//$NON-NLS-1$

        add( new LisaLabel( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.7" ) ),//$NON-NLS-1$
             "name = 'stopLabel'; y = startLabel.by + 4; w = startLabel.w; h = max(h, stop.h)" );//$NON-NLS-1$
        add( stop, "name = 'stop'; x = stopLabel.rx + 4; y = stopLabel.y; h = stopLabel.h" );//$NON-NLS-1$

        add( new LisaLabel( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.8" ) ),//$NON-NLS-1$
             "name = 'runLabel'; y = stopLabel.by + 4; w = startLabel.w; h = max(h, run.h)" );//$NON-NLS-1$
        add( run, "name = 'run'; x = runLabel.rx + 4; y = runLabel.y; h = runLabel.h" );//$NON-NLS-1$

        add( deck, "name = 'deck'; x = run.x; y = runLabel.by + 4; place: rx = parent.rx" );//$NON-NLS-1$

        // Registered last, so building the combo and deck fires no card switch before every card
        // exists.
        run.addActionListener( this );
    }

    /**
     * Adds one card per kind, in the same order as TYPES; the one-time and daily cards are empty
     * panels because those kinds need only the start and stop times.
     */
    private void buildTypeDeck() {
        deck.add( TYPES[ONE_TIME], new JPanel( null ) );

        JPanel p = new JPanel( new BorderLayout( 4, 0 ) );
        p.add( minutes, BorderLayout.CENTER );
        p.add( new JLabel( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.9" ) ), BorderLayout.EAST );//$NON-NLS-1$
        deck.add( TYPES[EVERY], p );

        deck.add( TYPES[DAILY], new JPanel( null ) );

        p = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
        mon = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.10" ) );//$NON-NLS-1$
        tue = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.11" ) );//$NON-NLS-1$
        wed = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.12" ) );//$NON-NLS-1$
        thu = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.13" ) );//$NON-NLS-1$
        fri = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.14" ) );//$NON-NLS-1$
        sat = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.15" ) );//$NON-NLS-1$
        sun = createWeeklyCheckBox( p, ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.26" ) );//$NON-NLS-1$
        deck.add( TYPES[WEEKLY], p );

        p = new JPanel( new BorderLayout( 4, 0 ) );
        p.add( new JLabel( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.16" ) ), BorderLayout.WEST );//$NON-NLS-1$
        p.add( days, BorderLayout.CENTER );
        deck.add( TYPES[MONTHLY], p );
        
        p = new JPanel( new BorderLayout( 4, 0 ) );
        p.add( new JLabel( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.17" ) ), BorderLayout.WEST );//$NON-NLS-1$
        p.add( cronStr, BorderLayout.CENTER );
        deck.add( TYPES[CRON], p );
    }

    /**
     * Puts a 4-pixel strut before every box except the first, so the row has gaps only between the
     * seven boxes.
     */
    private JCheckBox createWeeklyCheckBox( JPanel panel, String label ) {
        JCheckBox box = new JCheckBox( label );
        box.setMargin( EMPTY_MARGIN );

        if( panel.getComponentCount() > 0 ) panel.add( Box.createHorizontalStrut( 4 ) );
        panel.add( box );

        return box;
    }

    public void actionPerformed( ActionEvent e ) {
        if( e.getSource() == run ) handleRunTypeChange();
    }

    /**
     * The combo reports -1 when nothing is selected; clamping to 0 shows the one-time card instead
     * of indexing TYPES with -1.
     */
    private void handleRunTypeChange() {
        int runType = StrictMath.max( run.getSelectedIndex(), 0 );

        // The date fields are disabled only when the flag is set and the minutes kind is chosen.
        // The flag's setter does not call this method, so a change to it takes effect at the next
        // combo action.
        boolean enable = ! everyXMinutesIsInterval || runType != EVERY;

        start.setEnabled( enable );
        stop.setEnabled( enable );

        dealer.show( deck, TYPES[runType] );
    }

    public boolean isEveryXMinutesIsInterval() {
        return everyXMinutesIsInterval;
    }

    public void setEveryXMinutesIsInterval( boolean everyXMinutesIsInterval ) {
        this.everyXMinutesIsInterval = everyXMinutesIsInterval;
    }

    /**
     * Sets start and stop, then fills only the field for the given frequency; the other cards keep
     * whatever text or ticks they had. An unknown frequency leaves the one-time kind selected.
     */
    public void setCronInfo( CronInfo cron ) {
        int runType = ONE_TIME;

        start.setDateTime( cron.getStartTime() );
        stop.setDateTime( cron.getStopTime() );

        switch( cron.getFrequency() ) {
        case CronInfo.FREQUENCY_NONE: {
            runType = ONE_TIME;
            break;
        }
        case CronInfo.FREQUENCY_MINUTES: {
            minutes.setText( String.valueOf( cron.getMinutes() ) );
            runType = EVERY;
            break;
        }
        case CronInfo.FREQUENCY_DAILY: {
            runType = DAILY;
            break;
        }
        case CronInfo.FREQUENCY_WEEKLY: {
            mon.setSelected( cron.isDaySelected( CronInfo.MON ) );
            tue.setSelected( cron.isDaySelected( CronInfo.TUE ) );
            wed.setSelected( cron.isDaySelected( CronInfo.WED ) );
            thu.setSelected( cron.isDaySelected( CronInfo.THU ) );
            fri.setSelected( cron.isDaySelected( CronInfo.FRI ) );
            sat.setSelected( cron.isDaySelected( CronInfo.SAT ) );
            sun.setSelected( cron.isDaySelected( CronInfo.SUN ) );
            runType = WEEKLY;
            break;
        }
        case CronInfo.FREQUENCY_MONTHLY: {
            days.setText( cron.getMonthdays() );
            runType = MONTHLY;
            break;
        }
        case CronInfo.FREQUENCY_CRON: {
            cronStr.setText( cron.getCron() );
            runType = CRON;
            break;
        }
        }

        // Selecting the index fires the combo's action event, which runs handleRunTypeChange and
        // shows the matching card.
        run.setSelectedIndex( runType );
    }

    /**
     * Runs the full check against a throwaway CronInfo, so nothing real is changed; null means
     * valid, otherwise the message to show.
     */
    public String isCronInfoValid() {
        return trySaveCronInfo( new CronInfo() );
    }

    /**
     * The message is dropped, so on invalid input the returned object holds only the fields
     * written before the failing check.
     */
    public CronInfo getCronInfo() {
        CronInfo cron = new CronInfo();
        trySaveCronInfo( cron );
        return cron;
    }

    public void saveCronInfo( CronInfo cron ) {
        trySaveCronInfo( cron );
    }

    /**
     * Checks run in order and stop at the first failure: start valid, stop valid, stop strictly
     * after start, then the check for the chosen kind. Start and stop are written to cron before
     * the ordering check, so a caller's object is partly changed even when a message comes back.
     */
    private String trySaveCronInfo( CronInfo cron ) {
        int runType = run.getSelectedIndex();
        String days = null;

        if( ! this.start.isDateTimeValid() ) return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.18" );//$NON-NLS-1$
        if( ! this.stop.isDateTimeValid() ) return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.19" );//$NON-NLS-1$

        cron.setStartTime( this.start.getDateTime() );
        cron.setStopTime( this.stop.getDateTime() );

        // Equal times fail too, since compareTo returns 0 for them.
        if (cron.getStopTime().compareTo(cron.getStartTime()) <= 0) return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.20" );//$NON-NLS-1$
        
        switch( runType ) {
        case ONE_TIME: {
            cron.setFrequency( CronInfo.FREQUENCY_NONE );
            return null;
        }
        case EVERY: {
            try {
                // The frequency is set before parsing, so for text such as "abc" the object
                // already says minutes when the message is returned.
                cron.setFrequency( CronInfo.FREQUENCY_MINUTES );
                cron.setMinutes( Integer.parseInt( minutes.getText() ) );
                return null;
            }
            catch( Exception ex ) {
                return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.21" );//$NON-NLS-1$
            }
        }
        case DAILY: {
            cron.setFrequency( CronInfo.FREQUENCY_DAILY );
            return null;
        }
        case WEEKLY: {
            // At least one day must be ticked; CronInfo then stores the ticked days as a comma
            // list in Sunday-first order, such as "1,2,6" for Sunday, Monday and Friday.
            if( mon.isSelected() || tue.isSelected() || wed.isSelected()
                    || thu.isSelected() || fri.isSelected() || sat.isSelected()
                    || sun.isSelected() ) {

                cron.setFrequency( CronInfo.FREQUENCY_WEEKLY );
                cron.setWeekdays( mon.isSelected(), tue.isSelected(), wed
                        .isSelected(), thu.isSelected(), fri.isSelected(), sat
                        .isSelected(), sun.isSelected() );
                return null;
            }

            return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.22" );//$NON-NLS-1$
        }
        case MONTHLY: {
            // Trimmed first so that leading or trailing spaces do not reach the validator or the
            // stored value.
            days = this.days.getText().trim();
            
            if( ! validateDaysOfMonth( days ) ) {
                return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.23" );//$NON-NLS-1$
            }
            
            cron.setFrequency( CronInfo.FREQUENCY_MONTHLY );
            cron.setMonthdays( days );
            
            return null;
        }
        case CRON: {
            days = cronStr.getText().trim();
            if (days == null || days.length() == 0) {
                return ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.24" );
            }
            cron.setFrequency( CronInfo.FREQUENCY_CRON );
            cron.setCron(days);
            
            return null;
        }
        // Reached when the combo has no selection (-1) or an index past the six kinds.
        default: {
            throw new InternalError( ModuleITKOUtils.resources.get( "autogen.util.swing.controls.CronEditor.str.25" ) );//$NON-NLS-1$
        }
        }
    }
    
    /**
     * Accepts a list of day numbers separated only by spaces, each from 1 to 31. For example, "1
     * 15 31" passes, while "0 5" fails the range check and "1,15" fails because "1,15" is not a
     * number. Repeats such as "5 5" pass. Any parse error becomes false.
     */
    private boolean validateDaysOfMonth( String days ) {
        try {
            if( days == null || days.length() == 0 ) return false;
            
            StringTokenizer st = new StringTokenizer( days, " " );
            int numDays = st.countTokens();
            int curDay = -1;
            
            // A string made only of spaces yields no tokens; after the caller's trim this cannot
            // happen, but the check keeps the method correct on its own.
            if( numDays == 0 ) return false;
            while( st.hasMoreTokens() ) {
                curDay = Integer.parseInt( st.nextToken() );
                if( curDay < 1 || curDay > 31 ) return false;
            }
            
            return true;
        }
        catch( Exception ex ) {
            return false;
        }
    }
}
