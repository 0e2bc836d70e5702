package com.cisco.aesop.rest.util;

import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.ArrayList;

/**
 * This class is used for common sysdb operations
 */
public class CommonSysdbOperations {
    //Trace information
    static String trace_prefix = "aesop.rest.util.CommonSysdbOperations";

    /**
     * Method to load a int attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @return the attribute int value
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static int loadIntAttr(String dirName, String nodeName,
                                  String attributeName)
            throws nativeSysdbException, xactSysdbException {
        // The attribute is released on success before returning, and in each catch before
        // rethrowing, so callers get the original exception type.
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            int x = attr.get(attrType.INT32).int32();
            attr.relse();
            return x;
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadIntAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        } catch (xactSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadIntAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        }
    }

    /**
     * Method to load a double attribute - FLOAT64
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @return the attribute double value
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static double loadFloatAttr(String dirName, String nodeName,
                                       String attributeName)
            throws nativeSysdbException, xactSysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            double x = attr.get(attrType.FLOAT64).float64();
            attr.relse();
            return x;
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadFloatAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        } catch (xactSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadFloatAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        }
    }

    /**
     * Method to load a string attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @return the attribute string value
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static String loadStringAttr(String dirName, String nodeName,
                                        String attributeName)
            throws nativeSysdbException, xactSysdbException {
        return loadStringAttr(dirName, nodeName, attributeName, true);
    }

    /**
     * Method to load a string attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param logException not used; exceptions are always logged
     * @return the attribute string value
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static String loadStringAttr(String dirName, String nodeName,
                                        String attributeName,
                                        boolean logException)
            throws nativeSysdbException, xactSysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            // A thrown sysdb exception is always logged; the logException flag is never read.
            String x = attr.get(attrType.STR).str();
            attr.relse();
            return x;
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadStringAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        } catch (xactSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadStringAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        }
    }

    /**
     * Method to load a binary attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @throws sysdbException
     * @return the attribute binary data
     */
    public static byte[] loadBinaryAttr(String dirName, String nodeName,
                                        String attributeName)
            throws sysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            // The array is sized from bin_sz() so that bin() fills it exactly. The finally block
            // releases the attribute only after the copy is made.
            attrValue val = attr.get(attrType.BIN);

            int binLen = val.bin_sz();
            byte[] bytearray = new byte[binLen];
            val.bin(bytearray);
            
