/*
 * Seven constants naming the kinds a list element may be, written to XML under the
 * distributionlist namespace.
 */
package com.cisco.aesop.voicemail.rest.model.distributionlist;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://distributionlist.model.rest.voicemail.platform.example")
public enum ListElementType {

    USER, GROUP, GDM, LIST, REMOTE_USER, REMOTE_BLIND, NON_SUBSCRIBER
}
