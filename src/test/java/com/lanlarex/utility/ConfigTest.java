/*
 * Checks that Config turns config.json into per-input settings, reloads when the file is
 * rewritten, and keeps defaults where keys are missing, entries are null or values have the wrong
 * type. Each load is awaited through Config's getters with waitFor rather than assumed.
 */
package com.lanlarex.utility;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTest {

    @Test
    void loadsConfigJsonAndFollowsItsChanges() throws Exception {
        TestUnit.useStandardConfig();

        DigitalInputConfig input1 = Config.getInputConfig(1);
        assertTrue(input1.Counts && input1.AvgCycle && input1.AvailablePercent);
        assertFalse(input1.AvgHigh || input1.AvgLow);
        // Input 1 sets CountMultiplier 2; input 2 sets none and reads 1.0, the default.
        assertEquals(2.0, input1.CountMultiplier);
        DigitalInputConfig input2 = Config.getInputConfig(2);
        assertTrue(input2.Counts && input2.AvgHigh && input2.AvgLow);
        assertEquals(1.0, input2.CountMultiplier);
        assertTrue(Config.getInputEnabled(1) && Config.getInputEnabled(2));
        // STANDARD_CONFIG lists only two inputs, so inputs 3 to 8 read as disabled.
        for (int input = 3; input <= 8; input++) {
            assertFalse(Config.getInputEnabled(input));
        }
        assertTrue(Config.getAnalogInputEnabled(1));
        assertEquals(1, Config.getMinuteBlockDuration());

        // The rewrite gives input 1 an empty object and input 2 null, both of which leave those
        // inputs disabled; only input 3, with AvgLow, is enabled. With RealTimeInputsEnabled gone,
        // analog input 1 is off.
        TestUnit.write(TestUnit.CONFIG, "{\"InputsEnabled\":[{},null,{\"AvgLow\":true}],\"MinuteBlockDuration\":2,\"RealTimeRecordCount\":3}");
        // The condition checks a JSON value and then an input, the order useConfig's own comment
        // calls for.
        assertTrue(TestUnit.waitFor(() -> 2 == Config.getMinuteBlockDuration() && Config.getInputEnabled(3), 15000));
        assertFalse(Config.getInputEnabled(1));
        assertFalse(Config.getInputEnabled(2));
        assertEquals(3, Config.getRealTimeRecordCount());
        assertFalse(Config.getAnalogInputEnabled(1));
    }

    @Test
    void missingKeysNullEntriesAndBadValuesLeaveDefaults() throws Exception {
        // input 3's metric is no boolean: loading stops there, so input 4 stays disabled too
        TestUnit.useConfig("{\"InputsEnabled\":[null,{\"Counts\":true},{\"AvgHigh\":\"yes\"},{\"Counts\":true}],"
                + "\"RealTimeInputsEnabled\":[false,null],\"MinuteBlockDuration\":\"six\"}",
                () -> 6 == Config.getMinuteBlockDuration() && Config.getInputEnabled(2));

        assertFalse(Config.getInputEnabled(1));
        // A null entry yields DigitalInputConfig.Empty.
        assertEquals(DigitalInputConfig.Empty, Config.getInputConfig(1));
        assertFalse(Config.getInputEnabled(3));
        assertFalse(Config.getInputEnabled(4));
        assertFalse(Config.getAnalogInputEnabled(1));
        assertFalse(Config.getAnalogInputEnabled(2));
        assertFalse(Config.getAnalogInputEnabled(3));
        // With RealTimeRecordCount missing, the count reads 10; the string "six" likewise leaves
        // MinuteBlockDuration at 6, which the wait above depends on.
        assertEquals(10, Config.getRealTimeRecordCount());
    }
}
