/*
 * Keeps the application's settings. Class initialization creates the flash directories. load
 * registers config.json with FileSystemMonitor, so each detected change re-reads and parses the
 * file on the monitor thread and rebuilds a per-input DigitalInputConfig array. Until that first
 * reload runs, every getter returns its default. The input getters and the rebuild share a lock on
 * CONFIG_FILE, while the numeric getters read the parsed JSON directly. A few values live in the
 * JANOS registry instead of the file.
 */
package com.lanlarex.utility;

import com.lanlarex.filesystem.FileModifiedEvent;
import com.lanlarex.filesystem.FileModifiedListener;
import com.lanlarex.filesystem.FileSystemMonitor;
import com.integpg.janoslib.io.AppLog;
import com.integpg.janoslib.system.UnitConfig;
import com.integpg.janoslib.utils.FileUtils;
import com.integpg.system.JANOS;

import java.io.File;
import java.util.Json;

public class Config {

    public final static File FLASH_UTILITY = new File("/flash/utility/");

    public final static File UTILITY_STORAGE = new File("/flash/utility/storage/");

    private final static File CONFIG_FILE = new File(FLASH_UTILITY, "config.json");

    /**
     * Parsed contents of config.json, replaced wholesale on each reload and null until the first
     * one.
     */
    private static Json _json = null;

    private static DigitalInputConfig[] _digitalInputConfig = null;

    static {
        // mkdir creates only the last directory level, so the parent must be made before the
        // storage directory beneath it.
        if (!FLASH_UTILITY.exists()) {
            System.out.println("make directory: " + FLASH_UTILITY.getPath());
            FLASH_UTILITY.mkdir();
        }
        if (!UTILITY_STORAGE.exists()) {
            System.out.println("make directory: " + UTILITY_STORAGE.getPath());
            UTILITY_STORAGE.mkdir();
        }
        getCycleTimeLogEnabled();
    }

