/*
 * Holds the state of a network locations page as a Struts form bean: the list of all locations,
 * the one location being edited, the ids ticked in the list and the state of a confirmation
 * dialog. Struts calls reset before it copies request parameters into the bean through the
 * setters, and pages read everything back through the getters. The yes/no and encoding drop-down
 * lists are built once, in a static block, and every instance shares them. Each display list
 * matches its value list by position.
 */
package com.cisco.aesop.gui.entity.locations;

import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class NetworkLocationsForm extends ActionForm
{
    private String jumpTo;
    private String localLocationId;
    private ArrayList allLocations;
    private AVMLocation location;
    /**
     * yesNoDisplay.get(i) is shown for the value yesNoValues.get(i), so "Yes" submits "1" and "No"
     * submits "0".
     */
    private static ArrayList yesNoDisplay;
    private static ArrayList yesNoValues;
    private static ArrayList encodings;
    private static ArrayList encodingsValues;
    private String[] locationssCheck;
    private String locationId;
    private String confirmPrompt;
    private boolean confirmShow;
    private boolean confirmResult;
    private String confirmParameterValue;
    private AesopRemoteLocation locationEntity;

   /**
    * Builds the display strings and values for the yes/no and encodings drop-downs
    */
   static
   {
      // Create list of values to return for Type DropDown
      yesNoDisplay    = new ArrayList();
      yesNoDisplay.add("Yes");
      yesNoDisplay.add("No");

      yesNoValues    = new ArrayList();
      yesNoValues.add("1");
      yesNoValues.add("0");
      
      // Create list of values to return for encodings DropDown
      encodings    = new ArrayList();
      // The order must match encodingsValues: Dynamic submits "2", G711ulaw "0" and G726 "1". A
      // new encoding must be added at the same position in both lists.
      encodings.add("Dynamic");
      encodings.add("G711ulaw");
      encodings.add("G726");

      encodingsValues    = new ArrayList();
      encodingsValues.add("2");
      encodingsValues.add("0");
      encodingsValues.add("1");
   }

   /**
    * Reset the confirmation dialog properties to their default state.
    */
   public void resetForm()
   {
      // Clears only the confirmation dialog state. Struts does not call this, and the locations,
      // the selected location and the ticked ids are left as they are.
      confirmPrompt         = "";
      confirmShow           = false;
      confirmResult         = false;
      confirmParameterValue = "";
   }
      
	public String getJumpTo()
	{
		return jumpTo;
	}
	public void setJumpTo(String jumpTo)
	{
		this.jumpTo = jumpTo;
	}
	public String getLocalLocationId()
	{
		return localLocationId;
	}
	public void setLocalLocationId(String localLocationId)
	{
		this.localLocationId = localLocationId;
	}
    public ArrayList getAllLocations()
    {
        return allLocations;
    }
    public void setAllLocations(ArrayList allLocations)
    {
        this.allLocations=allLocations;
    }
    public AVMLocation getLocation()
    {
        return location;
    }
    public void setLocation(AVMLocation location)
    {
        this.location=location;
    }
	public int getAllLocationsLen()
	{
		// Returns 0 while no list has been set, so a page can use the length before the locations
		// are loaded.
		if(allLocations != null)
			return allLocations.size();
		return 0;
	}

	public ArrayList getYesNoDisplay() 
	{
		// Returns the shared static list itself, not a copy, so a change made through it affects
		// every form instance.
		return yesNoDisplay;
	}
	public ArrayList getYesNoValues() 
	{
		return yesNoValues;
	}
    public ArrayList getEncodings()
    {
        return encodings;
    }
    public ArrayList getEncodingsValues()
    {
        return encodingsValues;
    }

	/**
	 * Exposed as the bean property "locationsCheck", which is the name request parameters must use
	 * to reach this field.
	 */
	public String[] getLocationsCheck() 
	{
		return locationssCheck;
	}
	public void setLocationsCheck(String[] locationssCheck) 
	{
		this.locationssCheck = locationssCheck;
	}

	public String getLocationId() 
	{
		return locationId;
	}
	public void setLocationId(String locationId) 
	{
		this.locationId = locationId;
	}
	
    /**
     * Reset bean properties to their default state, as needed.
     * This method is called before the properties are repopulated
     * by the controller.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
		// An unchecked checkbox sends no parameter, so the enabled flag is cleared before
		// population. Otherwise it would keep its old true value. The null check allows a reset
		// before any location has been set.
		if(location != null)
		{
			location.setBoolEnabled(false);
		}
    }
    
    public String getConfirmPrompt()
    {
        return confirmPrompt;
    }

    public void setConfirmPrompt(String confirmPrompt)
    {
        this.confirmPrompt = confirmPrompt;
    }

    public boolean getConfirmShow()
    {
        return confirmShow;
    }

    public void setConfirmShow(boolean confirmShow)
    {
        this.confirmShow = confirmShow;
    }

    public boolean getConfirmResult()
    {
        return confirmResult;
    }

    public void setConfirmResult(boolean confirmResult)
    {
        this.confirmResult = confirmResult;
    }
    
    public String getConfirmParameterValue()
    {
        return confirmParameterValue;
    }

    public void setConfirmParameterValue(String confirmParameterValue)
    {
        this.confirmParameterValue = confirmParameterValue;
    }
    
    public AesopRemoteLocation getLocationEntity()
    {
        return locationEntity;
    }

    public void setLocationEntity(AesopRemoteLocation locationEntity)
    {
        this.locationEntity = locationEntity;
    }

}
