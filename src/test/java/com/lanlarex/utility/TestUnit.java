package com.lanlarex.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

/**
 * Drives the unit stand-in's files under /temp/janos for the tests, and makes the unit's two
 * volumes when they are missing.
 */
public class TestUnit {

    public static final File JANOS_FOLDER = new File("/temp/janos");
    public static final File IOLOG = new File(JANOS_FOLDER, "iolog.txt");
    public static final File MESSAGES_IN = new File(JANOS_FOLDER, "messages-in.txt");
    public static final File MESSAGES_OUT = new File(JANOS_FOLDER, "messages-out.txt");
    public static final File CONFIG = new File("/flash/utility/config.json");

    static {
        new File("/flash/utility").mkdirs();
        JANOS_FOLDER.mkdirs();
    }

    public static void prepare() {
    }

    public static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void append(File file, String line) throws IOException {
        Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    public static void appendIoEvent(long timestamp, int mask, int states) throws IOException {
        append(IOLOG, timestamp + " " + mask + " " + states);
    }

    /**
     * Waits up to timeoutMillis for the condition; true when it came.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
