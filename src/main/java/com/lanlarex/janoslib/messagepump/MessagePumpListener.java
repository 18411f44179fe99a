package com.lanlarex.janoslib.messagepump;

import com.integpg.system.SystemMsg;

/**
 * Callback for MessagePumpEngine, run on the engine's dispatch thread for every message.
 */
public interface MessagePumpListener {

    public void messageReceived(SystemMsg systemMsg);

}
