/*
 * Struts form that carries the trace tree TraceAction displays and edits, the jumpTo command, and
 * the checked trace paths.
 */
package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.gui.platform.AVMTrace;

import org.apache.struts.action.ActionForm;

public class TraceForm extends ActionForm {

  AVMTrace traces = null;
  private String jumpTo;
  /**
   * It starts as an empty array rather than null, so a submit with nothing checked walks no paths.
   */
  private String[] tracesCheck = new String[0];

  public AVMTrace getTraces() {
    return traces;
  }

  public void setTraces(AVMTrace traces) {
    this.traces = traces;
  }

  public String getJumpTo() {
    return jumpTo;
  }

  public void setJumpTo(String jumpTo) {
    this.jumpTo = jumpTo;
  }

  public String[] getTracesCheck() {
    return tracesCheck;
  }

  public void setTracesCheck(String[] check) {
    this.tracesCheck = check;
  }

}
