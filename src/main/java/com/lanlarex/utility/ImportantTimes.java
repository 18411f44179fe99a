/*
 * Holds public millisecond timestamps for clock-aligned windows (current hour and current minute
 * block), set by updateTimes, and for rolling windows ending now (day, hour and minute block), set
 * by updateRollingTimes. The two print methods format each group for logging, and the block length
 * comes from Config.getMinuteBlockDuration.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.janoslib.utils.DateUtils;

public class ImportantTimes {
    private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yy HH:mm:ss.fff");

    public long RollingDayStart;
    public long RollingHourStart;
    public long StartOfHour;
    public long NextHour;
    public long RollingSixMinutesStart;
    public long StartOfByMinutes;
    public long NextByMinutes;

    public void updateTimes() {
        long now = System.currentTimeMillis();

        // Determine when each hour should begin and end
        StartOfHour = DateUtils.getStartOfHour();
        // 3,600,000 ms is one hour after the start of the hour.
        NextHour = StartOfHour + 3600000L;

        // start and end of the current block of minutes
        int minuteBlockDuration = Config.getMinuteBlockDuration();
        // Rounds down to a multiple of the block length since the epoch. For example, a 6-minute
        // block is 360,000 ms, and at 10:14:30 this gives 10:12:00 with NextByMinutes at 10:18:00.
        StartOfByMinutes = now - (now % (60000L * minuteBlockDuration));
        NextByMinutes = StartOfByMinutes + (60000L * minuteBlockDuration);
    }

    public String printTimes() {
        String result = "StartOfHour: " + QUICK_DATE_FORMAT.format(StartOfHour);
        result += ", NextHour: " + QUICK_DATE_FORMAT.format(NextHour);
        result += ", StartOfByMinutes: " + QUICK_DATE_FORMAT.format(StartOfByMinutes);
        result += ", NextByMinutes: " + QUICK_DATE_FORMAT.format(NextByMinutes);

        return result;
    }

    public void updateRollingTimes() {
        long now = System.currentTimeMillis();

        // Start of the rolling day and hour ending now
        RollingDayStart = now - 86400000L;
        RollingHourStart = now - 3600000L;

        // start of the rolling block of minutes ending now
        int minuteBlockDuration = Config.getMinuteBlockDuration();
        // Spans the configured block length, whatever it is, ending now.
        RollingSixMinutesStart = now - (60000L * minuteBlockDuration);
    }

    public String printRollingTimes() {
        String result = "RollingDayStart: " + QUICK_DATE_FORMAT.format(RollingDayStart);
        result += ", RollingHourStart: " + QUICK_DATE_FORMAT.format(RollingHourStart);
        result += ", RollingSixMinutes: " + QUICK_DATE_FORMAT.format(RollingSixMinutesStart);

        return result;
    }
}
