/*
 * Connects the unity express MIB to a sysdb configuration attribute, an SNMP halt object and JMX
 * notifications. The constructor parses the MIB description, puts this object in mibMap, attaches
 * a sysdb producer with this object as its handler, and registers it as an MBean. Through the
 * sysdb callbacks, commit stores cueShutdownRequestEnable in a static field and get reads it back.
 * That field gates setHaltSNMP, which reaches halt only when the field is nonzero.
 * handleNotification picks a trap name from each notification's name and sends it through
 * SnmpNative with a severity code, a timestamp, the name and the notification text.
 */
package com.cisco.aesop.mgmt.snmp.snmp_CISCO_UNITY_EXPRESS_MIB;

import com.cisco.aesop.mgmt.snmp.Debug;
import com.cisco.aesop.mgmt.snmp.FileUtil;
import com.cisco.aesop.mgmt.snmp.MIB;
import com.cisco.aesop.mgmt.snmp.NotifParse;
import com.cisco.aesop.mgmt.snmp.SnmpAgent;
import com.cisco.aesop.mgmt.snmp.SnmpNative;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.management.Notification;

public class CISCO_UNITY_EXPRESS_MIB extends MIB implements CISCO_UNITY_EXPRESS_MIBMBean, sysdbProvider
{
    /**
     * Static, so every instance shares it; 0 means disabled. It changes through commit, and
     * getHaltSNMP and setHaltSNMP both read it.
     */
    private static int cueShutdownRequestEnable = 0;

    /**
     * Holds whatever newConfigProducer returned, which can be null or a partly set up producer,
     * because that method catches its own errors.
     */
    private sysdbProducer configProducer = null;

    static
    {
        try
        {
            // A load failure is logged rather than thrown, so class initialization still
            // completes.
            System.loadLibrary("snmp_CISCO_UNITY_EXPRESS_MIB");
        }
        catch(UnsatisfiedLinkError e)
        {
            Debug.error("CISCO_UNITY_EXPRESS_MIB","loadLibrary('snmp_CISCO_UNITY_EXPRESS_MIB')",e.toString());
        }
    }

    public CISCO_UNITY_EXPRESS_MIB()
    {
        // The steps run in this order: parse the MIB XML, add this object to mibMap under mibName,
        // create the sysdb producer, then register the MBean.
        super();

        // Parse the XML file
        parseXML("com/cisco/aesop/mgmt/snmp/snmp_CISCO_UNITY_EXPRESS_MIB/CISCO_UNITY_EXPRESS_MIB.xml");

        // update the MIB map
        mibMap.put(mibName,this);

        // Create the config producer
        configProducer = newConfigProducer();

        // Register the MBean to the MBean server
        try {
            // A failed MBean registration is only logged, so construction still succeeds and the
            // object stays in mibMap and attached to sysdb.
            SnmpAgent agent = SnmpAgent.getInstance();
            agent.registerMBean(agent.server,this,"SNMP:name=CISCO_UNITY_EXPRESS_MIB");
        } catch (Exception e) {
            Debug.error("CISCO_UNITY_EXPRESS_MIB","init","Error during initialization "+e);
        }
    }

    private
    void halt()
    {
        String              method = "halt";

        Debug.error(this,method,"Halt the system.");

        try
        {
            // Requests a halt by writing 1 to the ctrl attribute. Errors are logged and rethrown,
            // so setHaltSNMP fails when no halt was requested.
            sysdbDir dir = new sysdbDir("/sw/apps/monitor");
            // The nested try/finally blocks release attr and dir even if set throws, in the
            // reverse order of acquisition.
            try
            {
                sysdbAttr attr = new sysdbAttr(dir,"ctrl","halt");
                try
                {
                    attr.set(new attrValue(1));
                }
                finally
                {
                    attr.relse();
                }
            }
            finally
            {
                dir.relse();
            }
        }
        catch (Exception ex)
        {
            Debug.error(this,method,"Unable to set the sysdb halt attribute " + ex.toString());
            // Wrapping the exception keeps the sysdb error as the cause, and it propagates out of
            // setHaltSNMP to the SNMP or JMX caller.
            throw new RuntimeException("Unable to set the sysdb halt attribute", ex);
        }
    }

