/*
 * Renders a Date variable as day, month and year fields plus a hidden input that carries the raw
 * value under the variable's own name. getControl parses the value into year, month and day
 * strings with parseDate and registers the variable with addVar. appendDateControl then builds the
 * fields named name_date, name_month and name_year from those strings. The three split fields
 * submit under their own suffixed names, apart from the hidden value.
 */
package com.cisco.aesop.gui.workflow.cfgvar;

import com.cisco.aesop.gui.workflow.Trace;
import com.cisco.util.DateLiteral;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ConfigVarDate extends ConfigVar
{
    public static final String TYPE = Date.class.getName();

    public ConfigVarDate()
    {
        super(TYPE);
    }

    public String getControl(String name, String value, String formName, OptionalParametersTag context)
    {
        StringBuffer buf = new StringBuffer();

        // get initial values
        String[] dateArray = parseDate(value);

        addVar(buf, name, type);

        appendDateControl(name, value, context, dateArray, buf);

        return buf.toString();
    }

    /**
     * Used only for the hidden input's value. The day and year fields hold Calendar numbers, which
     * contain only digits.
     */
    private static String escapeHtml(String s)
    {
        if(null == s) {
            return s;
        }
        StringBuffer buf = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch(c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Starts from Calendar.getInstance, which holds the current date. An empty value, or one
     * DateLiteral cannot parse (that failure is only logged through Trace), therefore yields
     * today's parts. Index 0 holds the year, index 1 the month and index 2 the day, all unpadded.
     * Calendar.MONTH is zero-based, hence the +1, so a value falling in March puts "3" at index 1.
     */
    private String[] parseDate(String value)
    {
        Calendar cal = Calendar.getInstance();
        if (value.length() > 0) {
            try {
                cal.setTime( new DateLiteral(value) );
            } catch (ParseException ex) {
                Trace.log_str(Trace.auto_ref, 2, 0, 
                    "ParseException: " + ex.getMessage());
            }
        }
        String dateArray[] = new String[3];
        dateArray[0] = cal.get (Calendar.YEAR ) + "";
        dateArray[1] = (cal.get(Calendar.MONTH) + 1) + "";
        dateArray[2] = cal.get (Calendar.DAY_OF_MONTH ) + "";
        return dateArray;
    }

    /**
     * dateArray must be in parseDate's order. The day and year inputs are capped at 2 and 4
     * characters and call onEditNumber on every key release and change, while the month select
     * calls setPageDirty.
     */
    void appendDateControl(String name, String value, OptionalParametersTag context, String[] dateArray, StringBuffer buf)
    {
        String[] monthSelected = new String[12];
        // Every entry starts empty so that unselected options get no attribute text rather than
        // the word null from string concatenation. The month string, from 1 to 12, is then turned
        // back into a zero-based index so exactly one option is marked selected.
        for (int i = 0; i < 12; i ++) {
            monthSelected[i] = "";
        }

        //set the default month
        monthSelected[Integer.parseInt(dateArray[1]) - 1] = "selected='true'";

        // add the control value in a hidden input field
        buf.append("<input type='hidden'").append(
                " name='"+name+"'").append(
                " value='"+escapeHtml(value)+"' />");

        // add the day control
        buf.append("<input type='text'").append(
                " name='"+name+"_date'").append(
                " maxlength='2' size='2' ").append(
                " value='"+dateArray[2]+"'").append(
                " onkeyup='javascript:onEditNumber(this);'").append(
                " onchange='javascript:onEditNumber(this);' />");
        // Non-breaking spaces keep the three fields apart on one line.
        buf.append("&nbsp;");

        // add the month control
        buf.append("<select name='"+name+"_month'").append(
                " onchange='javascript:setPageDirty();' />");
        // Option values are one-based month numbers, matching dateArray[1]. The labels come from
        // the scheduler.*.long keys.
        buf.append("<option value='1' "+monthSelected[0]+">"+
                context.getMessage("scheduler.jan.long")+"</option>");
        buf.append("<option value='2' "+monthSelected[1]+">"+
                context.getMessage("scheduler.feb.long")+"</option>");
        buf.append("<option value='3' "+monthSelected[2]+">"+
                context.getMessage("scheduler.mar.long")+"</option>");
        buf.append("<option value='4' "+monthSelected[3]+">"+
                context.getMessage("scheduler.apr.long")+"</option>");
        buf.append("<option value='5' "+monthSelected[4]+">"+
                context.getMessage("scheduler.may.long")+"</option>");
        buf.append("<option value='6' "+monthSelected[5]+">"+
                context.getMessage("scheduler.jun.long")+"</option>");
        buf.append("<option value='7' "+monthSelected[6]+">"+
                context.getMessage("scheduler.jul.long")+"</option>");
        buf.append("<option value='8' "+monthSelected[7]+">"+
                context.getMessage("scheduler.aug.long")+"</option>");
        buf.append("<option value='9' "+monthSelected[8]+">"+
                context.getMessage("scheduler.sep.long")+"</option>");
        buf.append("<option value='10' "+monthSelected[9]+">"+
                context.getMessage("scheduler.oct.long")+"</option>");
        buf.append("<option value='11' "+monthSelected[10]+">"+
                context.getMessage("scheduler.nov.long")+"</option>");
        buf.append("<option value='12' "+monthSelected[11]+">"+
                context.getMessage("scheduler.dec.long")+"</option>");
        buf.append("</select>");
        buf.append("&nbsp;");

        // add the year control
        buf.append("<input type='text'").append(
                " name='"+name+"_year'").append(
                " maxlength='4' size='4' ").append(
                " value='"+dateArray[0]+"'").append(
                " onkeyup='javascript:onEditNumber(this);'").append(
                " onchange='javascript:onEditNumber(this);' />");
    }
}
