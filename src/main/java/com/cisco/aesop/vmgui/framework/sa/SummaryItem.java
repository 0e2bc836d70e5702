/*
 * Holds one summary row: an id, a title, a status, a hasDetails flag and a list of detail entries.
 * The flag is set separately and is not derived from the list. The list can be null, and
 * getDetailsLength then reports 0.
 */
package com.cisco.aesop.vmgui.framework.sa;

import java.util.ArrayList;

public class SummaryItem
{
	private String title;
    private String status;
    private boolean hasDetails;
    private ArrayList details;
    private int id;
    
    
    /**
     * Id 0, empty title and status, no flag, and a null list, so getDetailsLength returns 0.
     */
    public SummaryItem()
    {
        this(0,"", "", false, (ArrayList)null);
    }
    
    /**
     * Wraps one detail in a new list; a null detail still gives a list of one entry, so
     * getDetailsLength returns 1.
     */
    public SummaryItem(int id,
                       String title,
                       String status,
                       boolean hasDetails,
                       String detail)
    {
        this(id, title, status, hasDetails, (ArrayList)null);
        details = new ArrayList();
        details.add(detail);
    }
    
    public SummaryItem(int id,
                       String title, 
                       String status, 
                       boolean hasDetails,
                       ArrayList details)
    {
        this.id = id;
        this.title = title;
        this.status = status;
        this.hasDetails = hasDetails;
        // The list is stored as passed, so it may be null.
        this.details = details;
    }
    
	public String getTitle()
	{
		return this.title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
    
    public String getStatus()
    {
        return status;
    }
    
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    public boolean isHasDetails()
    {
        return hasDetails;
    }
    
    public void setHasDetails(boolean hasDetails)
    {
        this.hasDetails = hasDetails;
    }

    public ArrayList getDetails()
    {
        return details;
    }
    
    public void setDetails(ArrayList details)
    {
        this.details = details;
    }
    
    public int getDetailsLength()
    {
        // A null list counts as zero entries instead of throwing.
        return (details == null) ? 0 : details.size();
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
}
