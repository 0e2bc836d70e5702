/*
 * Declares no members of its own; all its state comes from ManagedBaseElement, under the greeting
 * XML namespace.
 */
package com.cisco.aesop.voicemail.rest.model.greeting;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://greeting.model.voicemail.rest.platform.example")
public class UserRecording extends ManagedBaseElement {

}
