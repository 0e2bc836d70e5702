package com.cisco.aesop.entity.notification;

import com.cisco.aesop.entity.BadSyntaxException;

/**
 * The <code>Notifiable</code> interface specifies operations for manipulating
 * notification information.
 */
public interface Notifiable {

    /**
     * Gets the notification profiles.
     * 
     * @return an array of notification profiles
     */
    public NotificationProfile[] getNotificationProfiles()
            throws NotificationException;

    /**
     * Gets the notification profile with given id.
     * 
     * @param id
     *            key that identifies the notification profile.
     * @return the notification profile
     */
    public NotificationProfile getNotificationProfile(String id)
            throws NotificationException;

    /**
     * Creates a new NotificationProfile
     * 
     * @param id
     *            key for notificationprofile to be created
     * @return NotificationProfile with given id
     */
    public NotificationProfile createNotificationProfile(String id)
            throws NotificationException, BadSyntaxException;
    
    /**
     * Deletes the notification profiles with given ids.
     * 
     * @param ids
     *            keys that identify the notification profiles.
     */
    public void deleteNotificationProfile(String[] ids) throws NotificationException;
}
