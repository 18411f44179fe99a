/*
 * Every ten seconds, aligned to the wall clock, reads the TypeFE module behind each enabled analog
 * input. It writes a 12-byte record, a 4-byte seconds timestamp followed by 8 bytes of the
 * module's data block, into one file per module. The record's position in the file is set by the
 * time of day. The daemon thread idles until setInitialized is called.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.externalio.TypeFE;
import com.integpg.janoslib.system.UnitConfig;
import com.integpg.janoslib.utils.DateUtils;
import com.integpg.system.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstantaneousLogger implements Runnable {
    private Thread _thd;
    /**
     * Volatile, so that a flag set by another thread is seen by the polling loop in run.
     */
    private volatile boolean _initialized = false;

    public void start() {
        if (null == _thd) {
            _thd = new Thread(this);
            _thd.setName(this.getClass().getName());
            _thd.setDaemon(true);
            _thd.start();
        }
    }

    public void run() {
        System.out.println("intstantaneous logger not initialized");

        // Checks every ten seconds, so startup can lag setInitialized by up to ten seconds.
        while (!_initialized) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ignored) {
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        while (true) {
            try {

                // Sleeps to the next multiple of ten seconds, e.g. at ...23,456 ms it sleeps 6,544
                // ms and wakes at ...30,000.
                int sleepDuration = 10000 - (int) (System.currentTimeMillis() % 10000);
                Thread.sleep(sleepDuration);
                getInstantaneous();
            } catch (InterruptedException ex) {
                ex.printStackTrace(System.err);
            }
        }
    }

    private void getInstantaneous() {
        RandomAccessFile raf = null;
        TypeFE lastFe = null;
        byte[] timeBytes = new byte[4];

        for (int i = 0; i < UnitConfig.getInputCount(); i++) {
            boolean inputEnabled = Config.getAnalogInputEnabled(i + 1);
            if (inputEnabled) {
                try {
                    // Four inputs share each module: indexes 0 to 3 map to module 0 and the file
                    // typeFE_1.dat.
                    TypeFE typeFe = TypeFE.getByIndex(i / 4);
                    if (null != typeFe) {
                        // Inputs are visited in increasing order, so each module is read and
                        // written at most once per pass even when several of its inputs are
                        // enabled.
                        if (null == lastFe || lastFe != typeFe) {
                            lastFe = typeFe;
                            typeFe.read();
                            int time = (int) (System.currentTimeMillis() / 1000);
                            ArrayUtils.setInt(timeBytes, 0, time);
                            String filename = new File(Config.UTILITY_STORAGE, "typeFE_" + ((i / 4) + 1) + ".dat").getPath();
                            System.out.println("typeFe.getDataBlock().length: " + typeFe.getDataBlock().length);

                            raf = null;
                            try {
                                int secondsIntoDay = (int) (DateUtils.getMillisIntoDay() / 1000);
                                System.out.println("secondsIntoDay: " + secondsIntoDay);
                                // Ten-second slots give 8,640 records per day, e.g. 08:00:00 is
                                // slot 2,880 at byte 34,560. Each day overwrites the same offsets.
                                int index = secondsIntoDay / 10;

                                raf = new RandomAccessFile(filename, "rw");
                                raf.seek(index * 12);
                                raf.write(timeBytes, 0, 4);
                                raf.write(typeFe.getDataBlock(), 0, 8);
                                raf.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } finally {
                                if (null != raf) {
                                    // The finally block also closes the file when a write throws
                                    // before the close in the try block.
                                    raf.close();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the wait loop in run; the flag is never cleared.
     */
    public void setInitialized() {
        _initialized = true;
    }
}
