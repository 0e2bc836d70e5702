/*
 * Models a local user acting as a supervisor. Unless disableCheck is true, both constructors
 * confirm the user through AesopSupervisorHelper.isDesignatedSupervisor and throw NOT_A_SUPERVISOR
 * otherwise. The report getters choose the relation (primary only or all) and the depth (direct or
 * all levels). They ask the helper for employee ids, turn each into a LocalUser through
 * UserHelper.getLocalUser, and skip ids with no local user, tracing them at T_DBG. The mutators
 * and isSupervisorOf pass this supervisor's id, then the employee's id, straight to the helper.
 */
package com.cisco.aesop.entity.supervisor;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.util.ArrayList;

public class AesopSupervisor extends LocalUser implements AesopSupervisorError {

    /**
     * Trace levels checked against traceHandle with atraceLog.if_trace: T_DBG marks rejections and
     * skipped ids, and T_XDBG marks constructor exit.
     */
    private static int T_DBG = 1,
	    T_XDBG = 2;
    /**
     * Obtained once when the class loads and shared by every instance.
     */
    private static int traceHandle = AesopSupervisorHelper.getTraceHandle();

    protected AesopSupervisor(String userId, boolean disableCheck) 
		throws	com.cisco.aesop.entity.AesopEntityException,
			    com.cisco.aesop.entity.supervisor.AesopSupervisorException {
		super(userId, 1);

	    // The check runs only after the superclass has built the user; with disableCheck true no
	    // designation lookup is made at all.
	    if (!disableCheck && !AesopSupervisorHelper.isDesignatedSupervisor(userId)) {
			if (atraceLog.if_trace(traceHandle, T_DBG))
	        	atraceLog.log_str(traceHandle, getString() + "User is not a supervisor: uid=" +  userId, 0);
		   	throw new AesopSupervisorException(NOT_A_SUPERVISOR, "Not a supervisor: " + userId);
	    }
		if (atraceLog.if_trace(traceHandle, T_XDBG))
			atraceLog.log_str(traceHandle, getString() + "Exiting constructor:uid", 0);
    }

