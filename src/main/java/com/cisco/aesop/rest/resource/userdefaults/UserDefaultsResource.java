/*
 * Serves GET and PUT on /system/userdefaults/password and /system/userdefaults/pin in XML,
 * exposing the password and PIN policies as UserDefaults objects. Each request opens a sysdbAccess
 * on "/sw/local/users" and reads or writes integer attributes in the "PasswordPolicy" or
 * "PinPolicy" section, then releases the handle in a finally block. A PUT range-checks the payload
 * before touching sysdb, then writes only the fields that are non-null, so a partial payload
 * changes only those attributes. A GET reads every attribute and fills every field. The lockout
 * enum is stored as two flags, lockoutEnabled and tempLock, and read back by the two getter
 * helpers. Handlers audit success or failure through AcctHelper, using the servletReq inherited
 * from BaseResource.
 */
package com.cisco.aesop.rest.resource.userdefaults;

import com.cisco.aesop.rest.model.userdefaults.LockoutPolicy;
import com.cisco.aesop.rest.model.userdefaults.UserDefaults;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/system/userdefaults")
@Consumes({"application/xml"})
@Produces({"application/xml"})
public class UserDefaultsResource extends BaseResource {
    static final String pwPolicyContext = "/system/userdefaults/password";
    static final String pinPolicyContext = "/system/userdefaults/pin";
    // Bound to the shared RestTracerBase tracer once, in the static initializer below.
    static final RestTracerBase tracer;
    static final String trace_prefix = "rest.resource.userdefaults.UserDefaultsResource";

    static {
        tracer = RestTracerBase.tracer;
    }

    public UserDefaultsResource() {
    }

