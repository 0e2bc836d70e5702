/*
 * Builds a spoken prompt sequence as a list of prefixed strings and then renders it as VoiceXML. A
 * subclass fills promptList through the add helpers inside getPrompts. A caller then passes the
 * returned list to generateVXML, which strips each entry's prefix and writes the matching audio or
 * say-as markup. Entries matching no prefix produce no output.
 */
package com.cisco.aesop.voicemail;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public abstract class TUIPromptGenerator
{
	String language;
	ArrayList promptList;
	
	public static final String VOICEMAIL_FILE = "vmfile:";
	public static final String SYSTEM_SPOKENNAME = "system:spokenname:";
	public static final String SYSTEM_PHONE = "system:phone:";
	public static final String SYSTEM_DIGITS = "system:digits:";
	public static final String SYSTEM_DATE = "system:date:";
	public static final String SYSTEM_TIME = "system:time:";
	
	public TUIPromptGenerator(String language)
	{
		this.language = language;
		// TUIGreetingGenerator clears this list at the start of each getPrompts call and returns
		// this same list, so its contents change on the next call.
		promptList = new ArrayList();
	}
	
	public abstract ArrayList getPrompts();
	
	/**
	 * Renders the list given as the argument, not the promptList field, so any list of prefixed
	 * strings can be written.
	 */
	public void generateVXML(Writer writer, ArrayList promptList) throws IOException
	{
		int size = promptList.size();
		for (int i=0; i<size; i++)
		{
			String prompt = (String) promptList.get(i);
			if (prompt.startsWith(VOICEMAIL_FILE))
			{
				// For example, "vmfile:TUR/AvPHGreet/AvPHGreet018.wav" gives the path
				// voicemail/prompts/TUR/AvPHGreet/AvPHGreet018.wav.
				String file = prompt.substring(VOICEMAIL_FILE.length());
				// audio tags for static prompts
				writer.write("<audio expr=\"'prompt=voicemail/prompts/" + file + "'\" />");
			}
			else if (prompt.startsWith(SYSTEM_SPOKENNAME))
			{
				String name = prompt.substring(SYSTEM_SPOKENNAME.length());
				writer.write("<audio src=\"SpokenName=" + name + "\" />");
			}
			else if (prompt.startsWith(SYSTEM_PHONE))
			{
				String phone = prompt.substring(SYSTEM_PHONE.length());
				writer.write("<prompt>"
						+ "<say-as interpret-as=\"vxml:phone\">"
						+ "<value expr=\"'" + phone + "'\" />"
						+ "</say-as>"
						+ "</prompt>"
						);
			}
			else if (prompt.startsWith(SYSTEM_DIGITS))
			{
				String digits = prompt.substring(SYSTEM_DIGITS.length());
				writer.write("<prompt>"
						+ "<say-as interpret-as=\"vxml:digits\">"
						+ "<value expr=\"'" + digits + "'\" />"
						+ "</say-as>"
						+ "</prompt>"
						);
			}
			else if (prompt.startsWith(SYSTEM_DATE))
			{
				String date = prompt.substring(SYSTEM_DATE.length());
				writer.write("<prompt>"
						+ "<say-as interpret-as=\"vxml:date\">"
						+ "<value expr=\"'" + date + "'\" />"
						+ "</say-as>"
						+ "</prompt>"
						);
			}
			else if (prompt.startsWith(SYSTEM_TIME))
			{
				String time = prompt.substring(SYSTEM_TIME.length());
				writer.write("<prompt>"
						+ "<say-as interpret-as=\"vxml:time\">"
						+ "<value expr=\"'" + time + "'\" />"
						+ "</say-as>"
						+ "</prompt>"
						);
			}
		}
		writer.flush();
	}
	
	void addPrompt(String file, String language)
	{
		// The second argument is the prompt number appended to the file name, while the field
		// this.language picks the directory. For example, addPrompt("AvPHGreet/AvPHGreet", "018")
		// with language "TUR" adds "vmfile:TUR/AvPHGreet/AvPHGreet018.wav".
		promptList.add(VOICEMAIL_FILE + this.language + "/" + file + language + ".wav");
	}
	
	// spoken names
	void addSpokenName(String name)
	{
		promptList.add(SYSTEM_SPOKENNAME + name);
	}
	
	// phone numbers
	void addPhone(String number)
	{
		promptList.add(SYSTEM_PHONE + number);
	}
	
	// IDs read digit by digit
	void addDigits(String number)
	{
		promptList.add(SYSTEM_DIGITS + number);
	}
	
	// rhino format date
	void addDate(String date)
	{
		promptList.add(SYSTEM_DATE + date);
	}
	
	// rhino format time
	void addTime(String time)
	{
		promptList.add(SYSTEM_TIME + time);
	}
}
