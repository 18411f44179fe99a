package com.lanlarex.utility;

import com.integpg.system.JANOS;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The running program's analog logging of module 1, which RealTimeInputsEnabled turns on.
 */
class InstantaneousLoggerTest {

    private static final File TYPE_FE_1 = new File("/flash/utility/storage/typeFE_1.dat");

    @Test
    void writesTheModulesDataIntoTheDaysTenSecondSlotAtEachMark() throws Exception {
        TestUnit.startProgram();
        byte[] dataBlock = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        Files.write(new File(JANOS.JANOS_FOLDER, "typefe1.bin").toPath(), dataBlock);
        long start = System.currentTimeMillis() / 1000;

        // at each 10-second mark the epoch seconds, then the first 8 bytes of the data block, in
        // the slot of that time; a slot left before its next mark would hold a later time
        assertTrue(TestUnit.waitFor(() -> 2 <= countRecordsAtMarks(start, Arrays.copyOf(dataBlock, 8)), 40000));
    }

    private static int countRecordsAtMarks(long since, byte[] data) {
        try {
            ByteBuffer records = ByteBuffer.wrap(TYPE_FE_1.exists() ? Files.readAllBytes(TYPE_FE_1.toPath()) : new byte[0]);
            int count = 0;
            for (int offset = 0; offset + 12 <= records.limit(); offset += 12) {
                int time = records.getInt(offset);
                int slot = Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay() / 10;
                if (since <= time && 0 == time % 10 && 12 * slot == offset && Arrays.equals(data, Arrays.copyOfRange(records.array(), offset + 4, offset + 12))) {
                    count++;
                }
            }
            return count;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
