/*
 * Carries an error code, an error message and extra info as a JAXB root element in the base
 * namespace; the three values are plain properties with no logic tying them together.
 */
package com.cisco.aesop.rest.model.base;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://base.model.rest.aesop.cisco.com")
public class ErrorResponse extends BaseElement {

    /**
     * A primitive int, so it reads 0 until setErrorCode is called, and a response built without a
     * code reports 0.
     */
    private int errorCode;
    private String errorMessage;
    private String additionalInfo;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
