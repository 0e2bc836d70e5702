/*
 * Holds the global fields of a reply and, when the version is set, derives a comparable integer
 * from it.
 */
package com.cisco.aesop.gui.cme.xml;

import java.util.StringTokenizer;

public class ISgetGlobalResponse extends XMLResponse
{
    private String ISMode;
    private String ISVersion;
    /**
     * Built by setISVersion as major*100000 + minor*1000 + update*10; stays 0 if never set.
     */
    private int    ISVersionInteger;
    private String ISName;
    
    public String getISMode() { return ISMode; }
    public void setISMode(String ISMode) { this.ISMode = ISMode; }

    public String getISVersion() { return ISVersion; }
    public void setISVersion(String ISVersion) 
    { 
        this.ISVersion = ISVersion;
        
        try
        {
        
        // compute ISVersionInteger from ISVersion.
        // ISVersion looks a string like: "2.1(0.101)T"
        StringTokenizer tokenizer = new StringTokenizer(ISVersion, ".()");
        
        int majorVersion;
        int minorVersion;
        float updateVersion;

        // Only the first three tokens count; for "2.1(0.101)T" the tokens are 2, 1, 0, 101 and T,
        // giving 200000 + 1000 + 0 = 201000.
        if (tokenizer.hasMoreTokens())
        {
            majorVersion = Integer.parseInt(tokenizer.nextToken());
            // Plain assignment rather than +=, so a value from an earlier call is replaced instead
            // of added to.
            ISVersionInteger = majorVersion * 100000;
        }
        
        if (tokenizer.hasMoreTokens())
        {
            minorVersion = Integer.parseInt(tokenizer.nextToken());
            ISVersionInteger += minorVersion * 1000;
        }
        
        if (tokenizer.hasMoreTokens())
        {
            updateVersion = Float.parseFloat(tokenizer.nextToken());
            // The compound assignment truncates the float product to int, e.g. an update token of
            // 4 adds 40.
            ISVersionInteger += updateVersion * 10;
        }
        
        }
        catch (NumberFormatException e)
        {
            // A non-numeric token stops the computation and keeps whatever was summed from earlier
            // tokens.
            Trace.log("NumberFormatException: " + e.getMessage());
        }

        Trace.log("ISVersion: " + ISVersion + " " + ISVersionInteger);
    }
     
    public int getISVersionInteger() { return ISVersionInteger; }

    public String getISName() { return ISName; }
    public void setISName(String ISName) { this.ISName = ISName; }

}
