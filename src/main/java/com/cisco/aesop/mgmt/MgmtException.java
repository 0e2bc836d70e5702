package com.cisco.aesop.mgmt;

/**
 * Failure of a management bean operation, as the JMX client sees it.
 */
public class MgmtException extends Exception
{
    public MgmtException(String msg)
    {
        super(msg);
    }
}
