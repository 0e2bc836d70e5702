package com.cisco.aesop.voicemail.rest.resource.notification;

import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.rest.model.notification.DeviceName;
import com.cisco.aesop.rest.model.notification.Email;
import com.cisco.aesop.rest.model.notification.NotificationDevice;
import com.cisco.aesop.rest.model.notification.NotificationPreference;
import com.cisco.aesop.rest.model.notification.Phone;
import com.cisco.aesop.rest.model.notification.TextPager;
import com.cisco.aesop.rest.model.schedule.Day;
import com.cisco.aesop.rest.model.schedule.HalfHourlyTime;
import com.cisco.aesop.rest.model.schedule.Schedule;
import com.cisco.aesop.rest.model.schedule.ScheduleTuple;
import com.cisco.aesop.rest.model.schedule.State;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.client.VMClient;
import com.cisco.aesop.voicemail.rest.model.notification.VmCascadeNotify;
import com.cisco.aesop.voicemail.rest.model.notification.VmCascadeNotifyTarget;
import com.cisco.aesop.voicemail.rest.model.notification.VmNotificationProfile;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Subscriber's Notification Device related helper class
 */

public class SubscriberNotificationHelper {

    /**
     * The tracer is shared with NotificationSettingsResource, so both write to the same trace
     * output.
     */
    final static VMResourcesTracer tracer = NotificationSettingsResource.tracer;
    /**
     * 'A' and 'I' are the per-slot states in a day's schedule string. 'A' is also the all-messages
     * preference value.
     */
    final static char active_char = 'A';
    final static char inactive_char = 'I';
    
    /**
     * Update devices and cascading settings specified in the notification profile.
     * 
     * @param subscriberName The name of the subscriber.
     * @param profile The notification profile to update the device and cascading settings from.
     * @throws RestException If there is an error updating the devices and cascading settings.
     */
    public static void updateNotificationProfile(String subscriberName, VmNotificationProfile profile) throws RestException {
        // Update cascading settings if any
        if (profile.getCascade() != null) {
            // Cascade rules, the enabled flag and the devices are written in that order. An
            // exception stops the later steps, and nothing here undoes the steps already applied.
            updateCascadeNotify(subscriberName, profile.getCascade());
        }
        if (profile.getEnabled() != null) {
            try {
                // Update notification enable field
                MsgNotificationConfig.setUserMsgNotifEnabled(subscriberName, profile.getEnabled());
            } catch (MsgNotificationConfigException e) {
                String message = "Exception while changing Notification enable for subscriber " + subscriberName;
                tracer.exception("SubscriberNotificationHelper.updateNotificationProfile():  " 
                        + message + "Exception Error Code  - " + e.getErrCode() , e);
                // 5025 marks a failure to change the enabled flag. Read failures use 5020 instead.
                throw new RestException(5025, message, e.getMessage());
            }
        }
        List<NotificationDevice> notifyDevices = profile.getDevices();
        if (notifyDevices != null) {
            for (NotificationDevice notifyDevice : notifyDevices) {
                // Update notification device
                updateNotificationDevice(subscriberName, notifyDevice);
            }
        }
    }
    
    /**
     * Read the notification profile of a subscriber.
     * 
     * @param subscriberName The name of the subscriber.
     * @param   fieldsSet The fields to include in the returned notification profile.
     * @return The notification profile object created from the notification
     *         profile information read from the subscriber's notification configuration.
     * @throws RestException If there is an error reading the notification profile from
     *                       the database or creating the notification profile object.
     */
    public static VmNotificationProfile readNotificationProfile(
        String              subscriberName,
        FieldsSet           fieldsSet
    ) throws RestException {
        VmNotificationProfile profile = null;
        try {
            profile = new VmNotificationProfile();
            // Set the resource URI to the notification profile
            profile.setResourceURI(SubscriberNotificationResource.getSubscriberNotifyURI(subscriberName));
            // Set the profile name
            profile.setProfileName(MsgNotificationConfig.getUserMsgNotifProfile(subscriberName));
            // A null fieldsSet means every field. An empty one returns just the URI and profile
            // name, which are always read.
            if (fieldsSet != null && fieldsSet.isEmpty()) {
                return profile;
            }
            if (fieldsSet == null || fieldsSet.contains("enabled")) {
                profile.setEnabled(MsgNotificationConfig.getUserMsgNotifEnabled(subscriberName));
            }
            if (fieldsSet == null || fieldsSet.contains("cascade")) {
                profile.setCascade(readSubscriberCascadeSettings(subscriberName));
            }
            if (fieldsSet == null || fieldsSet.contains("devices")) {
                // Devices are always read with all their fields; the profile's fieldsSet is not
                // passed down.
                profile.setDevices(readNotificationDevices(subscriberName, null));
            }
        } catch (MsgNotificationConfigException e) {
            String message = "Exception while reading Notification Profile for subscriber " + subscriberName;
            tracer.exception("SubscriberNotificationHelper.readNotificationProfile():  " 
                    + message + "Exception Error Code  - " + e.getErrCode(), e);
            throw new RestException(5020, message, e.getMessage());
        }

        return profile;
    }
    
