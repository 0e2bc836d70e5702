/*
 * Base class for the per-step JSON converters. Each subclass builds its step in loadFromJSON and
 * calls toJSONString here to write the keys that every step shares.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public abstract class StepJSON {
	
	public abstract SimpleStep loadFromJSON(JSONObject json) throws JSONException;
	
    /**
     * This method writes keys only, so the caller must already have opened the object.
     */
    public void toJSONString(SimpleStep ss, JSONWriter writer) throws JSONException  {
    	String cname = ss.getClass().getName();
        
        writer.key("uniqueID").value(ss.getUniqueID()).key("stepType").value(cname.substring(cname.lastIndexOf('.') + 1));
    }

}
