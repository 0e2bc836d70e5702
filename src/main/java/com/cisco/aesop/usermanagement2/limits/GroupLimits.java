/*
 * Supplies the group, member and owner limits; each getter may throw LimitException.
 */
package com.cisco.aesop.usermanagement2.limits;

public interface GroupLimits {
    int getMaximumGroups() throws LimitException;

    int getMaximumMembers() throws LimitException;

    int getMaximumOwners() throws LimitException;
}
