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

    /**
     * Inputs 1 and 2 tracked with different metrics, a count multiplier of 2 on input 1, analog
     * input 1 logged and one-minute blocks.
     */
    public static final String STANDARD_CONFIG = "{\"InputsEnabled\":["
            + "{\"Counts\":true,\"CountMultiplier\":2,\"AvgCycle\":true,\"AvailablePercent\":true},"
            + "{\"Counts\":true,\"AvgCycle\":true,\"AvgHigh\":true,\"AvgLow\":true}],"
            + "\"RealTimeInputsEnabled\":[true],\"MinuteBlockDuration\":1}";

    static {
        new File("/flash/utility").mkdirs();
        JANOS_FOLDER.mkdirs();
    }

    public static void prepare() {
    }

    public static void useStandardConfig() throws Exception {
        useConfig(STANDARD_CONFIG, () -> 1 == Config.getMinuteBlockDuration());
    }

    /**
     * Writes config.json and has Config load it, as the program does, unless it is loaded
     * already; loaded tells when Config holds it.
     */
    public static void useConfig(String text, BooleanSupplier loaded) throws Exception {
        if (loaded.getAsBoolean() && text.equals(read(CONFIG))) {
            return;
        }
        write(CONFIG, text);
        Config.load();
        if (!waitFor(loaded, 15000)) {
            throw new AssertionError("config.json was not loaded: " + text);
        }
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
