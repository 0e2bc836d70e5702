/*
 * Wraps a local user with the id of its primary supervisor. The id is either fetched once from
 * AesopSupervisorHelper or given by the caller, and it is returned unchanged afterwards.
 */
package com.cisco.aesop.entity.supervisor;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;

public class AesopEmployee extends LocalUser {

    private String primarySupervisorId = null;

   protected AesopEmployee(String userId)
	   throws	com.cisco.aesop.entity.AesopEntityException,
			com.cisco.aesop.entity.supervisor.AesopSupervisorException {
	super(userId, 1);

    primarySupervisorId = AesopSupervisorHelper.getPrimarySupervisor(userId);
    }

    /**
     * Skips the helper lookup, so the id is whatever the caller passes; null makes
     * getPrimarySupervisor return null.
     */
    protected AesopEmployee(String userId, String primarySupervisorId)
	   throws	com.cisco.aesop.entity.AesopEntityException {
	super(userId, 1);

	this.primarySupervisorId = primarySupervisorId;

    }

    public String getPrimarySupervisor() {
	return primarySupervisorId;
    }

}
