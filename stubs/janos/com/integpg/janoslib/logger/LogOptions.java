/*
 * Replacement for the unit library's log options: the file of a FileLog and its size limit.
 */
package com.integpg.janoslib.logger;

public class LogOptions {

    final String _path;
    int _maxFileSizeInKb = 64;

    public LogOptions(String path) {
        _path = path;
    }

    public LogOptions setMaxFileSizeInKb(int maxFileSizeInKb) {
        _maxFileSizeInKb = maxFileSizeInKb;
        return this;
    }
}
