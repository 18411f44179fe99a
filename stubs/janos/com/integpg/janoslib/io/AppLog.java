/*
 * Replacement for the unit library's application log: /temp/<application name>.log, each line
 * echoed to the console.
 */
package com.integpg.janoslib.io;

import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;

/**
 * error(Throwable) uses the throwable's own text as the message; the stack trace goes to stderr
 * and to the log.
 */
public class AppLog {

    public static void info(String message) {
        System.out.println(message);
        getLog().info(message);
    }

    public static void error(String message, Throwable throwable) {
        System.err.println(message);
        throwable.printStackTrace();
        getLog().error(message, throwable);
    }

    public static void error(Throwable throwable) {
        error(String.valueOf(throwable), throwable);
    }

    private static Logger getLog() {
        return FileLog.getLog(new LogOptions("/temp/" + Application.getAppName() + ".log").setMaxFileSizeInKb(64));
    }
}
