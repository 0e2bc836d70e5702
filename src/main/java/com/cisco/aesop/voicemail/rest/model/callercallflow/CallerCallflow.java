/*
 * Holds a caller callflow as a list of KeyAction entries, each pairing a dial-pad key with an
 * action, bound by JAXB with no logic beyond storing the list.
 */
package com.cisco.aesop.voicemail.rest.model.callercallflow;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://callercallflow.model.rest.voicemail.platform.example")
public class CallerCallflow extends ManagedBaseElement {

    private ArrayList<KeyAction> keyAction;

    public CallerCallflow() {
        super();
    }

    /**
     * Stores the list reference as given, not a copy, so later edits to that list show through
     * getKeyAction.
     */
    public CallerCallflow(ArrayList<KeyAction> keyAction) {
        super();
        this.keyAction = keyAction;
    }

    public ArrayList<KeyAction> getKeyAction() {
        return keyAction;
    }

    public void setKeyAction(ArrayList<KeyAction> keyAction) {
        this.keyAction = keyAction;
    }

}
