/*
 * Builds CronInfo objects either through setters or from pipe-separated records. It checks toCron,
 * toRecord and the getters, and reloads each record to confirm the values survive the round trip.
 */
package com.obvelor.util.swing.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class CronInfoTest {

    private static final Date START = new GregorianCalendar(2024, 2, 5, 22, 13, 20).getTime();

    @Test
    void weeklyScheduleGoesToRecordCronAndBack() {
        CronInfo info = new CronInfo();
        info.setStartTime(START);
        info.setFrequency(CronInfo.FREQUENCY_WEEKLY);
        // Only the first, third and fifth flags are set, and they come out as cron days 2, 4 and 6
        // (Monday, Wednesday, Friday), so the flags run from Monday to Sunday.
        info.setWeekdays(true, false, true, false, true, false, false);
        assertEquals("20 13 22 ? * 2,4,6", info.toCron());

        CronInfo back = new CronInfo(info.toRecord());
        assertEquals(CronInfo.FREQUENCY_WEEKLY, back.getFrequency());
        assertEquals(START, back.getStartTime());
        // No stop time was set, so the reloaded record gives null rather than a date.
        assertNull(back.getStopTime());
        assertTrue(back.isDaySelected(CronInfo.WED));
        assertFalse(back.isDaySelected(CronInfo.TUE));
        assertEquals(info.toCron(), back.toCron());
    }

    @Test
    void monthlyDaysBecomeACronList() {
        // A stop field of 0 in the record still comes back as 0 from toRecord, and the month days
        // keep their double space.
        CronInfo info = new CronInfo("4|" + START.getTime() + "|0|0| |1 15  31| ");
        assertEquals("1 15  31", info.getMonthdays());
        assertEquals("20 13 22 1,15,31 * ?", info.toCron());
        assertEquals("4|" + START.getTime() + "|0|0| |1 15  31| ", info.toRecord());
        // Without days there is no cron expression, not a cut-off one.
        assertNull(new CronInfo("4|" + START.getTime() + "|0|0| | | ").toCron());
    }

    @Test
    void everyMinutesAndCronSchedules() {
        // Start and stop are 0 and minutes is 15; the expression uses only the minutes.
        CronInfo info = new CronInfo("1|0|0|15| | | ");
        assertEquals("0 0/15 * * * ?", info.toCron());
        info.setFrequency(CronInfo.FREQUENCY_CRON);
        info.setCron("0 0 12 * * ?");
        // The cron text set on a type-5 schedule survives toRecord and a reload unchanged.
        assertEquals("0 0 12 * * ?", new CronInfo(info.toRecord()).toCron());
    }
}