    /**
     * Reads notification devices of the subscriber.
     * 
     * @param subscriberName The name of the subscriber.
     * @param fieldsSet The resource's fields to include in the returned notification devices.
     * @return The list of NotificationDevice objects read from the subscriber's notification configuration
     *         information.
     * @throws RestException If there is an error reading notification devices.
     */
    public static List<NotificationDevice> readNotificationDevices(String subscriberName, FieldsSet fieldsSet) throws RestException {
        List<NotificationDevice> devices = new ArrayList<NotificationDevice>();
        // One entry is returned per DeviceName value, in enum order, whether or not the subscriber
        // has set that device up.
        for (DeviceName deviceName : DeviceName.values()) {
            VMDevice device = getVMDeviceByOwner(subscriberName, deviceName);
            NotificationDevice notifyDevice = transformVMDevice(subscriberName, deviceName, device, fieldsSet);
            devices.add(notifyDevice);
        }
        return devices;
    }
    
    /**
     * Update a specific notification device of the subscriber.
     * 
     * @param subscriberName The name of the subscriber.
     * @param notifyDevice The NotificationDevice object specifying the name of the 
     *                     notification device to be updated and the new information
     *                     to update the notification device with.
     * @throws RestException If there is an error updating the notification device.
     */
    public static void updateNotificationDevice(
        String 			   subscriberName, 
        NotificationDevice notifyDevice
    ) throws RestException {
        DeviceName deviceName = null;
        
        deviceName = notifyDevice.getName();
        // An explicit name takes precedence, and the resource URI is only consulted when the name
        // is absent.
        if (deviceName == null && notifyDevice.getResourceURI() != null) {
            deviceName = getDeviceName(SubscriberNotificationResource.getDeviceName(notifyDevice.getResourceURI()));
        }
        if (deviceName == null) {
        	throw new RestException(945, 
                "Resource URI or name of the device to be updated must be specified");
        }
        notifyDevice.setName(deviceName);
        
        // The device class must match the kind of device named
        if ( (notifyDevice instanceof Phone && deviceName != DeviceName.CELLPHONE 
                && deviceName != DeviceName.HOMEPHONE && deviceName != DeviceName.NUMPAGER
                && deviceName != DeviceName.WORKPHONE) 
            || (notifyDevice instanceof Email && deviceName != DeviceName.EMAIL)
            || (notifyDevice instanceof TextPager && deviceName != DeviceName.TXTPAGER) ) {
            String message = "Class " + notifyDevice.getClass().getName() 
                               + " is not supported for the context " 
                               + SubscriberNotificationResource.getNotifyDeviceURI(subscriberName, deviceName);
            tracer.error("SubscriberNotificationHelper.updateVMDevice():  " + message);
            throw new RestException(997, message);
        }
        VMDevice device = getVMDeviceByOwner(subscriberName, deviceName);
        updateVMDevice(subscriberName, notifyDevice, device);
    }
    
    /**
     * Read a specific notification device of the subscriber.
     * 
     * @param subscriberName The name of the subscriber.
     * @param deviceName The name of the device to be read.
     * @param fieldsSet The resource's fields to include in the returned device.
     * @return The device read.
     * @throws RestException If there is an error reading the notification device.
     */
    public static NotificationDevice readNotificationDevice(String subscriberName, DeviceName deviceName, FieldsSet fieldsSet) throws RestException {
        VMDevice device = getVMDeviceByOwner(subscriberName, deviceName);
        return transformVMDevice(subscriberName, deviceName, device, fieldsSet);
    }
    
