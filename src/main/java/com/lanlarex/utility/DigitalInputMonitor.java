/*
 * Tracks one digital input: edge events queued by addEvent are drained by the monitor's own daemon
 * thread and turned into cycle records, each running from a high edge to the next high edge.
 * Cycles and rising edges feed two TimePeriodTracker instances that share the _cycleTimes and
 * _ioEvents lists. When the by-minutes or hourly boundary held in ImportantTimes passes, tracker
 * summaries are appended to day, week and month files and a boundary message is posted. Rolling
 * metrics are mirrored into the registry. The thread processes nothing until processUpdates has
 * run once and set _initialized, and _cycleTimes is also the lock guarding tracker reads and file
 * writes.
 */
package com.lanlarex.utility;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.integpg.janoslib.debug.DEBUG;
import com.integpg.janoslib.io.AppLog;
import com.integpg.janoslib.logger.FileLog;
import com.integpg.janoslib.logger.LogOptions;
import com.integpg.janoslib.logger.Logger;
import com.integpg.janoslib.system.Application;
import com.integpg.janoslib.text.QuickDateFormat;
import com.integpg.janoslib.utils.FileUtils;
import com.integpg.system.IoEvent;
import com.integpg.system.JANOS;
import com.integpg.system.SystemMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Json;

public class DigitalInputMonitor implements Runnable {
	private static final String DEBUG_DIGITALLOG = "digitallog";
	
	private static final QuickDateFormat QUICK_DATE_FORMAT = new QuickDateFormat("MM/dd/yyyy HH:mm:ss.fff");
	private static final QuickDateFormat CYCLEEVENTS_DATE_FORMAT = new QuickDateFormat("yyyyMMddHH00");
	private static final QuickDateFormat SIX_MINUTE_FILE_DATE_FORMAT = new QuickDateFormat("yyyyMMMdd");
	private static final QuickDateFormat HOURLY_FILE_DATE_FORMAT = new QuickDateFormat("yyyywkWY");
	private static final QuickDateFormat MONTHLY_FILE_DATE_FORMAT = new QuickDateFormat("yyyyMMM");
	private static final QuickDateFormat JSON_DATE_FORMAT = new QuickDateFormat("MM/dd/yyyy HH:mm"); 
	
	public static final File BY_HOURS_STORAGE = new File(Config.UTILITY_STORAGE, "by-hours/");
	public static final File BY_DAYS_STORAGE = new File(Config.UTILITY_STORAGE, "by-days/");
	public static final File BY_WEEKS_STORAGE = new File(Config.UTILITY_STORAGE, "by-weeks/");
	public static final File BY_MONTHS_STORAGE = new File(Config.UTILITY_STORAGE, "by-months/");
	
	static {
		if (false == BY_HOURS_STORAGE.exists()) {
			BY_HOURS_STORAGE.mkdir();
		}
		if (false == BY_DAYS_STORAGE.exists()) {
			BY_DAYS_STORAGE.mkdir();
		}
		if (false == BY_WEEKS_STORAGE.exists()) {
			BY_WEEKS_STORAGE.mkdir();
		}
		if (false == BY_MONTHS_STORAGE.exists()) {
			BY_MONTHS_STORAGE.mkdir();
		}
	}

	private final Logger _log;
	private final Logger _ioEventLog;
	
	private final int _inputNumber;
	
	/**
	 * Filled by addEvent on the caller's thread and drained by run; every add and remove holds
	 * this list's own monitor.
	 */
	private final ArrayList<IoEvent> _ioEventsToProcess = new ArrayList<IoEvent>();
	
	/**
	 * Both trackers get these lists by reference, so every removal here is paired with a tracker
	 * decrement call in processUpdates.
	 */
	private final ArrayList<CycleTime> _cycleTimes;
	private final ArrayList<TransitionEvent> _ioEvents;
	
	private final TimePeriodTracker _hourlyTracker;
	private final TimePeriodTracker _sixMinuteTracker;
	
	private final InputDuration _byMinutesInputDuration;
	private final InputDuration _hourlyInputDuration;
	
	/**
	 * Cycle in progress: opened on a high edge, given TransitionLowTime on the low edge, completed
	 * by the next high edge.
	 */
	private CycleTime _cycleTime;
	
	private boolean _newCycleTimesToProcess = false;
	private long _nextProcessTime = -1;
	
