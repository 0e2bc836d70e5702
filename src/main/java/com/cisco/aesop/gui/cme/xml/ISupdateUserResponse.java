/*
 * Holds the outcome of a password update: a success flag and the host's error text.
 */
package com.cisco.aesop.gui.cme.xml;

public class ISupdateUserResponse extends XMLResponse
{
    private boolean ISsetResult;
    private String ISsetError;

    public String getISsetError() { return ISsetError; }
    public void setISsetError(String ISsetError) { this.ISsetError = ISsetError; }
    
    public boolean getISsetResult() { return ISsetResult; }
    /**
     * Boolean.valueOf is true only for "true" in any letter case; any other text, or null, gives
     * false.
     */
    public void setISsetResult(String ISsetResult) { this.ISsetResult = Boolean.valueOf(ISsetResult).booleanValue(); }
}