    /**
     * Update the specified notification device.  Any attributes specified in 
     * the NotificationDevice object will be used to update the notification 
     * device attributes.  If an attribute is not specified, it will be 
     * retain its current value.
     * @param subscriberName The name of the subscriber.
     * @param notifyDevice The NotificationDevice object used to update the notification device.
     * @param device The notification device to be updated.
     * @throws RestException
     *
     */
    private static void updateVMDevice(
        String 		       subscriberName, 
        NotificationDevice notifyDevice, 
        VMDevice           device
    ) throws RestException {
        try {
			if (notifyDevice instanceof Phone) { // Phone
			    Phone phoneDevice = (Phone)notifyDevice;
			    // A null field keeps the device's current value, so a request may carry only the
			    // fields it changes.
			    if (phoneDevice.getPhoneNumber() != null) {
			    	device.getDevice().setContact(phoneDevice.getPhoneNumber());
			    }
			    if (phoneDevice.getExtraDigits() != null) {
			    	device.getDevice().setExtraText(phoneDevice.getExtraDigits());
			    }
			} else if (notifyDevice instanceof Email) { // Email
			    Email emailDevice = (Email)notifyDevice;
			    if (emailDevice.getAddress() != null) {
			    	device.getDevice().setContact(emailDevice.getAddress());
			    }
			    if (emailDevice.getText() != null) {
			    	device.getDevice().setExtraText(emailDevice.getText());
			    }
			    if (emailDevice.getAttachVM() != null) {
				device.setAttachVM(emailDevice.getAttachVM());
			    }
			} else if (notifyDevice instanceof TextPager) { // TextPager
			    TextPager txtPagerDevice = (TextPager)notifyDevice;
			    if (txtPagerDevice.getAddress() != null) {
			    	device.getDevice().setContact(txtPagerDevice.getAddress());
			    }
			    if (txtPagerDevice.getText() != null) {
			    	device.getDevice().setExtraText(txtPagerDevice.getText());
			    }
			}
			
			// Enabled, preference and schedule apply to every device class, unlike the contact
			// fields above.
			Boolean isEnabled = notifyDevice.getEnabled();
			if (isEnabled != null) {
				device.setEnabled(isEnabled);
			}
			
			NotificationPreference urgencyPreference = notifyDevice.getPreference();
			if (urgencyPreference != null) {
				device.setPreference(translateNotificationPreference(urgencyPreference));
			}
			
			Schedule schedule = notifyDevice.getSchedule();
			if (schedule != null) {
				updateSchedule(device, schedule);
			}
		} catch (MsgNotificationConfigException e) {
		    DeviceName deviceName = notifyDevice.getName();
			String message = "Exception while updating Notification Device " + deviceName 
			                   + " for subscriber " + subscriberName;
			tracer.exception("SubscriberNotificationHelper.updateVMDevice():  " 
			        + message + "Exception Error Code  - " + e.getErrCode(), e);
			throw new RestException(5024, message, e.getMessage());
        } catch (NotificationException e) {
            DeviceName deviceName = notifyDevice.getName();
            String message = "Exception while updating Notification Device " + deviceName
                    + " for subscriber " + subscriberName;
            tracer.exception("SubscriberNotificationHelper.updateVMDevice():  " 
                    + message + "Exception Error Code  - " + e.getErrCode(), e);
            throw new RestException(5024, message, e.getMessage());
        } catch (BadSyntaxException e) {
            DeviceName deviceName = notifyDevice.getName();
            String message = "Exception while updating Notification Device " + deviceName
                    + " for subscriber " + subscriberName;
            tracer.exception("SubscriberNotificationHelper.updateVMDevice():  " 
                    + message + "Exception Error Code  - " + e.getErrorCode(), e);
            // Syntax errors map to 997, while configuration and notification failures map to 5024.
            throw new RestException(997, message, e.getMessage());
        }
    }
    
    /**
     * Translate notification preference from what defined in the XSD to 
     * a string defined in sysdb:
     * 
     * @param preference The type of notifications to be sent.
     * @return A string defined in sysdb representing the type of 
     *         notifications to send ("A" for all, "U" for urgent only).
     */
    private static String translateNotificationPreference(NotificationPreference preference) {
        // AllMessages is stored as the same 'A' used for active schedule slots. Every other
        // preference is stored as "U".
        if (preference == NotificationPreference.AllMessages) {
            return (new String().valueOf(active_char));
        }
        return "U";
    }
    
