/*
 * Stand-in for the unit's message pump. A message is a line "<type> <body>": getMessage reads the
 * lines appended to /temp/janos/messages-in.txt after open, and postMessage appends to
 * /temp/janos/messages-out.txt.
 */
package com.integpg.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

public class MessagePump {

    static final File MESSAGES_IN = new File(JANOS.JANOS_FOLDER, "messages-in.txt");
    static final File MESSAGES_OUT = new File(JANOS.JANOS_FOLDER, "messages-out.txt");

    private final ArrayDeque<String> _lines = new ArrayDeque<>();
    private long _readOffset;

    public void open() {
        _readOffset = MESSAGES_IN.length();
    }

    /**
     * Blocks until a whole line is appended to messages-in.txt. Lines that do not start with a
     * type number are skipped.
     */
    public SystemMsg getMessage() throws InterruptedException, IOException {
        while (true) {
            while (!_lines.isEmpty()) {
                String[] parts = _lines.poll().trim().split("\\s+", 2);
                try {
                    SystemMsg systemMsg = new SystemMsg();
                    systemMsg.type = Integer.parseInt(parts[0]);
                    systemMsg.msg = (2 == parts.length ? parts[1] : "").getBytes(StandardCharsets.UTF_8);
                    return systemMsg;
                } catch (NumberFormatException ignored) {
                }
            }
            Thread.sleep(100);
            readAppendedLines();
        }
    }

    public synchronized void postMessage(SystemMsg systemMsg) throws IOException {
        String line = systemMsg.type + " " + new String(systemMsg.msg, StandardCharsets.UTF_8) + "\n";
        try (FileOutputStream out = new FileOutputStream(MESSAGES_OUT, true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void close() {
        _lines.clear();
    }

    /**
     * Takes the whole lines written past the read offset; a line still being written waits for
     * its newline.
     */
    private void readAppendedLines() throws IOException {
        if (MESSAGES_IN.length() < _readOffset) {
            // the file was emptied or replaced: read it from its start
            _readOffset = 0;
        }
        if (MESSAGES_IN.length() == _readOffset) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(MESSAGES_IN, "r")) {
            raf.seek(_readOffset);
            byte[] appended = new byte[(int) (raf.length() - _readOffset)];
            raf.readFully(appended);
            int end = appended.length;
            while (0 < end && '\n' != appended[end - 1]) {
                end--;
            }
            _readOffset += end;
            for (String line : new String(appended, 0, end, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank()) {
                    _lines.add(line);
                }
            }
        }
    }
}
