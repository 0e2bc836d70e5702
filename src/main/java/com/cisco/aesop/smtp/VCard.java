/*
 * Holds the sender details of a VPIM message as four plain strings, each null until its setter is
 * called; only the name and the calling number have getters.
 */
package com.cisco.aesop.smtp;

/**
 * The sender's vCard part of a VPIM message.
 */
public class VCard {

    private String name = null;
    private String phoneNumber = null;
    private String callingNumber = null;
    private String vpimAddress = null;

    public void setName(String s) { name = s; }

    public String getName() { return name; }

    public void setPhoneNumber(String s) { phoneNumber = s; }

    public void setCallingNumber(String s) { callingNumber = s; }

    public String getCallingNumber() { return callingNumber; }

    public void setVpimAddress(String s) { vpimAddress = s; }
}
