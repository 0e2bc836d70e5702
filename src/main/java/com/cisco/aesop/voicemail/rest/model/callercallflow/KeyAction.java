/*
 * Maps one DialPadKey to the CallflowAction it triggers, with a transferNumber string alongside;
 * the getters and setters do no checks, so any mix of values, including nulls, is stored and
 * serialized as given.
 */
package com.cisco.aesop.voicemail.rest.model.callercallflow;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://callercallflow.model.rest.voicemail.platform.example")
public class KeyAction extends ManagedBaseElement {

    private DialPadKey key;

    private CallflowAction callflowAction;

    /**
     * Stored whatever callflowAction is set; nothing here ties it to a transfer action.
     */
    private String transferNumber;

    public DialPadKey getKey() {
        return key;
    }

    public void setKey(DialPadKey key) {
        this.key = key;
    }

    public CallflowAction getCallflowAction() {
        return callflowAction;
    }

    public void setCallflowAction(CallflowAction callflowAction) {
        this.callflowAction = callflowAction;
    }

    public String getTransferNumber() {
        return transferNumber;
    }

    public void setTransferNumber(String transferNumber) {
        this.transferNumber = transferNumber;
    }

}
