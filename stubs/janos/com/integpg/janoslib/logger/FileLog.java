/*
 * Replacement for the unit library's file log: appends timestamped lines to a file and, once the
 * file passes its size limit, moves it to <path>.previous and starts it again.
 */
package com.integpg.janoslib.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class FileLog extends Log {

    private static final HashMap<String, FileLog> LOG_BY_PATH = new HashMap<>();

    private final File _file;
    private final long _maxFileSize;

    private FileLog(LogOptions logOptions) {
        _file = new File(logOptions._path);
        _maxFileSize = 1024L * logOptions._maxFileSizeInKb;
    }

    /**
     * The one log for the options' path; the options of the first call for a path are kept.
     */
    public static FileLog getLog(LogOptions logOptions) {
        synchronized (LOG_BY_PATH) {
            return LOG_BY_PATH.computeIfAbsent(logOptions._path, path -> new FileLog(logOptions));
        }
    }

    @Override
    protected synchronized void write(String line) {
        if (_maxFileSize < _file.length()) {
            File previous = new File(_file.getPath() + ".previous");
            previous.delete();
            _file.renameTo(previous);
        }
        try (OutputStream out = new FileOutputStream(_file, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            System.err.println("cannot write " + _file + ": " + ex.getMessage());
        }
    }
}