            return bytearray;

        } catch (sysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadBinaryAttr()", e);
            throw e;
        } finally {
            if (attr != null)
                attr.relse();
        }
    }

    /**
     * Method to load a IPV4 attribute in string format
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @throws sysdbException
     * @return the IP value in string format
     */
    public static String loadIPV4AttrAsString(String dirName, String nodeName,
                                              String attributeName)
            throws sysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            byte[] ip_array = attr.get(attrType.IPV4ADDR).ip_addr();

            String ip_v4 = "";
            // Any address that is not 4 bytes long gives an empty string rather than an exception.
            if (ip_array.length == 4) {
                ip_v4 += (ip_array[0] & 0xFF) + ".";
                ip_v4 += (ip_array[1] & 0xFF) + ".";
                ip_v4 += (ip_array[2] & 0xFF) + ".";
                ip_v4 += (ip_array[3] & 0xFF);
            }
            return ip_v4;

        } catch (sysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".loadIPV4AttrAsString()", e);
            throw e;
        } finally {
            if (attr != null)
                attr.relse();
        }
    }

    /**
     * Method to increment an attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param incrementBy increment by value
     * @throws sysdbException
     */
    public static void incrementAttr(String dirName, String nodeName,
                                     String attributeName, int incrementBy)
            throws sysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            // The increment step is passed straight to sysdb; 0 or negative values are not checked
            // here.
            attr.increment(incrementBy);
        } catch (sysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".incrementAttr()", e);
            throw e;
        } finally {
            if (attr != null)
                attr.relse();
        }
    }

    /**
     * Method to increment an attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @throws sysdbException
     */
    public static void incrementAttr(String dirName, String nodeName,
                                     String attributeName)
            throws sysdbException {
        // The default step is 1.
        incrementAttr(dirName, nodeName, attributeName, 1);
    }

    /**
     * Method to save a int attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param x - value
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static void saveIntAttr(String dirName, String nodeName,
                                   String attributeName, int x)
            throws nativeSysdbException, xactSysdbException {
        saveIntAttr(dirName, nodeName, attributeName, x, true);
    }

    /**
     * Method to save a int attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param x value
     * @param logException not used; exceptions are always logged
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static void saveIntAttr(String dirName, String nodeName,
                                   String attributeName, int x,
                                   boolean logException)
            throws nativeSysdbException, xactSysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            // The attribute is released only after the set, so the value is written while the
            // handle is held.
            attr.set(new attrValue(x));
            attr.relse();
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".saveIntAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        } catch (xactSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".saveIntAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        }   
    }

    /**
     * Method to save a string attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param x value
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static void saveStringAttr(String dirName, String nodeName,
                                      String attributeName, String x)
            throws nativeSysdbException, xactSysdbException {
        saveStringAttr(dirName, nodeName, attributeName, x, true);
    }

    /**
     * Method to save a string attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param x value
     * @param logException not used; exceptions are always logged
     * @throws nativeSysdbException
     * @throws xactSysdbException
     */
    public static void saveStringAttr(String dirName, String nodeName,
                                      String attributeName, String x,
                                      boolean logException)
            throws nativeSysdbException, xactSysdbException {
        sysdbAttr attr = null;
        try {
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            attr.set(new attrValue(x));
            attr.relse();
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".saveStringAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        } catch (xactSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".saveStringAttr()", e);
            if (attr != null)
                attr.relse();
            throw e;
        }   
    }

    /**
     * Method to save a IPV4 string to IPV4ADDR attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param ip given IP string value
     * @throws sysdbException
     */
    public static void saveIPV4StringAsIPV4Attr(String dirName, String nodeName,
                                                String attributeName, String ip)
            throws sysdbException {
        saveIPV4StringAsIPV4Attr(dirName, nodeName, attributeName, ip, true);
    }

    /**
     * 
     * Method to save a IPV4 string to IPV4ADDR attribute
     * @param dirName directory name
     * @param nodeName node name
     * @param attributeName attribute name
     * @param ip given IP string value
     * @param logException not used; exceptions are always logged
     * @throws sysdbException
     */
    public static void saveIPV4StringAsIPV4Attr(String dirName, String nodeName,
                                                String attributeName, String ip,
                                                boolean logException)
            throws sysdbException {
        sysdbAttr attr = null;
        try {
            // The attribute is opened before parsing, so the finally block also releases it when
            // parsing throws a non-sysdb exception.
            attr = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            byte[] ip_array = new byte[4];
            int indexOfDot = ip.lastIndexOf('.');
            // StringToInt turns a non-numeric field into 0. The byte cast keeps the low 8 bits, so
            // "256" is stored as 0 and "300" as 44.
            ip_array[3] = (byte) StringToInt(ip.substring(indexOfDot + 1));
            String ip_slice = ip.substring(0, indexOfDot);
            indexOfDot = ip_slice.lastIndexOf('.');
            ip_array[2] = (byte) StringToInt(ip_slice.substring(indexOfDot +
                                                                1));
            // The input needs at least three dots. With fewer, lastIndexOf returns -1 and
            // substring(0, -1) throws StringIndexOutOfBoundsException instead of a sysdbException.
            ip_slice = ip_slice.substring(0, indexOfDot);
            indexOfDot = ip_slice.lastIndexOf('.');
            ip_array[1] = (byte) StringToInt(ip_slice.substring(indexOfDot +
                                                                1));
            ip_slice = ip_slice.substring(0, indexOfDot);
            indexOfDot = ip_slice.lastIndexOf('.');
            ip_array[0] = (byte) StringToInt(ip_slice.substring(indexOfDot +
                                                                1));
            attr.set(attrValue.ip_addr(ip_array));

        } catch (sysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".saveIPV4StringAsIPV4Attr()", e);
            throw e;
        } finally {
            if (attr != null)
                attr.relse();
        }
    }

    /**
     * Method to list all the directories
     * @param path path
     * @return array of directory names
     * @throws nativeSysdbException
     */
    public synchronized static String[] listDirNames(String path)
            throws nativeSysdbException {
        // A null exclusion list keeps every directory name.
        ArrayList<String> dirs = listDirNamesInArrayList(path, null);
        return dirs.toArray(new String[dirs.size()]);
    }

    /**
     * Method to list all the directories
     * @param path directory path
     * @param exceptions exception dir names
     * @return list of names
     * @throws nativeSysdbException
     */
    public synchronized static ArrayList<String> listDirNamesInArrayList(String path,
                                                                         ArrayList<String> exceptions)
            throws nativeSysdbException {

        ArrayList<String> dirNames = new ArrayList<String>();
        sysdbDir parent = null;
        sysdbDir child = null;

        try {
            parent = new sysdbDir(path);

            Iterator itr = parent.child_iterator();
            while (itr.hasNext()) {
                child = (sysdbDir) itr.next();
                // Exclusion uses List.contains, so directory names must match exactly, case
                // included. Node exclusion below ignores case.
                if (exceptions == null ||
                    !exceptions.contains(child.name())) {
                    dirNames.add(child.name());   
                }
                // Each child is released inside the loop, so only one child handle is open at a
                // time.
                child.relse();
            }
            parent.relse();
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".listDirNamesInArrayList()", e);
            if (parent != null)
                parent.relse();
            if (child != null)
                child.relse();
            throw e;
        }
        return dirNames;
    }

    /**
     * Method to list all the node names
     * @param path path
     * @return array of node names
     * @throws nativeSysdbException
     */
    public static String[] listNodeNames(String path)
            throws nativeSysdbException {

        // An empty array skips nothing.
        ArrayList<String> nodes = listNodeNamesInArrayList(path,
                                                           new String[] {});
        return nodes.toArray(new String[nodes.size()]);
    }

    /**
     * Method to list all the node names
     * @param path path
     * @param exceptStr exception name
     * @return array of node names
     * @throws nativeSysdbException
     */
    public static String[] listNodeNames(String path, String exceptStr)
            throws nativeSysdbException {

        ArrayList<String> nodes = listNodeNamesInArrayList(path,
                                                           new String[] {
                                                           exceptStr });
        return nodes.toArray(new String[nodes.size()]);
    }

    /**
     * Method to list all the node names
     * @param path directory path
     * @param exceptStr string to be ignored
     * @return list of node names
     * @throws nativeSysdbException
     */
    public static ArrayList<String> listNodeNamesInArrayList(String path,
                                                             String exceptStr)
            throws nativeSysdbException {

        // A null exceptStr skips nothing, because equalsIgnoreCase(null) is false.
        return listNodeNamesInArrayList(path, new String[] { exceptStr });
    }

    /**
     * Method to list all the node names
     * @param path directory path
     * @param exceptionStr strings to be ignored
     * @return list of node names
     * @throws nativeSysdbException
     */
    public static ArrayList<String> listNodeNamesInArrayList(String path,
                                                             String[] exceptionStr)
            throws nativeSysdbException {

        ArrayList<String> nodeNames = new ArrayList<String>();
        sysdbDir parent = null;
        sysdbNode child = null;
        boolean isSkipNode = false;

        try {
            parent = new sysdbDir(path);

            Iterator itr = parent.node_iterator();
            while (itr.hasNext()) {
                // The flag is reset for each node so that one skipped node does not hide the next.
                isSkipNode = false;
                child = (sysdbNode) itr.next();

                //Ignore the exception string
                for (int i = 0; exceptionStr != null && i <
                     exceptionStr.length; i++) {
                    // Node names are compared to the exclusions without regard to case, for
                    // example "Default" matches "default".
                    if (child.name().equalsIgnoreCase(exceptionStr[i])) {
                        isSkipNode = true;
                        break;
                    }
                }

                if (!isSkipNode) {
                    nodeNames.add(child.name());
                }
                child.relse();
            }
            parent.relse();
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".listNodeNamesInArrayList()", e);
            if (parent != null)
                parent.relse();
            if (child != null)
                child.relse();
            throw e;
        }
        return nodeNames;
    }

    /**
     * Method to list all the attribute names
     * @param path directory path
     * @param nodeToSearch node name
     * @return list of attribute names
     * @throws nativeSysdbException
     */
    public static ArrayList<String> listAttributeNames(String path,
                                                       String nodeToSearch)
            throws nativeSysdbException {

        // The list holds attribute names. It is empty when no node matches nodeToSearch.
        ArrayList<String> nodeNames = new ArrayList<String>();
        sysdbDir parent = null;
        sysdbNode child = null;
        sysdbAttr grandChild = null;

        try {
            parent = new sysdbDir(path);

            Iterator itr = parent.node_iterator();
            while (itr.hasNext()) {
                child = (sysdbNode) itr.next();

                // Node matching is case-sensitive. The loop keeps scanning after a match, so any
                // node with the same name adds its attributes too.
                if (child.name().equals(nodeToSearch)) {

                    Iterator attrIterator = child.attr_iterator();

                    while (attrIterator.hasNext()) {
                        grandChild = (sysdbAttr) attrIterator.next();

                        nodeNames.add(grandChild.name());
                        // Each attribute handle is released as soon as its name is read.
                        grandChild.relse();
                    }

                }
                child.relse();
            }
            parent.relse();
        } catch (nativeSysdbException e) {
            RestTracerCommon.tracer.exception(
                    trace_prefix + ".listAttributeNames()", e);
            if (parent != null)
                parent.relse();
            if (child != null)
                child.relse();
            if (grandChild != null)
                grandChild.relse();
            throw e;
        }
        return nodeNames;
    }

    /**
     * Method to check whether given name is a directory or not
     * @param dirName dir name
     * @return true or false
     */
    public static boolean isDir(String dirName) {
        // Only a nativeSysdbException counts as "not a directory"; other exceptions propagate.
        sysdbDir temp = null;
        try {
            temp = new sysdbDir(dirName);
            return true;
        } catch (nativeSysdbException e) {
            return false;
        } finally {
            // A failed release is swallowed so that it cannot replace the true result with an
            // exception.
            try {
                if (temp != null)
                    temp.relse();
            } catch (nativeSysdbException e) {
                // release failure is ignored
            }
        }
    }

    /**
     * Method to check whether given key is a attribute or not
     * @param dirName dir name
     * @param nodeName node name
     * @param attributeName attribute name
     * @return true or false
     */
    public static boolean isNode(String dirName, String nodeName,
                                 String attributeName) {
        // Returns true when the attribute can be opened in that directory and node, so the name
        // checks the attribute, not just the node.
        sysdbAttr temp = null;
        try {
            temp = new sysdbAttr(new sysdbDir(dirName), nodeName,
                                 attributeName);
            return true;
        } catch (nativeSysdbException e) {
            return false;
        } finally {
            try {
                if (temp != null)
                    temp.relse();
            } catch (nativeSysdbException e) {
                // release failure is ignored
            }
        }
    }

    /**
     * Method to convert String to int value
     * @param str string value
     * @return numeric value
     */
    public static int StringToInt(String str) {
        // Non-numeric, empty, out-of-range or null input all give 0, so a real "0" cannot be told
        // apart from bad input.
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {

        }
        return 0;
    }
    
    /**
     * Maps an exception to a RestException. Anything that is not an xactSysdbException gives 2100
     * with its message. A sysdb code n mostly maps to 2200+n.
     */
    public static RestException getRestException(Exception wae) {
        //Non-sysdb exceptions map to a generic error
     	RestException wres = null;

     	if (!(wae instanceof xactSysdbException))
            return new RestException(2100,
                    "Unknown Error: "+wae.getMessage());

     	//Extract the error code
        int errCode = ((xactSysdbException)wae).errcode();

        //Map error code to Aesop Error code
        if (errCode == 1) {
                wres = new RestException(
                            2201,
                            "Invalid Value");
        } else if (errCode == 2) {
                wres = new RestException(
                            2202,
                            "Unknown Attribute");
        } else if (errCode == 3) {
                wres = new RestException(
                            2203,
                            "Read Failed");
        } else if (errCode == 4) {
                wres = new RestException(
                            2204,
                            "Write Failed");
        } else if (errCode == 5) {
                wres = new RestException(
                            2205,
                            "Read Failed");
        } else if (errCode == 6) {
                wres = new RestException(
                            2206,
                            "Write Failed");
        } else if (errCode == 7) {
                wres = new RestException(
                            2207,
                            "Sysdb Creation Error");
        } else if (errCode == 8) {
                wres = new RestException(
                            2208,
                            "RMI Notification to Engine Error");
        } else if (errCode == 9) {
                wres = new RestException(
                            2209,
                            "Language not Supported");
        } else if (errCode == 10) {
                wres = new RestException(
                            2210,
                            "Invalid Script");
        } else if (errCode == 11) {
                wres = new RestException(
                            2211,
                            "Script Does not Exist");
        } else if (errCode == 13) {
                wres = new RestException(
                            2213,
                            "Application already Exist");
        } else if (errCode == 14) {
                wres = new RestException(
                            2214,
                            "Application Config Error");
        } else if (errCode == 15) {
                wres = new RestException(
                            2215,
                            "Optional Parameters creation Error");
        } else if (errCode == 16) {
                wres = new RestException(
                            2216,
                            "Trigger Config Error");
        } else if (errCode == 17) {
                wres = new RestException(
                            2217,
                            "SIP Trigger Config Error");
        } else if (errCode == 62) {
                wres = new RestException(
                            2262,
                            "Warning: "+wae.getMessage());
        } else
            wres = new RestException(2100,
            	    "Unknown Provider Error: "+wae.getMessage());

         return wres;
    }
}
