/*
 * Handles message-pump messages whose type equals the application ID. Each one goes to a fresh
 * listener on its own thread, which parses the bytes as JSON and acts on its "Command". The reply
 * is JSON posted with the same message type. "get-data-files" lists the files whose names start
 * with "din" plus the Input, in the storage directory chosen by "SelectedChart".
 * "get-realtime-records" returns one input's real-time cycle records. An unknown command, a
 * missing field or an unmatched chart produces no reply.
 */
package com.lanlarex.utility;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.janoslib.messagepump.MessagePumpListener;
import com.integpg.janoslib.logger.Logger;
import com.integpg.system.SystemMsg;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Json;

public class WebPageListener implements MessagePumpListener {

    /**
     * The request fields are set only on the instance made per message, so each thread works on
     * its own copy.
     */
    private SystemMsg _systemMsg;
    private Json _receivedJson;
    private String _commandString;

    @Override
    public void messageReceived(SystemMsg systemMsg) {
        if (AssemblyInfo.APP_ID == systemMsg.type) {
            // Each message gets its own listener, so no other message's thread changes its fields.
            final WebPageListener request = new WebPageListener();
            request._systemMsg = systemMsg;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final Logger log = MessagePumpEngine.getLog();
                        log.info(Thread.currentThread().getName() + " started");

                        long start = System.currentTimeMillis();

                        // Any exception from parsing or handling is caught below and printed, so
                        // the thread ends without a reply.
                        request.processMessage();

                        long elapsed = System.currentTimeMillis() - start;
                        log.info(request._commandString + " processed in " + elapsed);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void processMessage() {
        // The message bytes are decoded with the platform's default charset.
        String contentJsonString = new String(_systemMsg.msg);
        _receivedJson = new Json(contentJsonString);
        _commandString = _receivedJson.getString("Command");
        System.out.println("commandString: " + _commandString);
        // Commands match without regard to case.
        if ("get-data-files".equalsIgnoreCase(_commandString)) {
            getDataFiles();
        } else if ("get-realtime-records".equalsIgnoreCase(_commandString)) {
            getRealtimeRecords();
        }
    }

    private void sendReponse(Json json) {
        SystemMsg responseMsg = new SystemMsg();
        // The reply reuses the request's type, so the same listener type can recognize it.
        responseMsg.type = _systemMsg.type;
        responseMsg.msg = json.toString().getBytes();

        MessagePumpEngine.postMessage(responseMsg);
    }

    private void getDataFiles() {
        String inputString = _receivedJson.getString("Input");
        System.out.println("inputString: " + inputString);

        String selectedChartString = _receivedJson.getString("SelectedChart");
        System.out.println("selectedChartString: " + selectedChartString);

        // Both Input and SelectedChart are required; without them nothing is sent.
        if (null == inputString || null == selectedChartString) {
            return;
        }

        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                // Name filter: accepts any file whose name begins with "din" followed by the Input
                // text.
                return name.startsWith("din" + inputString);
            }
        };

        Json json = new Json();
        json.put("Message", "data-files");

        File storageLocation = null;

        // Chart names map to storage directories: six-minute to by-days, day-by-hours and
        // year-by-weeks to by-weeks, and month-by-days and year-by-months to by-months.
        if ("six-minute".equalsIgnoreCase(selectedChartString)) {
            storageLocation = DigitalInputMonitor.BY_DAYS_STORAGE;
        } else if ("day-by-hours".equalsIgnoreCase(selectedChartString)
                || "year-by-weeks".equalsIgnoreCase(selectedChartString)) {
            storageLocation = DigitalInputMonitor.BY_WEEKS_STORAGE;
        } else if ("month-by-days".equalsIgnoreCase(selectedChartString)
                || "year-by-months".equalsIgnoreCase(selectedChartString)) {
            storageLocation = DigitalInputMonitor.BY_MONTHS_STORAGE;
        }

        System.out.println("storageLocation: " + storageLocation);
        // A chart name that matched no directory leaves storageLocation null, and no reply is
        // sent.
        if (null != storageLocation) {
            String[] files = storageLocation.list(filenameFilter);
            json.put("Files", files);
            sendReponse(json);
        }
    }

    private void getRealtimeRecords() {
        String inputString = _receivedJson.getString("Input");
        System.out.println("inputString: " + inputString);

        if (null == inputString) {
            return;
        }

        // A non-numeric Input throws NumberFormatException, which the thread's catch prints.
        int input = Integer.parseInt(inputString);
        // Zero is rejected here; other out-of-range inputs get null from getDigitalInputMonitor
        // and are rejected below.
        if (0 == input) {
            return;
        }

        System.out.println("get realtime records for input " + input);
        DigitalInputMonitor digitalInputMonitor = UtilityMain.getDigitalInputMonitor(input);
        if (null == digitalInputMonitor) {
            return;
        }
        Json[] realTimeCycleTimesJsonArray = digitalInputMonitor.getRealTimeCycleTimesJsonArray();

        Json json = new Json();
        json.put("Message", "realtime-records");
        // The reply is stamped with the current time in milliseconds.
        json.put("Timestamp", System.currentTimeMillis());
        json.put("Input", input);
        json.put("Records", realTimeCycleTimesJsonArray);
        sendReponse(json);
    }
}