    // Reads the whole password policy and streams it as XML; sysdb failures reach here as
    // RestException 1280 and are audited as failed reads.
    @GET
    @Path("/password")
    public Response getPasswordPolicy() throws RestException {
        Response result;
        try {
            UserDefaults passwordPolicy = readPasswordPolicy();
            StreamingOutput so = buildStreamingOutput(passwordPolicy);
            AcctHelper.auditExec(servletReq);
            result = Response.ok().entity(so).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
        return result;
    }

    // Validation and writing both happen in updatePasswordPolicy; the reply is a fixed message,
    // whichever fields were sent.
    @PUT
    @Path("/password")
    public Response setPasswordPolicy(UserDefaults userdefaults) throws RestException {
        Response result;
        try {
            updatePasswordPolicy(userdefaults);
            AcctHelper.auditConfig(servletReq);
            String message = "Updated - /system/userdefaults/password";
            // Logged without an isInfo() guard, unlike the user resource, so the string is built
            // on every call.
            tracer.info((new StringBuilder()).append("rest.resource.userdefaults.UserDefaultsResource.setPasswordPolicy(): ").append(message).toString());
            result = Response.ok().entity(message).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
        return result;
    }

    // Same as getPasswordPolicy, but for the PIN section; read failures surface as code 1281.
    @GET
    @Path("/pin")
    public Response getPINPolicy() throws RestException {
        Response result;
        try {
            UserDefaults pinPolicy = readPinPolicy();
            StreamingOutput so = buildStreamingOutput(pinPolicy);
            AcctHelper.auditExec(servletReq);
            result = Response.ok().entity(so).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
        return result;
    }

    // Same as setPasswordPolicy, but applies the PIN length limits and writes the "PinPolicy"
    // section.
    @PUT
    @Path("/pin")
    public Response setPINPolicy(UserDefaults userdefaults) throws RestException {
        Response result;
        try {
            updatePINPolicy(userdefaults);
            AcctHelper.auditConfig(servletReq);
            String message = "Updated - /system/userdefaults/pin";
            tracer.info((new StringBuilder()).append("rest.resource.userdefaults.UserDefaultsResource.setPINPolicy(): ").append(message).toString());
            result = Response.ok().entity(message).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
        return result;
    }

    // Checks each non-null numeric field in a fixed order and throws code 997 on the first one out
    // of range; null fields are skipped. enableExpiry, lockoutPolicy and tmpLockoutDuration are
    // not checked. All bounds are inclusive: expiryDuration 3 to 365 passes, 2 fails.
    private static void validate(UserDefaults def, boolean isPin) throws RestException {
        if (def.getExpiryDuration() != null) {
            int expiryDuration = def.getExpiryDuration().intValue();
            if (expiryDuration < 3 || expiryDuration > 365)
                throw new RestException(997, "expiryDuration must have value between 3 to 365 days");
        }
        if (def.getHistoryDepth() != null) {
            int historyDepth = def.getHistoryDepth().intValue();
            if (historyDepth < 1 || historyDepth > 10)
                throw new RestException(997, "historyDepth must have value in range 1 - 10");
        }
        if (def.getMinLength() != null) {
            int minlength = def.getMinLength().intValue();
            // Only minLength depends on the caller: 20 passes for a password (3 to 32) but fails
            // for a PIN (3 to 16).
            if (isPin) {
                if (minlength < 3 || minlength > 16)
                    throw new RestException(997, "minLength for user PIN must have value in range 3 - 16");
            } else if (minlength < 3 || minlength > 32) {
                throw new RestException(997, "minLength for user password must have value in range 3 - 32");
            }
        }
        if (def.getTmpLockoutAttempts() != null) {
            int tmpLockoutAttempts = def.getTmpLockoutAttempts().intValue();
            if (tmpLockoutAttempts < 1 || tmpLockoutAttempts > 200)
                throw new RestException(997, "tmpLockoutAttempts must have value in range 1 - 200");
        }
        if (def.getTmpLockoutMaxFailures() != null) {
            int tmpLockoutMaxFailures = def.getTmpLockoutMaxFailures().intValue();
            if (tmpLockoutMaxFailures < 1 || tmpLockoutMaxFailures > 200)
                throw new RestException(997, "tmpLockoutMaxFailures must have value in range 1 - 200");
        }
        if (def.getPermLockoutMaxFailures() != null) {
            int permLockoutMaxFailures = def.getPermLockoutMaxFailures().intValue();
            if (permLockoutMaxFailures < 1 || permLockoutMaxFailures > 200)
                throw new RestException(997, "permLockoutMaxFailures must have value in range 1 - 200");
        }
    }

    // Calls validate first, so an invalid payload is rejected before any sysdb handle is opened.
    // Each non-null field then becomes its own set call on the "PasswordPolicy" section.
    private static void updatePasswordPolicy(UserDefaults userdefaults) throws RestException {
        validate(userdefaults, false);
        sysdbAccess user = null;
        try {
            user = new sysdbAccess("/sw/local/users");
            if (userdefaults.getEnableExpiry() != null) {
                // The Boolean is stored as an INT32 flag, 1 for true and 0 for false, the form
                // readPasswordPolicy compares against 1.
                int enable = userdefaults.getEnableExpiry().booleanValue() ? 1 : 0;
                user.set("PasswordPolicy", "passwordExpires", new attrValue(enable));
            }
            if (userdefaults.getExpiryDuration() != null)
                user.set("PasswordPolicy", "maxAge", new attrValue(userdefaults.getExpiryDuration().intValue()));
            if (userdefaults.getHistoryDepth() != null)
                user.set("PasswordPolicy", "historyDepth", new attrValue(userdefaults.getHistoryDepth().intValue()));
            if (userdefaults.getMinLength() != null)
                user.set("PasswordPolicy", "minLength", new attrValue(userdefaults.getMinLength().intValue()));
            // Maps the enum to two flags. DISABLED writes lockoutEnabled=0 and leaves tempLock as
            // it was. TEMPORARY writes 1 and 1. Any other value, such as PERMANENT, writes
            // lockoutEnabled=1 and tempLock=0.
            if (userdefaults.getLockoutPolicy() != null)
                if (userdefaults.getLockoutPolicy() == LockoutPolicy.DISABLED) {
                    user.set("PasswordPolicy", "lockoutEnabled", new attrValue(0));
                } else if (userdefaults.getLockoutPolicy() == LockoutPolicy.TEMPORARY) {
                    user.set("PasswordPolicy", "lockoutEnabled", new attrValue(1));
                    user.set("PasswordPolicy", "tempLock", new attrValue(1));
                } else {
                    user.set("PasswordPolicy", "lockoutEnabled", new attrValue(1));
                    user.set("PasswordPolicy", "tempLock", new attrValue(0));
                }
            if (userdefaults.getTmpLockoutAttempts() != null)
                user.set("PasswordPolicy", "lockoutAt", new attrValue(userdefaults.getTmpLockoutAttempts().intValue()));
            if (userdefaults.getTmpLockoutDuration() != null)
                user.set("PasswordPolicy", "lockoutDuration", new attrValue(userdefaults.getTmpLockoutDuration().intValue()));
            if (userdefaults.getTmpLockoutMaxFailures() != null)
                user.set("PasswordPolicy", "maxFailures", new attrValue(userdefaults.getTmpLockoutMaxFailures().intValue()));
            if (userdefaults.getPermLockoutMaxFailures() != null)
                user.set("PasswordPolicy", "maxPermFailures", new attrValue(userdefaults.getPermLockoutMaxFailures().intValue()));
        } catch (sysdbException e) {
            tracer.exception((new StringBuilder()).append("rest.resource.userdefaults.UserDefaultsResource.updatePasswordPolicy()").append("").toString(), e);
            throw new RestException(1282, "Failed to update user password policy", e.getMessage());
        }
        finally {
            // Any exception from releasing the handle is discarded, so it cannot replace the
            // RestException already being thrown.
            try {
                if (user != null)
                    user.relse();
            } catch (Exception exception) { }
        }
    }

    // The PIN counterpart of updatePasswordPolicy: it validates with isPin=true, writes the
    // "PinPolicy" section with "pinExpires" as the expiry flag, and reports failures as code 1283.
    private static void updatePINPolicy(UserDefaults userdefaults) throws RestException {
        validate(userdefaults, true);
        sysdbAccess user = null;
        try {
            user = new sysdbAccess("/sw/local/users");
            if (userdefaults.getEnableExpiry() != null) {
                int enable = userdefaults.getEnableExpiry().booleanValue() ? 1 : 0;
                user.set("PinPolicy", "pinExpires", new attrValue(enable));
            }
            if (userdefaults.getExpiryDuration() != null)
                user.set("PinPolicy", "maxAge", new attrValue(userdefaults.getExpiryDuration().intValue()));
            if (userdefaults.getHistoryDepth() != null)
                user.set("PinPolicy", "historyDepth", new attrValue(userdefaults.getHistoryDepth().intValue()));
            if (userdefaults.getMinLength() != null)
                user.set("PinPolicy", "minLength", new attrValue(userdefaults.getMinLength().intValue()));
            // Same two-flag lockout mapping as for passwords; DISABLED leaves the stored tempLock
            // unchanged.
            if (userdefaults.getLockoutPolicy() != null)
                if (userdefaults.getLockoutPolicy() == LockoutPolicy.DISABLED) {
                    user.set("PinPolicy", "lockoutEnabled", new attrValue(0));
                } else if (userdefaults.getLockoutPolicy() == LockoutPolicy.TEMPORARY) {
                    user.set("PinPolicy", "lockoutEnabled", new attrValue(1));
                    user.set("PinPolicy", "tempLock", new attrValue(1));
                } else {
                    user.set("PinPolicy", "lockoutEnabled", new attrValue(1));
                    user.set("PinPolicy", "tempLock", new attrValue(0));
                }
            if (userdefaults.getTmpLockoutAttempts() != null)
                user.set("PinPolicy", "lockoutAt", new attrValue(userdefaults.getTmpLockoutAttempts().intValue()));
            if (userdefaults.getTmpLockoutDuration() != null)
                user.set("PinPolicy", "lockoutDuration", new attrValue(userdefaults.getTmpLockoutDuration().intValue()));
            if (userdefaults.getTmpLockoutMaxFailures() != null)
                user.set("PinPolicy", "maxFailures", new attrValue(userdefaults.getTmpLockoutMaxFailures().intValue()));
            if (userdefaults.getPermLockoutMaxFailures() != null)
                user.set("PinPolicy", "maxPermFailures", new attrValue(userdefaults.getPermLockoutMaxFailures().intValue()));
        } catch (sysdbException e) {
            tracer.exception((new StringBuilder()).append("rest.resource.userdefaults.UserDefaultsResource.updatePINPolicy()").append("").toString(), e);
            throw new RestException(1283, "Failed to update user PIN policy", e.getMessage());
        }
        finally {
            try {
                if (user != null)
                    user.relse();
            } catch (Exception exception) { }
        }
    }

    // Builds a UserDefaults with the password resource URI and fills every field from INT32
    // attributes, so the GET reply has no null fields. A failure on any read aborts the call with
    // code 1280.
    private static UserDefaults readPasswordPolicy() throws RestException {
        UserDefaults defaults = new UserDefaults();
        defaults.setResourceURI("/system/userdefaults/password");
        sysdbAccess user = null;
        try {
            user = new sysdbAccess("/sw/local/users");
            // Only a stored 1 counts as enabled; 0 or any other value reads as false.
            boolean enable = user.get("PasswordPolicy", "passwordExpires", attrType.INT32).int32() == 1;
            defaults.setEnableExpiry(enable);
            int duration = user.get("PasswordPolicy", "maxAge", attrType.INT32).int32();
            defaults.setExpiryDuration(duration);
            int minlength = user.get("PasswordPolicy", "minLength", attrType.INT32).int32();
            defaults.setMinLength(minlength);
            int depth = user.get("PasswordPolicy", "historyDepth", attrType.INT32).int32();
            defaults.setHistoryDepth(depth);
            // Delegates the two-flag decode so tempLock is read only when lockout is enabled.
            LockoutPolicy policy = getPwLockoutPolicy(user);
            defaults.setLockoutPolicy(policy);
            int attempts = user.get("PasswordPolicy", "lockoutAt", attrType.INT32).int32();
            defaults.setTmpLockoutAttempts(attempts);
            int lockoutDuration = user.get("PasswordPolicy", "lockoutDuration", attrType.INT32).int32();
            defaults.setTmpLockoutDuration(lockoutDuration);
            int tmpLockoutMaxFailures = user.get("PasswordPolicy", "maxFailures", attrType.INT32).int32();
            defaults.setTmpLockoutMaxFailures(tmpLockoutMaxFailures);
            int permLockoutMaxFailures = user.get("PasswordPolicy", "maxPermFailures", attrType.INT32).int32();
            defaults.setPermLockoutMaxFailures(permLockoutMaxFailures);
        } catch (sysdbException e) {
            tracer.exception((new StringBuilder()).append("rest.resource.userdefaults.UserDefaultsResource.readPasswordPolicy()").append("").toString(), e);
            throw new RestException(1280, "Failed to read user password policy", e.getMessage());
        }
        finally {
            try {
                if (user != null)
                    user.relse();
            } catch (Exception exception) { }
        }
        return defaults;
    }

    // The PIN counterpart of readPasswordPolicy: it reads "PinPolicy" with "pinExpires" and
    // reports failures as code 1281.
    private static UserDefaults readPinPolicy() throws RestException {
        UserDefaults defaults = new UserDefaults();
        defaults.setResourceURI("/system/userdefaults/pin");
        sysdbAccess user = null;
        try {
            user = new sysdbAccess("/sw/local/users");
            boolean enable = user.get("PinPolicy", "pinExpires", attrType.INT32).int32() == 1;
            defaults.setEnableExpiry(enable);
            int duration = user.get("PinPolicy", "maxAge", attrType.INT32).int32();
            defaults.setExpiryDuration(duration);
            int minlength = user.get("PinPolicy", "minLength", attrType.INT32).int32();
            defaults.setMinLength(minlength);
            int depth = user.get("PinPolicy", "historyDepth", attrType.INT32).int32();
            defaults.setHistoryDepth(depth);
            LockoutPolicy policy = getPinLockoutPolicy(user);
            defaults.setLockoutPolicy(policy);
            int attempts = user.get("PinPolicy", "lockoutAt", attrType.INT32).int32();
            defaults.setTmpLockoutAttempts(attempts);
            int lockoutDuration = user.get("PinPolicy", "lockoutDuration", attrType.INT32).int32();
            defaults.setTmpLockoutDuration(lockoutDuration);
            int tmpLockoutMaxFailures = user.get("PinPolicy", "maxFailures", attrType.INT32).int32();
            defaults.setTmpLockoutMaxFailures(tmpLockoutMaxFailures);
            int permLockoutMaxFailures = user.get("PinPolicy", "maxPermFailures", attrType.INT32).int32();
            defaults.setPermLockoutMaxFailures(permLockoutMaxFailures);
        } catch (sysdbException e) {
            tracer.exception((new StringBuilder()).append("rest.resource.userdefaults.UserDefaultsResource.readPinPolicy()").append("").toString(), e);
            throw new RestException(1281, "Failed to read user PIN policy", e.getMessage());
        }
        finally {
            try {
                if (user != null)
                    user.relse();
            } catch (Exception exception) { }
        }
        return defaults;
    }

    // Reverses the write mapping. lockoutEnabled=0 gives DISABLED and tempLock is never read. A
    // nonzero value such as 1 or 2 means enabled; then tempLock==1 gives TEMPORARY and any other
    // tempLock gives PERMANENT. For example, 1/1 gives TEMPORARY, and 1/0 or 2/5 give PERMANENT.
    private static LockoutPolicy getPwLockoutPolicy(sysdbAccess user) throws sysdbException {
        boolean lockoutEnabled = user.get("PasswordPolicy", "lockoutEnabled", attrType.INT32).int32() != 0;
        LockoutPolicy policy = LockoutPolicy.DISABLED;
        if (lockoutEnabled) {
            boolean tempLock = user.get("PasswordPolicy", "tempLock", attrType.INT32).int32() == 1;
            if (tempLock)
                policy = LockoutPolicy.TEMPORARY;
            else
                policy = LockoutPolicy.PERMANENT;
        }
        return policy;
    }

    // Same decode as getPwLockoutPolicy, applied to the "PinPolicy" section; a sysdbException
    // passes to readPinPolicy, which turns it into code 1281.
    private static LockoutPolicy getPinLockoutPolicy(sysdbAccess user) throws sysdbException {
        boolean lockoutEnabled = user.get("PinPolicy", "lockoutEnabled", attrType.INT32).int32() != 0;
        LockoutPolicy policy = LockoutPolicy.DISABLED;
        if (lockoutEnabled) {
            boolean tempLock = user.get("PinPolicy", "tempLock", attrType.INT32).int32() == 1;
            if (tempLock)
                policy = LockoutPolicy.TEMPORARY;
            else
                policy = LockoutPolicy.PERMANENT;
        }
        return policy;
    }
}
