/*
 * Bridges the unit's message pump to in-process listeners through two daemon threads joined by
 * RECEIVED_MESSAGES. start opens the pump once; the receive thread moves each message from the
 * pump into the queue, and the dispatch thread takes them out and calls every listener in turn, so
 * listeners never run on the receive thread. LISTENERS is shared with addListener under its own
 * lock, postMessage goes straight to the pump, and all three paths log through the one file log
 * from getLog.
 */
package com.lanlarex.janoslib.messagepump;

import com.lanlarex.janoslib.collections.BlockingQueue;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;
import com.integpg.system.MessagePump;
import com.integpg.system.SystemMsg;

import java.util.ArrayList;

/**
 * Opens the unit's message pump. A receive thread takes each message from the pump and queues it;
 * a dispatch thread hands each queued message to every listener. Both are daemons.
 */
public class MessagePumpEngine {

    private static final MessagePump MESSAGE_PUMP = new MessagePump();

    private static final BlockingQueue<SystemMsg> RECEIVED_MESSAGES = new BlockingQueue<>();

    private static final ArrayList<MessagePumpListener> LISTENERS = new ArrayList<>();

    private static Logger _engineLog = null;

    private static Thread _receiveThread = null;

    public static void addListener(MessagePumpListener messagePumpListener) {
        synchronized (LISTENERS) {
            LISTENERS.add(messagePumpListener);
        }
    }

    /**
     * Only the first call opens the pump and starts the threads.
     */
    public static synchronized void start() {
        // A non-null receive thread marks the engine as started; start is synchronized, so two
        // callers cannot both pass this check and open the pump twice.
        if (null != _receiveThread) {
            return;
        }
        MESSAGE_PUMP.open();
        RECEIVED_MESSAGES.setName("message pump received messages");

        _receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop has no exit of its own: the first exception from the pump or the
                    // queue ends it, closes the pump and stops all queuing, while the dispatch
                    // thread keeps running.
                    while (true) {
                        RECEIVED_MESSAGES.put(MESSAGE_PUMP.getMessage());
                    }
                } catch (Exception ex) {
                    getLog().error("message pump receive ended", ex);
                    MESSAGE_PUMP.close();
                }
            }
        });
        _receiveThread.setName(MessagePumpEngine.class.getName() + ":receive");
        _receiveThread.setDaemon(true);
        _receiveThread.start();

        Thread dispatchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final SystemMsg systemMsg = RECEIVED_MESSAGES.get();
                        final ArrayList<MessagePumpListener> listeners;
                        synchronized (LISTENERS) {
                            // A copy taken under the lock lets addListener run while listeners are
                            // being called, and a listener that adds another cannot change the
                            // list mid-loop.
                            listeners = new ArrayList<>(LISTENERS);
                        }
                        for (MessagePumpListener messagePumpListener : listeners) {
                            messagePumpListener.messageReceived(systemMsg);
                        }
                    } catch (Exception ex) {
                        // An exception from one listener skips the remaining listeners for this
                        // message only; the loop goes on with the next message.
                        getLog().error("message pump dispatch error", ex);
                    }
                }
            }
        });
        dispatchThread.setName(MessagePumpEngine.class.getName() + ":dispatch");
        dispatchThread.setDaemon(true);
        dispatchThread.start();
    }

    /**
     * Posts the message to the unit's message pump; a failure is logged.
     */
    public static void postMessage(SystemMsg systemMsg) {
        try {
            MESSAGE_PUMP.postMessage(systemMsg);
        } catch (Exception ex) {
            getLog().error("error posting message of type " + systemMsg.type, ex);
        }
    }

    public static synchronized Logger getLog() {
        if (null == _engineLog) {
            // Made on first call and kept; synchronized on the class, the same lock start holds,
            // so only one log is created, named after the application and capped at 64 KB.
            _engineLog = FileLog.getLog(new LogOptions("/temp/" + Application.getAppName() + "_messagepump.log").setMaxFileSizeInKb(64));
        }
        return _engineLog;
    }

}
