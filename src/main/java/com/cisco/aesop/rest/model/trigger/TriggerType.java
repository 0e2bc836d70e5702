/*
 * Lists the three trigger kinds, SIP, JTAPI and HTTP, mapped to XML through JAXB annotations.
 */
package com.cisco.aesop.rest.model.trigger;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://trigger.model.rest.aesop.cisco.com")
public enum TriggerType {
  SIP,
  JTAPI,
  HTTP
}
