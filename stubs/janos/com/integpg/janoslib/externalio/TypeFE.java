/*
 * Stand-in for the analog expansion module (a device). Module i is present when
 * /temp/janos/typefe<i+1>.bin exists, and read() takes that file's bytes as its data block.
 */
package com.integpg.janoslib.externalio;

import com.integpg.system.JANOS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

public class TypeFE {

    private static final HashMap<Integer, TypeFE> MODULE_BY_INDEX = new HashMap<>();

    private final File _file;
    private byte[] _dataBlock = new byte[0];

    private TypeFE(File file) {
        _file = file;
    }

    /**
     * The same instance for an index while its file exists; null when it does not.
     */
    public static synchronized TypeFE getByIndex(int index) {
        File file = new File(JANOS.JANOS_FOLDER, "typefe" + (index + 1) + ".bin");
        if (!file.exists()) {
            return null;
        }
        return MODULE_BY_INDEX.computeIfAbsent(index, i -> new TypeFE(file));
    }

    public void read() throws IOException {
        _dataBlock = Files.readAllBytes(_file.toPath());
    }

    public byte[] getDataBlock() {
        return _dataBlock;
    }
}
