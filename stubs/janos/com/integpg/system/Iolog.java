/*
 * Stand-in for the unit's IO log. The events are read from /temp/janos/iolog.txt, one a line:
 * "<epoch ms> <changed-input mask> <input states>", in decimal. Other lines are skipped.
 */
package com.integpg.system;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

public class Iolog {

    static final File IOLOG_FILE = new File(JANOS.JANOS_FOLDER, "iolog.txt");

    private IoEvent[] _inputEvents = new IoEvent[0];

    /**
     * Reads the input events stamped after since.
     */
    public void refresh(long since) {
        ArrayList<IoEvent> events = new ArrayList<>();
        for (IoEvent ioEvent : readEvents()) {
            if (since < ioEvent.timestamp) {
                events.add(ioEvent);
            }
        }
        Collections.reverse(events);
        _inputEvents = events.toArray(new IoEvent[0]);
    }

    /**
     * The events of the last refresh, newest first.
     */
    public IoEvent[] getInputEvents() {
        return _inputEvents;
    }

    /**
     * Every event of the file, in file order.
     */
    static ArrayList<IoEvent> readEvents() {
        ArrayList<IoEvent> events = new ArrayList<>();
        if (!IOLOG_FILE.exists()) {
            return events;
        }
        try {
            for (String line : Files.readAllLines(IOLOG_FILE.toPath())) {
                String[] fields = line.trim().split("\\s+");
                if (3 == fields.length) {
                    try {
                        IoEvent ioEvent = new IoEvent();
                        ioEvent.timestamp = Long.parseLong(fields[0]);
                        ioEvent.mask = Integer.parseInt(fields[1]);
                        ioEvent.states = Integer.parseInt(fields[2]);
                        events.add(ioEvent);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return events;
    }
}
