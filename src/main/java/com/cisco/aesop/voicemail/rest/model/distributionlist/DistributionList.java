/*
 * Models a distribution list with number, name and description strings plus two lists of
 * ListElement, members and owners, bound by JAXB to the distributionlist namespace. It has
 * accessors only; no check keeps entries unique or stops one element from appearing in both lists.
 */
package com.cisco.aesop.voicemail.rest.model.distributionlist;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://distributionlist.model.rest.voicemail.platform.example")
public class DistributionList extends ManagedBaseElement {

    /**
     * Kept as a String, so leading zeros or non-digit characters survive unchanged.
     */
    private String listNumber;
    private String listName;
    private String description;
    private List<ListElement> members;
    private List<ListElement> owners;

    public String getListNumber() {
        return listNumber;
    }

    public void setListNumber(String listNumber) {
        this.listNumber = listNumber;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ListElement> getMembers() {
        return members;
    }

    /**
     * Stores the list reference as given, not a copy; setOwners does the same.
     */
    public void setMembers(List<ListElement> members) {
        this.members = members;
    }

    public List<ListElement> getOwners() {
        return owners;
    }

    public void setOwners(List<ListElement> owners) {
        this.owners = owners;
    }
}
