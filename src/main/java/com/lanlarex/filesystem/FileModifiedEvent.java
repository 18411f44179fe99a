/*
 * Carries the file whose modification was detected, together with the object that reported it, to
 * a listener.
 */
package com.lanlarex.filesystem;

import java.io.File;
import java.util.EventObject;

public class FileModifiedEvent extends EventObject {

    private final File _file;

    public FileModifiedEvent(Object source, File file) {
        super(source);
        _file = file;
    }

    public File getFile() {
        return _file;
    }

}
