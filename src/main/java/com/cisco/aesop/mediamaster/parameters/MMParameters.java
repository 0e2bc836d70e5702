/*
 * Supplies two MediaParameters sets, one for source media, one for target.
 */
package com.cisco.aesop.mediamaster.parameters;

public interface MMParameters
{
    public MediaParameters getSourceParameters();
    public MediaParameters getTargetParameters();
    
}
