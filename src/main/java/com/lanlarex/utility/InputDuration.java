/*
 * Tracks how long one digital input is high within a period that begins at a boundary time, and
 * keeps a JSON snapshot of state, total and percentage. The constructor takes the starting state
 * from the JANOS input bits. updateState receives each transition, and updateBoundaryTime closes
 * the current period and starts the next. Both are synchronized on the instance and refresh the
 * snapshot through updateJson. High time is only added once a first boundary has been set.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.system.JANOS;

import java.text.DecimalFormat;
import java.util.Json;

public class InputDuration {
    private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yyyy HH:mm:ss.fff");
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    private final Logger _log;
    private final int _inputNumber;
    private final String _timePeriodString;
    private final Json _json = new Json();

    /**
     * -1 marks "not yet set" for the boundary, the last rise time and the state.
     */
    private long _boundaryTime = -1L;
    private long _lastTransitionTime = -1L;
    private int _lastState = -1;
    private long _totalizedDuration = 0L;
    /**
     * Written in updateJson under the lock; getPercentage reads it without locking.
     */
    private double _lastPercentage;

    public InputDuration(int inputNumber, String timePeriodString) {
        _log = FileLog.getLog(new LogOptions(String.format("/temp/%s_din%d_inputduration_%s.log",
                Application.getAppName(),
                inputNumber,
                timePeriodString)).setMaxFileSizeInKb(32));
        _log.vital("application startup - " + timePeriodString);
        _inputNumber = inputNumber;
        _timePeriodString = timePeriodString;
        _json.put("TimePeriodString", timePeriodString);
        // Input numbers are 1-based, e.g. input 3 is bit 2 of the state word.
        _lastState = (JANOS.getInputStates() >> (_inputNumber - 1)) & 1;
    }

    void updateState(long transitionTime, int state) {
        synchronized (this) {
            _json.put("State", state);
            // Before the first boundary, transitions only record the state and refresh the
            // snapshot.
            if (-1L != _boundaryTime) {
                if (0 == state) {
                    if (-1L != _lastTransitionTime) {
                        // accumulate the time the input was high
                        long highTime = transitionTime - _lastTransitionTime;
                        _totalizedDuration += highTime;
                    }
                } else {
                    // Any nonzero state counts as high and stamps the rise time.
                    _lastTransitionTime = transitionTime;
                }
            }

            _lastState = state;
            updateJson(transitionTime);
        }
    }

    private void updateJson(long transitionTime) {
        _json.put("Timestamp", QUICK_DATE_FORMAT.format(transitionTime));
        _json.put("Duration", _totalizedDuration);
        double percent = 0.;
        if (-1L != _boundaryTime) {
            _log.info(String.format("transitionTime: %s - _boundaryTime: %s",
                    QUICK_DATE_FORMAT.format(transitionTime),
                    QUICK_DATE_FORMAT.format(_boundaryTime)));
            // The percentage is a fraction, not times 100, e.g. 900,000 ms high over 3,600,000 ms
            // gives 0.25; a zero-length period leaves it at 0.
            long timePeriodDuration = transitionTime - _boundaryTime;
            if (0L < timePeriodDuration) {
                percent = (double) _totalizedDuration / timePeriodDuration;
            }

            _lastPercentage = percent;
            _log.info(String.format("_totalizedDuration: %d / timePeriodDuration: %d = %.2f",
                    _totalizedDuration,
                    timePeriodDuration,
                    _lastPercentage));
        }
        _json.put("Percent", DECIMAL_FORMAT.format(percent));
    }

    public void updateBoundaryTime(long newBoundaryTime) {
        synchronized (this) {
            _log.info("updating " + _timePeriodString + " boundary time to " + QUICK_DATE_FORMAT.format(newBoundaryTime));
            // Only a boundary later than the last rise closes the period; otherwise just the
            // boundary fields change and the total carries over.
            if (newBoundaryTime > _lastTransitionTime) {
                _log.info(String.format("last state: %d", _lastState));
                // An input still high at the boundary has its high time up to the boundary
                // credited to the closing period.
                if (1 == _lastState && -1L != _lastTransitionTime) {
                    long highTime = newBoundaryTime - _lastTransitionTime;
                    _totalizedDuration += highTime;
                }
                // Runs against the old _boundaryTime, so the stored percentage is the closing
                // period's final value.
                updateJson(newBoundaryTime);

                // Moving the rise time to the boundary makes time spent high carry on counting
                // from the start of the new period.
                _lastTransitionTime = newBoundaryTime;
                _totalizedDuration = 0L;
            }

            _boundaryTime = newBoundaryTime;
            _log.info("updated " + _timePeriodString + " boundary time to " + QUICK_DATE_FORMAT.format(newBoundaryTime));
            _json.put("BoundaryStartTime", _boundaryTime);
            _json.put("BoundaryStartTimestamp", QUICK_DATE_FORMAT.format(_boundaryTime));
        }
    }

    double getPercentage() {
        return _lastPercentage;
    }
}