    /**
     * Maps the notification device object from sysdb to the device object 
     * defined in the XSD.
     * 
     * @param device The notification device object read from sysdb.
     * @param deviceName The type of notification device.
     * @return The notification device object defined in the XSD and 
     *          populated by information from sysdb.
     * @throws RestException
     */
    private static NotificationDevice transformVMDevice(
        String 	   subscriberName, 
        DeviceName deviceName, 
        VMDevice   device, 
        FieldsSet  fieldsSet
    ) throws RestException {
        NotificationDevice notifDevice = null;
        // The same mapping as the class check in updateNotificationDevice: TXTPAGER is a
        // TextPager, EMAIL is an Email, and every other name is a Phone.
        if (deviceName == DeviceName.TXTPAGER) {
            notifDevice = new TextPager();
        } else if (deviceName == DeviceName.EMAIL) {
            notifDevice = new Email();
        } else {
            notifDevice = new Phone();
        }
        notifDevice.setName(deviceName);
        
        notifDevice.setResourceURI(
        	SubscriberNotificationResource.getNotifyDeviceURI(subscriberName, deviceName));

        //
        // Retrieve the full set of properties for the notification device.
        // Subset the attributes returned, if so requested.
        //
        if (fieldsSet == null || fieldsSet.contains("enabled")) {
        	notifDevice.setEnabled(device.getEnabled());
        }
        if (fieldsSet == null || fieldsSet.contains("preference")) {
        	// Only a stored "U" reads as urgent-only. Any other stored value reads as all
        	// messages.
        	notifDevice.setPreference(device.getPreference().equals("U") 
            					      ? NotificationPreference.UrgentMessages 
            					      : NotificationPreference.AllMessages);
        }
        if (fieldsSet == null || fieldsSet.contains("schedule")) {
        	// The schedule is fetched through readSchedule, which looks the device up again,
        	// rather than from the device passed in.
        	notifDevice.setSchedule(readSchedule(subscriberName, deviceName));
        }
        if (deviceName == DeviceName.TXTPAGER) {
            if (fieldsSet == null || fieldsSet.contains("address")) {
            	((TextPager)notifDevice).setAddress(device.getDevice().getContact());
            }
            if (fieldsSet == null || fieldsSet.contains("text")) {
            	((TextPager)notifDevice).setText(device.getDevice().getExtraText());
            }
        } else if (deviceName == DeviceName.EMAIL) {
            if (fieldsSet == null || fieldsSet.contains("address")) {
            	((Email)notifDevice).setAddress(device.getDevice().getContact());
            }
            if (fieldsSet == null || fieldsSet.contains("text")) {
            	((Email)notifDevice).setText(device.getDevice().getExtraText());
            }
            if (fieldsSet == null || fieldsSet.contains("attachVM")) {
	        ((Email)notifDevice).setAttachVM(device.getAttachVM());
            }
        } else { 
            if (fieldsSet == null || fieldsSet.contains("phoneNumber")) {
            	((Phone)notifDevice).setPhoneNumber(device.getDevice().getContact());
            }
            if (fieldsSet == null || fieldsSet.contains("extraDigits")) {
            	((Phone)notifDevice).setExtraDigits(device.getDevice().getExtraText());
            }
        } 
        
        return notifDevice;
    }
    
    /**
     * Load all parameters from the VM Config Class and set the parameters for
     * the specified subscriber on the model object.
     * @param subscriberName the name of the subscriber.
     * @return The VmCascade object containing the setting for the subscriber's cascading.
     * @throws RestException If the cascade rules cannot be read.
     *
     */
    public static VmCascadeNotify readSubscriberCascadeSettings(String subscriberName) throws RestException {
        String[][] rules = null;
        try {
			rules = VMClient.getCascadeRulesForSubscriber(subscriberName);
		} catch (Exception e) {
			String message = "Exception while reading cascade rules for subscriber " + subscriberName + ". ";
			tracer.exception("SubscriberNotificationHelper.readSubscriberCascadeSettings():  " + message, e);
            throw new RestException(5021, message, e.getMessage());
		}
        
        // The capacity of 2 is only an initial size. Every row with a non-blank target is added.
        List<VmCascadeNotifyTarget> cascadeRules = new ArrayList<VmCascadeNotifyTarget>(2);
        for (int rowIndex = 0; rowIndex < rules.length; rowIndex++) {
            VmCascadeNotifyTarget rule = new VmCascadeNotifyTarget();
            // Rows whose target is blank after trimming are dropped. A kept row must have a second
            // column. A blank delay leaves notifyAfter unset. A non-numeric delay makes parseInt
            // throw NumberFormatException, which is outside the try above.
            String targetMboxId = (rules[rowIndex][0] == null) ? null : rules[rowIndex][0].trim();
            if (targetMboxId != null && targetMboxId.length() > 0) {
                rule.setTargetMailboxId(targetMboxId);
                rule.setResourceURI(SubscriberNotificationResource.getCascadeNotifyTragetURI(subscriberName, targetMboxId));
                if (rules[rowIndex][1] != null && rules[rowIndex][1].trim().length() > 0){
                    rule.setNotifyAfter(Integer.parseInt(rules[rowIndex][1]));
                }
                cascadeRules.add(rule);
            }
        }
        VmCascadeNotify cascade = new VmCascadeNotify();
        cascade.setVmCascadeNotifyTargets(cascadeRules);
        cascade.setResourceURI(SubscriberNotificationResource.getCascadeNotifyURI(subscriberName));
        return cascade;
    }
    
