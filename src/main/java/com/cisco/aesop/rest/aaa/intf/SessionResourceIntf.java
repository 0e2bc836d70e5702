/*
 * Lets a session-held resource be released, told why by one of three reason codes.
 */
package com.cisco.aesop.rest.aaa.intf;

public interface SessionResourceIntf
{

    public static final int USER_REASON = 1;

    public static final int TIMEOUT_REASON = 2;

    public static final int ADMIN_REASON = 3;

    public void cleanup(int reasonNumber);

}
