/*
 * Holds an exit code and two output strings, stdOut and errOut, bound by JAXB as a root element in
 * the cli namespace.
 */
package com.cisco.aesop.rest.model.cli;

import com.cisco.aesop.rest.model.base.BaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://cli.model.rest.aesop.cisco.com")
public class CommandOutput extends BaseElement {

    /**
     * Being a primitive int it is 0 until set, so an unset code and a real 0 look the same.
     */
    private int exitCode;
    private String stdOut;
    private String errOut;

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public String getStdOut() {
        return stdOut;
    }

    public void setStdOut(String stdOut) {
        this.stdOut = stdOut;
    }

    public String getErrOut() {
        return errOut;
    }

    public void setErrOut(String errOut) {
        this.errOut = errOut;
    }
}
