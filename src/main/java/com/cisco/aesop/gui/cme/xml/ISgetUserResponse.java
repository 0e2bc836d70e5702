/*
 * Holds one user's ID, numeric type and tag from a reply, parsing the numbers from element text.
 */
package com.cisco.aesop.gui.cme.xml;

public class ISgetUserResponse extends XMLResponse
{
    /**
     * Codes compared against ISuserType; since the field defaults to 0, a missing or unparsable
     * type reads as INVALID_CME_USER.
     */
    public static final int INVALID_CME_USER   = 0;
    public static final int EPHONE_USER        = 1;    
    public static final int LOGOUT_PROFILE_USER = 2;
    public static final int USER_PROFILE_USER   = 3;

    private String ISuserID;
    private int ISuserType;
    private int ISuserTag;
    
    public String getISuserID() { return ISuserID; }
    public void setISuserID(String ISuserID) { this.ISuserID = ISuserID; }

    public int getISuserType() { return ISuserType; }
    public void setISuserType(String ISuserType)
    { 
        try 
        {
            // On bad input the earlier value, 0 on a fresh object, is kept and only a trace line
            // is written.
            this.ISuserType = Integer.parseInt(ISuserType);
        } 
        catch (NumberFormatException e) 
        {
            Trace.log("ISgetUserResponse: NumberFormatException: " + e.getMessage());
        }
    }
     
    public int getISuserTag() { return ISuserTag; }
    public void setISuserTag(String ISuserTag) 
    {
        try 
        {
            this.ISuserTag = Integer.parseInt(ISuserTag);
        } 
        catch (NumberFormatException e) 
        {
            Trace.log("ISgetUserResponse: NumberFormatException: " + e.getMessage());
        }
    }
}