    /**
     * Update the cascading settings of the subscriber specified in the cascade object.
     * 
     * @param subscriberName The name of the subscriber whose cascading settings will be updated.
     * @param cascade The cascading settings.
     * @throws RestException If an error occurs while updating the cascading settings.
     */
    public static void updateCascadeNotify(String subscriberName, VmCascadeNotify cascade) throws RestException {
        List<VmCascadeNotifyTarget> rules = cascade.getVmCascadeNotifyTargets();
        
        // Both a null list and an empty list leave existing rules untouched. Rules are only
        // removed through removeCascadeNotifyTarget.
        if (rules == null) {
            return;
        }
        
        for (VmCascadeNotifyTarget rule : rules) {
            try {
                String targMboxId = rule.getTargetMailboxId();
                // A rule needs both a target and a delay. Rules missing either are skipped without
                // error. Rules earlier in the list stay applied if a later one fails.
                if (targMboxId != null && rule.getNotifyAfter() != null ) {
                    if (targMboxId.equals(subscriberName)) {
                        String message = targMboxId + " - Cannot cascade notify to the same mailbox";
                        tracer.info("SubscriberNotificationHelper.updateCascadeNotify():  " + message);
                        throw new RestException(997, message);
                    }
                    VMClient.setCascadingRuleForSubscriber(subscriberName, rule.getTargetMailboxId(), rule.getNotifyAfter().toString());
                }
            } catch (RestException e) {
            	throw e;
            } catch (Exception e) {
                String message = "Exception while updating cascade rules for subscriber " + subscriberName;
                tracer.exception("SubscriberNotificationHelper.updateCascadeNotify():  " + message, e);
                throw new RestException(5022, message, e.getMessage());
            }
        }
        
    }

    /**
     * Update a single cascade notify target of the subscriber, optionally
     * changing its target mailbox.
     *
     * @param subscriberName The name of the subscriber.
     * @param targetId The current target mailbox id of the rule.
     * @param target The new settings for the rule.
     * @throws RestException 
     */
    public static void updateCascadeNotifyTarget(String subscriberName, String targetId, VmCascadeNotifyTarget target) throws RestException {
        try {
        String targMboxId = target.getTargetMailboxId();
        
        // Retargeting happens only when a new id is given and it differs from the current one. The
        // same-mailbox check is applied only on this path.
        if (targMboxId != null && !targetId.equals(targMboxId)) {
            tracer.info("SubscriberNotificationHelper.updateCascadeNotify(): For mailbox " + subscriberName + " Changing cascade notify target from "  + targetId + " to " + targMboxId);
            if (targMboxId.equals(subscriberName)) {
                String message = targMboxId + " - Cannot cascade notify to the same mailbox";
                tracer.info("SubscriberNotificationHelper.updateCascadeNotify():  " + message);
                throw new RestException(997, message);
            }
            VMClient.editTargetIdForRule(subscriberName, targetId, targMboxId);
        }
        // When a new id was given, the rename above runs first, so the delay is set on the rule
        // under its new id.
        if (target.getNotifyAfter() != null) {
            VMClient.setCascadingRuleForSubscriber(subscriberName, targMboxId != null ? targMboxId : targetId, target.getNotifyAfter().toString());
        }

        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            String message = "Exception while updating cascade rules for subscriber " + subscriberName;
            tracer.exception("SubscriberNotificationHelper.updateCascadeNotifyTarget():  " + message, e);
            throw new RestException(5022, message, e.getMessage());
        }
    }

    /**
     * @param subscriberName
     * @param targetId
     * @throws RestException 
     */
    public static void removeCascadeNotifyTarget(String subscriberName, String targetId) throws RestException {
        try {
            VMClient.removeCascadeRuleForSubscriber(subscriberName, targetId);
        } catch (xactSysdbException e) {
            String message = "Exception while updating cascade rules for subscriber " + subscriberName + ". ";
            tracer.exception("SubscriberNotificationHelper.removeCascadeNotifyTarget():  " + message, e);
            throw new RestException(5022, message, e.getMessage());
        }
    }
    
    /**
     * Update the specified schedule tuples.
     * 
     * @param schedule The schedule configuration.
     * @throws RestException
     */
    public static void updateSchedule(String subscriberName, DeviceName deviceName, Schedule schedule)
        throws RestException {
        updateSchedule(getVMDeviceByOwner(subscriberName, deviceName), schedule);
    }
    
