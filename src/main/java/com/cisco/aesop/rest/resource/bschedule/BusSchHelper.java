package com.cisco.aesop.rest.resource.bschedule;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.bschedule.BusinessSchedule;
import com.cisco.aesop.rest.model.schedule.Day;
import com.cisco.aesop.rest.model.schedule.HalfHourlyTime;
import com.cisco.aesop.rest.model.schedule.ScheduleTuple;
import com.cisco.aesop.rest.model.schedule.State;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.wfcommon.SysdbCRSConstants;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BusSchHelper extends CommonSysdbOperations implements SysdbCRSConstants {
	static VMResourcesTracer tracer = VMResourcesTracer.tracer;
	static final String trace_prefix = "rest.resource.bschedule.BusSchHelper";
	static final char active_char = 'O';
	static final char inactive_char = 'C';

	/**
	 * Validation runs before the existence check, so a null schedule or name fails with 945 before
	 * any SysDB access.
	 */
	public static void createBusinessSchedule(BusinessSchedule busSchedule) throws RestException {
		// validate the schedule
		validateBusinessSchedule(busSchedule);
		// check if ScheduleName already exists
		String scheduleName = busSchedule.getScheduleName();
		if (scheduleExists(scheduleName)) {
			throw new RestException(
					997, scheduleName + " - BusinessSchedule already exists");
		}
		// create business schedule
		createBusinessSchedule(scheduleName);

		// update tuples
		updateSchedule(busSchedule);

		return;
	}

	public static BaseElementList readAllBusinessSchedules(FieldsSet fields) throws RestException {
		ArrayList<BusinessSchedule> busScheduleList;
		ArrayList<String> scheduleNames = null;

		try {
			// Each listed name is then read in full, seven day reads per name, and one failed read
			// fails the whole listing.
			scheduleNames = listNodeNamesInArrayList(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", "schedule");
		} catch (sysdbException e) {
			String userMessage = "Failed to read all BusinessSchedule names list";
			String traceMessage = userMessage;
			tracer.exception(trace_prefix + ".readAllBusinessSchedules(): " + traceMessage, e);
			String errMsg;
			if (e instanceof xactSysdbException) {
				errMsg = " xactSysdbException errCode: " + ((xactSysdbException) e).errcode();
				tracer.error(trace_prefix + ".readAllBusinessSchedules(): " + errMsg);
				throw new RestException(1171, userMessage,
						e.getMessage() + errMsg);
			} else {
				throw new RestException(1171, userMessage, e.getMessage());
			}
		}

		busScheduleList = new ArrayList<BusinessSchedule>(scheduleNames.size());

		for (String scheduleName : scheduleNames) {
			busScheduleList.add(readBusinessSchedule(scheduleName, fields));
		}

		return new BaseElementList(busScheduleList);
	}

	public static BusinessSchedule readBusinessSchedule(String scheduleName, FieldsSet fields) throws RestException {

		BusinessSchedule busSchedule = new BusinessSchedule();
		// set all attributes for BusinessSchedule
		busSchedule.setScheduleName(scheduleName);
		validateBusinessSchedule(busSchedule);
		if (!scheduleExists(scheduleName)) {
			throw new RestException(
					999, scheduleName + " - BusinessSchedule not found");
		}
		busSchedule.setResourceURI(BusSchResource.getBusScheduleURI(scheduleName));
		// A null field set means every field is returned.
		if (fields == null || fields.contains("scheduleTuples")) {
			busSchedule.setScheduleTuples(readScheduleTuples(scheduleName));
		}
		return busSchedule;
	}

	public static void updateBusinessSchedule(BusinessSchedule busSchedule) throws RestException {
		// validate the schedule
		validateBusinessSchedule(busSchedule);
		// check if ScheduleName exists
		String scheduleName = busSchedule.getScheduleName();
		if (!scheduleExists(scheduleName)) {
			throw new RestException(
					999, scheduleName + " - BusinessSchedule not found");
		}
		// Check if old tuples need to be updated
		if (busSchedule.getScheduleTuples() != null) {
			// update tuples in SysDB
			updateSchedule(busSchedule);
		}

		return;
	}

	/**
	 * Reads the Schedule string for each day of the week and converts it to a
	 * list of ScheduleTuple objects
	 */
	static ArrayList<ScheduleTuple> readScheduleTuples(String scheduleName) throws RestException {
		// First read all the tuples into a list
		ArrayList<ScheduleTuple> scheduleList = new ArrayList<ScheduleTuple>();

		// Read one day at a time
		for (Day day : Day.values()) {
			// Group literals have no number of their own and are skipped, so only the seven single
			// days are returned.
			if (getDayNumber(day) == -1) {
				continue;
			}

			String daySchedule = readScheduleForDay(scheduleName, day);
			convertScheduleFromString(day, daySchedule, scheduleList);
		}

		// Return the list
		return scheduleList;
	}

	/**
	 * Splits the Schedule String read from SysDB into individual ScheduleTuple
	 * objects
	 */
	private static void convertScheduleFromString(Day day, String daySchedule, ArrayList<ScheduleTuple> scheduleList) {
		HalfHourlyTime[] allTimes = HalfHourlyTime.values();
		ScheduleTuple tuple = null;
		// Run-length groups the 48 half-hour characters into tuples. An empty string throws here,
		// and a shorter one throws at charAt below. The assert only runs when assertions are
		// enabled.
		char prevState = daySchedule.charAt(0);

		HalfHourlyTime timeFrom = allTimes[0];
		HalfHourlyTime timeTo = allTimes[1];

		// one state character per half hour
		assert daySchedule.length() == 48;

		// Create a tuple for change in state
		char state = 0;
		for (int i = 0; i < 48; i++) {
			// Character i covers allTimes[i] to allTimes[i+1]. For example, 16 'C', 18 'O', then
			// 14 'C' give three tuples: inactive 0-16, active 16-34, inactive 34-48.
			state = daySchedule.charAt(i);
			if (state == prevState) {
				// increment the "timeTo" element of the tuple
				timeTo = allTimes[i + 1];
				continue;

			}
			// change in state - write the current tuple
			tuple = new ScheduleTuple();
			tuple.setDay(day);
			tuple.setTimeFrom(timeFrom);
			tuple.setTimeTo(timeTo);
			// Any character other than the active one reads back as INACTIVE.
			tuple.setState((prevState == getActiveChar()) ? State.ACTIVE : State.INACTIVE);
			scheduleList.add(tuple);
			tuple = null;

			timeFrom = allTimes[i];
			timeTo = allTimes[i + 1];

			prevState = state;
		}

		// Put all the accumulated "timeTo" for last tuple to the end
		tuple = new ScheduleTuple();
		tuple.setDay(day);
		tuple.setTimeFrom(timeFrom);
		tuple.setTimeTo(timeTo);
		// The last run is never closed inside the loop and is written here.
		tuple.setState((state == getActiveChar()) ? State.ACTIVE : State.INACTIVE);
		scheduleList.add(tuple);

		return;
	}

	public static void deleteBusinessSchedule(String scheduleName) throws RestException {
		try {
			tracer.info(trace_prefix + ".deleteBusinessSchedule(): DELETE for schedule " + scheduleName);
			// create schedule instance for ScheduleName
			BusinessSchedule busSchedule = new BusinessSchedule();
			busSchedule.setScheduleName(scheduleName);
			// validate ScheduleName
			validateBusinessSchedule(busSchedule);
			// This RestException is not a sysdbException, so it passes through the catch
			// unchanged.
			if (!scheduleExists(scheduleName)) {
				throw new RestException(
						999, scheduleName + " - BusinessSchedule not found");
			}
			// Deletion is done by writing the name to the parent's "del" attribute, not by
			// removing the node directly.
			saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp", "businessSchedule", "del",
					scheduleName);
		} catch (sysdbException e) {
			String userMessage = "Failed to remove BusinessSchedule " + scheduleName;
			String traceMessage = userMessage;
			tracer.exception(trace_prefix + ".deleteBusinessSchedule(): " + traceMessage, e);
			String errMsg;
			if (e instanceof xactSysdbException) {
				errMsg = " xactSysdbException errCode: " + ((xactSysdbException) e).errcode();
				tracer.error(trace_prefix + ".deleteBusinessSchedule(): " + errMsg);
				throw new RestException(1173, userMessage, e.getMessage()
						+ errMsg);
			} else {
				throw new RestException(1173, userMessage, e.getMessage());
			}
		}

		return;
	}

	public static void createBusinessSchedule(String scheduleName) throws RestException {
		try {
			// There is no existence check here; callers do that first.
			saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp", "businessSchedule", "add",
					scheduleName);
		} catch (sysdbException e) {
			String userMessage = "Failed to create BusinessSchedule - " + scheduleName;
			String traceMessage = userMessage;
			tracer.exception(trace_prefix + ".createBusinessSchedule(): " + traceMessage, e);
			String errMsg;
			if (e instanceof xactSysdbException) {
				errMsg = " xactSysdbException errCode: " + ((xactSysdbException) e).errcode();
				tracer.error(trace_prefix + ".createBusinessSchedule(): " + errMsg);
				throw new RestException(1170, userMessage, e.getMessage()
						+ errMsg);
			} else {
				throw new RestException(1170, userMessage, e.getMessage());
			}
		}
		return;
	}

	private static void updateSchedule(BusinessSchedule busSchedule) throws RestException {
		// Get the list of tuples from object
		List<ScheduleTuple> tuplesList = busSchedule.getScheduleTuples();
		if ((tuplesList == null) || (tuplesList.size() == 0)) {
			return;
		}
		// Map of modified days and their schedule strings
		HashMap<Day, char[]> modDays = new HashMap<Day, char[]>();
		char[] scheduleChars = null;
		String scheduleName = busSchedule.getScheduleName();

		// For each of the 10 schedule enums, load the string from sysdb
		// and modify it before writing back; the order decides which tuples win
		ArrayList<ScheduleTuple> daysList;
		// Groups come before single days, so a tuple for a single day overwrites ALL, MON_FRI or
		// SAT_SUN tuples for the same half hours. Within one group, later tuples in the list win
		// where they overlap.
		for (Day day : new Day[]{Day.ALL, Day.MON_FRI, Day.SAT_SUN, Day.MON, Day.TUE, Day.WED, Day.THU, Day.FRI,
				Day.SAT, Day.SUN}) {
			// If there are any tuples for this day
			daysList = new ArrayList<ScheduleTuple>();
			for (ScheduleTuple t : tuplesList) {
				if (day == t.getDay()) {
					daysList.add(t);
				}
			}

			if (daysList.size() == 0) {
				continue;
			}

			// Modify the schedule for the required days

			if (day == Day.ALL) {
				// For all days
				for (Day scheduleDays : Day.values()) {
					if ((scheduleDays != Day.ALL) && (scheduleDays != Day.MON_FRI) && (scheduleDays != Day.SAT_SUN)) {
						// Recover the schedule chars or load from sysdb
						scheduleChars = modDays.get(scheduleDays);
						if (scheduleChars == null) {
							scheduleChars = readScheduleForDay(scheduleName, scheduleDays).toCharArray();
							modDays.put(scheduleDays, scheduleChars);
						}
						// Find the modified characters
						updateScheduleString(scheduleChars, daysList);
					}
				}
			} else if (day == Day.MON_FRI) {
				// For week days
				for (Day scheduleDays : Day.values()) {
					if ((scheduleDays != Day.ALL) && (scheduleDays != Day.MON_FRI) && (scheduleDays != Day.SAT_SUN)
							&& (scheduleDays != Day.SAT) && (scheduleDays != Day.SUN)) {
						// Recover the schedule chars or load from sysdb
						scheduleChars = modDays.get(scheduleDays);
						if (scheduleChars == null) {
							scheduleChars = readScheduleForDay(scheduleName, scheduleDays).toCharArray();
							modDays.put(scheduleDays, scheduleChars);
						}
						// Find the modified characters
						updateScheduleString(scheduleChars, daysList);
					}
				}
			} else if (day == Day.SAT_SUN) {
				// For weekend
				for (Day scheduleDays : Day.values()) {
					if ((scheduleDays == Day.SAT) || (scheduleDays == Day.SUN)) {
						// Recover the schedule chars or load from sysdb
						scheduleChars = modDays.get(scheduleDays);
						if (scheduleChars == null) {
							scheduleChars = readScheduleForDay(scheduleName, scheduleDays).toCharArray();
							modDays.put(scheduleDays, scheduleChars);
						}
						// Find the modified characters
						updateScheduleString(scheduleChars, daysList);
					}
				}
			} else {
				// For a single day

				// Check if it is already loaded up
				scheduleChars = modDays.get(day);
				if (scheduleChars == null) {
					scheduleChars = readScheduleForDay(scheduleName, day).toCharArray();
					modDays.put(day, scheduleChars);
				}

				// Find the modified characters
				updateScheduleString(scheduleChars, daysList);
			}
		}

		// Write string for all modified schedule days
		for (Day scheduleDays : modDays.keySet()) {
			writeScheduleForDay(scheduleName, scheduleDays, new String(modDays.get(scheduleDays)));
		}

		return;
	}

	// Helper methods to access the SysDB
	//
	private static String readScheduleForDay(String scheduleName, Day scheduleDay) throws RestException {
		try {
			return loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", scheduleName,
					Integer.toString(getDayNumber(scheduleDay)));
		} catch (sysdbException e) {
			String userMessage = "Failed to read schedule " + scheduleName + " for day " + scheduleDay;
			String traceMessage = userMessage;
			tracer.exception(trace_prefix + ".readScheduleForDay(): " + traceMessage, e);
			String errMsg;
			if (e instanceof xactSysdbException) {
				errMsg = " xactSysdbException errCode: " + ((xactSysdbException) e).errcode();
				tracer.error(trace_prefix + ".readScheduleForDay(): " + errMsg);
				throw new RestException(1171, userMessage, e.getMessage()
						+ errMsg);
			} else {
				throw new RestException(1171, userMessage, e.getMessage());
			}
		}
	}

	private static void writeScheduleForDay(String scheduleName, Day scheduleDay, String scheduleStr)
					throws RestException {
		try {
			saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", scheduleName,
					Integer.toString(getDayNumber(scheduleDay)), scheduleStr);
		} catch (sysdbException e) {
			String userMessage = "Failed to update schedule " + scheduleName + " for day " + scheduleDay;
			String traceMessage = userMessage + " Schedule String: " + scheduleStr;
			tracer.exception(trace_prefix + ".writeScheduleForDay(): " + traceMessage, e);
			String errMsg;
			if (e instanceof xactSysdbException) {
				errMsg = " xactSysdbException errCode: " + ((xactSysdbException) e).errcode();
				tracer.error(trace_prefix + ".writeScheduleForDay(): " + errMsg);
				throw new RestException(1172, userMessage, e.getMessage()
						+ errMsg);
			} else {
				throw new RestException(1172, userMessage, e.getMessage());
			}
		}
	}

	// Helper methods for validating request parameters
	//

	public static boolean scheduleExists(String scheduleName) {
		return isNode("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", scheduleName, "1");
	}

	//
	// Helper methods for generating schedule string
	//

	private static void updateScheduleString(char[] curSchedule, ArrayList<ScheduleTuple> daysList)
					throws RestException {
		int hhFrom;
		int hhTo;
		char modStr;
		for (ScheduleTuple t : daysList) {
			hhFrom = t.getTimeFrom().getSequenceNumber();
			hhTo = t.getTimeTo().getSequenceNumber();
			modStr = (t.getState() == State.ACTIVE) ? getActiveChar() : getInactiveChar();

			// The range is half-open: from 18 to 34 sets indices 18..33, which is 16 half hours.
			// Equal from and to set nothing. Sequence numbers must stay within the 48-character
			// array.
			for (int i = hhFrom; i < hhTo; i++) {
				curSchedule[i] = modStr;
			}
		}

		return;
	}

	//
	// Methods utilizing/manipulating enum data types
	//
	/**
	 * Returns the number corresponding to the passed Day literal
	 */
	static int getDayNumber(Day day) {
		// SUN is 1 through SAT is 7. Group literals return -1, which callers must skip rather than
		// pass to SysDB.
		int dayNumber = -1;

		if (day == Day.SUN) {
			dayNumber = 1;
		} else if (day == Day.MON) {
			dayNumber = 2;
		} else if (day == Day.TUE) {
			dayNumber = 3;
		} else if (day == Day.WED) {
			dayNumber = 4;
		} else if (day == Day.THU) {
			dayNumber = 5;
		} else if (day == Day.FRI) {
			dayNumber = 6;
		} else if (day == Day.SAT) {
			dayNumber = 7;
		}

		return dayNumber;
	}

	/**
	 * Returns the character which signifies an active state in the
	 * schedule
	 */
	public static char getActiveChar() {
		return active_char;
	}

	/**
	 * 
	 * Returns the character which signifies an inactive state in the
	 * schedule
	 */
	public static char getInactiveChar() {
		return inactive_char;
	}

	//
	// Validate incoming XML
	//
	static void validateBusinessSchedule(BusinessSchedule busSchedule) throws RestException {
		// mandatory name check and validator checks
		if ((busSchedule == null) || (busSchedule.getScheduleName() == null)) {
			throw new RestException(
					945, "A non null value must be specified for scheduleName");
		}
		BusSchResource.getBusSchValidator().doValidation(busSchedule);
		List<ScheduleTuple> tlist = busSchedule.getScheduleTuples();
		// A missing tuple list is allowed, so that a PUT can carry only the name.
		if (tlist == null) {
			// Not error
		} else {
			for (ScheduleTuple t : tlist) {
				if ((t.getTimeFrom() == null) || (t.getTimeTo() == null) || (t.getDay() == null)) {
					String faultString = "Schedule Tuple must contain valid value for day, timeFrom and timeTo. day = "
							+ t.getDay() + " timeFrom = " + t.getTimeFrom() + " timeTo = " + t.getTimeTo();
					throw new RestException(945, faultString);
				} else if (t.getTimeTo().getSequenceNumber() < t.getTimeFrom().getSequenceNumber()) {
					String faultString = "Schedule Tuple value for timeTo must be more than timeFrom value. day = "
							+ t.getDay() + " timeFrom = " + t.getTimeFrom() + " timeTo = " + t.getTimeTo();
					throw new RestException(
							997, faultString);
				}
			}
		}
		return;
	}
}