	/**
	 * Volatile because processUpdates sets it from whatever thread calls it, while the monitor
	 * thread polls it.
	 */
	private volatile boolean _initialized = false;
	
	/**
	 * Capped at Config.getRealTimeRecordCount() entries by dropping the oldest first.
	 */
	private final ArrayList<Json> _realTimeRecords = new ArrayList<Json>();
	
	private final ImportantTimes _importantTimes = new ImportantTimes();
	
	/**
	 * Events stamped before construction still update the trackers, but they are not written to
	 * the ioevent log or cycle file and trigger no real-time message.
	 */
	private long _startTime = System.currentTimeMillis();
	
	private final Thread _thread;
	
	public DigitalInputMonitor(int inputNumber) {
		_log = FileLog.getLog(new LogOptions("/temp/" + Application.getAppName() + "_din" + inputNumber + ".log").setMaxFileSizeInKb(64));
		_ioEventLog = FileLog.getLog(new LogOptions("/temp/" + Application.getAppName() + "_din" + inputNumber + "_ioevent.log").setMaxFileSizeInKb(64));
		
		// Boundary times must be computed before the trackers, which take StartOfHour and
		// StartOfByMinutes as their starting points.
		_importantTimes.updateTimes();

		_cycleTimes = new ArrayList<CycleTime>(32);
		_ioEvents = new ArrayList<TransitionEvent>(32);
		
		_inputNumber = inputNumber;
		_byMinutesInputDuration = new InputDuration(_inputNumber, "by-minutes");
		_hourlyInputDuration = new InputDuration(_inputNumber, "hourly");
		
		_hourlyTracker = new TimePeriodTracker(inputNumber, "Hourly", _cycleTimes, _ioEvents, _importantTimes.StartOfHour, _hourlyInputDuration);
		_sixMinuteTracker = new TimePeriodTracker(inputNumber, "By-Minute", _cycleTimes, _ioEvents, _importantTimes.StartOfByMinutes, _byMinutesInputDuration);
		
		long timestamp = System.currentTimeMillis();
		Json json = new Json();
		json.put("Timestamp", timestamp / 1000);
		json.put("Timestring", JSON_DATE_FORMAT.format(timestamp));
		
		Json sixMinuteJson = _sixMinuteTracker.getJson(true);
		sixMinuteJson.put("NextLogTime", _importantTimes.NextByMinutes / 1000);
		json.put("RollingSixMinuteAverage", sixMinuteJson);
		
		Json hourlyJson = _hourlyTracker.getJson(true);
		hourlyJson.put("NextLogTime", _importantTimes.NextHour / 1000);
		json.put("RollingHourlyAverage", hourlyJson);
		
		// Publishes an initial rolling-metrics entry with getJson(true) before any events exist;
		// timestamps here are in seconds.
		JANOS.setRegistryString("AppData/Utility/Din" + _inputNumber + "/$RollingMetrics", json.toString());
		
		_thread = new Thread(this);
		_thread.setName(getClass().getName() + ":" + inputNumber);
		_thread.setDaemon(true);
		// Started last, so every field is assigned before run can read it.
		_thread.start();
	}
	
	public Json[] getRealTimeCycleTimesJsonArray() {
		try {
			return _realTimeRecords.toArray(new Json[0]);
		}
		catch (Exception ex) {
			AppLog.error("Error getting real-time array", ex);
		}
		return new Json[0];
	}
	