    /**
     * Update the schedule of the specified device.
     * @param device The device whose schedule is updated.
     * @param schedule The schedule tuples to apply.
     * @throws RestException If a schedule tuple is missing or invalid.
     *
     */
    private static void updateSchedule(VMDevice device, Schedule schedule) throws RestException {
        // This schedule object belongs to the device and receives all edited templates at once in
        // Step 2.
        com.cisco.aesop.entity.notification.Schedule deviceSch = device.getDevice().getSchedule();
        
        //
        // Step 1: Retrieve schedule templates for days specified.
        // Map and cache the schedule templates so we don't over-write changes
        // done for same day by more than one entry.
        //
        HashMap<Day, char[]> mapSchTemplate = new HashMap<Day, char[]>();
        List<ScheduleTuple> schTuples = schedule.getScheduleTuples();
        // Holds the template string most recently read from the device
        String sTemplate = null;
        // Days are processed broad to narrow (all days, then weekday and weekend groups, then
        // single days), so a tuple for a single day overwrites what a group tuple wrote to the
        // same slots, whatever order the tuples arrive in.
        for (Day day : new Day[] {Day.ALL,
        		                      Day.MON_FRI, 
        		                      Day.SAT_SUN,
        		                      Day.MON, 
        		                      Day.TUE, 
        		                      Day.WED, 
        		                      Day.THU, 
        		                      Day.FRI, 
        		                      Day.SAT, 
        		                      Day.SUN
                                 } ) {
            //
            // Find all tuples applying for this day.
            //
            ArrayList<ScheduleTuple> sameDayTuples = new ArrayList<ScheduleTuple>();
            // The day check runs on the first pass, which is ALL. A tuple with no day therefore
            // fails before any template has been read or changed.
            for (ScheduleTuple schTuple: schTuples) {
                if (schTuple.getDay() == null) {
                    throw new RestException(945,
                        "Day value missing or invalid Schedule Tuple");
                }
                if (day == schTuple.getDay()) {
                    sameDayTuples.add(schTuple);
                }
            }
            //
            // Update schedule template.
            //
            if (sameDayTuples.size() > 0) {
                if (day == Day.ALL) {
                    for (Day aDay : Day.values()) {
                        // Group values are skipped so that only the seven single days get a
                        // template. Group days never enter the map, so Step 2 never sees a -1 from
                        // translateDay.
                        if (aDay == Day.ALL || aDay == Day.MON_FRI || aDay == Day.SAT_SUN) {
                            continue;
                        }
                        int entityDay = translateDay(aDay);
                        // Each single day's template is read from the device once and then edited
                        // in place, so a MON_FRI tuple and a MON tuple both land in the same
                        // Monday array instead of the second read discarding the first edit.
                        char[] schTemplate = mapSchTemplate.get(aDay);
                        if (schTemplate == null) {
                            try {
                                sTemplate = deviceSch.getScheduleForDay(entityDay);
                            } catch (NotificationException e) {
                                throw new RestException(5024, "Exception while reading schedule for day " + entityDay, e.getMessage());
                            }
                            // The stored day string becomes a mutable char array indexed by
                            // half-hour sequence number.
                            schTemplate = sTemplate.toCharArray();
                            mapSchTemplate.put(aDay, schTemplate);
                        }
                        // Tuples are applied in list order, so where two tuples for the same day
                        // overlap, the later one wins.
                        updateScheduleString(schTemplate, sameDayTuples);
                    }
                } else if (day == Day.MON_FRI) {
                    for (Day aDay : Day.values()) {
                        if (aDay == Day.ALL || aDay == Day.MON_FRI || aDay == Day.SAT_SUN ||
                            aDay == Day.SAT || aDay == Day.SUN ) {
                            continue;
                        }
                        int entityDay = translateDay(aDay);
                        char[] schTemplate = mapSchTemplate.get(aDay);
                        if (schTemplate == null) {
                            try {
                                sTemplate = deviceSch.getScheduleForDay(entityDay);
                            } catch (NotificationException e) {
                                throw new RestException(5024, "Exception while reading schedule for day " + entityDay, e.getMessage());
                            }
                            schTemplate = sTemplate.toCharArray();
                            mapSchTemplate.put(aDay, schTemplate);
                        }
                        updateScheduleString(schTemplate, sameDayTuples);
                    }
                } else if (day == Day.SAT_SUN) {
                    for (Day aDay : Day.values()) {
                        if (aDay != Day.SAT && aDay != Day.SUN) {
                            continue;
                        }
                        int entityDay = translateDay(aDay);
                        char[] schTemplate = mapSchTemplate.get(aDay);
                        if (schTemplate == null) {
                            try {
                                sTemplate = deviceSch.getScheduleForDay(entityDay);
                            } catch (NotificationException e) {
                                throw new RestException(5024, "Exception while reading schedule for day " + entityDay, e.getMessage());
                            }
                            schTemplate = sTemplate.toCharArray();
                            mapSchTemplate.put(aDay, schTemplate);
                        }
                        updateScheduleString(schTemplate, sameDayTuples);
                    }
                } else {
                    int entityDay = translateDay(day);
                    // A single-day tuple reuses the template if a group tuple already loaded that
                    // day.
                    char[] schTemplate = mapSchTemplate.get(day);
                    if (schTemplate == null) {
                        try {
                            sTemplate = deviceSch.getScheduleForDay(entityDay);
                        } catch (NotificationException e) {
                            throw new RestException(5024, "Exception while reading schedule for day " + entityDay, e.getMessage());
                        }
                        schTemplate = sTemplate.toCharArray();
                        mapSchTemplate.put(day, schTemplate);
                    }
                    updateScheduleString(schTemplate, sameDayTuples);
                }
            } // end if there are schedule tuples for this day
        } // end foreach day
        
        //
        // Step 2: Set new or updated schedule templates to schedule object in entity.
        //
        Set<Day> schDays = mapSchTemplate.keySet();
        // Only days that some tuple touched are in the map, so days not named in the request are
        // left out of setSchedule. The shared index i keeps entityDays and schTemplates aligned,
        // whatever order the HashMap iterates in.
        int[] entityDays = new int[schDays.size()];
        String[] schTemplates = new String[entityDays.length];
        int i = 0;
        for (Day day : schDays) {
            entityDays[i] = translateDay(day);
            schTemplates[i] = new String(mapSchTemplate.get(day));
            i++;
        }
        try {
			deviceSch.setSchedule(entityDays, schTemplates);
		} catch (NotificationException e) {
			throw new RestException(5024, "Exception while storing the schedule", e.getMessage());
		} catch (BadSyntaxException e) {
			throw new RestException(997, "Exception while storing the schedule", e.getMessage());
		}
    }
    
