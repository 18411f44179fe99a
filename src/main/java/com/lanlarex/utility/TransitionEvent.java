/*
 * Pairs an I/O event's timestamp with the amount it adds to an input's count.
 */
package com.lanlarex.utility;

import com.integpg.system.IoEvent;

public class TransitionEvent {

    public long Timestamp;
    public double CountMultiplier;

    public TransitionEvent(IoEvent ioEvent, double countMultiplier) {
        this.Timestamp = ioEvent.timestamp;
        this.CountMultiplier = countMultiplier;
    }
}
