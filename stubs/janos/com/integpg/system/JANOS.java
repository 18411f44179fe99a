/*
 * Stand-in for the unit itself (JANOS). Its state lives in files under /temp/janos/ so that a
 * person can drive it and read it: the registry in registry.properties (read on each get, written
 * on each set), the IO log in iolog.txt (see Iolog) and the message pump in messages-in.txt and
 * messages-out.txt (see MessagePump).
 */
package com.integpg.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;

public class JANOS {

    public static final File JANOS_FOLDER = new File("/temp/janos");

    private static final File REGISTRY_FILE = new File(JANOS_FOLDER, "registry.properties");

    static {
        JANOS_FOLDER.mkdirs();
    }

    public static synchronized void setRegistryString(String key, String value) {
        Properties registry = readRegistry();
        registry.setProperty(key, value);
        File temporary = new File(JANOS_FOLDER, "registry.properties.tmp");
        try (OutputStream out = new FileOutputStream(temporary)) {
            registry.store(out, "JANOS registry stand-in");
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            Files.move(temporary.toPath(), REGISTRY_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static String getRegistryString(String key, String defaultValue) {
        return readRegistry().getProperty(key, defaultValue);
    }

    public static double getRegistryDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getRegistryString(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * true or false, in any case; anything else gives the default.
     */
    public static boolean getRegistryBoolean(String key, boolean defaultValue) {
        String value = getRegistryString(key, "").trim();
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * The input states of the newest IO log event, 0 when there is none.
     */
    public static int getInputStates() {
        ArrayList<IoEvent> events = Iolog.readEvents();
        return events.isEmpty() ? 0 : events.get(events.size() - 1).states;
    }

    /**
     * Free bytes of the file system holding /flash.
     */
    public static long getFreeFlash() {
        return new File("/flash").getUsableSpace();
    }

    private static synchronized Properties readRegistry() {
        Properties registry = new Properties();
        if (REGISTRY_FILE.exists()) {
            try (InputStream in = new FileInputStream(REGISTRY_FILE)) {
                registry.load(in);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return registry;
    }
}