    /**
     * <p>Map notification device names from XSD to integers defined in sysdb VM Config<p>
     * 
     * @param deviceName The type of device to be updated.
     * @return An integer defined in sysdb VM Config representing the type of device.
     *
     */
    private static int translateDeviceName(DeviceName deviceName) {
        // Each device name maps to a distinct power of two. Any other value gives -1, which is
        // passed on to the lookup unchanged.
        if (deviceName == DeviceName.CELLPHONE) {
            return 4;
        }
        if (deviceName == DeviceName.EMAIL) {
            return 32;
        }
        if (deviceName == DeviceName.HOMEPHONE) {
            return 1;
        }
        if (deviceName == DeviceName.NUMPAGER) {
            return 8;
        }
        if (deviceName == DeviceName.TXTPAGER) {
            return 16;
        }
        if (deviceName == DeviceName.WORKPHONE) {
            return 2;
        }
        return -1;
    }
    
    /**
     * <p>Maps a day defined in the XSD to its int value (Sunday = 0 ... Saturday = 6).</p>
     * 
     * @param day The day of the week to be mapped.
     * @return The int value of the day of the week, or -1 for day groups.
     *
     */
    private static int translateDay(Day day) {
        // Single days map to 0-6 with Sunday as 0. Groups fall through to -1, which readSchedule
        // uses to skip them.
        if (day == Day.MON) {
            return 1;
        }
        if (day == Day.TUE) {
            return 2;
        }
        if (day == Day.WED) {
            return 3;
        }
        if (day == Day.THU) {
            return 4;
        }
        if (day == Day.FRI) {
            return 5;
        }
        if (day == Day.SAT) {
            return 6;
        }
        if (day == Day.SUN) {
            return 0;
        }
        return -1;
    }

    /**
     * Marks the half hour slots covered by each tuple as active or inactive.
     *
     * @param schTemplate The schedule template of one day, one char per half hour.
     * @param sameDayTuples
     * @throws RestException 
     */
    private static void updateScheduleString(char[] schTemplate, ArrayList<ScheduleTuple> sameDayTuples) throws RestException {
        for (ScheduleTuple tuple : sameDayTuples) {
            HalfHourlyTime timeFrom = tuple.getTimeFrom();
            HalfHourlyTime timeTo = tuple.getTimeTo();
            if (timeFrom == null || timeTo == null) {
                throw new RestException(945,
                    "Schedule Tuple must contain both a valid timeFrom and timeTo");
            }
            int fromIndex = timeFrom.getSequenceNumber();
            int toIndex = timeTo.getSequenceNumber();
            if (toIndex < fromIndex) {
                throw new RestException(997,
                    "Schedule Tuple value for timeTo must be more than timeFrom value");
            }
            // Any state other than ACTIVE, including a missing one, is written as the inactive
            // character.
            char state = (tuple.getState() == State.ACTIVE) ? active_char : inactive_char;
            // The end index is exclusive. For example, from sequence 2 to sequence 5 sets slots 2,
            // 3 and 4. Equal from and to values pass the check above and change nothing.
            for (int i = fromIndex; i < toIndex; i++) {
                schTemplate[i] = state;
            }
        }
    }

   
    /**
     * Get schedule for the specified device.
     * @param subscriberName
     * @param deviceName
     * @return The schedule of the device.
     * @throws RestException 
     *
     */
    public static Schedule readSchedule(String subscriberName, DeviceName deviceName) 
        throws RestException {
        com.cisco.aesop.entity.notification.Schedule deviceSch = getVMDeviceByOwner(subscriberName, deviceName).getDevice().getSchedule();
        ArrayList<ScheduleTuple> schTuples = new ArrayList<ScheduleTuple>();
        for (Day day : Day.values()) {
            int entityDay = translateDay(day);
            if (entityDay == -1) {
                continue;
            }
            String sch = null;
            try {
				sch = deviceSch.getScheduleForDay(entityDay);
			} catch (NotificationException e) {
				throw new RestException(5023, "Exception while reading schedule for day " + entityDay, e.getMessage());
			}
            convertScheduleFromString(day, sch, schTuples);
        } // end foreach day
        Schedule schedule = new Schedule();
        schedule.setScheduleTuples(schTuples);
        schedule.setResourceURI(SubscriberNotificationResource.getDeviceScheduleURI(subscriberName, deviceName));
        return schedule;
    }

