package com.lanlarex.janoslib.iolog;

import com.integpg.system.IoEvent;

/**
 * Callback for DigitalInputsIoLogMonitor, run on the monitor's polling thread.
 */
public interface IoLogListener {

    /**
     * One new input event; events come oldest first.
     */
    public void onIoEvent(IoEvent ioEvent);

    /**
     * Called after every poll, once the poll's events have been handed out.
     */
    public void onIoEventsProcessed();

}
