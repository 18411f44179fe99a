/*
 * Polls a set of registered files every ten seconds on a single daemon thread and calls a file's
 * listener whenever its last-modified time differs from the one last recorded. addFile fills two
 * static tables that the polling thread also reads. It records the listener and seeds the recorded
 * time with zero, so an existing file normally fires once on the first pass after start. start
 * creates and launches the thread when none exists yet, and the loop runs until that thread is
 * interrupted.
 */
package com.lanlarex.filesystem;

import com.integpg.janoslib.io.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FileSystemMonitor implements Runnable {

    private final static FileSystemMonitor INSTANCE = new FileSystemMonitor();

    private final static Hashtable<File, FileModifiedListener> LISTENER_BY_FILE = new Hashtable<>();

    private final static Hashtable<File, Long> LAST_MODIFIED_TIME_BY_FILE = new Hashtable<>();

    private static Thread _thread = null;

    /**
     * Registering a file again replaces its listener and resets its recorded time, so it is
     * reported again on the next pass.
     */
    public static void addFile(File file, FileModifiedListener fileModifiedListener) {
        LISTENER_BY_FILE.put(file, fileModifiedListener);
        LAST_MODIFIED_TIME_BY_FILE.put(file, 0L);
    }

    public static void start() {
        if (null == _thread) {
            _thread = new Thread(INSTANCE);
            _thread.setName(INSTANCE.getClass().getName());
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                final ArrayList<File> files = getFiles();
                for (File file : files) {
                    // A missing file is skipped but keeps its recorded time, so it is reported
                    // when it reappears with a different time.
                    if (file.exists()) {
                        final long lastModifiedTime = LAST_MODIFIED_TIME_BY_FILE.get(file);
                        if (file.lastModified() != lastModifiedTime) {
                            AppLog.info(file.getPath() + " has been modified");
                            // The new time is stored before the listener runs, so each distinct
                            // modification time is reported once.
                            LAST_MODIFIED_TIME_BY_FILE.put(file, file.lastModified());
                            final FileModifiedListener fileModifiedListener = LISTENER_BY_FILE.get(file);
                            if (null != fileModifiedListener) {
                                fileModifiedListener.fileModified(new FileModifiedEvent(this, file));
                            }
                        }
                    }
                }
                // Several edits within one ten-second sleep show up as a single change.
                Thread.sleep(10000);
            }
        } catch (InterruptedException ex) {
            AppLog.info(getClass().getName() + " has finished");
        }
    }

    private ArrayList<File> getFiles() {
        final ArrayList<File> files = new ArrayList<>();
        Enumeration<File> filesEnum = LAST_MODIFIED_TIME_BY_FILE.keys();
        while (filesEnum.hasMoreElements()) {
            files.add(filesEnum.nextElement());
        }
        return files;
    }

}
