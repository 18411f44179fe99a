/*
 * Holds one input's averaged metrics, with -1 meaning no value, and renders the fields a
 * DigitalInputConfig enables into JSON.
 */
package com.lanlarex.utility;

import java.util.Json;

public class DigitalInputRecord {

	public static final DigitalInputRecord EMPTY = new DigitalInputRecord();
	
	public int Counts = -1;
	public double AvgHighTime = -1;
	public double AvgLowTime = -1;
	public double AvgCycleTime = -1;
	public double AvailablePercent = -1;
	
	private final Json _json = new Json();
	
	/**
	 * A null config includes every field, and -1 is written as 0. The same Json object is reused,
	 * so a field left out on a later call keeps the value from an earlier call.
	 */
	public Json getJson(DigitalInputConfig digitalInputConfig) {
		if (null == digitalInputConfig || digitalInputConfig.Counts) {
			_json.put("Counts", -1 != Counts ? Counts : 0);
		}
		if (null == digitalInputConfig || digitalInputConfig.AvgCycle) {
			_json.put("AvgCycle", -1.0 != AvgCycleTime ? AvgCycleTime : 0.0);
		}
		if (null == digitalInputConfig || digitalInputConfig.AvgHigh) {
			_json.put("AvgHigh", -1.0 != AvgHighTime ? AvgHighTime : 0.0);
		}
		if (null == digitalInputConfig || digitalInputConfig.AvgLow) {
			_json.put("AvgLow", -1.0 != AvgLowTime ? AvgLowTime : 0.0);
		}
		if (null == digitalInputConfig || digitalInputConfig.AvailablePercent) {
			_json.put("AvailablePercent", -1.0 != AvailablePercent ? AvailablePercent : 0.0);
		}
		return _json;
	}
}
