/*
 * A user group with id, display name, description, language, email, epage, a list of Privilege
 * objects and a SpokenName, bound by JAXB as a root element in the user namespace. Through
 * privilege it reaches a tree: each Privilege holds Operation objects, each of which holds command
 * strings.
 */
package com.cisco.aesop.rest.model.user;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.privilege.Privilege;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://user.model.rest.aesop.cisco.com")
public class Group extends ManagedBaseElement {

    private String groupId;
    private String displayName;
    private String description;
    private String language;
    private String email;
    private String epage;
    /**
     * Null until set; the getter returns the held list, so adding to it changes this group's
     * privileges, and each Privilege is kept by reference, not copied.
     */
    private ArrayList<Privilege> privilege;
    /**
     * A nested object, null until setSpokenName is called; the same object is returned by the
     * getter.
     */
    private SpokenName spokenName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public ArrayList<Privilege> getPrivilege() {
        return privilege;
    }

    public void setPrivilege(ArrayList<Privilege> privilege) {
        this.privilege = privilege;
    }

    public SpokenName getSpokenName() {
        return spokenName;
    }

    public void setSpokenName(SpokenName spokenName) {
        this.spokenName = spokenName;
    }
}
