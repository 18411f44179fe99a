/*
 * Callback that the file monitor invokes with an event naming the changed file.
 */
package com.lanlarex.filesystem;

public interface FileModifiedListener {

    public void fileModified(FileModifiedEvent fileModifiedEvent);

}
