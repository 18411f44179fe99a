/*
 * Reads one input's settings from a JSON object. Each flag is true only when its key is present
 * and holds Boolean true, and CountMultiplier keeps 1 unless the key is given. A null argument
 * produces the all-false configuration used as Empty.
 */
package com.lanlarex.utility;

import java.util.Json;

public class DigitalInputConfig {

    /**
     * Empty is a single shared instance with public mutable fields, so changing it affects every
     * caller that received it.
     */
    public static DigitalInputConfig Empty = new DigitalInputConfig(null);

    public boolean Counts = false;

    public double CountMultiplier = 1;

    public boolean AvgCycle = false;

    public boolean AvgHigh = false;

    public boolean AvgLow = false;

    public boolean AvailablePercent = false;

    public DigitalInputConfig(Json json) {
        System.out.println("DigitalInputConfig: " + json);
        // A key present with a non-Boolean value makes the cast throw ClassCastException out of
        // the constructor.
        Counts = (null != json && null != json.get("Counts") && (Boolean)json.get("Counts"));
        if (null != json && null != json.get("CountMultiplier")) {
            CountMultiplier = json.getDouble("CountMultiplier");
            System.out.println("CountMultiplier: " + CountMultiplier);
        }
        AvgCycle = (null != json && null != json.get("AvgCycle") && (Boolean)json.get("AvgCycle"));
        AvgHigh = (null != json && null != json.get("AvgHigh") && (Boolean)json.get("AvgHigh"));
        AvgLow = (null != json && null != json.get("AvgLow") && (Boolean)json.get("AvgLow"));
        AvailablePercent = (null != json && null != json.get("AvailablePercent") && (Boolean)json.get("AvailablePercent"));
    }

}
