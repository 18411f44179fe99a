/*
 * Replacement for the unit library's release entry: a version, its date and its notes.
 */
package com.integpg.janoslib.system;

import java.util.ArrayList;

public class ReleaseInfo {

    private final String _version;
    private final String _date;
    private final ArrayList<String> _notes = new ArrayList<>();

    public ReleaseInfo(String version, String date) {
        _version = version;
        _date = date;
    }

    public ReleaseInfo addNote(String note) {
        _notes.add(note);
        return this;
    }

    @Override
    public String toString() {
        return _version + " (" + _date + "): " + String.join("; ", _notes);
    }
}