	/**
	 * Acts only after initialization and only once NextByMinutes is strictly in the past.
	 * processUpdates(true) refreshes the trackers before the record is written. The hourly check
	 * is nested, so an hour closes only on a by-minute crossing, and it uses <=. updateTimes comes
	 * last so the records carry the boundary just crossed: with NextByMinutes 10:06:00 and now
	 * 10:06:01, the by-days record is stamped 10:06:00.
	 */
	public void processTimePeriod(long now) {
		if (_initialized) {
			if (_importantTimes.NextByMinutes < now) {
				processUpdates(true);
				UtilityMain.BOUNDARY_LOG.info(String.format("Input %d _importantTimes.NextByMinutes: %s", _inputNumber, QUICK_DATE_FORMAT.format(_importantTimes.NextByMinutes)));
				UtilityMain.BOUNDARY_LOG.info("Input " + _inputNumber + " Now: " + QUICK_DATE_FORMAT.format(now));
				_byMinutesInputDuration.updateBoundaryTime(_importantTimes.NextByMinutes);
				UtilityMain.BOUNDARY_LOG.info("Input " + _inputNumber + " Crossed by-minute boundary");
				logSixMinuteRecord(_importantTimes.NextByMinutes, false);
				sendBoundaryNotification("by-minute");
				if (_importantTimes.NextHour <= now) {
					UtilityMain.BOUNDARY_LOG.info("Input " + _inputNumber + " Crossed hourly boundary");
					_hourlyInputDuration.updateBoundaryTime(_importantTimes.NextHour);
					logHourlyRecord(_importantTimes.NextHour);
					logHourlyRecordInMonthlyFile(_importantTimes.NextHour);
					sendBoundaryNotification("hourly");
				}
				_importantTimes.updateTimes();
				UtilityMain.BOUNDARY_LOG.info(_importantTimes.printTimes());
			}
		}
	}
	
	/**
	 * Posted to the message pump with the application's own id as type; unlike the registry JSON,
	 * Timestamp here is in milliseconds.
	 */
	private void sendBoundaryNotification(String boundaryName) {
		Json json = new Json();
		json.put("Message", "boundary-crossed");
		json.put("Input", _inputNumber);
		json.put("BoundaryName", boundaryName);
		json.put("Timestamp", System.currentTimeMillis());
		SystemMsg responseMsg = new SystemMsg();
		responseMsg.type = AssemblyInfo.APP_ID;
		responseMsg.msg = json.toString().getBytes();
		MessagePumpEngine.postMessage(responseMsg);
	}
	
	public void addEvent(IoEvent ioEvent) {
		synchronized (_ioEventsToProcess) {
			_ioEventsToProcess.add(ioEvent);
			_ioEventLog.info(String.format("Input %d added ioevent, %d events to process", _inputNumber, _ioEventsToProcess.size()));	
		}
	}
	
