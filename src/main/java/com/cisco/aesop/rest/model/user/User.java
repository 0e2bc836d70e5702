/*
 * Describes a user: ids, names, contact fields, phone and fax numbers, password, pin,
 * GenerateCredentialsOptions and a SpokenName, bound by JAXB as a root element in the user
 * namespace. Every field is a plain property; no setter validates, trims or derives anything, so
 * the object holds exactly what was set or read from XML.
 */
package com.cisco.aesop.rest.model.user;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://user.model.rest.aesop.cisco.com")
public class User extends ManagedBaseElement {

    /**
     * userId is kept apart from displayName and nickName; setting one never fills the others.
     */
    private String userId;
    private String firstName;
    private String lastName;
    private String nickName;
    private String displayName;
    private String language;
    private String email;
    private String epage;
    /**
     * phoneNumber and phoneNumberE164 are two separate fields; neither setter converts or copies
     * into the other, so they can disagree.
     */
    private String phoneNumber;
    private String phoneNumberE164;
    /**
     * faxNumber is a plain string with no format check.
     */
    private String faxNumber;
    /**
     * password and pin are kept as given and returned as is by their getters.
     */
    private String password;
    private String pin;
    /**
     * Null until set; the object is held by reference, so changes made to it after
     * setGenerateOptions show up here.
     */
    private GenerateCredentialsOptions generateOptions;
    /**
     * SpokenName is the same type Group uses; null until setSpokenName is called.
     */
    private SpokenName spokenName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEpage() {
        return epage;
    }

    public void setEpage(String epage) {
        this.epage = epage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberE164() {
        return phoneNumberE164;
    }

    public void setPhoneNumberE164(String phoneNumberE164) {
        this.phoneNumberE164 = phoneNumberE164;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public GenerateCredentialsOptions getGenerateOptions() {
        return generateOptions;
    }

    public void setGenerateOptions(GenerateCredentialsOptions generateOptions) {
        this.generateOptions = generateOptions;
    }

    public SpokenName getSpokenName() {
        return spokenName;
    }

    public void setSpokenName(SpokenName spokenName) {
        this.spokenName = spokenName;
    }
}