    //
    // SNMP MIB interface
    //
    public
    int getHaltSNMP() throws Exception
    {
        // Reports 1 for any nonzero value, e.g. if commit stored 5, and 2 for 0.
        if (cueShutdownRequestEnable != 0)
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    public
    void setHaltSNMP(int dummy) throws Exception
    {
        // Any value other than 1 is ignored without error; only a write of 1 is checked against
        // the enable flag.
        if (dummy == 1)
        {
            if (cueShutdownRequestEnable == 0)
            {
                // A checked exception here rejects the write when the flag is 0, so halt is never
                // reached.
                throw new Exception("cueShutdownRequest has not been enabled via CLI.");
            }
            else
            {
                halt();
            }
        }
    }

    public
    sysdbProducer newConfigProducer()
    {
        sysdbProducer producer = null;

        try
        {
            String path = "/sw/proto/snmp/mibs";
            // The configuration text is read from the classpath and attached to a producer rooted
            // at the mibs path; node_handle then makes this object answer for the
            // CISCO-UNITY-EXPRESS-MIB node.
            String text = FileUtil.readFile(getClass().getClassLoader(),"com/cisco/aesop/mgmt/snmp/snmp_CISCO_UNITY_EXPRESS_MIB/CISCO_UNITY_EXPRESS_MIB_config.xml");
            String name = "CISCO-UNITY-EXPRESS-MIB";

            // Create the producer
            producer = new sysdbProducer(path);

            if (producer == null) throw new Exception("CISCO_UNITY_EXPRESS_MIB - producer is null");

            // attach parse text
            producer.node_attach(text);

            // handle name
            producer.node_handle(name,this);
        }
        catch (nativeSysdbException ex)
        {
          // Errors are printed, not rethrown, so the constructor always continues; if node_attach
          // throws, the already created producer is still returned.
          ex.printStackTrace();
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
        return producer;
    }

    /**
     * Nothing is loaded at startup, so the flag keeps its static value of 0 until a commit
     * arrives.
     */
    public
    void startup(sysdbProducer producer)
        throws nativeSysdbException, xactSysdbException
    {
        // load nothing from disk
    }

    public
    attrValue get(sysdbProducer producer,sysdbAttr attr,attrValue value)
        throws nativeSysdbException, xactSysdbException
    {
        // Only this attribute has a value; every other name returns null.
        if (attr.name().equals("cueShutdownRequestEnable"))
        {
            return new attrValue(cueShutdownRequestEnable);
        }
        return null;
    }

    public
    boolean check(sysdbProducer producer,sysdbAttr attr,attrValue value)
        throws nativeSysdbException, xactSysdbException
    {
        // Every value is accepted, so commit may store any int32, including negatives, and each
        // nonzero value counts as enabled.
        return true;
    }

    public
    void commit(sysdbProducer producer,sysdbAttr attr,attrValue value)
        throws nativeSysdbException, xactSysdbException
    {
        if (attr.name().equals("cueShutdownRequestEnable"))
        {
            // Writes to any other attribute name are ignored.
            cueShutdownRequestEnable = value.int32();
        }
    }

    /* Utility methods */
    private static
    String getSeverityEnum(String severity)
    {
        // The match is case-sensitive: "ERROR", "WARN" and "INFO" give "1" to "3", while null, ""
        // and any other spelling such as "error" give "0". Strings are returned because they go
        // straight into the trap argument array. The severity is also printed to standard output.
        System.out.println(severity);
        if (severity == null)
        {
            return "0";
        }
        else if (severity.equals("ERROR"))
        {
            return "1";
        }
        else if (severity.equals("WARN"))
        {
            return "2";
        }
        else if (severity.equals("INFO"))
        {
            return "3";
        }
        return "0";
    }

    private static
    String getDateAndTime()
    {
        // Uses a comma between date and time and a fixed ".0" tenths field. A new formatter per
        // call avoids sharing a SimpleDateFormat, which is not thread-safe, across notification
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.0");
        final Date now = new Date();
        return format.format(now);
    }

    //
    // Trap Methods
    //
    public
    void handleNotification(Notification notification)
    {
        String              method = "handleNotification";

        Debug.trace(this,method,"in");

        try
        {
            // Get the key map
            HashMap map = NotifParse.getKeyMap(notification);

            // Get the notification type
            String type = notification.getType();

            String name = (String)map.get("name");
            String severity = (String)map.get("severity");
            String notif = (String)map.get("notif");

            // A notification without a name sends no trap, and the early return also skips the
            // closing "out" trace.
            if (name == null)
            {
                // well this is bad, could not find notification name
                return;
            }
            else if (notif == null)
            {
                // Empty defaults keep the equals and startsWith calls below from failing on null.
                notif = "";
            }

            if (severity == null)
            {
                severity = "";
            }

            // Each recognized name sends the same four arguments and differs only in the trap
            // name, e.g. "Backup Alert" becomes ciscoUnityExpressBackupAlert. Both alert names in
            // the security branches share ciscoUnityExpressSecurityAlert.
            if (name.equals("Offline Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressApplAlert",args);
            }
            else if (name.equals("Online Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressApplAlert",args);
            }
            else if (name.equals("Auto Attendant Enabled"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressApplAlert",args);
            }
            else if (name.equals("Auto Attendant Disabled"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressApplAlert",args);
            }
            else if (name.equals("Login Security Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressSecurityAlert",args);
            }
            else if (name.equals("PIN Security Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressSecurityAlert",args);
            }
            else if (name.equals("NTP Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressNTPAlert",args);
            }
            else if (name.equals("Backup Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressBackupAlert",args);
            }
            else if (name.equals("Flash Wear Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressStorageAlert",args);
            }
            else if (name.equals("Call Manager Alert"))
            {
                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressCallMgrAlert",args);
            }
            else if (type != null &&
                     type.startsWith("ccn.") &&
                     notif.startsWith("MAX_SESSIONS:"))
            {
                // Reached only when no listed name matched, for a notification type starting with
                // "ccn." whose text starts with the MAX_SESSIONS prefix. Any other unmatched
                // notification sends nothing.
                int length = "MAX_SESSIONS:".length();

                // The prefix is stripped only when something follows it, e.g. "MAX_SESSIONS:42"
                // becomes "42". Text that is exactly "MAX_SESSIONS:" is sent unchanged.
                if (notif.length() > length)
                {
                    notif = notif.substring(length);
                }

                String[] args = {getSeverityEnum(severity),getDateAndTime(),name,notif};

                SnmpNative.SnmpTrap("CISCO-UNITY-EXPRESS-MIB", "ciscoUnityExpressRescExhausted",args);
            }
        }
        catch (Exception e)
        {
            // Failures from parsing or sending are logged by message only, and control still
            // reaches the "out" trace.
            Debug.error(this,method,e.getMessage());
        }

        Debug.trace(this,method,"out");
    }
}
