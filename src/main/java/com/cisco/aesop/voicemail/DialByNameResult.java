package com.cisco.aesop.voicemail;

/*
 * Class for dial-by name results.
 * We change the match list to array of these objects.
 * Each result keeps the entity together with its keypad digits, obtained with getDigits().
 */
public class DialByNameResult {

    /**
     * Keypad digits DialByName compares with the caller's growing input, so narrowing keys on
     * these.
     */
    String digits;
    Object entity;

    public DialByNameResult(String digits, Object entity) {
        this.digits = digits;
        this.entity = entity;
    }

    public String getDigits() { return this.digits;}
    public Object getEntity() { return this.entity;}

}
