/*
 * Renders the HTML control for a time-typed configuration variable. The stored value is parsed
 * into 12-hour clock parts. These are written out as a hidden field holding the original value,
 * hour, minute and second text boxes, and an AM/PM list. The sub-field suffixes _hours, _minutes,
 * _seconds and _ampm are what the validation script from OptionalParametersTag reads back and
 * joins into one value.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.util.TimeLiteral;

import java.sql.Time;
import java.text.ParseException;
import java.util.Calendar;

public class ConfigVarTime extends ConfigVar {
  /**
   * Evaluates to java.sql.Time; the client validation script compares against this same string to
   * choose its time branch.
   */
  public static final String TYPE = Time.class.getName();

  public ConfigVarTime() {
    super(TYPE);
  }

  public String getControl(String name, String value, String formName,
      OptionalParametersTag context) {
    StringBuffer sb = new StringBuffer();
    // Parsing happens first so the escaped and split values are ready before any markup is
    // appended after addVar's output.
    String ar[] = parseTime(value);
    sb = addVar(sb, name, type);

    appendTimeControl(name, value, context, ar, sb);

    return sb.toString();
  }

  private String[] parseTime(String value) {

    // The calendar starts at the current time, so an empty value, or one that fails to parse and
    // is only logged, shows the current clock time.
    Calendar cal = Calendar.getInstance();
    String[] ret = new String[4]; 

    if (value.length() > 0) {
      try {
        cal.setTime(new TimeLiteral(value));
      } catch (ParseException e) {
        Trace.log_str(Trace.auto_ref, 2, 0, "ParseException: " + e.getMessage());
      }
    }   
    // HOUR runs 0 to 11, so 0 is shown as 12: 00:30 gives 12 AM and 12:15 gives 12 PM. Minutes and
    // seconds are not zero-padded, so 09:05:07 yields 9, 5 and 7.
    int hours = cal.get(Calendar.HOUR);
    if(hours == 0) hours = 12;
    ret[0] = hours+"";
    ret[1] = cal.get(Calendar.MINUTE) + "";
    ret[2] = cal.get(Calendar.SECOND) + "";      
    ret[3] = (cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    return ret;
  }

  private void appendTimeControl(String name, String value, OptionalParametersTag context, String[] ar, StringBuffer sb) {

    String am = "";
    String pm = "";
    if (ar[3].equals("AM")) am = "selected='true'";
    else                    pm = "selected='true'";

    // Attributes are single-quoted, so an unescaped quote in the name or value would end the
    // attribute early.
    name = escapeHtml(name);
    value = escapeHtml(value);

    //Original value
    sb.append("<input type='hidden'")
      .append(" name='" + name + "'")
      .append(" value='" + value + "' />");

    //Text field for Hours
    sb.append("<input type='text'")
      .append(" name='" + name + "_hours'")
      .append(" maxlength='2' size='2' ")
      .append(" value='" + ar[0] + "'")
      .append(" onkeyup='javascript:onEditNumber(this);'")
      .append(" onchange='javascript:onEditNumber(this);' />");
    sb.append("&nbsp;:&nbsp;");
    
    //Text field for Minutes
    sb.append("<input type='text'")
      .append(" name='" + name + "_minutes'")
      .append(" maxlength='2' size='2' ")
      .append(" value='" + ar[1] + "'")
      .append(" onkeyup='javascript:onEditNumber(this);'")
      .append(" onchange='javascript:onEditNumber(this);' />");
    sb.append("&nbsp;:&nbsp;");
      
    //Text field for Seconds
    sb.append("<input type='text'")
      .append(" name='" + name + "_seconds'")
      .append(" maxlength='2' size='2' ")
      .append(" value='" + ar[2] + "'")
      .append(" onkeyup='javascript:onEditNumber(this);'")
      .append(" onchange='javascript:onEditNumber(this);' />");
    sb.append("&nbsp;");

    //Pulldown for AM/PM
    sb.append("<select name='" + name + "_ampm'")
      .append(" onchange='javascript:setPageDirty();' />");
    sb.append("<option value='AM' " + am + ">" + context.getMessage("scheduler.time.am") + "</option>");
    sb.append("<option value='PM' " + pm + ">" + context.getMessage("scheduler.time.pm") + "</option>");
    sb.append("</select>");
  }

  /**
   * Turns null into an empty string and replaces the five HTML-special characters; for example,
   * a'<b becomes a&#39;&lt;b.
   */
  private static String escapeHtml(String s) {
    if (s == null) return "";
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  out.append("&amp;");  break;
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }
}
