package com.cisco.aesop.rest.model.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list response: each element is written as its own root element.
 */
@XmlRootElement
@XmlType(namespace = "http://base.model.rest.aesop.cisco.com")
public class BaseElementList<T> extends BaseElement {

    private List<T> baseElement = new ArrayList<T>();

    public BaseElementList() {
    }

    public BaseElementList(Collection<? extends T> elements) {
        baseElement.addAll(elements);
    }

    /** Holds the list itself, so elements a caller adds later are listed too. */
    public BaseElementList(List<T> elements) {
        baseElement = elements;
    }

    @XmlAnyElement(lax = true)
    public List<T> getBaseElement() {
        return baseElement;
    }

    public void setBaseElement(List<T> baseElement) {
        this.baseElement = baseElement;
    }
}
