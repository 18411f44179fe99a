package com.lanlarex.janoslib.iolog;

import com.integpg.system.IoEvent;
import com.integpg.system.Iolog;

import java.util.ArrayList;

/**
 * Polls the unit's IO log about once a second on a daemon thread and hands each new digital input
 * event to the listeners.
 */
public class DigitalInputsIoLogMonitor implements Runnable {

    private final ArrayList<IoLogListener> _listeners = new ArrayList<>();

    private long _refreshTimestamp = System.currentTimeMillis();

    private Thread _thread = null;

    /**
     * Events stamped after this time are the new ones.
     */
    public void setRefreshTimestamp(long refreshTimestamp) {
        _refreshTimestamp = refreshTimestamp;
    }

    public void addIoLogEventListener(IoLogListener ioLogListener) {
        synchronized (_listeners) {
            _listeners.add(ioLogListener);
        }
    }

    /**
     * Only the first call creates the thread.
     */
    public void start() {
        if (null == _thread) {
            _thread = new Thread(this);
            _thread.setName(getClass().getName());
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    @Override
    public void run() {
        final Iolog iolog = new Iolog();
        while (true) {
            try {
                Thread.sleep(1000);
                poll(iolog);
            } catch (InterruptedException ex) {
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The log gives its events newest first; they are handed out oldest first and the refresh
     * timestamp moves to the newest one.
     */
    void poll(Iolog iolog) {
        iolog.refresh(_refreshTimestamp);
        final IoEvent[] ioEvents = iolog.getInputEvents();
        final ArrayList<IoLogListener> listeners;
        synchronized (_listeners) {
            listeners = new ArrayList<>(_listeners);
        }
        for (int i = ioEvents.length - 1; i >= 0; i--) {
            for (IoLogListener ioLogListener : listeners) {
                ioLogListener.onIoEvent(ioEvents[i]);
            }
        }
        if (0 < ioEvents.length) {
            _refreshTimestamp = ioEvents[0].timestamp;
        }
        for (IoLogListener ioLogListener : listeners) {
            ioLogListener.onIoEventsProcessed();
        }
    }

}
