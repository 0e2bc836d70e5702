/*
 * Abstract base for model elements that carry the URI of the resource they represent, kept as a
 * plain string behind its getter and setter.
 */
package com.cisco.aesop.rest.model.base;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://base.model.rest.aesop.cisco.com")
abstract public class ManagedBaseElement extends BaseElement {
	private String resourceURI;

	/**
	 * @return the resourceURI
	 */
	public String getResourceURI() {
		return resourceURI;
	}

	/**
	 * @param resourceURI the resourceURI to set
	 */
	public void setResourceURI(String resourceURI) {
		this.resourceURI = resourceURI;
	}
	
	
}
