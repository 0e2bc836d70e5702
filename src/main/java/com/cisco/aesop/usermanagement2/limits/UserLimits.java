/*
 * Supplies one limit, the maximum user count, possibly throwing LimitException.
 */
package com.cisco.aesop.usermanagement2.limits;

public interface UserLimits {
    int getMaximumUsers() throws LimitException;
}
