/*
 * Runs the whole program once through TestUnit.startProgram, feeds pulse trains through the IO log
 * file, then waits on what the program publishes: rolling metrics in the registry, cycle-event
 * files, realtime-records and boundary-crossed messages in MESSAGES_OUT, and by-days, by-weeks and
 * by-months record files. The boundary test instead makes its own DigitalInputMonitor for input 3,
 * which the standard config does not track, and passes events to addEvent directly. Every check
 * polls with waitFor and long timeouts, since the program's threads work on their own schedule.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.system.IoEvent;
import com.integpg.system.JANOS;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The input jobs, with IO log events fed to the running program, and boundaries crossed by
 * events stamped past them.
 */
class DigitalInputMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        TestUnit.startProgram();
    }

    private static Json rollingMetrics(int input) {
        String metrics = JANOS.getRegistryString("AppData/Utility/Din" + input + "/$RollingMetrics", null);
        // An unset registry key reads as an empty Json, not null.
        return null == metrics ? new Json() : new Json(metrics);
    }

    @Test
    void publishesRollingMetricsOfTheTrackedPulses() throws Exception {
        TestUnit.awayFromMinuteBoundary();
        // input 1 counts twice per pulse; two whole cycles of 1 s, high for 0.4 s
        TestUnit.appendPulses(1, 400, 0, 1000, 2000);

        // Three rising edges, at offsets 0, 1000 and 2000, each count 2 on input 1, giving 6; the
        // wait is on the hourly window, then both windows are read.
        assertTrue(TestUnit.waitFor(() -> 6 == ((Json) rollingMetrics(1).get("RollingHourlyAverage")).getInt("Counts"), 20000));
        for (String window : new String[]{"RollingSixMinuteAverage", "RollingHourlyAverage"}) {
            Json metrics = (Json) rollingMetrics(1).get(window);
            assertEquals(6, metrics.getInt("Counts"));
            // the averages divide the 2 s of cycles by the counts less one
            assertEquals(0.4, metrics.getDouble("AvgCycle"), 1e-9);
        }
    }

    @Test
    void logsEachCompletedCycleWhenCycleLogIsOn() throws Exception {
        // Turns on the registry flag that makes the program write cycle lines; the finally block
        // turns it off again so later tests do not produce them.
        JANOS.setRegistryString("AppData/utility/CycleTimeLogEnabled", "true");
        try {
            // A 250 ms pulse at 0, then the falling edge, then the next rise at 1500 completes one
            // cycle: 1.500 s cycle, 0.250 s high and 1.250 s low, stamped and filed by the hour of
            // base + 1500.
            long base = TestUnit.appendPulses(2, 250, 0, 1500);
            File file = new File("/flash/utility/storage/by-hours/din2_" + new QuickDateFormat("yyyyMMddHH00").format(base + 1500) + "_cycleevents.dat");
            String line = new QuickDateFormat("MM/dd/yyyy HH:mm:ss.fff").format(base + 1500) + ", 1.500, 0.250, 1.250";
            assertTrue(TestUnit.waitFor(() -> 1 == TestUnit.countLines(file, line), 20000), line);
        } finally {
            JANOS.setRegistryString("AppData/utility/CycleTimeLogEnabled", "false");
        }
    }

    @Test
    void pushesRealTimeRecordsAfterEachCycle() throws Exception {
        // The file's length before the pulses; posted reads only what follows it, so messages from
        // earlier tests cannot match.
        long sent = TestUnit.MESSAGES_OUT.length();
        // A 300 ms pulse at 0 followed by a rise at 700 completes a cycle with CycleTime 0.7,
        // HighTime 0.3 and LowTime 0.4, timestamped at base + 700 in milliseconds.
        long base = TestUnit.appendPulses(2, 300, 0, 700);

        assertTrue(TestUnit.waitFor(() -> 0 < TestUnit.posted(sent, "{\"Message\":\"realtime-records\",\"Input\":2,\"Records\":[",
                "{\"Timestamp\":" + (base + 700) + ",\"Timestring\":\"" + new QuickDateFormat("MM/dd/yyyy HH:mm").format(base + 700) + "\",\"CycleTime\":0.7,\"HighTime\":0.3,\"LowTime\":0.4}"), 20000));
    }

    @Test
    void writesByMinuteAndHourlyRecordsAtTheBoundaries() throws Exception {
        TestUnit.awayFromMinuteBoundary();
        ImportantTimes times = new ImportantTimes();
        times.updateTimes();
        long sent = TestUnit.MESSAGES_OUT.length();
        // The by-days file is named by the day of the next block end, and the by-weeks and
        // by-months files by the next hour; record stamps are in epoch seconds.
        File byDays = new File("/flash/utility/storage/by-days/din3_" + new QuickDateFormat("yyyyMMMdd").format(times.NextByMinutes) + ".dat");
        String byMinuteStamp = "\"Timestamp\":" + times.NextByMinutes / 1000 + ",";
        File byWeeks = new File("/flash/utility/storage/by-weeks/din3_" + new QuickDateFormat("yyyywkWY").format(times.NextHour) + ".dat");
        File byMonths = new File("/flash/utility/storage/by-months/din3_" + new QuickDateFormat("yyyyMMM").format(times.NextHour) + ".dat");
        String hourlyStamp = "\"Timestamp\":" + times.NextHour / 1000 + ",";
        // input 3 is not tracked by the running program, so only this monitor writes its files;
        // those of an earlier run in the same hour go first
        for (File file : new File[]{byDays, byWeeks, byMonths}) {
            file.delete();
        }
        DigitalInputMonitor monitor = new DigitalInputMonitor(3);
        monitor.processUpdates();

        // each event past the block's end crosses it; the last one crosses the hour too
        monitor.addEvent(ioEvent(times.NextByMinutes + 1, 1));
        monitor.addEvent(ioEvent(times.NextByMinutes + 2, 0));
        monitor.addEvent(ioEvent(times.NextHour + 1, 1));

        assertTrue(TestUnit.waitFor(() -> 1 == TestUnit.countLines(byMonths, hourlyStamp), 20000));
        // Only the by-months file is awaited; the by-days and by-weeks files are then read once.
        assertEquals(3, TestUnit.countLines(byDays, byMinuteStamp));
        assertEquals(1, TestUnit.countLines(byWeeks, hourlyStamp));

        assertEquals(3, TestUnit.posted(sent, "\"boundary-crossed\",\"Input\":3,\"BoundaryName\":\"by-minute\""));
        assertEquals(1, TestUnit.posted(sent, "\"boundary-crossed\",\"Input\":3,\"BoundaryName\":\"hourly\""));
    }

    private static IoEvent ioEvent(long timestamp, int state) {
        IoEvent ioEvent = new IoEvent();
        ioEvent.timestamp = timestamp;
        // Input 3 is bit 2 in both mask and states, the same 1 << (input - 1) layout that
        // appendPulses uses.
        ioEvent.mask = 1 << 2;
        ioEvent.states = state << 2;
        return ioEvent;
    }
}
