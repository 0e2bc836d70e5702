package com.cisco.aesop.voicemail;

import java.util.ArrayList;
import java.util.Date;

public class TUIGreetingGenerator extends TUIPromptGenerator
{
	private int greetingType;
	private String id;
	private boolean isGDM;
	private String spokenNameDN;
	private String extension;
	private long enabledTill;
	
	public TUIGreetingGenerator(String language, int greetingType, String id)
	{
		super(language);
		this.greetingType = greetingType;
		this.id = id;
		this.isGDM = false;
		this.spokenNameDN = null;
		this.extension = "";
		this.enabledTill = -1L;
	}
	
	@Override
	public ArrayList getPrompts()
	{
		promptList.clear();
		// in Turkish mode these header prompts are played at the end instead
		if( !language.equals( "TUR" ) )
		{
			addPrompt("AvPHGreet/AvPHGreet", "018");	// Your greeting
			
			if (greetingType  == 21)
				addPrompt("AvCUEGreetings/AvCUEGreetings", "002");	// This is an external greeting
		}
		
		// Korean plays the name in the middle of the prompt
		if (!language.equals("KOR"))
		{		
			if (language.equals("RUS") && spokenNameDN != null)
				addPrompt("AvAesopCustom/AvAesopCustom", "268");	// Spokenname of
			if (spokenNameDN != null)
				addSpokenName(spokenNameDN);
			if (extension.length() > 0)					// greetings by phone
			{
				if (spokenNameDN == null)
				{
					if (isGDM)
						addPrompt("AvAesopCustom/AvAesopCustom", "114");	// remote (g. dist. mailbox) 
					if (language.equals("HUN"))
						addPhone(extension);
					if (isGDM)
						addPrompt("AvAesopCustom/AvAesopCustom", "161");	// dialed phone
					else
						addPrompt("AvAddrSearch/AvAddrSearch", "031");	// dialed phone
					if (!language.equals("HUN"))
						addPhone(extension);
				}
			}
			else
			{
				// no extension and no spoken name: announce the dialed number
				if (spokenNameDN == null)
				{
					if (language.equals("HUN"))
						addDigits(id);
					if (isGDM)
						addPrompt("AvAesopCustom/AvAesopCustom", "114");	// remote (g. dist. mailbox) 
					else
						addPrompt("AvAesopCustom/AvAesopCustom", "115");	// dialed dn    
					if (!language.equals("HUN"))
						addDigits(id);
				}
			}
		}
		else
		{
			if (extension.length() > 0)
			{
				addPrompt("AvAesopCustom/AvAesopCustom", "161");	// dialed phone
				addPhone(extension);
				if (spokenNameDN == null && isGDM)
					addPrompt("AvAesopCustom/AvAesopCustom", "114");	// remote (g. dist. mailbox)
			}
			if (spokenNameDN != null)
				addSpokenName(spokenNameDN);
			if (extension.length() == 0 && spokenNameDN == null)
			{
				addDigits(id);
				if (isGDM)
					addPrompt("AvAesopCustom/AvAesopCustom", "114");	// remote (g. dist. mailbox) 
				else
					addPrompt("AvAesopCustom/AvAesopCustom", "115");	// dialed dn
			}
		}
		
		// AvCUE greetings are followed by either the date or "when you are back".
		if (greetingType == 12 || greetingType == 13 ||
				greetingType == 14
			)
		{
			if (enabledTill <= 0)
			{
				if (greetingType == 12)
					addPrompt("AvCUEGreetings/AvCUEGreetings", "044");	// I'm unavailable
				else if (greetingType == 13)
					addPrompt("AvCUEGreetings/AvCUEGreetings", "045");	// I'm on the phone right now
				else
					addPrompt("AvCUEGreetings/AvCUEGreetings", "056");	// I'm called away from my desk right now
			}
			else
			{
				if (greetingType == 12)
					addPrompt("AvCUEGreetings/AvCUEGreetings", "004");	// I'll be back
				else if (greetingType == 13)
					addPrompt("AvCUEGreetings/AvCUEGreetings", "003");	// I'll be off the phone
				else
					addPrompt("AvCUEGreetings/AvCUEGreetings", "055");	// I'll be back at my desk
				MessageTime mt = new MessageTime(new Date(enabledTill));
				String day = mt.getDay();
				String tstring = mt.getRhinoFormat();
				
				if (day.equals("Today"))
					addPrompt("AvCommon/DateTime/AvCommon", "002");	// today
				else if (day.equals("Tomorrow"))
					addPrompt("AvCommon/DateTime/AvCommon", "003");	// tomorrow
				else
					addDate(tstring);
				// KOR has at-the-time after the time
				if (!language.equals("KOR"))
					addPrompt("AvAesopCustom/AvAesopCustom", "160");	// at the time of
				addTime(tstring);
				if (language.equals("KOR")) {
				  addPrompt("AvAesopCustom/AvAesopCustom", "160");	// at the time of
				  addPrompt("AvAesopCustom/AvAesopCustom", "200");	// gi-ka-tun
				}
				if (language.equals("JPN"))
				{
					if (greetingType == 12)
						addPrompt("AvCUEGreetings/AvCUEGreetings", "066");	// ...tonijazimasu
					else if (greetingType == 13)
						addPrompt("AvCUEGreetings/AvCUEGreetings", "065");	// ...nio...tyuudesu
					else
						addPrompt("AvCUEGreetings/AvCUEGreetings", "067");	//	...nisimasu
				}
			}
		}
		
		// To leave a message...
		if (greetingType == 10 || greetingType == 11 ||
				greetingType == 21 || greetingType == 22)
			addPrompt("AvSubGreetings/AvSubGreetings", "018");
		
		// I'm not currently available...
		if (greetingType == 20)
			addPrompt("AvCUEGreetings/AvCUEGreetings", "001");
		
		// Turkish plays the header prompts at the end
		if (language.equals("TUR"))
		{
			if (greetingType == 21)
				addPrompt("AvCUEGreetings/AvCUEGreetings", "002");
			addPrompt("AvPHGreet/AvPHGreet", "018");
		}
		// done, leave it up to the caller to call to generate the vxml part
		return promptList;
	}
	
	public void setGDM(boolean added)
	{
		isGDM = added;
	}
	
	public void setSpokenNameDN(String dn)
	{
		spokenNameDN = dn;
	}
	
	public void setExtension(String dn)
	{
		extension = dn;
	}
	
	public void setEnabledTill(long date)
	{
		enabledTill = date;
	}
}
