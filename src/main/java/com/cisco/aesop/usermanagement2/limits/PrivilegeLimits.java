/*
 * Supplies one limit, the maximum privilege count, possibly throwing LimitException.
 */
package com.cisco.aesop.usermanagement2.limits;

public interface PrivilegeLimits {
    int getMaximumPrivileges() throws LimitException;
}
