/*
 * Writes one status message as a JSON object with class, code and message keys, then flushes pw so
 * the text is complete when the method returns.
 */
package com.cisco.aesop.gui.seditor.json;

import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONWriter;

public class SEMessageJSON {
	
	private final static String CLASS = "SEMessage";
	
	public SEMessageJSON() {
	}
	
    public void writeJSONFormat(PrintWriter pw, int code, String message) throws JSONException {
    	JSONWriter writer = new JSONWriter(pw);
    	
		writer.object().key("class").value(CLASS)
			.key("code").value(code)
			.key("message").value(message)
			.endObject();
		pw.flush();
     }
      
}
