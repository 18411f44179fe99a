/*
 * Supplies the application's identity and release history by assigning the static fields inherited
 * from AssemblyBase in a static initializer. That initializer runs once, when the class is first
 * initialized, and holds no logic beyond plain constant assignments. Code that reads NAME,
 * VERSION, BUILD_TIME or RELEASE_NOTES sees these values only after this class has been
 * initialized.
 */
package com.lanlarex.utility;

import com.integpg.janoslib.system.AssemblyBase;
import com.integpg.janoslib.system.ReleaseInfo;

public class AssemblyInfo extends AssemblyBase {

    /**
     * Being a compile-time constant, this value is inlined where it is read, so reading it does
     * not by itself run the static initializer below.
     */
    public static final int APP_ID = 1500;

    static {
        NAME = "utility";
        // VERSION is a plain string assigned exactly as written, and nothing here parses it.
        VERSION = "4.0./*//*/801";
        BUILD_TIME = "build-time:03/04/21 15:17 -05:00";

        // Each ReleaseInfo takes a version label and a date string. addNote yields a ReleaseInfo,
        // so notes can be chained, as in the entry that carries two notes. The array keeps entries
        // in the order they are written.
        RELEASE_NOTES = new ReleaseInfo[]{ new ReleaseInfo("1.0", "27 aug 2018").addNote("Initial Implementation"),
                new ReleaseInfo("1.1", "28 aug 2018").addNote("tracking a bug where elements in the list were out of order!"),
                new ReleaseInfo("1.2", "29 aug 2018").addNote("the rolling average was only being recalcutated on transitions or time period boundaries.  events should fall out of the windows and be adjusted on the fly."),
                new ReleaseInfo("1.3", "10 sep 2018").addNote("rolling time period not updating as records fall out of the window"),
                new ReleaseInfo("2.0", "11 mar 2018").addNote("implement configuration"),
                new ReleaseInfo("2.1", "24 sep 2018").addNote("implement getting data files using the message pump"),
                new ReleaseInfo("2.2", "01 oct 2018").addNote("implemented real-time digital"),
                new ReleaseInfo("2.3", "10 oct 2018").addNote("implemented real time grid view"),
                new ReleaseInfo("2.4", "16 oct 2018").addNote("now only updating cycles in real-time after the application has been initialized"),
                new ReleaseInfo("2.5", "30 oct 2018").addNote("implementing available percent").addNote("selecting which metrics get logged for each input"),
                new ReleaseInfo("2.6", "29 nov 2018").addNote("implementing count multiplier"),
                new ReleaseInfo("2.7", "20 nov 2018").addNote("add notification message when boundaries are crossed"),
                new ReleaseInfo("2.8", "16 jan 2019").addNote("reworked each input monitor to be single threaded"),
                new ReleaseInfo("2.9", "28 jan 2019").addNote("adding all metrics to registry keys"),
                new ReleaseInfo("2.10", "11 feb 2019").addNote("updating to use janoslib iologmonitor for digital inputs"),
                new ReleaseInfo("2.11", "15 apr 2019").addNote("debugging large average times"),
                new ReleaseInfo("3.0", "03 jun 2019").addNote("added cycleevent log for each input in flash/utility/storage"),
                new ReleaseInfo("3.1", "08 dec 2020").addNote("added cycleevent log enabled configuration"),
                new ReleaseInfo("4.0", "24 feb 2021").addNote("fixing flash full issue.  implementing better storage cleanup")

        };
    }

}
