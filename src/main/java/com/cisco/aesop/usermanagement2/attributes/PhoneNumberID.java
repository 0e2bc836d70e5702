package com.cisco.aesop.usermanagement2.attributes;

/**
 * A phone number as given: digits, optionally led by '+'; empty clears the number.
 */
public class PhoneNumberID {
    private String id;

    public PhoneNumberID(String id) {
        this.id = id == null ? "" : id.trim();
    }

    public String getID() {
        return id;
    }

    public void validate() throws InvalidPhoneNumberException {
        if (!id.matches("(\\+?[0-9]{1,32})?")) {
            throw new InvalidPhoneNumberException("Invalid phone number '" + id + "'");
        }
    }

    public String toString() {
        return id;
    }
}
