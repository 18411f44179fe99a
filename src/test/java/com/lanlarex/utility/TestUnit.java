package com.lanlarex.utility;

import com.integpg.janoslib.system.Application;
import com.integpg.system.JANOS;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

/**
 * Drives the unit stand-in's files under /temp/janos for the tests, and makes the unit's two
 * volumes when they are missing.
 */
public class TestUnit {

    public static final File IOLOG = new File(JANOS.JANOS_FOLDER, "iolog.txt");
    public static final File MESSAGES_IN = new File(JANOS.JANOS_FOLDER, "messages-in.txt");
    public static final File MESSAGES_OUT = new File(JANOS.JANOS_FOLDER, "messages-out.txt");
    public static final File CONFIG = new File("/flash/utility/config.json");

    /**
     * Inputs 1 and 2 tracked with different metrics, a count multiplier of 2 on input 1, analog
     * input 1 logged and one-minute blocks.
     */
    public static final String STANDARD_CONFIG = "{\"InputsEnabled\":["
            + "{\"Counts\":true,\"CountMultiplier\":2,\"AvgCycle\":true,\"AvailablePercent\":true},"
            + "{\"Counts\":true,\"AvgCycle\":true,\"AvgHigh\":true,\"AvgLow\":true}],"
            + "\"RealTimeInputsEnabled\":[true],\"MinuteBlockDuration\":1}";

    private static long _lastTimestamp = 0;

    static {
        // /flash/utility here; the JANOS stand-in makes /temp/janos itself
        new File("/flash/utility").mkdirs();
        Application.init(new AssemblyInfo());
    }

    /**
     * Does nothing but have this class initialize first, for tests that need no other helper.
     */
    public static void prepare() {
    }

    public static void useStandardConfig() throws Exception {
        useConfig(STANDARD_CONFIG, () -> 1 == Config.getMinuteBlockDuration() && Config.getInputEnabled(2));
    }

    /**
     * Writes config.json and has Config load it, as the program does, unless it is loaded
     * already; loaded tells when Config holds it. Config sets the JSON before the inputs, under
     * the lock that getInputEnabled takes: loaded checks a JSON value first, then an input.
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

    /**
     * Starts the program as UtilityMain.main does, without its endless loop, once per test run,
     * with the standard config and an empty IO log.
     */
    public static synchronized void startProgram() throws Exception {
        useStandardConfig();
        if (null == UtilityMain.INSTANCE) {
            write(IOLOG, "");
            UtilityMain.INSTANCE = new UtilityMain();
            UtilityMain.INSTANCE.init();
            // appendPulses stamps its events from 3 s back, and a monitor logs only what comes
            // after its start
            Thread.sleep(3000);
        }
    }

    /**
     * Waits, when needed, until a by-minute block has 20 s to run and began 5 s ago or more: a
     * monitor's thread may take 12 s to start.
     */
    public static void awayFromMinuteBoundary() throws InterruptedException {
        long intoMinute = System.currentTimeMillis() % 60000;
        if (40000 < intoMinute || 5000 > intoMinute) {
            Thread.sleep((65000 - intoMinute) % 60000);
        }
    }

    /**
     * Appends a pulse train to the IO log: for each offset a rising edge, and highMillis later a
     * falling one, of the input. Offsets count from a base a few seconds back that is past every
     * event appended before. Returns the base.
     */
    public static synchronized long appendPulses(int input, long highMillis, long... offsets) throws IOException {
        long base = Math.max(System.currentTimeMillis() - 3000, _lastTimestamp + 1);
        int bit = 1 << (input - 1);
        for (long offset : offsets) {
            appendIoEvent(base + offset, bit, bit);
            appendIoEvent(base + offset + highMillis, bit, 0);
            _lastTimestamp = base + offset + highMillis;
        }
        return base;
    }

    public static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void append(File file, String line) throws IOException {
        Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * What was written to the file since it had the given length; all of it when the file was
     * started again since.
     */
    public static String readSince(File file, long length) {
        String text = read(file);
        return text.length() < length ? text : text.substring((int) length);
    }

    /**
     * How many lines of the file hold the text.
     */
    public static int countLines(File file, String text) {
        return countLines(read(file), text);
    }

    /**
     * How many messages the program posted since the file had the given length hold every one of
     * the parts.
     */
    public static int posted(long length, String... parts) {
        return countLines(readSince(MESSAGES_OUT, length), parts);
    }

    private static int countLines(String text, String... parts) {
        int count = 0;
        for (String line : text.split("\n")) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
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