    public static void load() {

        // The listener runs on the monitor's polling thread, not on the thread that called load.
        FileSystemMonitor.addFile(CONFIG_FILE, new FileModifiedListener() {
            @Override
            public void fileModified(FileModifiedEvent fileModifiedEvent) {

                final long start = System.currentTimeMillis();

                try {

                    if (CONFIG_FILE.exists()) {
                        // Holding this lock while the array is replaced and filled keeps
                        // getInputEnabled and getInputConfig from seeing it half built.
                        synchronized (CONFIG_FILE) {
                            String fileContents = FileUtils.readAllText(CONFIG_FILE.getPath());
                            _json = new Json(fileContents);

                            // A fresh array discards every earlier per-input setting, so an input
                            // missing from the new file reverts to defaults.
                            _digitalInputConfig = new DigitalInputConfig[UnitConfig.getInputCount()];

                            // Entries are filled only when the parsed JSON has an InputsEnabled
                            // member; otherwise every entry stays null.
                            if (null == _digitalInputConfig || (null != _json && null != _json.get("InputsEnabled"))) {
                                if (null == _digitalInputConfig) {
                                    _digitalInputConfig = new DigitalInputConfig[UnitConfig.getInputCount()];
                                }

                                try {
                                    // Element i of InputsEnabled configures channel i+1. With four
                                    // inputs and a two-element array, entries 0 and 1 are set,
                                    // while entries 2 and 3 stay null, as do entries for null
                                    // elements. A failed cast ends the loop but keeps the entries
                                    // already set.
                                    final Object[] inputsEnabled = (Object[])_json.get("InputsEnabled");
                                    for (int i=0;i<UnitConfig.getInputCount();i++) {
                                        System.out.println("channelNumber: " + (i +1) + ", inputsEnabled: " + inputsEnabled.length);
                                        if (i < inputsEnabled.length && null != inputsEnabled[i]) {
                                            System.out.println("inputsEnabled["+ i + "]: " + inputsEnabled[i]);
                                            _digitalInputConfig[i] = new DigitalInputConfig((Json)inputsEnabled[i]);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Elapsed milliseconds become seconds, so 1500 ms logs as 1.5.
                final long elapsed = System.currentTimeMillis() - start;
                AppLog.info("Loaded configuration in " + (elapsed / 1000.0) + " seconds");

            }
        });

        // Starting after addFile means the first polling pass already includes the config file.
        FileSystemMonitor.start();

    }

    /**
     * Channels are numbered from 1, so channel 1 reads index 0. An input counts as enabled when
     * any of its five metric flags is set, and CountMultiplier plays no part.
     */
    public static boolean getInputEnabled(int channelNumber) {
        synchronized (CONFIG_FILE) {
            return (null != _digitalInputConfig &&
                    null != _digitalInputConfig[channelNumber-1] &&
                    (_digitalInputConfig[channelNumber-1].Counts ||
                     _digitalInputConfig[channelNumber-1].AvgCycle ||
                     _digitalInputConfig[channelNumber-1].AvgHigh ||
                     _digitalInputConfig[channelNumber-1].AvgLow ||
                     _digitalInputConfig[channelNumber-1].AvailablePercent
                    )
            );
        }
    }

    /**
     * Returns the shared Empty instance, with every flag false and a multiplier of 1, rather than
     * null.
     */
    public static DigitalInputConfig getInputConfig(int channelNumber) {
        synchronized (CONFIG_FILE) {
            if (null == _digitalInputConfig || null == _digitalInputConfig[channelNumber-1]) {
                return DigitalInputConfig.Empty;
            }
            return _digitalInputConfig[channelNumber-1];
        }
    }

    /**
     * Channel n reads element n-1 of RealTimeInputsEnabled. A channel past the end, a null element
     * or a non-Boolean value yields false.
     */
    public static boolean getAnalogInputEnabled(int channelNumber) {
        synchronized (CONFIG_FILE) {
            if (null != _json && null != _json.get("RealTimeInputsEnabled")) {
                try {
                    final Object[] realTimeInputsEnabled = (Object[]) _json.get("RealTimeInputsEnabled");
                    if (channelNumber <= realTimeInputsEnabled.length && null != realTimeInputsEnabled[channelNumber - 1]) {
                        return (Boolean) realTimeInputsEnabled[channelNumber - 1];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Falls back to 6 when the key is absent or cannot be read as an int.
     */
    public static int getMinuteBlockDuration() {
        if (null != _json && null != _json.get("MinuteBlockDuration")) {
            try {
                return _json.getInt("MinuteBlockDuration");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 6;
    }

    /**
     * Falls back to 10 under the same conditions.
     */
    public static int getRealTimeRecordCount() {
        if (null != _json && null != _json.get("RealTimeRecordCount")) {
            try {
                return _json.getInt("RealTimeRecordCount");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 10;
    }

    /**
     * The current time in milliseconds is stored as a decimal string under a per-input key, for
     * input 3 under Din3.
     */
    public static void setLastSixMinuteWriteTime(int inputNumber) {
        final String keyName = "AppData/DigitalInputTracker/Din" + inputNumber + "/$LastSixMinuteWrite";
        JANOS.setRegistryString(keyName, String.valueOf(System.currentTimeMillis()));
    }

    public static long getLastSixMinuteWriteTime(int inputNumber) {
        final String keyName = "AppData/DigitalInputTracker/Din" + inputNumber + "/$LastSixMinuteWrite";
        // The stored string is read back as a double and truncated to long, giving 0 when the key
        // is absent.
        return (long)JANOS.getRegistryDouble(keyName, 0);
    }

    /**
     * Yields false when the registry key is absent.
     */
    public static boolean getCycleTimeLogEnabled() {
        final String keyName = "AppData/utility/CycleTimeLogEnabled";
        return JANOS.getRegistryBoolean(keyName, false);
    }

}