    /**
     * Converts a 48 char half hourly schedule string into tuples, one per
     * run of equal states.
     *
     * @param forDay
     * @param schString
     * @param schTuples
     *
     */
    private static void convertScheduleFromString(Day forDay, String schString, ArrayList<ScheduleTuple> schTuples) {
        // This turns a day string back into runs. The end of each tuple is exclusive, which
        // matches updateScheduleString. Because it indexes values[i + 1], HalfHourlyTime must have
        // at least 49 values. For example, a string with 'A' in slots 0-1 and 'I' in slots 2-47
        // gives ACTIVE 0→2 and INACTIVE 2→48.
        char prevValue = 0;
        char currValue = 0;
        HalfHourlyTime[] values = HalfHourlyTime.values();
        HalfHourlyTime timeFrom = null;
        HalfHourlyTime timeTo = null;
        currValue = schString.charAt(0);
        prevValue = currValue;
        timeFrom = values[0];
        timeTo = values[1];
        assert schString.length() == 48;
        
        for (int i = 0; i < 48; i++) {
            currValue = schString.charAt(i);
            if (currValue == prevValue) {
                timeTo = values[i + 1];
            } else {
                ScheduleTuple tuple = new ScheduleTuple();
                tuple.setDay(forDay);
                tuple.setTimeFrom(timeFrom);
                tuple.setTimeTo(timeTo);
                // The run that just ended is emitted with the old state. The new run then starts
                // at slot i. Any character other than 'A' reads back as INACTIVE.
                tuple.setState(prevValue == active_char ? State.ACTIVE : State.INACTIVE);
                schTuples.add(tuple);
                timeFrom = values[i];
                timeTo = values[i + 1];
                prevValue = currValue;
            }
            
            
        }
        // The last run is never emitted inside the loop, so it is added here. Every day therefore
        // yields at least one tuple.
        ScheduleTuple tuple = new ScheduleTuple();
        tuple.setDay(forDay);
        tuple.setTimeFrom(timeFrom);
        tuple.setTimeTo(timeTo);
        tuple.setState(currValue == active_char ? State.ACTIVE : State.INACTIVE);
        schTuples.add(tuple);
        return;
    }
    
    private static VMDevice getVMDeviceByOwner(String subscriberName, DeviceName deviceName) throws RestException {
        // The DeviceName is translated to its sysdb integer before the lookup. Read failures
        // surface as 5023.
        int deviceId = translateDeviceName(deviceName);
        try {
            return MsgNotificationConfig.getVMDeviceByOwner(subscriberName, deviceId);
        } catch (MsgNotificationConfigException e) {
            String message = "Exception while reading Notification Device " + deviceName + 
                              " for subscriber " + subscriberName;
            tracer.exception("SubscriberNotificationHelper.getVMDeviceByOwner():  " 
                    + message + "Exception Error Code  - " + e.getErrCode(), e );
            throw new RestException(5023, message, e.getMessage());
        }
    }
    
    /**
     * The lookup is case-insensitive through toUpperCase. Names that are not DeviceName constants
     * are rejected with 997.
     */
    static DeviceName getDeviceName(String deviceName) throws RestException {
        try {
            return DeviceName.valueOf(deviceName.toUpperCase());
        } catch (IllegalArgumentException e) {
            String message = deviceName + " is not a supported device type. ";
            tracer.exception("SubscriberNotificationHelper.getDeviceName():  " + message, e);
            throw new RestException(997, message, e.getMessage());
        }
    }
    /**
     * @param args
     * @throws Exception 
     */
    public static void main(String[] args) throws Exception {
        // Prints the tuples produced from a sample 48-slot string, as a quick check of
        // convertScheduleFromString.
        String sch = "AIIIIAAAAAIIIIIIIIIIIIIIIIIIIIIIIAAAAIIIIIIIIIII";
        ArrayList<ScheduleTuple> list = new ArrayList<ScheduleTuple>();
        convertScheduleFromString(Day.MON, sch, list);
        System.out.println("size = " + list.size());
        for (ScheduleTuple scheduleTuple : list) {
            System.out.println(scheduleTuple.getDay() + " From - " + scheduleTuple.getTimeFrom() + " To - " + scheduleTuple.getTimeTo());
        }
    }

}