	private void processIoEvent(IoEvent ioEvent) {
		// Picks bit (_inputNumber - 1) of the state mask: for input 3 and states 0b0100, (4 >> 2)
		// & 1 = 1, so HIGH.
		int state = (ioEvent.states >> (_inputNumber - 1)) & 1;
		
		if (_startTime < ioEvent.timestamp) {
			_ioEventLog.info(String.format(
					"@ %s channel %d is now %s", QUICK_DATE_FORMAT.format(ioEvent.timestamp),
					_inputNumber,
					1 == state ? "HIGH" : "LOW"));
		}

		// An event past the next boundary closes that period first, using the event's own
		// timestamp, so the event is counted in the new period.
		if (_importantTimes.NextByMinutes < ioEvent.timestamp) {
			System.out.println(String.format("Input %d ioevent timestamp exceeded next by-minutes: %d < %d",
					_inputNumber,
					_importantTimes.NextByMinutes,
					ioEvent.timestamp));
			processTimePeriod(ioEvent.timestamp);
		}
		if (_initialized) {
			_byMinutesInputDuration.updateState(ioEvent.timestamp, state);
			_hourlyInputDuration.updateState(ioEvent.timestamp, state);
		}
		// A rising edge counts as a transition and also closes the previous cycle before opening
		// the next one.
		if (1 == state) {
			DigitalInputConfig digitalInputConfig = Config.getInputConfig(_inputNumber);
			TransitionEvent transitionEvent = new TransitionEvent(ioEvent, digitalInputConfig.CountMultiplier);
			_ioEvents.add(transitionEvent);
			_sixMinuteTracker.addTransitionEvent(transitionEvent);
			_hourlyTracker.addTransitionEvent(transitionEvent);
			if (null != _cycleTime) {
				if (DEBUG.is(DEBUG_DIGITALLOG)) {
					_log.info(String.format("Input %d has completed a cycle.", _inputNumber));
				}
				_cycleTime.CompletionTime = ioEvent.timestamp;
				double cycleDuration = _cycleTime.getCycleDuration();
				// A zero-length cycle is not stored or logged, though a new cycle still starts
				// below.
				if (0 != cycleDuration) {
					if (Config.getCycleTimeLogEnabled()) {
						try {
							if (_startTime < _cycleTime.CompletionTime) {
								String filename = new File(BY_HOURS_STORAGE, String.format(
										"din%d_%s_cycleevents.dat", _inputNumber, CYCLEEVENTS_DATE_FORMAT.format(_cycleTime.CompletionTime))).getPath();
								System.out.println("cycleevents filename: " + filename);
								String line = String.format(
										"%s, %.3f, %.3f, %.3f\r\n",
										QUICK_DATE_FORMAT.format(_cycleTime.CompletionTime),
										cycleDuration,
										_cycleTime.getHighDuration(),
										_cycleTime.getLowDuration());
								FileUtils.appendAllBytes(filename, line.getBytes());
							}
						}
						catch (IOException ex) {
							AppLog.error("error writing to cycle events log", ex);
						}
					}

					synchronized (_cycleTimes) {
						_cycleTimes.add(_cycleTime);
						_sixMinuteTracker.addCycleTime(_cycleTime);
						_hourlyTracker.addCycleTime(_cycleTime);
						if (DEBUG.is(DEBUG_DIGITALLOG)) {
							_log.info(String.format("Input %d %d cycle times in list", _inputNumber, _cycleTimes.size()));
						}
						_newCycleTimesToProcess = true;
						_realTimeRecords.add(_cycleTime.getJson());
						// Example: with a limit of 10 and 11 records, the oldest one is dropped.
						while (Config.getRealTimeRecordCount() < _realTimeRecords.size()) {
							_realTimeRecords.remove(0);
						}
						if (DEBUG.is(DEBUG_DIGITALLOG)) {
							_log.info("input " + _inputNumber + " " + _realTimeRecords.size() + " realtime digital records in list");
						}
						
						if (_startTime < _cycleTime.CompletionTime) {
							Json json = new Json();
							json.put("Message", "realtime-records");
							json.put("Input", _inputNumber);
							json.put("Records", getRealTimeCycleTimesJsonArray());
							json.put("Timestamp", System.currentTimeMillis());
							SystemMsg responseMsg = new SystemMsg();
							responseMsg.type = AssemblyInfo.APP_ID;
							responseMsg.msg = json.toString().getBytes();
							MessagePumpEngine.postMessage(responseMsg);
						}
						
						// if initialized, wake the monitor thread
						if (_initialized) {
							// Wakes run from its sleep; the InterruptedException is caught there
							// and the loop starts again.
							_thread.interrupt();
						}
					}
					_cycleTime = null;
				}
			}
			
			if (DEBUG.is(DEBUG_DIGITALLOG)) {
				_log.info("Input " + _inputNumber
					+ " is starting a new cycle.");
			}
			_cycleTime = new CycleTime();
			_cycleTime.InitialTransitionHighTime = ioEvent.timestamp;
		}
		else {
			// A low edge seen before any high edge has no cycle to update and is ignored.
			if (null != _cycleTime) {
				_cycleTime.TransitionLowTime = ioEvent.timestamp;
			}
		}
	}
	
	public void processUpdates() {
		processUpdates(false);
	}
	
