// Stands in for the SNMP subagent library's MIB base class: a MIB's name and traps from its XML file, and the map of loaded MIBs.
package com.cisco.aesop.mgmt.snmp;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class MIB implements NotificationListener {
    /** The loaded MIBs by name. */
    public static HashMap mibMap = new HashMap();
    protected String mibName;
    /** Names of the traps this MIB declares. */
    HashSet traps = new HashSet();

    /** Reads &lt;mib name="..."&gt; with its &lt;trap name="..."/&gt; elements. */
    protected void parseXML(String resource) {
        try {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
                new StringReader(FileUtil.readFile(getClass().getClassLoader(), resource)))).getDocumentElement();
            mibName = e.getAttribute("name");
            NodeList l = e.getElementsByTagName("trap");
            for (int i = 0; i < l.getLength(); i++)
                traps.add(((Element) l.item(i)).getAttribute("name"));
        } catch (Exception ex) {
            Debug.error(this, "parseXML", resource + ": " + ex);
        }
    }

    public void handleNotification(Notification notification, Object handback) {
        handleNotification(notification);
    }

    /** A MIB that sends traps turns the notification into one. */
    public void handleNotification(Notification notification) {
    }
}
