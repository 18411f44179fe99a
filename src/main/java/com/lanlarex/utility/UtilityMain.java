/*
 * Starts the application. It loads config, builds one DigitalInputMonitor per input, registers
 * itself with the I/O log monitor, and starts the instantaneous logger and the message pump with a
 * WebPageListener. The I/O log monitor calls onIoEvent for each event, which hands the event to
 * every enabled channel named in its mask. It then calls onIoEventsProcessed, which on its first
 * call marks the app initialized and always asks each enabled monitor to process its updates. loop
 * blocks until that first call, then starts storage cleanup, prints the important times and
 * sleeps. Both callbacks lock on this instance, so event delivery and update processing never
 * overlap.
 */
package com.lanlarex.utility;

import com.lanlarex.janoslib.iolog.DigitalInputsIoLogMonitor;
import com.lanlarex.janoslib.iolog.IoLogListener;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.integpg.janoslib.io.AppLog;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.system.UnitConfig;
import com.integpg.system.IoEvent;

public class UtilityMain implements IoLogListener {

    /**
     * Shared log that other classes can write boundary details to.
     */
    public static final Logger BOUNDARY_LOG = FileLog.getLog(new LogOptions("/temp/utility_boundary.log").setMaxFileSizeInKb(64));

    private static final DigitalInputsIoLogMonitor INPUT_IO_LOG_MONITOR = new DigitalInputsIoLogMonitor();
    /**
     * Set by main; getDigitalInputMonitor reads the monitor array through it.
     */
    public static UtilityMain INSTANCE;
    private DigitalInputMonitor[] _digitalInputMonitors;
    private final ImportantTimes _importantTimes = new ImportantTimes();
    /**
     * volatile because the monitor's callback thread sets it while the main thread polls it in
     * loop.
     */
    private volatile boolean _initialized = false;

    private final InstantaneousLogger _instantaneousLogger = new InstantaneousLogger();

    public static void main(String[] args) throws InterruptedException {

        Application.init(new AssemblyInfo());
        Application.enableApplicationWatchdog(0);

        INSTANCE = new UtilityMain();
        INSTANCE.init();
        INSTANCE.loop();

    }

    public static DigitalInputMonitor getDigitalInputMonitor(int channel) {
        try {
            // Channels are 1-based: values from 1 to the input count are valid and all others
            // return null. Example: channel 1 maps to array index 0.
            if (0 >= channel || UnitConfig.getInputCount() < channel) {
                return null;
            }

            return INSTANCE._digitalInputMonitors[channel - 1];
        } catch (Exception ex) {
            AppLog.error("error getting digital input monitor for " + channel, ex);
            return null;
        }
    }

    public void init() {
        Config.load();

        _digitalInputMonitors = new DigitalInputMonitor[UnitConfig.getInputCount()];
        for (int i = 0; i < UnitConfig.getInputCount(); i++) {
            _digitalInputMonitors[i] = new DigitalInputMonitor(i + 1);
        }
        System.out.println("created digital input monitor array [" + _digitalInputMonitors.length + ")]");

        AppLog.info("start io log monitor");
        // The refresh timestamp is set to one hour before now.
        INPUT_IO_LOG_MONITOR.setRefreshTimestamp(System.currentTimeMillis() - (60 * 60 * 1000)); // 60 minutes
        // The listener is added before start so that no events reach the monitor without it.
        INPUT_IO_LOG_MONITOR.addIoLogEventListener(this);
        INPUT_IO_LOG_MONITOR.start();

        AppLog.info("start instatntaneous logger");
        _instantaneousLogger.start();

        AppLog.info("add web page listener");
        MessagePumpEngine.addListener(new WebPageListener());

        AppLog.info("start message pump engine");
        MessagePumpEngine.start();
    }

    public void loop() throws InterruptedException {

        if (!_initialized) {
            System.out.println("main not initialized");
            // Polls once a second; an interrupt is ignored, so the wait goes on until
            // initialization.
            while (!_initialized) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        final DirectoryCleanupService storageDirectoryCleanupService = new DirectoryCleanupService(Config.UTILITY_STORAGE.getPath());
        storageDirectoryCleanupService.start();

        // Runs only once the first batch of I/O events has been processed.
        _importantTimes.updateTimes();
        System.out.println(_importantTimes.printTimes());

        // loop forever
        Thread.sleep(Integer.MAX_VALUE);
    }

    @Override
    public void onIoEvent(IoEvent ioEvent) {
        synchronized (this) {
            // Bits 0 to 7 of the mask map to channels 1 to 8. Example: mask 0b101 selects channels
            // 1 and 3.
            for (int chan = 0; chan < 8; chan++) {
                if (1 == ((ioEvent.mask >> chan) & 1)) {
                    boolean inputEnabled = Config.getInputEnabled(chan + 1);
                    if (inputEnabled) {
                        DigitalInputMonitor digitalInputMonitor = _digitalInputMonitors[chan];
                        digitalInputMonitor.addEvent(ioEvent);
                    }
                }
            }
        }
    }

    @Override
    public void onIoEventsProcessed() {

        // Only the first call sets the flag and tells the instantaneous logger; later calls skip
        // straight to processing.
        if (!_initialized) {
            AppLog.info("Inputs Inititalized");
            _initialized = true;

            _instantaneousLogger.setInitialized();
        }

        synchronized (this) {
            // Disabled inputs are skipped here, matching onIoEvent.
            for (int chan = 0; chan < _digitalInputMonitors.length; chan++) {
                boolean inputEnabled = Config.getInputEnabled(chan + 1);
                if (inputEnabled) {
                    _digitalInputMonitors[chan].processUpdates();
                }
            }
        }

    }

}