	/**
	 * With force false, work happens only when a new cycle has been stored since the last call.
	 * Cycles that completed more than four hours (14,400,000 ms) before RollingHourStart are
	 * pruned. At least realTimeRecordCount of them, and never fewer than one, are kept. Io events
	 * use the same cutoff with no minimum. _initialized is set even when nothing was processed, so
	 * the first call is what lets run start.
	 */
	public void processUpdates(boolean force) {
		UtilityMain.BOUNDARY_LOG.info("input " + _inputNumber + " process updates " + Thread.currentThread().getName());
		long start = System.currentTimeMillis();
		int realTimeRecordCount = Config.getRealTimeRecordCount();
		if (1 > realTimeRecordCount) {
			realTimeRecordCount = 1;
		}
		synchronized (_cycleTimes) {
			if (force || _newCycleTimesToProcess) {
				_newCycleTimesToProcess = false;
				System.out.println("input " + _inputNumber + " process updates");
				_log.info("input " + _inputNumber + " has " + _cycleTimes.size() + " cycle times in list.");

				synchronized (_cycleTimes) {
					if (0 < _cycleTimes.size()) {
						_importantTimes.updateRollingTimes();
						while (realTimeRecordCount < _cycleTimes.size() && _cycleTimes.get(0).CompletionTime < _importantTimes.RollingHourStart - (4 * 60 * 60 * 1000)) {
							_sixMinuteTracker.decrement();
							_hourlyTracker.decrement();
							_cycleTimes.remove(0);
							System.out.println("input " + _inputNumber + " removed cycle time from list");
						}
						_log.info("input " + _inputNumber + " has " + _cycleTimes.size() + " cycle times in list.");
					}
				}
				_log.info("input " + _inputNumber + " has " + _ioEvents.size() + " io events in list");
				synchronized (_ioEvents) {
					if (0 < _ioEvents.size()) {
						while (0 < _ioEvents.size() && _ioEvents.get(0).Timestamp < _importantTimes.RollingHourStart - (4 * 60 * 60 * 1000)) {
							_sixMinuteTracker.decrementIoEvent();
							_hourlyTracker.decrementIoEvent();
							_ioEvents.remove(0);
						}
						_log.info("input " + _inputNumber + " has " + _ioEvents.size() + " io events in list");

						// Trackers re-anchor to the current period starts only when io events
						// remain after pruning.
						_sixMinuteTracker.update(_importantTimes.StartOfByMinutes);
						_hourlyTracker.update(_importantTimes.StartOfHour);
					}
				}

				updateRollingMetrics();
				
				long elapsed = System.currentTimeMillis() - start;
				if (50 < elapsed) {
					System.out.println("input " + _inputNumber + " event processing took " + elapsed);
				}
			}
		}
		_initialized = true;
	}
	
	/**
	 * Matches the constructor's entry except that it uses getJson() and adds the configured
	 * Minutes block length.
	 */
	private void updateRollingMetrics() {
		long timestamp = System.currentTimeMillis();
		Json json = new Json();
		json.put("Timestamp", timestamp / 1000);
		json.put("Timestring", JSON_DATE_FORMAT.format(timestamp));
		
		Json sixMinuteJson = _sixMinuteTracker.getJson();
		sixMinuteJson.put("Minutes", Config.getMinuteBlockDuration());
		sixMinuteJson.put("NextLogTime", _importantTimes.NextByMinutes / 1000);
		json.put("RollingSixMinuteAverage", sixMinuteJson);
		
		Json hourlyJson = _hourlyTracker.getJson();
		hourlyJson.put("NextLogTime", _importantTimes.NextHour / 1000);
		json.put("RollingHourlyAverage", hourlyJson);		
		JANOS.setRegistryString("AppData/Utility/Din" + _inputNumber + "/$RollingMetrics", json.toString());
	}
	
	/**
	 * Unless createNull is set, a last write older than StartOfByMinutes first causes an extra
	 * record stamped with the current time. That call passes createNull true, so it skips this
	 * check and recursion stops at one level. The regular record is then appended to the day-named
	 * file under by-days.
	 */
	public void logSixMinuteRecord(long timestamp, boolean createNull) {
		try {
			long lastSixMinuteWriteTime;
			if (false == createNull) {
				// check if there was a last six-minute log in the time range for rolling six-minute averages.
				lastSixMinuteWriteTime = Config.getLastSixMinuteWriteTime(_inputNumber);
				System.out.println("last by-minute write time: " + lastSixMinuteWriteTime);
				if (_importantTimes.StartOfByMinutes > lastSixMinuteWriteTime) {
					System.out.println("Last by-minute write is too old.  Create null entry.");
					
					// log the null record.
					long now = System.currentTimeMillis();
					logSixMinuteRecord(now, true);
				}
			}
			
			synchronized (_cycleTimes) {
				long start = System.currentTimeMillis();
				if (_initialized && null != _sixMinuteTracker) {
					Json json = _sixMinuteTracker.getJson();
					json.put("Timestamp", timestamp / 1000);
					json.put("Timestring", JSON_DATE_FORMAT.format(timestamp));
					json.put("Minutes", Config.getMinuteBlockDuration());
					
					String line = json.toString() + "\r\n";
					String filename = new File(BY_DAYS_STORAGE, "din" + _inputNumber + "_" + SIX_MINUTE_FILE_DATE_FORMAT.format(timestamp) + ".dat").getPath();
					FileUtils.appendAllBytes(filename, line.getBytes());
				}

				long elapsed = System.currentTimeMillis() - start;
				System.out.println("six-minute entry took " + elapsed);
				updateRollingMetrics();
			}
			
			// Recorded even when the record was skipped because the monitor was not initialized.
			Config.setLastSixMinuteWriteTime(_inputNumber);
			lastSixMinuteWriteTime = Config.getLastSixMinuteWriteTime(_inputNumber);
			System.out.println("last by-minute write time: " + lastSixMinuteWriteTime);
		} catch (IOException ex) {
			AppLog.error(ex);
		}
	}
	
