/*
 * Starts the program once for the class and drives it through files: commands go in as lines of
 * TestUnit.MESSAGES_IN or straight to a WebPageListener, and answers are read back from
 * TestUnit.MESSAGES_OUT. Each test takes the outgoing file's length before acting and hands it to
 * TestUnit.posted, so only lines written after that mark are counted.
 */
package com.lanlarex.utility;

import com.integpg.system.SystemMsg;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The web page's commands, sent to the running program over the message pump.
 */
class WebPageListenerTest {

    @BeforeAll
    static void start() throws Exception {
        TestUnit.startProgram();
    }

    @Test
    void answersDataFilesWithTheInputsFilesOfTheChart() throws Exception {
        // Input 7 gets both a day file and a week file; the answer for the six-minute chart must
        // list only the day file.
        TestUnit.write(new File(DigitalInputMonitor.BY_DAYS_STORAGE, "din7_2026Dec17.dat"), "");
        TestUnit.write(new File(DigitalInputMonitor.BY_WEEKS_STORAGE, "din7_2026wk51.dat"), "");
        long sent = TestUnit.MESSAGES_OUT.length();

        TestUnit.append(TestUnit.MESSAGES_IN, "1500 {\"Command\":\"get-data-files\",\"Input\":\"7\",\"SelectedChart\":\"six-minute\"}");

        assertTrue(TestUnit.waitFor(() -> 1 == TestUnit.posted(sent, "1500 {\"Message\":\"data-files\",\"Files\":[\"din7_2026Dec17.dat\"]}"), 10000));
    }

    @Test
    void answersEachOfSeveralCommandsThatArriveTogether() throws Exception {
        TestUnit.write(new File(DigitalInputMonitor.BY_DAYS_STORAGE, "din7_2026Dec17.dat"), "");
        long sent = TestUnit.MESSAGES_OUT.length();

        // handed on back to back, as the dispatch thread does: each runs on a thread of its own
        WebPageListener listener = new WebPageListener();
        // Fifty rounds of two commands, so 100 answers in all, 50 of each kind.
        for (int i = 0; i < 50; i++) {
            listener.messageReceived(command("{\"Command\":\"get-data-files\",\"Input\":\"7\",\"SelectedChart\":\"six-minute\"}"));
            listener.messageReceived(command("{\"Command\":\"get-realtime-records\",\"Input\":\"2\"}"));
        }

        // Once at least 100 answers have appeared, the half-second pause lets any extra ones
        // arrive, so the exact counts of 50 below also catch duplicates.
        assertTrue(TestUnit.waitFor(() -> 100 <= TestUnit.posted(sent, "1500 {\"Message\":\""), 10000));
        Thread.sleep(500);
        assertEquals(50, TestUnit.posted(sent, "1500 {\"Message\":\"data-files\",\"Files\":[\"din7_2026Dec17.dat\"]}"));
        assertEquals(50, TestUnit.posted(sent, "1500 {\"Message\":\"realtime-records\",\"Timestamp\":", "\"Input\":2,"));
    }

    /**
     * Builds the message as the dispatch thread would hand it on: type 1500, with the JSON body as
     * bytes.
     */
    private static SystemMsg command(String body) {
        SystemMsg systemMsg = new SystemMsg();
        systemMsg.type = 1500;
        systemMsg.msg = body.getBytes();
        return systemMsg;
    }

    @Test
    void answersRealTimeRecordsWithTheInputsNewestCycles() throws Exception {
        long pushed = TestUnit.MESSAGES_OUT.length();
        // The expected record, stamped base + 900, reports 0.2 s high, 0.7 s low and a 0.9 s
        // cycle, which matches the 200 and 900 passed here.
        long base = TestUnit.appendPulses(2, 200, 0, 900);
        String record = "{\"Timestamp\":" + (base + 900) + ",";
        // Waits for the program's own push of that record, so the command is sent only after the
        // program has the cycle.
        assertTrue(TestUnit.waitFor(() -> 0 < TestUnit.posted(pushed, record), 20000));
        // A fresh mark taken after the push, so the pushed record is not counted as the answer.
        long sent = TestUnit.MESSAGES_OUT.length();

        TestUnit.append(TestUnit.MESSAGES_IN, "1500 {\"Command\":\"get-realtime-records\",\"Input\":\"2\"}");

        // the answer puts its Timestamp before Input, the push after Records
        assertTrue(TestUnit.waitFor(() -> 1 == TestUnit.posted(sent, "1500 {\"Message\":\"realtime-records\",\"Timestamp\":",
                "\"Input\":2,\"Records\":[", record + "\"Timestring\":\"", "\"CycleTime\":0.9,\"HighTime\":0.2,\"LowTime\":0.7}"), 10000));
    }
}
