/*
 * Serves the web page that shows and saves one owner's settings for one notification device. These
 * settings are the schedule, the destination, the extra digits or text, the enable flag, the
 * attach option and the notification preference. perform checks access and runs performSave when
 * the form's submit type is SAVE. It then always reloads the form through doFormInitialization, so
 * the page shows what is stored. Loading copies each stored value into the form twice, once as the
 * editable value and once as its Old counterpart, and saving writes a value back through
 * NotificationManager only when the two differ, auditing each write.
 */
package com.cisco.aesop.gui.notification.action;

import com.cisco.aesop.gui.notification.NotificationManager;
import com.cisco.aesop.gui.notification.ScheduleTimeSlot;
import com.cisco.aesop.gui.notification.Trace;
import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.gui.notification.formbean.NotificationDeviceForm;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.GroupProfileForm;
import com.cisco.aesop.vmgui.framework.sa.UserProfileForm;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Holds no per-request state; the only field is the static page label, so one shared instance can
 * serve many requests at once.
 */
public class NotificationDeviceAction extends Action 
{
    /**
     * Audit prefix joined with ": Read: " or ": Owner: ..." in every GUIAccounting call in this
     * class; changing it changes every audit record this page writes.
     */
    private static String PAGE = "Voice Mail > Message Notification > " +
								 "Subscriber Management > Device Settings";

//----------------------------------------------------------------------------
// perform
//---------
// This method is invoked by the Struts controller to execute the 
// Action instance.
//----------------------------------------------------------------------------
public ActionForward perform(ActionMapping mapping, 
                             ActionForm form, 
                             HttpServletRequest request, 
                             HttpServletResponse response)
      throws IOException, ServletException 
    {
        // Reads the session's SessionProperties stored under its fully qualified class name; its
        // AAA interface is what every audit call and the schedule write here pass on.
        SessionProperties cueVMProp = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        NotificationDeviceForm notificationDeviceForm = (NotificationDeviceForm) form;
        MessageResources mr = getResources();
    
        // The owner check uses the userId carried by the posted form and runs before any save or
        // read, so a refused request touches no settings.
        if (!NotificationDeviceListAction.checkPermissions(request, notificationDeviceForm.getUserId()))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            // Returning null tells Struts the response is already complete, since sendError has
            // written it.
            return null;
        }

        // Save runs before initialization so the page rendered afterwards shows values read back
        // from storage, including the old value of any setting whose save failed.
        if (notificationDeviceForm.getSubmitType().equals("SAVE"))
        {
            performSave(mapping, notificationDeviceForm, cueVMProp, request, response, mr);
        }
    
        try
        {
            //Form initialization        
            notificationDeviceForm.setSubmitType("");
            // Clearing the submit type before reloading means the reloaded form no longer holds
            // SAVE, so a later post from the page saves only if it sets SAVE again.
            doFormInitialization(notificationDeviceForm, cueVMProp, request);
        }
        catch (AVMException e)
        {
            // The exception text is appended directly after the fixed text, with no separator, at
            // trace level 1.
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "Form not initialized properly" + e.getMessage());
            // This replaces any feedback performSave set earlier in the same request, so a load
            // failure shows only the generic error.
            request.setAttribute("feedback", mr.getMessage("ui.unknown.error") + ".\\n");
        }
    
        //check type of operation (subscriber, group, my...)
        String strLinkType = request.getParameter("type");                        
        String _fwd = "notificationDevice";
        // The forward is chosen from the request parameter type, not from the form's type used
        // during loading; value 2 picks myNotificationDevice, and any other value, such as 0 or 1,
        // picks notificationDevice.
        if (strLinkType.equals("2"))
        {
            _fwd = "my" + _fwd;
        }
        Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "_fwd = " + _fwd);
        return mapping.findForward(_fwd);
    }
//----------------------end perform-----------------------------------------------

