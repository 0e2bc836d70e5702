/*
 * Publishes SMTP server settings (address, port, userid, password and an auth-required flag) as a
 * sysdb node under /sw/proto/smtp and keeps them in step with the configuration database. The
 * constructor loads the node metadata from SMTPNode.xml, fills the cached fields from the
 * database, and then registers this instance as the provider for server_1. Reads through get come
 * from the cached fields, check limits the userid and password lengths, and commit updates one
 * field and writes one database parameter. Userid and password share a single encoded credentials
 * parameter, so committing either one first decodes the stored other half and then re-encodes the
 * pair.
 */
package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.util.Encode;

public class SmtpSysdbNode
    implements sysdbProvider {
  /////////////////
    //Class members//
    /////////////////
    /** Maximum userid length */
    private static int MAX_USERID_LENGTH = 64;

    /** Maximum password length */
    private static int MAX_PASSWORD_LENGTH = 32;

    /** DB parameter for SMTP server address */
    protected static final String SMTP_SERVER_1_DB_PARM = "smtpserver_1";

    /** DB parameter for SMTP port */
    protected static final String SMTP_PORT_1_DB_PARM = "smtpport_1";

    /** DB parameter for SMTP userid and password */
    protected static final String SMTP_CREDENTIALS_1_DB_PARM = "smtpcredentials_1";

    /** DB parameter for SMTP auth required */
    protected static final String SMTP_AUTH_REQD_1_DB_PARM = "smtpauthreqd_1";

    ///////////////////////
    //Instance attributes//
    ///////////////////////
    /** String to store server address */
    private String address = null;

    /** String to store server port */
    private String port = null;

    /** Authentication required */
    private int auth = 0;

    /** String to store userid */
    private String uid = null;

    /** String to store password */
    private String password = null;

    //////////////////
    //Misc attributes//
    //////////////////
    /** Debug trace level */
    protected static int T_DBG = 1;

    /** Trace handle */
    private static int traceHandle = atraceLog.sysdb_lkup(ConfigAPI.T_CFGAPI,
        ConfigAPI.T_SMTP);

    //////////////////////
    //Constructor        //
    //////////////////////
    public SmtpSysdbNode() throws ConfigManagerException {
        // Any failure while reading the metadata file, reading the database or registering with
        // sysdb becomes a ConfigManagerException INTERNAL_ERROR; only the original message is
        // kept, not the exception itself.
        try {
            String smtpMetaData = null;

            // Read and create metadata
            smtpMetaData = Utils.readFile("com/cisco/aesop/configapi/SMTPNode.xml");

            //Read data base and set attributes
            getSmtpAttributes();

            // The fields are loaded before the producer is created and this instance is handed
            // over, so get already has values to return.
            sysdbProducer server = new sysdbProducer("/sw/proto/smtp");

            // Attach metadata
            server.node_attach(smtpMetaData);
            // Passes this instance, as a sysdbProvider, to be the handler for the server_1 node
            // described by the attached metadata.
            server.node_handle("server_1", this);

            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                    getString() + ": " + "SmtpSysdbNode()" +
                    ": " + "Created successfully", 0);
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                    getString() + ": " + "SmtpSysdbNode()" +
                    ": " + "Exception: " + e, 0);
            }

            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
        }
    }

    ////////////////////////////
    //Sysdb supporting methods//
    ////////////////////////////
    public void startup(sysdbProducer server) throws nativeSysdbException {
        //Do nothing
    }

    /**
     * Answers from the cached fields and ignores the value argument; names match
     * case-insensitively, so "PORT" returns port. Any name not listed here returns null.
     */
    public com.cisco.aesop.sysdb.attrValue get(sysdbProducer server,
        sysdbAttr attr, attrValue value)
        throws xactSysdbException, nativeSysdbException {
        String attrName = attr.name();

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                getString() + ": " + "get()" +
                ": " + attrName, 0);
        }

        if (attrName.equalsIgnoreCase("address")) {
            return (new attrValue(address));
        } else if (attrName.equalsIgnoreCase("port")) {
            return (new attrValue(port));
        } else if (attrName.equalsIgnoreCase("userid")) {
            return (new attrValue(uid));
        } else if (attrName.equalsIgnoreCase("authRequired")) {
            // auth is an int, so this attrValue is built from an int while the others are built
            // from strings.
            return (new attrValue(auth));
        } else if (attrName.equalsIgnoreCase(
                "password")) {
            return (new attrValue(password));
        } else {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                    getString() + "get()" +
                    ": " + "Invalid attribute: Returning null", 0);
            }

            return (null);
        }
    }

    /**
     * Returns false only when a userid is longer than 64 characters or a password is longer than
     * 32; a 33-character password fails and a 32-character one passes. Address, port, authRequired
     * and unknown names always pass.
     */
    public boolean check(sysdbProducer producer, sysdbAttr attr, attrValue value)
        throws xactSysdbException, nativeSysdbException {
        String attrName = attr.name();
        boolean ret = true;

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                getString() + ": " + "check()" +
                ": " + attrName, 0);
        }

        if (attrName.equalsIgnoreCase("address")) {
            ret = true;
        } else if (attrName.equalsIgnoreCase("port")) {
            ret = true;
        } else if (attrName.equalsIgnoreCase(
                "authRequired")) {
            ret = true;
        } else if (attrName.equalsIgnoreCase("userid")) {
            if (value.str().length() > MAX_USERID_LENGTH) {
                ret = false;
            }
        } else if (attrName.equalsIgnoreCase(
                "password")) {
            if (value.str().length() > MAX_PASSWORD_LENGTH) {
                ret = false;
            }
        }

        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            atraceLog.log_str(traceHandle,
                getString() + ": " + "check()" +
                ": " + "Result: " + ret, 0);
        }

        return (ret);
    }

    /**
     * Turns the incoming value into the string loopVal, updates the matching field, and writes
     * loopVal to the chosen database parameter. Names that match no branch leave dbStr null, so
     * nothing is written.
     */
    public void commit(sysdbProducer server, sysdbAttr attr, attrValue value)
        throws xactSysdbException, nativeSysdbException {
        Encode codec = null;
        String dbStr = null;
        String dbVal = null;
        String loopVal;

        // authRequired comes in as an int: 0 becomes "false" and any other value, such as 2,
        // becomes "true". This matches what getSmtpAttributes parses back.
        if (attr.name().equalsIgnoreCase("authRequired")) {
            if (value.int32() == 0) {
                loopVal = "false";
            } else {
                loopVal = "true";
            }
        } else {
            loopVal = value.str();
        }

        // The password is masked here because loopVal still holds the plain text at this point.
        if (atraceLog.if_trace(traceHandle, T_DBG)) {
            // Never trace the plain text password
            atraceLog.log_str(traceHandle,
                getString() + ": " + "commit()" +
                ": " + "Attribute: " + attr.name() + "," + "Value: " +
                (attr.name().equalsIgnoreCase("password") ? "********" : loopVal), 0);
        }

        try {
            if (attr.name().equalsIgnoreCase(
                    "address")) {
                address = loopVal;
                dbStr = SMTP_SERVER_1_DB_PARM;
                dbVal = loopVal;
            } else if (attr.name().equalsIgnoreCase(
                    "port")) {
                port = loopVal;
                dbStr = SMTP_PORT_1_DB_PARM;
                dbVal = loopVal;
            } else if (attr.name().equalsIgnoreCase(
                    "userid")) {
                // The userid and password share one credentials parameter, so the stored password
                // is decoded from it and re-encoded with the new userid. This leaves the password
                // unchanged.
                dbStr = SMTP_CREDENTIALS_1_DB_PARM;

                if (loopVal != null) {
                    codec = new Encode(ConfigAPI.getDBParameter(
                                dbStr));

                    String password = codec.getPassword();

                    codec = new Encode(loopVal, password);
                    loopVal = codec.Encrypt();
                }

                // The field keeps the plain value.str(), while dbVal carries the encrypted
                // credentials string.
                uid = value.str();
                dbVal = loopVal;
            } else if (attr.name().equalsIgnoreCase(
                    "password")) {
                dbStr = SMTP_CREDENTIALS_1_DB_PARM;

                if (loopVal != null) {
                    codec = new Encode(ConfigAPI.getDBParameter(
                                dbStr));

                    // This local uid comes from the stored database entry and hides the cached uid
                    // field.
                    String uid = codec.getUid();

                    codec = new Encode(uid, loopVal);
                    loopVal = codec.Encrypt();
                }

                password = value.str();
                dbVal = loopVal;
            } else if (attr.name().equalsIgnoreCase(
                    "authRequired")) {
                // The raw int is cached, so a commit of 5 makes get return 5, while the database
                // stores "true" and a later reload yields 1.
                auth = value.int32();
                dbStr = SMTP_AUTH_REQD_1_DB_PARM;
                dbVal = loopVal;
            }

            //Set value into DB, only for known attributes
            if (dbStr != null) {
                // The fields above are already updated before this write, so if the write fails
                // the cache can differ from the database.
                ConfigAPI.setDBParameter(dbStr, dbVal);
            }
        } catch(ConfigManagerException e) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                    getString() + ": " + "commit()" +
                    ": " + "Exception: " + e, 0);
            }

            // Turns the configuration error into an xactSysdbException and keeps both its message
            // and its error code.
            throw new xactSysdbException(e.getMessage(), e.getErrCode());
        }
    }

    ///////////////////////////
    //Sysdb support methods  //
    ///////////////////////////
    private void getSmtpAttributes() throws ConfigManagerException {
        // Loads each parameter into the fields. A missing address, port or credentials entry
        // becomes an empty string, while a missing auth entry leaves auth at its current value.
        String tmp = null;

        try {
            //Server address
            address = ConfigAPI.getDBParameter(SMTP_SERVER_1_DB_PARM);

            if (address == null) {
                address = "";
            }

            //Server port
            port = ConfigAPI.getDBParameter(SMTP_PORT_1_DB_PARM);

            if (port == null) {
                port = "";
            }

            //Userid and password
            tmp = ConfigAPI.getDBParameter(SMTP_CREDENTIALS_1_DB_PARM);

            // The credentials are stored as one encoded string, and Encode splits it back into
            // userid and password.
            if (tmp != null) {
                Encode codec = new Encode(tmp);
                uid = codec.getUid();
                password = codec.getPassword();
            } else {
                uid = "";
                password = "";
            }

            //Auth required
            tmp = ConfigAPI.getDBParameter(SMTP_AUTH_REQD_1_DB_PARM);

            if (tmp != null) {
                // The match is case-sensitive, so "true" gives 1 and anything else, including
                // "TRUE", gives 0.
                auth = (tmp.equals("true")) ? 1 : 0;
            }
        } catch (Exception e) {
            if (atraceLog.if_trace(traceHandle, T_DBG)) {
                atraceLog.log_str(traceHandle,
                    getString() + ": " + "getAttributes()" +
                    ": " + "Exception: " + e, 0);
            }

            // The original exception is wrapped in a ConfigManagerException INTERNAL_ERROR, so the
            // constructor's handler sees it as a ConfigManagerException.
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
        }
    }

    /////////////////////////
    //Private methods      //
    /////////////////////////
    private static String getString() {
        // Used as the prefix in every trace message from this class.
        return ("SmtpSysdbNode");
    }
}
