package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.SysdbUtil;
import com.cisco.aesop.wfutil.CCMStatusClient;
import com.cisco.aesop.wfutil.JtapiPortStatusClient;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static helpers over CCM and JTAPI port status. Every method catches failures and returns "", an
 * empty table, an empty array or false instead of throwing.
 */
public class JTAPIUtil {
    
    /**
     * Application mode, read from sysdb on first use and then kept. A failed read leaves it null,
     * so the next call tries again.
     */
    private static String callagentMode = null;
    
    /**
     * Get the active ccm
     * @return the active ccm, or an empty string in case of failure
     */
    public static String getActiveCCM() {
    	String methodName = "getActiveCCM";
    	Debug.trace(new JTAPIUtil(), methodName, "in");
    	
    	// Outside CCM mode the status client is never asked.
    	if ( !isCcmMode() ) {
    		return "";
    	}
    	
    	String activeCCM = "";
    	try {
    		activeCCM = CCMStatusClient.getActiveCCM();
    		if ( activeCCM == null ) {
    			activeCCM = "";
    		}
    	} catch (Exception e) {
    		Debug.error(new JTAPIUtil(), methodName, e.toString());
    		activeCCM = "";
    	}
    	
    	Debug.trace(new JTAPIUtil(), methodName, "out");
    	return activeCCM;
    }

    private static boolean isCcmMode() {
        boolean result = false;
        
        if (callagentMode == null) {
            try {
            	callagentMode = SysdbUtil.getString("/sw/limits", "global", "applicationMode");
            } catch (Exception e) {
            	Debug.error(new JTAPIUtil(), "isCcmMode", e.toString());
            }
        }
        
        // Only the exact value "CCM" counts. A null or unreadable mode means not CCM.
        if (callagentMode != null && callagentMode.equals("CCM")) {
            result = true;
        }
        
        return result;
    }
    
    public static Hashtable getJtapiPortStatus() {
        String methodName = "getJtapiPortStatus";
        Debug.trace(new JTAPIUtil(), methodName, "in");
        Hashtable jtapiHT = new Hashtable();
        try {
            Hashtable tempHT = JtapiPortStatusClient.getJtapiPortStatus();
            
            // A null table from the client is replaced by an empty one, so callers never get null.
            if (tempHT != null) {
                jtapiHT = tempHT;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        Debug.trace(new JTAPIUtil(), methodName, jtapiHT.toString());
        Debug.trace(new JTAPIUtil(), methodName, "out");
        return jtapiHT;
    }

    /**
     * 
     * @param jtapiHT hashtable of port status
     * See JtapiPortStatusClient.getJtapiPortStatus() 
     * @return a String array of DN keys, empty if it fails
     */
    public static String[] getDnKeys(Hashtable jtapiHT) {
        String[] dnKeys = new String[0];
        if (jtapiHT == null) {
            return dnKeys;
        }
        
        try {
            // The array is sized before enumerating. A non-String key throws ClassCastException,
            // which is caught and leaves the empty array.
            String[] keys = new String[jtapiHT.size()];
            Enumeration keyEnum = jtapiHT.keys();
            int i = 0;
            while (keyEnum.hasMoreElements()) {
                keys[i++] = (String)keyEnum.nextElement();
            }
            dnKeys = keys;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return dnKeys;
    }
    
    /**
     * 
     * @param jtapiHT hashtable of port status
     * See JtapiPortStatusClient.getJtapiPortStatus()
     * @param dnKey hashtable key for dn hashtable 
     * @param attrName attribute name i.e. "status", "registerNetworkAddress"
     * @return an empty string, if it fails
     */
    public static String getAttrValue(Hashtable jtapiHT, String dnKey, 
            String attrName) {
        String methodName = "getAttrValue";
        String attrValue = "";
        if (jtapiHT == null || dnKey == null || attrName == null) {
            return attrValue;
        }
        
        try {
            // An unknown dnKey gives null, the next get throws, and the exception is logged and ""
            // returned.
            Object obj = jtapiHT.get(dnKey);
            Hashtable dnHT = (Hashtable)obj;
            attrValue = (String)dnHT.get(attrName);
        } catch(Exception e) {
        	Debug.error(new JTAPIUtil(), methodName, e.toString());
        }
        
        return attrValue;
    }
    
    /**
     * 
     * @param portStatus jtapi port status
     * see JtapiPortStatusClient.getJtapiPortStatus()
     * @return true, if the port is registered
     */
    public static boolean isPortRegistered(String portStatus) {
        // Only "IDLE" and "IN_USE" mean registered. Any other status, including null, does not.
        if (portStatus == null || 
            !(portStatus.equals("IDLE") || portStatus.equals("IN_USE"))) {
            return false;
        } 
        return true;
    }
}