private void doFormInitialization(NotificationDeviceForm notificationDeviceForm, 
                                  SessionProperties cueVMProp,
                                  HttpServletRequest request) 
            throws AVMException
    {
        // Fills the form for display from the session's profile forms, the message resources and
        // NotificationManager. Any AVMException from the manager stops the fill part way and
        // propagates to perform, which reports a generic error.
        HttpSession session = request.getSession();
        MessageResources mr = getResources();
        NotificationManager notificationManager = NotificationManager.getInstance();
        GroupProfileForm groupPf = (GroupProfileForm) session.getAttribute("GroupProfileForm");
        UserProfileForm userPf = (UserProfileForm) session.getAttribute("UserProfileForm");
    
        //check type of operation (subscriber, group, mysettings...)
        if (notificationDeviceForm.getType().equals("0"))
        {
            //title                
            notificationDeviceForm.setTitle(mr.getMessage("LBL_PROUSRPOPTITLE"));
            // Type 0 takes its edit tabs from the session's UserProfileForm, type 1 from
            // GroupProfileForm, and any other type gets an empty tab list.
            notificationDeviceForm.setEditTabList(userPf.getTabList());
        }
        else if (notificationDeviceForm.getType().equals("1"))
        {
            //title
            notificationDeviceForm.setTitle(mr.getMessage("LBL_PROGRPPOPTITLE"));
            notificationDeviceForm.setEditTabList(groupPf.getTabList());
        }
        else 
        {
            ArrayList arrValue = new ArrayList();
            notificationDeviceForm.setEditTabList(arrValue);
        }
        //Display attributes
        notificationDeviceForm.setDeviceTypeDisplay(
            NotificationDeviceListAction.getDeviceTypeDisplay(notificationDeviceForm.getDeviceType(), mr));        
        
        //Get id
        String id = request.getParameter("Id");
        // A non-empty Id request parameter overrides the owner in the form; otherwise the form's
        // own userId is kept. Writing it back below makes every later getUserId call read the same
        // owner as the local id.
        if (id == null || id.equals(""))
        {
            id = notificationDeviceForm.getUserId();
        }
        // The read is audited before any value is fetched, so it is logged even if a fetch below
        // throws.
        GUIAccounting.auditExec(cueVMProp.getCueAAAInterface(), PAGE + ": Read: " + id);
        //Set owner
        notificationDeviceForm.setUserId(id);
        
        //Set notification preference options
        ArrayList arrListPref = new ArrayList();
        // Order is fixed: the urgent label sits at index 0 and the all label at index 1.
        arrListPref.add(mr.getMessage("notifAdmin.notifConfig.checkBoxEnable.urgent"));
        arrListPref.add(mr.getMessage("notifAdmin.notifConfig.checkBoxEnable.all"));
        notificationDeviceForm.setNotifPrefDisplay(arrListPref);
        
        //get system notification enabled attribute
        notificationDeviceForm.setSystemNotifEnabled(notificationManager.getNotifEnable()?1:0);
        //get system notification message type
        notificationDeviceForm.setSystemEnableMsgType(notificationManager.getNotifEnableMsgType());

        //get individual notification enabled attribute
        if (notificationManager.ownerNotificationEnabled(id))
        {
            // Owner-level enable flag, stored as 1 or 0 like the system flag above, and separate
            // from the per-device checkbox below.
            notificationDeviceForm.setUserNotifEnabled(1);
        }
        else          
        {
            notificationDeviceForm.setUserNotifEnabled(0);
        }
        
        // The per-device enabled flag goes into both the checkbox and its Old copy; performSave
        // writes it back only when the submitted checkbox differs from this Old copy.
        boolean checked = notificationManager.getNotificationDeviceEnabled(id, notificationDeviceForm.getDeviceType());
        
        notificationDeviceForm.setCheckBoxEnable(checked);
        notificationDeviceForm.setOldCheckBoxEnable(checked);

        //Set notification schedule
        ArrayList slots = notificationManager.getSchedule(id, notificationDeviceForm.getDeviceType());
        // The schedule list must hold at least 48 ScheduleTimeSlot entries; each gets the label
        // for its index, so slot 5 is titled with notifSub.conf.notifSchedule.5.
        for (int i=0; i<48; i++)
        {
            ScheduleTimeSlot slot = (ScheduleTimeSlot)slots.get(i);            
            //Get Text message corresponding to the slot index
            slot.setTitle(mr.getMessage("notifSub.conf.notifSchedule." + i));
        }
        // The same list object, now titled, is handed to the form; its titles come from this
        // request's message resources.
        notificationDeviceForm.setScheduleSlots(slots);
            
        //days
        ArrayList arrDays = new ArrayList();
        // The quick-add day list starts with the Monday-to-Friday entry, followed by Sunday
        // through Saturday, so index 0 is m-f and index 1 is Sunday; the copy-to list below uses
        // the same order.
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.m-f"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.sunday"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.monday"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.tuesday"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.wednesday"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.thursday"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.friday"));
        arrDays.add(mr.getMessage("notifSub.conf.notifSchedule.saturday"));
        notificationDeviceForm.setQuickAddDayDisplay(arrDays);
        
        ArrayList arrStartTimeDN = new ArrayList();
        ArrayList arrStartTimeDV = new ArrayList();
        // Start times pair label i with value i for i from 0 to 47, matching the slot indices of
        // the schedule.
        for (int i=0; i<48; i++)
        {
            arrStartTimeDN.add(mr.getMessage("notifSub.conf.notifSchedule." + i));
            arrStartTimeDV.add(new Integer(i));
        }
        notificationDeviceForm.setQuickAddStartTimeDisplayName(arrStartTimeDN);
        notificationDeviceForm.setQuickAddStartTimeDisplayValue(arrStartTimeDV);

        ArrayList arrEndTimeDN = new ArrayList();
        ArrayList arrEndTimeDV = new ArrayList();
        // End times run from 1 to 48, one higher than the start times, so label i and value i
        // still line up and the last end value, 48, is one past the highest slot index, 47.
        for (int i=1; i<49; i++)
        {
            arrEndTimeDN.add(mr.getMessage("notifSub.conf.notifSchedule." + i));
            arrEndTimeDV.add(new Integer(i));
        }
        notificationDeviceForm.setQuickAddEndTimeDisplayName(arrEndTimeDN);
        notificationDeviceForm.setQuickAddEndTimeDisplayValue(arrEndTimeDV);

        // Copy-from lists only the seven days, with Sunday at index 0 and no m-f entry, unlike the
        // copy-to list that follows.
        ArrayList arrWeekDays = new ArrayList();
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.sunday"));
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.monday"));
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.tuesday"));
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.wednesday"));
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.thursday"));
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.friday"));
        arrWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.saturday"));
        notificationDeviceForm.setCopyFromDisplay(arrWeekDays);

        ArrayList arrCFWeekDays = new ArrayList();
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.m-f"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.sunday"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.monday"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.tuesday"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.wednesday"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.thursday"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.friday"));
        arrCFWeekDays.add(mr.getMessage("notifSub.conf.notifSchedule.saturday"));
        notificationDeviceForm.setCopyToDisplay(arrCFWeekDays);

        //devices addressed by a phone number
        if (notificationDeviceForm.getDeviceType() == 1
            || notificationDeviceForm.getDeviceType() == 2
            || notificationDeviceForm.getDeviceType() == 4
            || notificationDeviceForm.getDeviceType() == 8)
        {
            //get destination
            notificationDeviceForm.setPhoneNumber(notificationManager.getDestination(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType()));
            // The phone branch covers device types 1, 2, 4 and 8. The fetched number is mirrored
            // into OldPhoneNumber, and performSave writes the destination only when the submitted
            // number differs from it.
            notificationDeviceForm.setOldPhoneNumber(notificationDeviceForm.getPhoneNumber());
    
            //get extra digits
            notificationDeviceForm.setExtraDigits(notificationManager.getExtraInformation(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType()));
            // Same mirroring for extra digits. Types other than 1, 2, 4, 8, 16 and 32 skip both
            // branches and leave these fields as the form already held them.
            notificationDeviceForm.setOldExtraDigits(notificationDeviceForm.getExtraDigits());
        }
        //devices addressed by an e-mail address
        else if (notificationDeviceForm.getDeviceType() == 16 
                 || notificationDeviceForm.getDeviceType() == 32)
        {
            //get email address
            notificationDeviceForm.setEmailAddress(notificationManager.getDestination(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType()));
            // E-mail types 16 and 32 reuse getDestination and getExtraInformation, so the same
            // stored destination and extra field hold an address and a message text instead of a
            // number and digits.
            notificationDeviceForm.setOldEmailAddress(notificationDeviceForm.getEmailAddress());
            
            //get text for email
            notificationDeviceForm.setTextForEmail(notificationManager.getExtraInformation(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType()));
            notificationDeviceForm.setOldTextForEmail(notificationDeviceForm.getTextForEmail());
            
            // Only type 32 has an attach option; checked is reused here and now holds the attach
            // flag, not the device enabled flag already copied into the form.
            if (notificationDeviceForm.getDeviceType() == 32) 
            {
                //get attach vm attribute
                checked = notificationManager.getEmailInboxAttachVM(notificationDeviceForm.getUserId());
                
                notificationDeviceForm.setCheckBoxAttachVM(checked);
                // The attach choice is mirrored into its Old copy for the change check in
                // performSave; the system-wide attach permission that follows is loaded only for
                // type 32, as 1 or 0.
                notificationDeviceForm.setOldCheckBoxAttachVM(checked);
                
                //get system can attach vm attribute
                notificationDeviceForm.setSystemAttachVM(notificationManager.getNotifEnableAttachVM()?1:0);
            }
        }            
    
        //get notification preference
        notificationDeviceForm.setNotifPref(notificationManager.getNotifPref(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType()));
        // Preference is loaded for every device type, after the type-specific fields, and mirrored
        // into OldNotifPref for the same change check.
        notificationDeviceForm.setOldNotifPref(notificationDeviceForm.getNotifPref());
    }
    
