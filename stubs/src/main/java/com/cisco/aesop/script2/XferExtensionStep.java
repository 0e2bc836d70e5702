// Stands in for the workflow engine's script2 step: transfer to an extension.
package com.cisco.aesop.script2;

public class XferExtensionStep extends SimpleStep {
    private String extension;

    public String getExtension() { return extension; }
    public void setExtension(String s) { extension = s; }
}
