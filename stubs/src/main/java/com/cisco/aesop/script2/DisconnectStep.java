// Stands in for the workflow engine's script2 disconnect step.
package com.cisco.aesop.script2;

public class DisconnectStep extends SimpleStep {
}