    protected AesopSupervisor(LocalUser user, boolean disableCheck)
		throws	com.cisco.aesop.entity.AesopEntityException,
			    com.cisco.aesop.entity.supervisor.AesopSupervisorException {
		// Builds from an existing user's id, type and attributes instead of loading by id.
		super(user.getId(), user.getType(), user.getAttributes());

	    if (!disableCheck && !AesopSupervisorHelper.isDesignatedSupervisor(user.getId())) {
		  	if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle, getString() + "User is not a supervisor: uid=" +  user.getId(), 0);
		   	throw new AesopSupervisorException(NOT_A_SUPERVISOR, "Not a supervisor: " + user.getId());
	    }
		if (atraceLog.if_trace(traceHandle, T_XDBG))
        	atraceLog.log_str(traceHandle, getString() + "Exiting constructor:LocalUser", 0);
    }

    /**
     * Elements are AesopEntity objects in the order the helper returns the ids. Because unknown
     * ids are skipped, the list can be shorter than the id list; with three ids and one unknown,
     * it holds two entries.
     */
    public ArrayList getPrimaryDirectReports() throws com.cisco.aesop.entity.AesopEntityException, com.cisco.aesop.entity.supervisor.AesopSupervisorException {
	AesopEntity lu = null;
	ArrayList<String> directReports;
	ArrayList<AesopEntity> retval = new ArrayList<AesopEntity>();

	// 1 = primary supervisor relation
	directReports = AesopSupervisorHelper.getDirectReports(getId(), AesopSupervisorHelper.PRIORITY_PRIMARY_SUP);

	for (int i = 0; i < directReports.size(); i++) {
	    // A null from getLocalUser is logged and skipped rather than ending the whole call.
	    if ((lu = UserHelper.getLocalUser(directReports.get(i))) != null)
		retval.add(lu);
	    else
		if (atraceLog.if_trace(traceHandle, T_DBG))
                atraceLog.log_str(traceHandle,
		    getString() + "getPrimaryDirectReports():" + 
			"No local user found, uid=" + directReports.get(i), 0);
	}

	return retval;
    }

    /**
     * Same resolution as getPrimaryDirectReports, but PRIORITY_ALL_SUP also brings in employees
     * for whom this user is an alternate supervisor.
     */
    public ArrayList getAllDirectReports() throws com.cisco.aesop.entity.AesopEntityException, com.cisco.aesop.entity.supervisor.AesopSupervisorException {
	AesopEntity lu = null;
	ArrayList<String> directReports;
	ArrayList<AesopEntity> retval = new ArrayList<AesopEntity>();

	// 3 = primary and alternate supervisor relations
	directReports = AesopSupervisorHelper.getDirectReports(getId(), AesopSupervisorHelper.PRIORITY_ALL_SUP);

	for (int i = 0; i < directReports.size(); i++) {
	    if ((lu = UserHelper.getLocalUser(directReports.get(i))) != null)
		retval.add(lu);
	    else
		if (atraceLog.if_trace(traceHandle, T_DBG))
		    atraceLog.log_str(traceHandle,
			getString() + "getAllDirectReports():" + 
			    "No local user found, uid=" + directReports.get(i), 0);
	}

	return retval;
    }

    /**
     * Walks every level below this supervisor but follows only primary relations.
     */
    public ArrayList getPrimaryAllLevelReports() 
	throws com.cisco.aesop.entity.AesopEntityException,
	    com.cisco.aesop.entity.supervisor.AesopSupervisorException			    {
	AesopEntity lu = null;
	ArrayList<String> directReports;
	ArrayList<AesopEntity> retval = new ArrayList<AesopEntity>();

	directReports = AesopSupervisorHelper.getAllLevelReports(getId(), AesopSupervisorHelper.PRIORITY_PRIMARY_SUP);

	for (int i = 0; i < directReports.size(); i++) {
	    if ((lu = UserHelper.getLocalUser(directReports.get(i))) != null)
			retval.add(lu);
	    else
		if (atraceLog.if_trace(traceHandle, T_DBG))
		    atraceLog.log_str(traceHandle,
			getString() + "getPrimaryAllLevelReports():" + 
			    "No local user found, uid=" + directReports.get(i), 0);
	}

	return retval;
    }

        /**
         * Walks every level and every relation priority, resolving and filtering ids the same way
         * as the other getters.
         */
        public ArrayList getALLReports() 
        throws com.cisco.aesop.entity.AesopEntityException,
            com.cisco.aesop.entity.supervisor.AesopSupervisorException                          {
        AesopEntity lu = null;
        ArrayList<String> directReports;
        ArrayList<AesopEntity> retval = new ArrayList<AesopEntity>();

        directReports = AesopSupervisorHelper.getAllLevelReports(getId(), AesopSupervisorHelper.PRIORITY_ALL_SUP);

        for (int i = 0; i < directReports.size(); i++) {
        if ((lu = UserHelper.getLocalUser(directReports.get(i))) != null)
                retval.add(lu);
        else
                if (atraceLog.if_trace(traceHandle, T_DBG))
                    atraceLog.log_str(traceHandle,
                        getString() + "getALLReports():" + 
                            "No local user found, uid=" + directReports.get(i), 0);
        }

        return retval;
    }

    /**
     * Returns the helper's list as it comes, with no UserHelper resolution and no skipping of
     * unknown users, so its element type is whatever getAllLevelEmployees produces.
     */
    public ArrayList getALLEmployees()
        throws com.cisco.aesop.entity.AesopEntityException,
            com.cisco.aesop.entity.supervisor.AesopSupervisorException			   {
        return AesopSupervisorHelper.getAllLevelEmployees(getId(), AesopSupervisorHelper.PRIORITY_ALL_SUP);
    }

    /**
     * Makes this user the employee's primary supervisor; argument order is supervisor id, then
     * employee id.
     */
    public void addPrimaryDirectReport(LocalUser employee) throws AesopSupervisorException {
	AesopSupervisorHelper.setPrimarySupervisor(getId(), employee.getId());
    }

    /**
     * Adds this user as an alternate supervisor of the employee.
     */
    public void addAlternateDirectReport(LocalUser employee) throws AesopSupervisorException {
	AesopSupervisorHelper.addAlternateSupervisor(getId(), employee.getId());
    }

    public void removeDirectReport(LocalUser employee) throws AesopSupervisorException {
	AesopSupervisorHelper.removeSupervisor(getId(), employee.getId());
    }

    /**
     * The answer comes from the helper's stored relations, not from any report list held here.
     */
    public boolean isSupervisorOf(LocalUser employee) throws AesopSupervisorException {
	return AesopSupervisorHelper.isSupervisorOf(getId(), employee.getId());
    }


	/**
	 * Prefix placed before every trace message from this class.
	 */
	private static String getString() {
		return "AesopSupervisor::";
	}

}
