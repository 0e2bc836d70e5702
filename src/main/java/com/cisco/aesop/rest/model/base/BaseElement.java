/*
 * Common JAXB root type that the list and managed model classes extend.
 */
package com.cisco.aesop.rest.model.base;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://base.model.rest.aesop.cisco.com")
abstract public class BaseElement {

}
