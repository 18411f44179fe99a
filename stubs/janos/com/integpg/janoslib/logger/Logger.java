/*
 * Replacement for the unit library's logger type, written from the program's calls.
 */
package com.integpg.janoslib.logger;

public interface Logger {

    void info(String message);

    void warn(String message);

    /**
     * Marks a line that matters whatever the log is being used for, such as a startup.
     */
    void vital(String message);

    void error(String message, Throwable throwable);
}
