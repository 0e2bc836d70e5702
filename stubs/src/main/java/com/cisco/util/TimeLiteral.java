// Stands in for the workflow engine library's time literal: a time written as h:m:s AM/PM.
package com.cisco.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeLiteral extends java.util.Date {
    public TimeLiteral(String s) throws ParseException {
        super(new SimpleDateFormat("h:m:s a", Locale.US).parse(s).getTime());
    }
}
