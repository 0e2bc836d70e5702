// Stands in for the SNMP subagent library's notification parser: the alert name, severity and text of a management notification.
package com.cisco.aesop.mgmt.snmp;

import java.util.HashMap;

import javax.management.Notification;

public class NotifParse {
    /**
     * "name" is the notification type; a message "LEVEL: text" gives "severity" LEVEL and "notif"
     * text, any other message is "notif" as it is.
     */
    public static HashMap getKeyMap(Notification n) {
        HashMap map = new HashMap();
        String msg = n.getMessage() == null ? "" : n.getMessage();
        int i = msg.indexOf(": ");
        map.put("name", n.getType());
        if (i > 0 && msg.substring(0, i).matches("[A-Z]+")) {
            map.put("severity", msg.substring(0, i));
            msg = msg.substring(i + 2);
        }
        map.put("notif", msg);
        return map;
    }
}
