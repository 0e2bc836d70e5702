// Stands in for the workflow engine library's date literal: a date written as month/day/year.
package com.cisco.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateLiteral extends java.util.Date {
    public DateLiteral(String s) throws ParseException {
        super(new SimpleDateFormat("M/d/yyyy").parse(s).getTime());
    }
}
