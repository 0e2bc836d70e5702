/*
 * Converts an XferVoiceMailStep to and from JSON, storing its extension string under the extension
 * key. XferExtensionStepJSON uses the same layout, so only stepType tells the two apart.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.script2.SimpleStep;
import com.cisco.aesop.script2.XferVoiceMailStep;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class XferVoiceMailStepJSON extends StepJSON {

	public XferVoiceMailStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		XferVoiceMailStep xfer = new XferVoiceMailStep();
		// A missing extension key makes getString throw JSONException, and that stops the whole
		// script load.
		xfer.setExtension(json.getString("extension"));
		return xfer;
	}
	
    public void toJSONString(SimpleStep xfer, JSONWriter writer) throws JSONException {
    	XferVoiceMailStep step = (XferVoiceMailStep) xfer;
        writer.object();
        super.toJSONString(step, writer);
        // This writes the same key the loader reads, so the output can be loaded back here.
        writer.key("extension").value(step.getExtension());
        writer.endObject();
    }
}
