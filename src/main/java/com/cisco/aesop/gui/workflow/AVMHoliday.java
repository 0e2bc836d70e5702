/*
 * Holds one holiday: an MMDD date string, a year string, a description and a fixed flag for
 * holidays stored outside any year. getValue builds the key that the holiday delete and lookup
 * helpers take apart, and the display methods convert between MMDD and "day-Mon-year" text through
 * the months table. getProperty exposes fields by name.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.util.StringTokenizer;

public class AVMHoliday implements Cloneable, AesopSystemObject
{
    private String date;
    private String description;
    private String year;
    private boolean fixed = false;
    /**
     * Indexed by month minus one; getNumber maps names back to two-digit numbers.
     */
    private static final String[] months = { "Jan", "Feb",
                                             "Mar", "Apr", "May",
                                             "Jun", "Jul", "Aug",
                                             "Sep", "Oct", "Nov",
                                             "Dec" };
    
    public AVMHoliday()
    {
        super();
    }

    public AVMHoliday(String year)
    {
        this();
        this.year = year;
        if(year.equals("fixed"))
        	this.fixed = true;
    }

    public AVMHoliday(String year, String date)
    {
        this(year);
        this.date = date;
    }
    
    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }
    
    public boolean getFixed()
    {
		return this.fixed;
	}
	
	public void setFixed(boolean fixed)
	{
		this.fixed = fixed;
	}

    /**
     * For example, date "0307" gives "0307fixed" when fixed and "0307" plus the year otherwise.
     */
    public String getValue()
    {
		if(fixed) {
			return date + "fixed";
	    }
        return date + year;
    }

    public String getDisplayDate()
    {
		if(date == null)
		{
			// no date set
			return("01-Jan-" + year);
		}
		// "0307" parses to 307, giving day 7 and month 3, so the result is "7-Mar-" plus the year.
		// The day is not padded, a month of 00 or above 12 overruns the table, and non-numeric
		// text throws NumberFormatException.
		int iDate = (new Integer(date)).intValue();
		int dayOfMonth = iDate - iDate / 100 * 100;
		int month = iDate / 100;

		return(dayOfMonth+"-"+months[month-1]+"-"+year);
	}
	
	public String getDisplayFixedDate()
    {
		if(date == null)
		{
			// no date set
			return("01-Jan-" + year);
		}
		int iDate = (new Integer(date)).intValue();
		int dayOfMonth = iDate - iDate / 100 * 100;
		int month = iDate / 100;

		// The same as getDisplayDate, but without the year, for holidays that recur every year.
		return(dayOfMonth+"-"+months[month-1]);
	}
	
	/**
	 * Expects "day-Mon-year", e.g. "07-Mar-<year>", which sets date to "0307". A one-digit day is
	 * padded to two digits, and fewer than three tokens throw NoSuchElementException.
	 */
	public void setDisplayDate(String displayDate)
	{
		if(displayDate == null) return;
		StringTokenizer tokenizer = new StringTokenizer(displayDate, "-");
		String day = tokenizer.nextToken();
		if(day.length() == 1)
			day = "0" + day;
		String month = tokenizer.nextToken();
		this.year = tokenizer.nextToken();
		
		month = getNumber(month);
		this.date = month + day;
	}
	
	/**
	 * Matches ignoring case, so "mar" returns "03"; the first nine months get a leading zero and
	 * an unknown name gives "00".
	 */
	private String getNumber(String month)
	{
		for(int i=0; i < months.length; i++)
		{
			if(month.equalsIgnoreCase(months[i]))
			{
				if(i < 9)
					return("0" + (i + 1));
				else
					return("" + (i + 1));
			}
		}
		// return invalid month
		return("00");
	}

    public Object clone()
    {
        try
        {
            // A shallow copy, which is enough because every field is a String or a boolean.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        { // This should never happen
            return new AVMHoliday();
        }
    }

    public void dump()
    {
    }

	public Object getProperty(String aName)
	{
		// Names are compared ignoring case; any other name returns null, and a null name throws
		// NullPointerException.
		if(aName.equalsIgnoreCase("date"))
			return this.getDate();
		else if(aName.equalsIgnoreCase("description"))
			return this.getDescription();
		else if(aName.equalsIgnoreCase("value"))
			return this.getValue();
		return null;
	}
}
