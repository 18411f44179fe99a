/*
 * Holds the three millisecond timestamps of one cycle (when it went high, went low and completed)
 * and derives durations in seconds from them. Each duration is 0 while either timestamp it needs
 * is still 0. getJson builds its object once and caches it in _json, so timestamps set afterwards
 * are not reflected.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.text.QuickDateFormat;

import java.util.Json;

public class CycleTime {

    private final static QuickDateFormat JSON_DATE_FORMAT = new QuickDateFormat("MM/dd/yyyy HH:mm");

    public long InitialTransitionHighTime;
    public long TransitionLowTime;
    public long CompletionTime;

    public Json _json = null;

    /**
     * With high at 1000, low at 3500 and completion at 5000, this gives 2.5 s high, 1.5 s low and
     * a 4.0 s cycle.
     */
    public double getHighDuration() {
        if (0 != InitialTransitionHighTime && 0 != TransitionLowTime) {
            return (TransitionLowTime - InitialTransitionHighTime) / 1000.0d;
        }
        return 0;
    }

    public double getLowDuration() {
        if (0 != CompletionTime && 0 != TransitionLowTime) {
            return (CompletionTime - TransitionLowTime) / 1000.0d;
        }
        return 0;
    }

    public double getCycleDuration() {
        if (0 != InitialTransitionHighTime && 0 != CompletionTime) {
            return (CompletionTime - InitialTransitionHighTime) / 1000.0d;
        }
        return 0;
    }

    public Json getJson() {
        if (null == _json) {
            _json = new Json();
            _json.put("Timestamp", CompletionTime);
            // Timestring renders CompletionTime as month/day/year hours:minutes.
            _json.put("Timestring", JSON_DATE_FORMAT.format(CompletionTime));
            _json.put("CycleTime", getCycleDuration());
            _json.put("HighTime", getHighDuration());
            _json.put("LowTime", getLowDuration());
        }
        return _json;
    }

}
