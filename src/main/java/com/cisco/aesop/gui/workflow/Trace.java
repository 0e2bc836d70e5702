/*
 * Defines one trace event id and one log reference for each workflow GUI area, computing the
 * reference with getRef from M_GUI and that area's id. Each area's action flags use the distinct
 * bits 0x1, 0x2 and 0x4, so they can be OR-ed into a single mask. TriggerUtil logs through
 * auto_ref and trig_ref.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace {
    public static final int E_AA = atraceLog.id("auto");
    public static final int A_AASAVE = 0x1, A_AAREAD = 0x2, A_AADELETE = 0x4;
    public static final int auto_ref = getRef(M_GUI, E_AA);

    public static final int E_TRIGGERS = atraceLog.id("trig");
    public static final int A_TRIG_SAVE = 0x1, A_TRIG_READ = 0x2, A_TRIG_DELETE = 0x4;
    public static final int trig_ref = getRef(M_GUI, E_TRIGGERS);

    public static final int E_HOLIDAY = atraceLog.id("hldy");
    public static final int A_HOLIDAYSAVE = 0x1, A_HOLIDAYGET = 0x2, A_HOLIDAYDEL = 0x4;
    public static final int holiday_ref = getRef(M_GUI, E_HOLIDAY);

    public static final int E_BH = atraceLog.id("buss");
    public static final int A_BHSAVE = 0x1, A_BHGET = 0x2, A_BHDEL = 0x4;
    public static final int businessHours_ref = getRef(M_GUI, E_BH);

    public static final int E_PROMPTS = atraceLog.id("prmp");
    public static final int A_UPLOAD = 0x1;
    public static final int prompt_ref = getRef(M_GUI, E_PROMPTS);

}
