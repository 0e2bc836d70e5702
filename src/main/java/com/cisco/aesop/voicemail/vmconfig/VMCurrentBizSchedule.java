/*
 * Reads and writes the name of the current business schedule in the voicemail defaults node,
 * checks that a named schedule exists under the BusinessHours tree, and decides from the current
 * schedule whether the business is closed right now. isBusinessClosed first reads the current
 * schedule name and then looks up today's row in that schedule, so it relies on the name stored by
 * setCurrentBizSchedule. Each sysdb failure is rethrown as VMCurrentBizScheduleException.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.Calendar;
import java.util.Date;

public class VMCurrentBizSchedule
{
        private final static String SYSDB_ATTR_CURRENT_BIZ_SCHEDULE = 
                                "currentBizSchedule";

        public final static String DEFAULT_BIZ_SCHEDULE = "systemschedule";



        public static String getCurrentBizSchedule() throws
                                        VMCurrentBizScheduleException
        {

                try
                {
                        // Both sysdb failure kinds map to SYSDB_EXCEPTION with the sysdb text as
                        // detail; the transactional kind also puts its errcode into the message.
                        return VMDefaultsIntf.readStr(SYSDB_ATTR_CURRENT_BIZ_SCHEDULE);
                }
                catch (xactSysdbException xsde)
                {
                        throw new VMCurrentBizScheduleException("errcode " +
                                                        xsde.errcode() + " " +
                                                        xsde.getMessage(),
                                        VMCurrentBizScheduleException.SYSDB_EXCEPTION,
                                        xsde.toString());


                }
                catch (sysdbException sde)
                {
                        throw new VMCurrentBizScheduleException(sde.getMessage(),
                                        VMCurrentBizScheduleException.SYSDB_EXCEPTION,
                                        sde.toString());

                }

        }


        public static void setCurrentBizSchedule(String schedule) throws
                                        VMCurrentBizScheduleException
        {
                try
                {
                        VMDefaultsIntf.writeStr(SYSDB_ATTR_CURRENT_BIZ_SCHEDULE, schedule);
                }
                catch (sysdbException sde)
                {
                        throw new VMCurrentBizScheduleException(sde.getMessage(),
                                        VMCurrentBizScheduleException.SYSDB_EXCEPTION,
                                        sde.toString());

                }

        }

    // Checks that the schedule name is set and exists under
    // /sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours/<schedule name>
    public static void validateCurrentBizSchedule(String schedule) throws
                                        VMCurrentBizScheduleException
    {
        sysdbAccess sysAccessObj = null;

        if(schedule == null || schedule.length() == 0)
        {
            throw new VMCurrentBizScheduleException(VMCurrentBizScheduleException.INVALID_NAME);
        }
        try
        {
            sysAccessObj = new sysdbAccess(
                    "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours");
            // Only existence matters: the value of attribute "1" is discarded, and any sysdb
            // failure, whether a missing node or a missing attribute, is reported as INVALID_NAME.
            sysAccessObj.get(schedule,"1", attrType.STR).str();
        }
        catch (sysdbException e)
        {
            throw new VMCurrentBizScheduleException(VMCurrentBizScheduleException.INVALID_NAME);
        }
        finally
        {
            // The handle is released on both paths, and a failed release is ignored so it cannot
            // replace the result.
            try
            {
                if (sysAccessObj != null)
                    sysAccessObj.relse();
            }
            catch (sysdbException e) { }
        }
    }
    
    public static boolean isBusinessClosed() throws
    VMCurrentBizScheduleException
    {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        // The day key is Calendar's DAY_OF_WEEK as a decimal string, Sunday "1" through Saturday
        // "7", used as the attribute name in the schedule node.
        int dayInt = currentCal.get(currentCal.DAY_OF_WEEK);
        String day = new String(dayInt+"");
        String busDay = null;
      sysdbAccess sysAccessObj = null;

    try
    {
        sysAccessObj = new sysdbAccess(
                "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours");
        // A failure from getCurrentBizSchedule is not a sysdbException, so it propagates unchanged
        // while the finally block still releases the handle.
        busDay = sysAccessObj.get(getCurrentBizSchedule(),day, attrType.STR).str();
    } catch (sysdbException e)
    {
            throw new VMCurrentBizScheduleException(VMCurrentBizScheduleException.INVALID_NAME);
    } finally
    {
        try
        {
            if (sysAccessObj != null)
                sysAccessObj.relse();
        } catch (sysdbException e) { }
    }


    // check current time; each day string has one character per half hour
    Calendar cal = Calendar.getInstance();
    int day2 = cal.get(cal.DAY_OF_WEEK);
    // Index of the half-hour slot: the hour times two, plus one when the minute is past 30. At
    // 14:45 this is 28 + 1 = 29; at 14:30 it stays 28.
    int minutes = (cal.get(cal.HOUR_OF_DAY) * 2)
            + (cal.get(cal.MINUTE) > 30 ? 1 : 0);

    // A null row counts as open; otherwise the slot character decides, "O" meaning open and any
    // other character closed, so the method returns true only for a non-"O" slot.
    String oc = "O";
    if (busDay != null)
        oc = busDay.substring(minutes, minutes + 1);
    if (oc.equals("O"))
    {
        return false;
    } else
    {
        return true;
    }

}

}
