/*
 * Keeps running totals of cycle durations and an event count for one input over a window that
 * starts at a boundary time. It works over two lists held by the caller, one of cycle times and
 * one of transition events, and keeps an index into each that marks the first entry inside the
 * window. addCycleTime either adds a new cycle to the totals or steps the index past it. update
 * moves both indexes past entries older than a new boundary and subtracts the cycles it drops. It
 * then sums the remaining events' multipliers into the record's count and divides the totals by
 * that count minus one to get averages. Each list object is also the lock for its own index.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.debug.DEBUG;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.janoslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Json;

public class TimePeriodTracker {

    /**
     * Debug flag name; when it is on, each update also logs the record's JSON and each index move
     * on the event list.
     */
    private static final String DEBUG_TIMEPERIODLOG = "digitallog";
    private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yyyy HH:mm:ss.fff");

    private final Logger _log;
    private final int _inputNumber;
    private final String _timePeriodString;
    /**
     * Held by the caller and also used as the lock for _cycleTimeIndex and the three totals.
     */
    private final ArrayList<CycleTime> _cycleTimeArrayList;
    /**
     * Position of the first cycle inside the window; entries before it no longer count.
     */
    private int _cycleTimeIndex = 0;
    /**
     * Held by the caller and also used as the lock for _ioEventIndex in decrement and update.
     */
    private final ArrayList<TransitionEvent> _ioEventArrayList;
    private int _ioEventIndex = 0;
    /**
     * Sum of durations of the cycles counted in the window; a cycle is added by addCycleTime and
     * subtracted by update.
     */
    private double _totalizedCycleTime = 0;
    private double _totalizedHighTime = 0;
    private double _totalizedLowTime = 0;

    /**
     * Holds the latest count, averages and availability percent, which getJson returns.
     */
    private DigitalInputRecord _record = new DigitalInputRecord();

    /**
     * Start of the window; it is replaced only at the end of an update that does not throw.
     */
    private long _boundaryStartTime;
    private final InputDuration _inputDuration;

    public TimePeriodTracker(int inputNumber, String timePeriodString, ArrayList<CycleTime> cycleTimeArrayList, ArrayList<TransitionEvent> ioEventArrayList, long boundaryStartTime, InputDuration inputDuration) {
        _inputNumber = inputNumber;
        _timePeriodString = timePeriodString;
        _cycleTimeArrayList = cycleTimeArrayList;
        _ioEventArrayList = ioEventArrayList;
        _boundaryStartTime = boundaryStartTime;
        _inputDuration = inputDuration;

        // Example: input 3 with period "six-minute" logs to /temp/<app name>_din3_six_minute.log,
        // and the file is capped at 128 KB.
        _log = FileLog.getLog(new LogOptions("/temp/" + Application.getAppName() + "_din" + inputNumber + "_" + StringUtils.replaceAll(timePeriodString, "-", "_") + ".log").setMaxFileSizeInKb(128));
    }

    public void addCycleTime(CycleTime cycleTime) {

        synchronized (_cycleTimeArrayList) {
            // A cycle whose initial high transition comes before the boundary is already outside
            // the window. It is not totaled; the index steps over it instead.
            if (_boundaryStartTime > cycleTime.InitialTransitionHighTime) {
                _cycleTimeIndex++;
            } else {
                _totalizedCycleTime += cycleTime.getCycleDuration();
                _totalizedHighTime += cycleTime.getHighDuration();
                _totalizedLowTime += cycleTime.getLowDuration();
            }
        }

    }

    public void addTransitionEvent(TransitionEvent transitionEvent) {

        // Events carry no durations, so an event older than the boundary only moves the index.
        if (_boundaryStartTime > transitionEvent.Timestamp) {
            _ioEventIndex++;
        }

    }

    public void decrement() {

        synchronized (_cycleTimeArrayList) {
            // The guard keeps the index at zero or above.
            if (0 < _cycleTimeIndex) {
                _cycleTimeIndex--;
            }
        }

    }

    public void decrementIoEvent() {

        synchronized (_ioEventArrayList) {
            if (0 < _ioEventIndex) {
                _ioEventIndex--;
                // After stepping back, the index points at the event that is logged here.
                TransitionEvent transitionEvent = _ioEventArrayList.get(_ioEventIndex);
                if (DEBUG.is(DEBUG_TIMEPERIODLOG)) {
                    _log.info("decremented " + _timePeriodString + " ioEventIndex to [" + _ioEventIndex + "] " + QUICK_DATE_FORMAT.format(transitionEvent.Timestamp));
                }
            }
        }

    }

    public void update(long boundaryStartTime) {

        try {
            synchronized (_cycleTimeArrayList) {
                // There is nothing to do when the list is empty or the index is already past its
                // end.
                if (0 < _cycleTimeArrayList.size() && _cycleTimeArrayList.size() > _cycleTimeIndex) {
                    CycleTime cycleTime = _cycleTimeArrayList.get(_cycleTimeIndex);
                    int lastIndex = _cycleTimeIndex;
                    // Each cycle that started before the new boundary leaves the window. Its
                    // durations come off the totals and the index moves on. Example: with boundary
                    // 10:06 and cycles starting at 10:04, 10:05 and 10:07, two cycles are
                    // subtracted and the index becomes 2.
                    while (cycleTime.InitialTransitionHighTime < boundaryStartTime) {

                        _log.info(String.format("remove index %d/%d, %d, %.2f, %.2f, %.2f, %d, %.2f, %.2f, %.2f", _cycleTimeIndex, _cycleTimeArrayList.size(), cycleTime.CompletionTime, cycleTime.getCycleDuration(), cycleTime.getHighDuration(), cycleTime.getLowDuration(), _record.Counts - 1, _totalizedCycleTime, _totalizedHighTime, _totalizedLowTime));
                        _totalizedCycleTime -= cycleTime.getCycleDuration();
                        _totalizedHighTime -= cycleTime.getHighDuration();
                        _totalizedLowTime -= cycleTime.getLowDuration();
                        _cycleTimeIndex++;
                        _log.info(String.format("%d/%d, %d, %d, %.2f, %.2f, %.2f", _cycleTimeIndex, _cycleTimeArrayList.size(), cycleTime.CompletionTime, _record.Counts - 1, _totalizedCycleTime, _totalizedHighTime, _totalizedLowTime));

                        // Stopping at the end of the list keeps get() within range; the index is
                        // then equal to the size.
                        if (_cycleTimeArrayList.size() <= _cycleTimeIndex) {
                            break;
                        }
                        cycleTime = _cycleTimeArrayList.get(_cycleTimeIndex);
                    }

                    // The result is logged only when at least one cycle was dropped.
                    if (lastIndex != _cycleTimeIndex) {
                        if (0 != _totalizedCycleTime) {
                            _log.warn(String.format("totalized cycle time is not zero! %d, %.3f, %.3f, %.3f", _record.Counts - 1, _totalizedCycleTime, _totalizedHighTime, _totalizedLowTime));
                        }
                        _log.info("updated " + _timePeriodString + " cycleTimeIndex since " + QUICK_DATE_FORMAT.format(boundaryStartTime) + " to [" + _cycleTimeIndex + "] " + QUICK_DATE_FORMAT.format(cycleTime.CompletionTime));
                    }
                }

            }

            synchronized (_ioEventArrayList) {
                if (0 < _ioEventArrayList.size() && _ioEventArrayList.size() > _ioEventIndex) {
                    TransitionEvent transitionEvent = _ioEventArrayList.get(_ioEventIndex);
                    int lastIndex = _ioEventIndex;
                    // The same walk runs over the events, with no totals to adjust.
                    while (transitionEvent.Timestamp < boundaryStartTime) {
                        _ioEventIndex++;
                        if (_ioEventArrayList.size() <= _ioEventIndex) {
                            break;
                        }
                        transitionEvent = _ioEventArrayList.get(_ioEventIndex);
                    }
                    if (lastIndex != _ioEventIndex) {
                        if (DEBUG.is(DEBUG_TIMEPERIODLOG)) {
                            _log.info("updated " + _timePeriodString + " ioEventIndex since " + QUICK_DATE_FORMAT.format(boundaryStartTime) + " to [" + _ioEventIndex + "] " + QUICK_DATE_FORMAT.format(transitionEvent.Timestamp));
                        }
                    }
                }
            }

            long start = System.currentTimeMillis();
            double counts = 0;
            // Count is the sum of CountMultiplier over the events from the index to the end, cut
            // down to an int. Example: three events of 0.5 sum to 1.5, which gives 1.
            for (int i = _ioEventIndex; i < _ioEventArrayList.size(); i++) {
                TransitionEvent transitionEvent = _ioEventArrayList.get(i);
                counts += transitionEvent.CountMultiplier;
            }
            _record.Counts = (int) counts;
            long elapsed = System.currentTimeMillis() - start;

            // Each average is a total divided by Counts - 1. Example: a cycle total of 30 with
            // Counts 4 gives 10. When Counts is 1 or less, the averages are set to zero, so no
            // division by zero or by a negative number occurs.
            if (0 < _record.Counts - 1) {
                _log.info(String.format("_totalizedCycleTime: %.2f, _totalizedHighTime: %.2f, _totalizedLowTime: %.2f, _record.Counts: %d", _totalizedCycleTime, _totalizedHighTime, _totalizedLowTime, _record.Counts - 1));

                _record.AvgCycleTime = _totalizedCycleTime / (_record.Counts - 1);
                _record.AvgHighTime = _totalizedHighTime / (_record.Counts - 1);
                _record.AvgLowTime = _totalizedLowTime / (_record.Counts - 1);
            } else {
                _record.AvgCycleTime = 0;
                _record.AvgHighTime = 0;
                _record.AvgLowTime = 0;
            }

            if (DEBUG.is(DEBUG_TIMEPERIODLOG)) {
                DigitalInputConfig digitalInputConfig = Config.getInputConfig(_inputNumber);
                _log.info("TimePeriod: " + _timePeriodString + ": " + _record.getJson(digitalInputConfig));
            }
        } catch (Exception ex) {
            // Logs the list size and the index for context, then rethrows. In that case
            // _boundaryStartTime keeps its old value.
            _log.error("_arrayList.size(): " + _cycleTimeArrayList.size() + ", _index: " + _cycleTimeIndex, ex);
            throw ex;
        }

        // From here on, the add methods compare new entries against the new boundary.
        _boundaryStartTime = boundaryStartTime;
    }

    /**
     * Returns the CompletionTime of the first cycle in the window, or -1 when the index has no
     * entry.
     */
    public long getOldestCycleTime() {

        synchronized (_cycleTimeArrayList) {
            _log.info("getOldestCycleTime:: _arrayList.size(): " + _cycleTimeArrayList.size() + ", _index: " + _cycleTimeIndex);
            if (0 < _cycleTimeArrayList.size() && _cycleTimeIndex < _cycleTimeArrayList.size()) {
                CycleTime cycleTime = _cycleTimeArrayList.get(_cycleTimeIndex);
                return cycleTime.CompletionTime;
            }
        }

        return -1;
    }

    public Json getJson() {
        return getJson(false);
    }

    /**
     * When getAll is true, the record is given a null config; otherwise it gets this input's
     * config.
     */
    public Json getJson(boolean getAll) {
        // Scales getPercentage by 100, so 0.25 becomes 25.
        _record.AvailablePercent = _inputDuration.getPercentage() * 100;

        DigitalInputConfig digitalInputConfig = null;
        if (!getAll) {
            digitalInputConfig = Config.getInputConfig(_inputNumber);
        }

        return _record.getJson(digitalInputConfig);
    }
}
