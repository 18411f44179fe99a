/*
 * Drives DigitalInputsIoLogMonitor.poll directly, with no thread, against IO log lines the test
 * appends, and records each callback as the event's offset from t or as "processed".
 */
package com.lanlarex.janoslib.iolog;

import com.integpg.system.IoEvent;
import com.integpg.system.Iolog;
import com.lanlarex.utility.TestUnit;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DigitalInputsIoLogMonitorTest {

    @Test
    void handsOutNewEventsOldestFirstThenReportsEachPoll() throws Exception {
        TestUnit.prepare();
        long t = 1_700_000_000_000L;
        TestUnit.write(TestUnit.IOLOG, "");
        TestUnit.appendIoEvent(t, 1, 1);
        TestUnit.appendIoEvent(t + 100, 1, 0);
        TestUnit.appendIoEvent(t + 200, 2, 2);

        ArrayList<String> calls = new ArrayList<>();
        DigitalInputsIoLogMonitor monitor = new DigitalInputsIoLogMonitor();
        monitor.setRefreshTimestamp(t);
        monitor.addIoLogEventListener(new IoLogListener() {
            @Override
            public void onIoEvent(IoEvent ioEvent) {
                // Offsets from t rather than raw timestamps keep the expected list fixed.
                calls.add(String.valueOf(ioEvent.timestamp - t));
            }

            @Override
            public void onIoEventsProcessed() {
                calls.add("processed");
            }
        });
        Iolog iolog = new Iolog();

        monitor.poll(iolog);
        // After the first poll the refresh timestamp is t + 200, so the second poll hands out only
        // this +300 event; the third finds nothing newer and records just "processed".
        TestUnit.appendIoEvent(t + 300, 1, 3);
        monitor.poll(iolog);
        monitor.poll(iolog);

        // the event at the refresh timestamp itself is not new
        assertEquals(Arrays.asList("100", "200", "processed", "300", "processed", "processed"), calls);
    }
}
