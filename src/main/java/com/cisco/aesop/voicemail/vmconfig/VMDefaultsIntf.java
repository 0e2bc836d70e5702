/*
 * Reads and writes single typed attributes on the "defaults" node under /sw/apps/Voicemail,
 * opening a new sysdb handle for each call and releasing it before returning. The public string
 * and integer methods wrap values in attrValue or unwrap them with str and int32, and pass sysdb
 * failures from get or set straight to the caller.
 */
package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

/////////////////////////////////////////////////////////////////////////
//                      VMDefaultsIntf
//
//      Utility to read and write data into the defaults node in the
//      sysdb.

public class VMDefaultsIntf
{
        private final static String SYSDB_DIR = "/sw/apps/Voicemail";
        private final static String SYSDB_NODE = "defaults";


        // Write a string value
        //
        public static void writeStr( String attr, String value) throws sysdbException
        {
                write( attr, new attrValue(value));
        }

        // Read a string value
        //
        public static String readStr( String attr) throws xactSysdbException,
                                                        sysdbException
        {
                attrValue value;
                value = read( attr, attrType.STR);
                return value.str();
        }

        // Write an integer value
        //
        public static void writeInt( String attr, int value) throws sysdbException
        {
                write( attr, new attrValue(value));
        }

        // Read an integer value
        //
        public static int readInt( String attr) throws xactSysdbException,
                                                        sysdbException
        {
                attrValue value;
                value = read( attr, attrType.INT32);
                return value.int32();
        }




        // Private methods
        ////////////////////////////

        // Write a sysdb attribute value into the defaults node
        //
        private static void write( String attrName, attrValue attrVal)
                throws sysdbException
        {
                sysdbAccess sysAccessObj = null;

                try
                {
                        // Any error from opening the handle or from set propagates; the finally
                        // block still releases a handle that was opened.
                        sysAccessObj = new sysdbAccess(SYSDB_DIR);

                        sysAccessObj.set(SYSDB_NODE, attrName, attrVal);
                }
                finally
                {
                        // A failed release is swallowed, so write never reports it and a set error
                        // is never replaced by it.
                        try
                        {
                                if (sysAccessObj != null)
                                {
                                        sysAccessObj.relse();
                                }
                        } catch (sysdbException e)
                        {
                        }
                }
        }



        // Read a sysdb attribute value from the defaults node
        //
        private static attrValue read( String attrName, attrType type)
                throws xactSysdbException, sysdbException
        {
                sysdbAccess sysAccessObj = null;
                attrValue value = null;


                try
                {
                        sysAccessObj = new sysdbAccess(SYSDB_DIR);

                        value = sysAccessObj.get(SYSDB_NODE, attrName, type);
                        // Releasing and clearing the reference on success keeps the finally block
                        // from releasing twice; if this release throws, the reference is still
                        // set, the finally block retries and ignores a second failure, and the
                        // first release error reaches the caller.
                        sysAccessObj.relse();
                        sysAccessObj = null;
                }
                finally
                {
                        try
                        {
                                if (sysAccessObj != null)
                                {
                                        sysAccessObj.relse();
                                }
                        } catch (sysdbException e)
                        {
                        }
                }

                // Reached only when get and the release both succeeded, so value is what get
                // returned.
                return value;
        }



}
