package com.lanlarex.utility;

import com.integpg.system.IoEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The window and available-percent rules the input metrics rest on.
 */
class TimePeriodTrackerTest {

    private static final long BOUNDARY = 1_800_000_000_000L;

    private final ArrayList<CycleTime> _cycleTimes = new ArrayList<>();
    private final ArrayList<TransitionEvent> _ioEvents = new ArrayList<>();

    @Test
    void countsWeighedEventsAndAveragesCyclesSinceTheWindowStart() {
        TestUnit.prepare();
        TimePeriodTracker tracker = new TimePeriodTracker(4, "test", _cycleTimes, _ioEvents, BOUNDARY, new InputDuration(4, "test"));

        // rising edges at -2 s (before the window), 0, 1 s and 4 s, each counting 1.5
        rise(tracker, -2000, 1.5);
        rise(tracker, 0, 1.5);
        cycle(tracker, -2000, -1500, 0);
        cycle(tracker, 0, 250, 1000);
        rise(tracker, 1000, 1.5);
        cycle(tracker, 1000, 2000, 4000);
        rise(tracker, 4000, 1.5);

        tracker.update(BOUNDARY);
        Json json = tracker.getJson(true);
        // 4.5 counts are truncated to 4; 4 s of cycles in the window over 4 - 1
        assertEquals(4, json.getInt("Counts"));
        assertEquals(4.0 / 3, json.getDouble("AvgCycle"), 1e-9);
        assertEquals(1.25 / 3, json.getDouble("AvgHigh"), 1e-9);

        // moving the start past the cycle that began at 0 drops it and its rising edge
        tracker.update(BOUNDARY + 1000);
        json = tracker.getJson(true);
        assertEquals(3, json.getInt("Counts"));
        assertEquals(3.0 / 2, json.getDouble("AvgCycle"), 1e-9);
        assertEquals(1.0 / 2, json.getDouble("AvgHigh"), 1e-9);
    }

    @Test
    void availablePercentCountsHighTimeUpToEachBoundary() {
        TestUnit.prepare();
        InputDuration inputDuration = new InputDuration(4, "test");

        // nothing is timed before the first boundary
        inputDuration.updateState(BOUNDARY - 5000, 1);
        inputDuration.updateBoundaryTime(BOUNDARY);
        inputDuration.updateState(BOUNDARY + 1000, 0);
        inputDuration.updateState(BOUNDARY + 3000, 1);
        inputDuration.updateState(BOUNDARY + 5000, 0);
        inputDuration.updateState(BOUNDARY + 6000, 1);
        // 1 s, 2 s, then 4 s still high when the 10 s period closes
        inputDuration.updateBoundaryTime(BOUNDARY + 10000);
        assertEquals(0.7, inputDuration.getPercentage(), 1e-9);

        // the input high across the boundary counts from the boundary on
        inputDuration.updateState(BOUNDARY + 12000, 0);
        inputDuration.updateBoundaryTime(BOUNDARY + 20000);
        assertEquals(0.2, inputDuration.getPercentage(), 1e-9);
    }

    private void rise(TimePeriodTracker tracker, long offset, double countMultiplier) {
        IoEvent ioEvent = new IoEvent();
        ioEvent.timestamp = BOUNDARY + offset;
        TransitionEvent transitionEvent = new TransitionEvent(ioEvent, countMultiplier);
        _ioEvents.add(transitionEvent);
        tracker.addTransitionEvent(transitionEvent);
    }

    private void cycle(TimePeriodTracker tracker, long high, long low, long completion) {
        CycleTime cycleTime = new CycleTime();
        cycleTime.InitialTransitionHighTime = BOUNDARY + high;
        cycleTime.TransitionLowTime = BOUNDARY + low;
        cycleTime.CompletionTime = BOUNDARY + completion;
        _cycleTimes.add(cycleTime);
        tracker.addCycleTime(cycleTime);
    }
}
