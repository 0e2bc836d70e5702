/*
 * Integer codes stored in AesopSupervisorException; AesopSupervisor throws NOT_A_SUPERVISOR on a
 * failed designation check.
 */
package com.cisco.aesop.entity.supervisor;

public interface AesopSupervisorError {
    int UNKNOWN_ERROR = 1,
	NOT_A_SUPERVISOR = 2,
	DB_ERROR = 3,
	INVALID_PRIORITY = 4,	
	CIRCULAR_SUPERVISOR_LOOP = 5,
	ALREADY_A_SUPERVISOR = 6,
	NOT_YOUR_OWN_SUPERVISOR = 7,
	NO_SUCH_USER = 8;
}
