// Stands in for the workflow engine's script2 dial-by-extension step.
package com.cisco.aesop.script2;

public class DialByExtensionStep extends SimpleStep {
}
