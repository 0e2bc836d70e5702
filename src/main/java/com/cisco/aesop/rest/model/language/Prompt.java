/*
 * Plain bean describing a prompt by name, creation date and size, mapped to XML by JAXB under the
 * language namespace. Every field can be null, and the setters store values without checking them.
 */
package com.cisco.aesop.rest.model.language;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://language.model.rest.aesop.cisco.com")
public class Prompt extends ManagedBaseElement {
    private String promptName;
    /**
     * Kept as a String, so no date format is parsed or checked here.
     */
    private String creationDate;
    /**
     * An Integer rather than an int, so an unset size stays null instead of 0.
     */
    private Integer size;

    public String getPromptName() {
        return promptName;
    }

    public void setPromptName(String promptName) {
        this.promptName = promptName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
