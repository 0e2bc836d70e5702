package com.cisco.aesop.gui.restrictiontables;

import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.DialString;

/**
 * Class for Call Pattern Bean data
 *
 * This class extends DialString which contains the pattern,
 * allowed(boolean) and preference(int).  Additionally, the
 * allowed data field is expanded into a string type so it
 * can be displayed as well as used in the backend via the
 * boolean.
 */
public class CallPatternBean extends DialString {

    /**
     * Display version of the allowed field
     */
    private String allowedDisplay;

    /**
     * Creates a call pattern from its preference, allowed text and pattern
     *
     * @param newPreference The preference of the call pattern
     * @param newAllowed If "Yes" then allowed, otherwise not allowed
     * @param newPattern The call pattern
     *
     * @throws ConfigManagerException A required parameter with config operation failed
     * @throws BadSyntaxException Some config parameter syntax is bad
     */
    public CallPatternBean(int newPreference, String newAllowed, String newPattern)
        throws ConfigManagerException, BadSyntaxException {
        // Only the exact, case-sensitive text "Yes" marks the pattern allowed, so "yes" or "true"
        // give not allowed. A null newAllowed throws NullPointerException before the superclass
        // runs.
        super(newPreference, newAllowed.equals("Yes"), newPattern);
    }

    /**
     * Creates a call pattern from its preference, allowed flag and pattern
     *
     * @param newPreference The preference of the call pattern
     * @param newAllowed Allowed or not in call pattern
     * @param newPattern The call pattern
     *
     * @throws ConfigManagerException A required parameter with config operation failed
     * @throws BadSyntaxException Some config parameter syntax is bad
     */
    public CallPatternBean(int newPreference, boolean newAllowed, String newPattern)
        throws ConfigManagerException, BadSyntaxException {
        super(newPreference, newAllowed, newPattern);
    }
    /**
     * Creates a call pattern as a copy of a dial string
     *
     * @param dialString The dialString to clone
     *
     * @throws ConfigManagerException A required parameter with config operation failed
     * @throws BadSyntaxException Some config parameter syntax is bad
     */
    public CallPatternBean(DialString dialString)
        throws ConfigManagerException, BadSyntaxException {

        // Copies only preference, allowed flag and pattern. allowedDisplay starts null, and the
        // caller must set it, as populateForm does.
        super(dialString.getPreference(), dialString.getAllowed(), dialString.getPattern());
    }

    /**
     * Return the length of the call pattern string.
     *
     * @return The length of the call pattern string
     */
    public int getPatternLength() {
        return getPattern().length();
    }

    /**
     * Get the string representation of allowed
     *
     * @return String representation of the allowed data field
     */
    public String getAllowedDisplay() {
        // Null until setAllowedDisplay is called. No constructor fills it from the allowed flag,
        // so it can disagree with getAllowed().
        return allowedDisplay;
    }

    /**
     * Set the string representation of allowed.
     *
     * @param newAllowedDisplay String representation of the allowed data field
     */
    public void setAllowedDisplay(String newAllowedDisplay) {
        allowedDisplay = newAllowedDisplay;
    }

}
