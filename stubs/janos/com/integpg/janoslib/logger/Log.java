/*
 * Replacement for the unit library's log base: turns each call into one timestamped line.
 */
package com.integpg.janoslib.logger;

import com.integpg.janoslib.text.QuickDateFormat;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds one "timestamp LEVEL message" line per call and passes it to write; error appends the
 * trimmed stack trace.
 */
public abstract class Log implements Logger {

    private static final QuickDateFormat LINE_DATE_FORMAT = new QuickDateFormat("MM/dd/yy HH:mm:ss.fff");

    protected abstract void write(String line);

    @Override
    public void info(String message) {
        log("INFO", message);
    }

    @Override
    public void warn(String message) {
        log("WARN", message);
    }

    @Override
    public void vital(String message) {
        log("VITAL", message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace, true));
        log("ERROR", message + System.lineSeparator() + stackTrace.toString().trim());
    }

    protected void log(String level, String message) {
        write(LINE_DATE_FORMAT.format(System.currentTimeMillis()) + " " + level + " " + message + System.lineSeparator());
    }
}