/**
 * Writes the submitted settings for the form's owner and device type in a fixed order: schedule,
 * destination, extra information, the attach option for type 32, the enable flag, then the
 * preference. The schedule is written whenever it parses; every other setting is written only if
 * it differs from its Old value. Each setting has its own try: a known error code appends a
 * localized line to strFeedback and the save goes on, while any other code is rethrown as
 * UNKNOWN_CODE to the outer catch, which skips every later setting.
 */
private ActionForward performSave(ActionMapping mapping, 
                                  NotificationDeviceForm notificationDeviceForm, 
                                  SessionProperties cueVMProp, 
                                  HttpServletRequest request,
                                  HttpServletResponse response, 
                                  MessageResources mr) 
         throws IOException, ServletException 
    {
        String strFeedback = "";
    
        NotificationManager notificationManager = NotificationManager.getInstance();
        // Days missing from the submitted string keep these all-zero arrays, so every slot of such
        // a day is saved as 0.
        int arrSunday[] = new int[48];
        int arrMonday[] = new int[48];
        int arrTuesday[] = new int[48];
        int arrWednesday[] = new int[48];
        int arrThursday[] = new int[48];
        int arrFriday[] = new int[48];
        int arrSaturday[] = new int[48];

        // Expected format: one segment per day, separated by @ with Sunday first, each segment
        // holding slot values separated by colons; for example "1:1:0@0" sets Sunday slots 0 and 1
        // to 1, Sunday slot 2 to 0 and Monday slot 0 to 0.
        String finalValue = notificationDeviceForm.getFinalScheduleSlots();

    try
    {
        try
        {
            String[] arrFinalValue = finalValue.split("@");
            int iSize = arrFinalValue.length;
            if (iSize > 0)
            {
                for (int i=0; i<iSize; i++)
                {
                    String[] arrSlots = arrFinalValue[i].split(":");
                    // A fresh 48-entry array per segment; a segment with fewer than 48 values
                    // leaves the remaining slots at 0.
                    int[] arrSlot = new int[48];
                    int jSize = arrSlots.length;
                    for (int j=0; j<jSize; j++)
                    {
                        // Each colon-separated piece is parsed as a decimal integer, so the piece
                        // "1" becomes 1 at index j.
                        arrSlot[j] = new Integer(arrSlots[j]).intValue();
                    }                
                
                    // The segment index picks the day, from 0 for Sunday through 6 for Saturday;
                    // segments past the seventh are parsed but dropped by the default case.
                    switch (i)
                    {
                        case 0: arrSunday = arrSlot; break;
                        case 1: arrMonday = arrSlot; break;
                        case 2: arrTuesday = arrSlot; break;
                        case 3: arrWednesday = arrSlot; break;
                        case 4: arrThursday = arrSlot; break;
                        case 5: arrFriday = arrSlot; break;
                        case 6: arrSaturday = arrSlot; break;
                        default: break;
                    }

                }                
            
                //set slots value
                ArrayList slots = new ArrayList();
                // Builds 48 new slots in the same shape doFormInitialization reads, each titled
                // with its index label and carrying the seven day values for that index.
                for (int i=0; i<48; i++)
                {
                    ScheduleTimeSlot slot = new ScheduleTimeSlot();
                    //Get Text message corresponding to the slot index
                    slot.setTitle(mr.getMessage("notifSub.conf.notifSchedule." + i));
                    // Slot i takes index i from each day array, so the value in position 3 of the
                    // Sunday segment lands in slot 3's Sunday field.
                    slot.setSunday(arrSunday[i]);
                    slot.setMonday(arrMonday[i]);
                    slot.setTuesday(arrTuesday[i]);
                    slot.setWednesday(arrWednesday[i]);
                    slot.setThursday(arrThursday[i]);
                    slot.setFriday(arrFriday[i]);
                    slot.setSaturday(arrSaturday[i]);
                    slots.add(slot);
                }
                // The schedule write receives the AAA interface itself, and no GUIAccounting call
                // follows it, unlike the other settings, which are audited after each write.
                notificationManager.setSchedule(cueVMProp.getCueAAAInterface(), notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), slots);                    
            }
        }
        catch (AVMException e) 
        {
            // Schedule failures are recorded only in the trace and the feedback; no
            // auditConfigFail call is made for them.
            int iError = e.errCode();
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
            if (iError == UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INTERNAL_ERROR)
            {
                strFeedback += mr.getMessage("error.notif.device.schedule.internal.error") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INVALID_ATTRIBUTE)
            {
                strFeedback += mr.getMessage("error.notif.device.schedule.invalid.attribute") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_SCHEDULE_OWNER_NOT_FOUND)
            {
                strFeedback += mr.getMessage("error.notif.device.schedule.owner.not.found") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_SCHEDULE_PROFILE_NOT_FOUND)
            {
                strFeedback += mr.getMessage("error.notif.device.schedule.profile.not.found") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INVALID_SYNTAX)
            {
                strFeedback += mr.getMessage("error.notif.device.schedule.invalid.syntax") + ".\\n";
            }
            else 
            {
                // Any code not listed becomes UNKNOWN_CODE and leaves this whole block, so no
                // destination, extra information, enable or preference change is written after it.
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
            }
        }

        //devices addressed by a phone number
        if (notificationDeviceForm.getDeviceType() == 1
            || notificationDeviceForm.getDeviceType() == 2
            || notificationDeviceForm.getDeviceType() == 4
            || notificationDeviceForm.getDeviceType() == 8)
        {
            try
            {
                //set destination 
                if (!notificationDeviceForm.getPhoneNumber().equals(notificationDeviceForm.getOldPhoneNumber()))
                {
                    // An unchanged number skips both the write and the audit; the audit entry is
                    // written only after setDestination returns without error.
                    notificationManager.setDestination(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), notificationDeviceForm.getPhoneNumber());
                    GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": Set destination: " + notificationDeviceForm.getPhoneNumber());
                }
            }
            catch (AVMException e) 
            {
                int iError = e.errCode();
                // Failures are audited with the attempted value and the exception message before
                // being mapped to feedback.
                GUIAccounting.auditConfigFail(
                    cueVMProp.getCueAAAInterface(),
                    PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                    notificationDeviceForm.getDeviceTypeDisplay() + ": Set destination: " +
                    notificationDeviceForm.getPhoneNumber(),
                    e.getMessage());

                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());

                if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.internal.error") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.invalid.attribute") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.owner.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.profile.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.invalid.syntax") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_PHONE_NUMBER_RESTRICTED)
                {
                    // Only the phone destination group maps the restricted-number code; in the
                    // e-mail branch that code falls to the unknown case.
                    strFeedback += mr.getMessage("error.notif.device.destination.phone.number.restricted") + ".\\n";
                }
                else 
                {
                    throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
                }
            }

            // Extra digits have their own try, so a known destination failure above does not stop
            // this write.
            try
            {
                //set extra digits
                if (!notificationDeviceForm.getExtraDigits().equals(notificationDeviceForm.getOldExtraDigits()))
                {
                    notificationManager.setExtraInformation(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), notificationDeviceForm.getExtraDigits());
                    GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": Extra digits: " + notificationDeviceForm.getExtraDigits());
                }
            }
            catch (AVMException e)
            {
                int iError = e.errCode();
                GUIAccounting.auditConfigFail(
                    cueVMProp.getCueAAAInterface(),
                    PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                    notificationDeviceForm.getDeviceTypeDisplay() + ": Extra Digits: " +
                    notificationDeviceForm.getExtraDigits(),
                    e.getMessage());

                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
                if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.internal.error") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.invalid.attribute") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.owner.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.profile.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.invalid.syntax") + ".\\n";
                }
                else 
                {
                    throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
                }
            }
        }
        //devices addressed by an e-mail address
        else if (notificationDeviceForm.getDeviceType() == 16 
                 || notificationDeviceForm.getDeviceType() == 32)
        {
            try
            {
                //set email address
                if (!notificationDeviceForm.getEmailAddress().equals(notificationDeviceForm.getOldEmailAddress()))
                {
                    // The e-mail address is stored through the same setDestination call as a phone
                    // number, keyed by the device type.
                    notificationManager.setDestination(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), notificationDeviceForm.getEmailAddress());
                    GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": E-mail: " + notificationDeviceForm.getEmailAddress());
                }
            }
            catch (AVMException e)
            {
                int iError = e.errCode();
                GUIAccounting.auditConfigFail(
                    cueVMProp.getCueAAAInterface(),
                    PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                    notificationDeviceForm.getDeviceTypeDisplay() + ": E-mail: " +
                    notificationDeviceForm.getEmailAddress(),
                    e.getMessage());

                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
                // The e-mail destination shares the destination error codes with the phone branch
                // but maps them to the email.inbox message keys.
                if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.email.inbox.internal.error") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.email.inbox.invalid.attribute") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.email.inbox.owner.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.email.inbox.profile.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX)
                {
                    strFeedback += mr.getMessage("error.notif.device.destination.email.inbox.invalid.syntax") + ".\\n";
                }
                else 
                {
                    throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
                }
            }

            try
            {
                //set text for email
                if (!notificationDeviceForm.getTextForEmail().equals(notificationDeviceForm.getOldTextForEmail()))
                {
                    // The e-mail text is stored through setExtraInformation, the same call the
                    // phone branch uses for extra digits.
                    notificationManager.setExtraInformation(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), notificationDeviceForm.getTextForEmail());
                    GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": Text: " + notificationDeviceForm.getTextForEmail());
                }
            }
            catch (AVMException e)
            {
                int iError = e.errCode();
                GUIAccounting.auditConfigFail(
                    cueVMProp.getCueAAAInterface(),
                    PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                    notificationDeviceForm.getDeviceTypeDisplay() + ": Text: " +
                    notificationDeviceForm.getTextForEmail(),
                    e.getMessage());

                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
                // Text failures use the extra info codes but map them to the txt.pager message
                // keys.
                if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.txt.pager.internal.error") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.txt.pager.invalid.attribute") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.txt.pager.owner.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.txt.pager.profile.not.found") + ".\\n";
                }
                else if (iError == UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX)
                {
                    strFeedback += mr.getMessage("error.notif.device.extra.info.txt.pager.invalid.syntax") + ".\\n";
                }
                else 
                {
                    throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
                }
            }
            
            if (notificationDeviceForm.getDeviceType() == 32)
            {
                try
                {
                    //set attach vm attribute
                    if (notificationDeviceForm.getCheckBoxAttachVM() != notificationDeviceForm.getOldCheckBoxAttachVM())
                    {
                        // Written only when the submitted attach choice differs from the Old value
                        // loaded for type 32.
                        notificationManager.setEmailInboxAttachVM(notificationDeviceForm.getUserId(), notificationDeviceForm.getCheckBoxAttachVM());
                        GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": Attach VM: " + notificationDeviceForm.getCheckBoxAttachVM());
                    }
                }
                catch (AVMException e)
                {
                    int iError = e.errCode();
                    GUIAccounting.auditConfigFail(
                        cueVMProp.getCueAAAInterface(),
                        PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                        notificationDeviceForm.getDeviceTypeDisplay() + ": Attach VM: " +
                        notificationDeviceForm.getCheckBoxAttachVM(),
                        e.getMessage());

                    Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
                    if (iError == UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_INTERNAL_ERROR)
                    {
                        strFeedback += mr.getMessage("error.notif.device.email.inbox.attachVM.internal.error") + ".\\n";
                    }
                    else if (iError == UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_INVALID_ATTRIBUTE)
                    {
                        strFeedback += mr.getMessage("error.notif.device.email.inbox.attachVM.invalid.attribute") + ".\\n";
                    }
                    else if (iError == UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_OWNER_NOT_FOUND)
                    {
                        strFeedback += mr.getMessage("error.notif.device.email.inbox.attachVM.owner.not.found") + ".\\n";
                    }
                    else if (iError == UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_PROFILE_NOT_FOUND)
                    {
                        strFeedback += mr.getMessage("error.notif.device.email.inbox.attachVM.profile.not.found") + ".\\n";
                    }
                    else if (iError == UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_CANNOT_ATTACH_VM)
                    {
                        // CANNOT_ATTACH_VM has no counterpart in the other error groups.
                        strFeedback += mr.getMessage("error.notif.device.email.inbox.attachVM.can.not.attachVM") + ".\\n";
                    }
                    else 
                    {
                        throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
                    }
                }
            }
        }
        //set notification enabled
        try
        {
            // The enable flag is handled for every device type, after the type-specific fields, so
            // a known destination or text error does not stop enabling the device.
            if (notificationDeviceForm.getCheckBoxEnable() != notificationDeviceForm.getOldCheckBoxEnable())
            {
                notificationManager.setNotificationDeviceEnabled(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), notificationDeviceForm.getCheckBoxEnable());
                GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": Enable: " + notificationDeviceForm.getCheckBoxEnable());
            }
        }
        catch (AVMException e)
        {
            int iError = e.errCode();
            GUIAccounting.auditConfigFail(
                cueVMProp.getCueAAAInterface(),
                PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                notificationDeviceForm.getDeviceTypeDisplay() + ": Enable: " +
                notificationDeviceForm.getCheckBoxEnable(),
                e.getMessage());

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
            if (iError == UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR)
            {
                strFeedback += mr.getMessage("error.notif.device.enabled.internal.error") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE)
            {
                strFeedback += mr.getMessage("error.notif.device.enabled.invalid.attribute") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND)
            {
                strFeedback += mr.getMessage("error.notif.device.enabled.owner.not.found") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND)
            {
                strFeedback += mr.getMessage("error.notif.device.enabled.profile.not.found") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE)
            {
                strFeedback += mr.getMessage("error.notif.device.enabled.can.not.enable.device") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_ENABLED_SMTP_NOT_CONFIGURED)
            {
                // Only this group maps a code for SMTP not being configured.
                strFeedback += mr.getMessage("error.notif.device.enabled.smtp.not.configured") + ".\\n";
            }
            else 
            {
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
            }
        }

        try
        {
            //set notification preference
            if (!notificationDeviceForm.getNotifPref().equals(notificationDeviceForm.getOldNotifPref()))
            {
                // Preference is compared with equals and is written and audited only when it
                // changed.
                notificationManager.setNotifPref(notificationDeviceForm.getUserId(), notificationDeviceForm.getDeviceType(), notificationDeviceForm.getNotifPref());
                GUIAccounting.auditConfig(cueVMProp.getCueAAAInterface(), PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " + notificationDeviceForm.getDeviceTypeDisplay() + ": Preference: " + notificationDeviceForm.getNotifPref());
            }
        }
        catch (AVMException e)
        {
            int iError = e.errCode();
            GUIAccounting.auditConfigFail(
                cueVMProp.getCueAAAInterface(),
                PAGE + ": Owner: " + notificationDeviceForm.getUserId() + ": Device: " +
                notificationDeviceForm.getDeviceTypeDisplay() + ": Preference: " +
                notificationDeviceForm.getNotifPref(),
                e.getMessage());

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
            if (iError == UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR)
            {
                strFeedback += mr.getMessage("error.notif.device.notif.pref.internal.error") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE)
            {
                strFeedback += mr.getMessage("error.notif.device.notif.pref.invalid.attribute") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND)
            {
                strFeedback += mr.getMessage("error.notif.device.notif.pref.owner.not.found") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND)
            {
                strFeedback += mr.getMessage("error.notif.device.notif.pref.profile.not.found") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_SYNTAX)
            {
                strFeedback += mr.getMessage("error.notif.device.notif.pref.invalid.syntax") + ".\\n";
            }
            else if (iError == UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE)
            {
                strFeedback += mr.getMessage("error.notif.device.notif.pref.can.not.set.preference") + ".\\n";
            }
            else 
            {
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
            }
        }
    }
    catch (AVMException e)
    {
        // A rethrown UNKNOWN_CODE from any inner catch ends here; lines already in strFeedback are
        // kept and the generic message is appended.
        int iError = e.errCode();
        Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "UI Error Code: " + iError + " - " + e.getMessage());
        if (iError == UIErrorCodes.UNKNOWN_CODE)
        {
            strFeedback += mr.getMessage("ui.unknown.error") + ".\\n";
        }
        else 
        {
            strFeedback += mr.getMessage("ui.unknown.error") + ".\\n";
        }
    }
    
    // An empty strFeedback means no setting failed with a known code and none was rethrown, so a
    // save that changed nothing still reports success.
    if (strFeedback.length() != 0)
    {
        // Each line ends with the two characters backslash and n, as written by the doubled escape
        // in the source, not with a real newline.
        request.setAttribute("feedback", strFeedback);
    }
    else
    {
        request.setAttribute("feedback", mr.getMessage("operation.save.success"));
    }
    
    return null;
}
}
