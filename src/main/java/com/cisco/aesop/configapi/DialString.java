package com.cisco.aesop.configapi;

/**
 * <code>DialString</code> class is used to add, edit or delete a Dial string.
 * The dial string has 3 components: A preference (an integer that represents the relative
 * preference of the dial string compared to the other dialstrings in the system), a flag
 * allowed (boolean) that represents if the dial string is allowed or restricted and
 * a pattern that holds the digits of the dial string.
 */

public class DialString {

  private int preference=0;
  private boolean allowed = false;
  private String pattern = null;

  /**
   * The DialString constructor
   * @param preference  An int that defines the preference of the string
   * when compared with other dial strings
   * @param allowed A boolean that specifies if the dialstring is allowed
   * @param pattern A String that defines the digits stored in the dialstring
   */
  public DialString (int preference, boolean allowed, String pattern)
      throws ConfigManagerException, BadSyntaxException {
      // Values are stored as given; nothing is validated here, although the declared exceptions
      // would allow it.
      this.preference=preference;
      this.allowed=allowed;
      this.pattern=pattern;
  }

  /**
   * Changes the preference for the DialString
   * @param preference  An int that defines the preference of the string
   * when compared with other dial strings that are similar to this.
   */
  public void setPreference(int preference) throws ConfigManagerException {
      // No range check; any int is accepted.
      this.preference = preference;
  }

  /**
   * Set the allowed status as specified. If true, then this dial string
   * represents an allowed call; otherwise, it represents a restricted call.
   * @param allowed A boolean that specifies if the dialstring is allowed or restricted
   */
  public void setAllowed(boolean allowed) {
      this.allowed=allowed;
  }

  /**
   * Sets the value of the pattern - The dialstring
   * @param pattern A String that defines the digits stored in the dialstring
   */
  public void setPattern(String pattern) throws BadSyntaxException {
      // Stored as given; getPattern expects it to be non-null.
      this.pattern=pattern;
  }

    /**
     * Returns the preference for the DialString
     * @return an int that defines the preference of the string compared 
     * with all the other defined strings
     */
    public int getPreference() {
        return preference;
    }
    
    /**
     * Returns the alloewed status for the DialString
     * @return A boolean that specifies if the dialstring is allowed or restricted
     */
    public boolean getAllowed() {
        return allowed;
    }
    
    /**
     * Returns the dialstring
     * @return A String that defines the digits stored in the dialstring
     */
    public String getPattern() {
        // Changes the database pattern format back to
        // something that is both UI friendly and backward-compatible.
        String uiFriendlyPattern=pattern.replace('%','*');
        // Second half of the mapping from the stored LIKE wildcards: '%' has already become '*',
        // and '_' now becomes '.'. For example, 9_1% is shown as 9.1*. A null pattern fails with
        // NullPointerException.
        uiFriendlyPattern=uiFriendlyPattern.replace('_','.');
        return uiFriendlyPattern;
      }
    
}