	/**
	 * Same record shape as the by-minute one, fixed at 60 minutes, appended to a file under
	 * by-weeks named from the timestamp.
	 */
	public void logHourlyRecord(long timestamp) {
		try {
			synchronized (_cycleTimes) {
				long start = System.currentTimeMillis();
				if (_initialized && null != _hourlyTracker) {
					Json json = _hourlyTracker.getJson();
					json.put("Timestamp", timestamp / 1000);
					json.put("Timestring", JSON_DATE_FORMAT.format(timestamp));
					json.put("Minutes", 60);
					
					String line = json.toString() + "\r\n";
					String filename = new File(BY_WEEKS_STORAGE, "din" + _inputNumber + "_" + HOURLY_FILE_DATE_FORMAT.format(timestamp) + ".dat").getPath();
					FileUtils.appendAllBytes(filename, line.getBytes());
				}
				long elapsed = System.currentTimeMillis() - start;
				System.out.println("hourly entry took " + elapsed);
			}
		} catch (IOException ex) {
			AppLog.error(ex);
		}
	}
	
	/**
	 * Unlike the other two writers this one has no _initialized check, so it appends whenever a
	 * tracker exists.
	 */
	public void logHourlyRecordInMonthlyFile(long timestamp) {
		try {
			synchronized (_cycleTimes) {
				long start = System.currentTimeMillis();
				if (null != _hourlyTracker) {
					Json json = _hourlyTracker.getJson();
					json.put("Timestamp", timestamp / 1000);
					json.put("Timestring", JSON_DATE_FORMAT.format(timestamp));
					json.put("Minutes", 60);
					
					String line = json.toString() + "\r\n";
					String filename = new File(BY_MONTHS_STORAGE, "din" + _inputNumber + "_" + MONTHLY_FILE_DATE_FORMAT.format(timestamp) + ".dat").getPath();
					FileUtils.appendAllBytes(filename, line.getBytes());
					System.out.println("appended to " + filename);
				}
				long elapsed = System.currentTimeMillis() - start;
				System.out.println("hourly entry took " + elapsed);
			}
		} catch (IOException ex) {
			AppLog.error(ex);
		}
	}
	
	/**
	 * Polls every 10 s; an interrupt is printed and polling continues.
	 */
	private void waitForInitializationComplete() {
		System.out.println("input " + _inputNumber + " not initialized");
		while (false == _initialized) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		waitForInitializationComplete();
		System.out.println("input " + _inputNumber + " initialized");
		while (true) {
			try {
				while (true) {
					// Each event is taken under the queue lock, one at a time, so addEvent can add
					// more between events.
					if (0 < _ioEventsToProcess.size()) {
						while (0 < _ioEventsToProcess.size()) {
							synchronized(_ioEventsToProcess) {
								IoEvent ioEvent = _ioEventsToProcess.remove(0);
								processIoEvent(ioEvent);
							}
						}
						_ioEventLog.info(String.format("Input %d processed all ioevents, %d ioevents remain", _inputNumber, _ioEventsToProcess.size()));
					}
					
					long now = System.currentTimeMillis();
					// Checked here as well so boundaries close even when the input has no edges.
					if (_importantTimes.NextByMinutes < now) {
						_ioEventLog.info(String.format(
								Thread.currentThread().getName() + "crossed by-minutes boundary: %s < %s",
								QUICK_DATE_FORMAT.format(_importantTimes.NextByMinutes),
								QUICK_DATE_FORMAT.format(now)));
						processTimePeriod(now);
					}
					// sleep for 2sec or until Next by-minutes
					long sleepDuration = _importantTimes.NextByMinutes - System.currentTimeMillis();
					if (2000 < sleepDuration) {
						sleepDuration = 2000;
					}
					if (0 < sleepDuration) {
						Thread.sleep(sleepDuration);
					}
				}
			} catch (InterruptedException ex) {
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
