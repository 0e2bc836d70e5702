/*
 * Validates and stores holiday configuration in a sysdb tree, where each year (or "fixed", for
 * holidays that recur every year) has a node whose children are mmdd names carrying a description
 * attribute. Creation and deletion go through a single command node, holidayAddDelNode, written
 * with "add" or "del" and the mmdd plus year. Reads, updates and existence checks address the
 * per-year node directly, after CalendarHelper.yearToString converts the outside year. Create,
 * read, update and delete first run validateHolidayDate, which calls validateYear; read, update
 * and delete also require isHoliday to find the node. Failures are traced and rethrown as
 * RestException with codes that identify the operation.
 */
package com.cisco.aesop.rest.resource.holiday;

import com.cisco.aesop.aesoputil.CalendarHelper;
import com.cisco.aesop.rest.model.base.BaseElement;
import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.holiday.Holiday;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.wfcommon.SysdbCRSConstants;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HolidayHelper extends CommonSysdbOperations implements
		SysdbCRSConstants
{

	/**
	 * The tracer is shared by every method, and tracer_prefix starts each trace message so entries
	 * show which helper method failed.
	 */
	static VMResourcesTracer tracer = VMResourcesTracer.tracer;
	static String tracer_prefix = "rest.resource.holiday.HolidayHelper";

	public static String createHoliday(Holiday holiday) throws RestException
	{

		// Configuration is limited to the current and next year, so the previous year is rejected
		// here even though it can be read.
		validateHolidayDate(holiday.getYear(), holiday.getMmdd(), false);

		String description = holiday.getDescription();

		String mmdd = holiday.getMmdd();
		boolean FIXED = false;

		String year = holiday.getYear();
		if ("fixed".equals(year))
			FIXED = true;

		String sysdbOutgoingYear = CalendarHelper.yearToString(year);

		try
		{
			// The add command carries mmdd followed by the raw year, e.g. mmdd "1225" and year
			// "fixed" give "1225fixed"; the description, in contrast, goes under the node named by
			// the converted year.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/",
					"holidayAddDelNode", "add", mmdd + year);

			// A null description skips the second write, leaving the node as the add command
			// created it.
			if (description != null)
			{
				saveStringAttr(
						"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/"
								+ sysdbOutgoingYear, mmdd, "description",
						description);
			}
		} catch (sysdbException see)
		{
			String err;
			if (FIXED)
				err = "Failed to add fixed holiday " + mmdd;
			else
				err = "Failed to add holiday " + mmdd + " for the year " + year;
			tracer.exception(tracer_prefix + ".createHoliday() - " + err, see);
			throw new RestException(5090, err, see.toString());
		}
		// The returned path has the same form as getHolidayResourceURI and becomes the Location of
		// the created response.
		return HolidayResource.holidays_context + year + "/" + mmdd;
	}

	/* validate that the yearmmdd sent in represents a real date */
	static void validateHolidayDate(String year, String mmdd,
			Boolean allowPreviousYear) throws RestException
	{
		if (mmdd == null)
		{
			throw new RestException(945,
					"Holiday date must be specified as mmdd");
		}

		if (mmdd.length() != 4)
		{
			throw new RestException(997,
					"Holiday date must be specified as mmdd");
		}

		// The pattern only limits the digits to month 00-19 and day 00-39; impossible values such
		// as "1340" or "0000" pass it and are rejected by the non-lenient Calendar below.
		String mmdd_regex = "([0-1][0-9])([0-3][0-9])";
		Pattern p = Pattern.compile(mmdd_regex);
		Matcher m = p.matcher(mmdd);

		if (!m.matches())
		{
			throw new RestException(997,
					"Holiday date must be specified as mmdd");
		}

		// Calendar months are zero-based, so "0229" yields month 1 (FEBRUARY) and day 29.
		int month = Integer.parseInt(mmdd.substring(0, 2)) - 1;

		int day = Integer.parseInt(mmdd.substring(2));

		// This function throws an exception if the year is invalid
		validateYear(year, allowPreviousYear);

		// check to make sure it's a valid date by trying to
		// get the time in milliseconds
		Calendar thisYear = Calendar.getInstance();
		// Non-lenient mode makes getTime throw IllegalArgumentException for out-of-range fields
		// instead of rolling them over, so "0431" fails rather than becoming May 1.
		thisYear.setLenient(false);
		thisYear.set(Calendar.DATE, day);
		thisYear.set(Calendar.MONTH, month);

		try
		{
			if ("fixed".equals(year))
			{
				// A fixed holiday has no year of its own, so Feb 29 is allowed regardless of leap
				// year; other fixed dates are checked against the current year held by the
				// Calendar.
				if (month == Calendar.FEBRUARY && day == 29)
				{
					// Feb 29 is accepted for fixed holidays
				} else
				{
					thisYear.getTime();
				}

			} else
			{
				// validateYear has already matched four digits, so this parse cannot fail; the
				// date is then checked in that year, so "0229" passes only in a leap year.
				thisYear.set(Calendar.YEAR, Integer.parseInt(year));
				thisYear.getTime();
			}
		} catch (IllegalArgumentException iae)
		{
			throw new RestException(997,
					"Invalid holiday date specified. " + "Date - " + mmdd
							+ " Year - " + year);
		}
	}

	static void validateYear(String year, boolean allowPreviousYear)
			throws RestException
	{
		// a year must be specified
		if (year == null)
		{
			throw new RestException(945,
					"Year must be specified as yyyy or 'fixed'");
		}
		if (year.equals("fixed"))
		{
			// success
		} else
		{

			String year_regex = "[0-9][0-9][0-9][0-9]";
			Pattern p = Pattern.compile(year_regex);
			Matcher m = p.matcher(year);

			if (!m.matches())
			{
				throw new RestException(997,
						"Year must be specified as yyyy or 'fixed'");
			}

			int ryear = Integer.parseInt(year);

			// the previous year is accepted only if allowPreviousYear is
			// true, the current and next year are always accepted
			int currentyear = Calendar.getInstance().get(Calendar.YEAR);

			// With current year Y, reads accept Y-1, Y and Y+1, while configuration accepts only Y
			// and Y+1; "fixed" skipped both checks above.
			if (allowPreviousYear)
			{
				if (ryear != currentyear && ryear != currentyear + 1
						&& ryear != currentyear - 1)
					throw new RestException(997,
							"Holidays can be read for the previous, "
									+ "current and next year only");
			} else
				// configuration is limited to the current and next year
				if (ryear != currentyear && ryear != currentyear + 1)
					throw new RestException(997,
							"Holidays can be configured for the current and "
									+ "next year only");

		}
	}

	public static BaseElementList getAllHolidays(FieldsSet fields)
			throws RestException
	{
		ArrayList<BaseElement> holidays = new ArrayList<BaseElement>();

		BaseElementList bel = new BaseElementList(holidays);

		// Holidays are read from the first three CalendarHelper.ALLYEARS entries and then the
		// fixed node, all appended to the same list in that order.
		String this_year = CalendarHelper.ALLYEARS[0];
		String next_year = CalendarHelper.ALLYEARS[1];
		String prev_year = CalendarHelper.ALLYEARS[2];
		String fixed_year = "fixed";

		getHolidays(this_year, holidays, fields);
		getHolidays(next_year, holidays, fields);
		getHolidays(prev_year, holidays, fields);
		getHolidays(fixed_year, holidays, fields);

		return bel;
	}

	public static BaseElementList getHolidaysForYear(String year,
			FieldsSet fields) throws RestException
	{
		// Reading passes true, so the previous year is accepted here.
		validateYear(year, true);

		// Translate the year string to the SYSDB representation of the year
		String sysdbOutgoingYear = CalendarHelper.yearToString(year);
		ArrayList<BaseElement> holidays = new ArrayList<BaseElement>();

		BaseElementList bel = new BaseElementList(holidays);

		getHolidays(sysdbOutgoingYear, holidays, fields);

		// always get the fixed holidays too
		if (!year.equals("fixed"))
		{
			getHolidays("fixed", holidays, fields);
		}

		return bel;
	}

	public static void getHolidays(String sysdbYear,
			ArrayList<BaseElement> holidays, FieldsSet fields)
			throws RestException
	{
		// The sysdb year is converted back so the year field and resource URI use the outside
		// form.
		String year = CalendarHelper.stringToYear(sysdbYear);
		try
		{
			// Each child name of the year node is an mmdd, and each becomes one Holiday appended
			// to the caller's list.
			String[] holiday_days = listNodeNames("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/"
					+ sysdbYear);

			for (int i = 0; i < holiday_days.length; i++)
			{
				Holiday h = new Holiday();
				h.setResourceURI(HolidayResource.getHolidayResourceURI(year,
						holiday_days[i]));

				// A null fields set means all fields; otherwise only the listed fields are filled,
				// while the resource URI is always set.
				if (fields == null || fields.contains("year"))
					h.setYear(year);

				if (fields == null || fields.contains("mmdd"))
					h.setMmdd(holiday_days[i]);

				if (fields == null || fields.contains("description"))
					h.setDescription(loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/"
							+ sysdbYear, holiday_days[i], "description"));

				holidays.add(h);
			}
		} catch (nativeSysdbException nse)
		{
			tracer.exception(tracer_prefix + ".getHolidays() - "
					+ "No holidays defined for Year " + sysdbYear, nse);
		} catch (Exception e)
		{
			tracer.exception(tracer_prefix + ".getHolidays() - " + " Year "
					+ sysdbYear, e);

			// Any other failure aborts the read with 5091.
			throw new RestException(5091,
					"Holiday Read failed for Year " + year, e.getMessage());
		}
	}

	public static Holiday getHoliday(String year, String mmdd, FieldsSet fields)
			throws RestException
	{

		validateHolidayDate(year, mmdd, true);

		// Reading also needs the holiday to exist, else 999 is returned.
		if (!isHoliday(year, mmdd))
		{
			throw new RestException(999, mmdd
					+ " - Holiday date does not exist for year " + year);
		}

		Holiday h = new Holiday();
		h.setYear(year);
		h.setMmdd(mmdd);
		h.setResourceURI(HolidayResource.getHolidayResourceURI(year, mmdd));

		// An explicitly empty fields set returns just year, mmdd and URI without reading sysdb.
		if (fields != null && fields.isEmpty())
			return h;

		try
		{

			if (fields == null || fields.contains("description"))
			{
				// translate the outside world year to the year sysdb uses
				String sysdbYear = CalendarHelper.yearToString(year);
				h.setDescription(loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/"
						+ sysdbYear, mmdd, "description"));
			}
		} catch (Exception e)
		{
			String err;
			if (year.equals("fixed"))
				err = "Failed to read fixed holiday " + mmdd;
			else
				err = "Failed to read holiday " + mmdd + " for year " + year;
			tracer.exception(tracer_prefix + ".getHoliday() - " + err, e);
			throw new RestException(5091, err, e.getMessage());
		}
		return h;
	}

	public static boolean isHoliday(String year, String mmdd)
	{
		String sysdbYear = CalendarHelper.yearToString(year);
		// A holiday exists when its mmdd node under the converted year has a description
		// attribute.
		return isNode("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/"
				+ sysdbYear, mmdd, "description");
	}

	public static void updateHoliday(Holiday holiday) throws RestException
	{
		validateHolidayDate(holiday.getYear(), holiday.getMmdd(), false);

		// Existence is checked only after validation, so a malformed date yields 945 or 997 rather
		// than 999.
		if (!isHoliday(holiday.getYear(), holiday.getMmdd()))
		{
			throw new RestException(999, holiday.getMmdd()
					+ " - Holiday date does not exist for year "
					+ holiday.getYear());
		}

		String desc = holiday.getDescription();
		// Even with nothing to change, the call has already validated the date and checked that
		// the holiday exists.
		if (desc == null)
		{
			// nothing to change
			return;
		}
		String sysdbYear = CalendarHelper.yearToString(holiday.getYear());
		try
		{
			saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/"
					+ sysdbYear, holiday.getMmdd(), "description", desc);
		} catch (Exception e)
		{
			String msg = "Holiday update failed. Date - " + holiday.getMmdd()
					+ " year - " + holiday.getYear();
			tracer.exception(tracer_prefix + ".updateHoliday(): " + msg, e);

			throw new RestException(5092, msg, e.getMessage());
		}
	}

	public static void deleteHoliday(String year, String mmdd)
			throws RestException
	{
		// Unlike create and update, delete passes true, so previous-year holidays can be removed.
		validateHolidayDate(year, mmdd, true);

		if (!isHoliday(year, mmdd))
		{
			throw new RestException(999, mmdd
					+ " - Holiday date does not exist for year " + year);
		}
		try
		{
			// Deletion uses the same command node as creation, with "del" and the same
			// mmdd-plus-year value.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/",
					"holidayAddDelNode", "del", mmdd + year);
		} catch (Exception e)
		{
			String msg = "Failed to delete holiday. " + "Date - " + mmdd
					+ " year - " + year;
			tracer.exception(tracer_prefix + ".deleteHoliday(): " + msg, e);

			throw new RestException(5093, msg, e.getMessage());
		}
	}
}
