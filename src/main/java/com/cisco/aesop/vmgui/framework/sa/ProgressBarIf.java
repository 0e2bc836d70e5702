/*
 * Getters a progress page reads: percent done, message, pending action, title key and cancel
 * callback.
 */
package com.cisco.aesop.vmgui.framework.sa;

public interface ProgressBarIf
{
    public abstract int getPercentDone();

    public abstract String getMessage();

    public abstract String getActionToBeDone();

    public abstract String getPageTitleKey();

    public abstract String getOnCancelCallback();

}
