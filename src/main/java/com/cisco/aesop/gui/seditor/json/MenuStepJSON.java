/*
 * Converts a MenuStep and the steps on its numbered branches to and from JSON. Each non-null
 * branch entry goes through the StepJSON subclass named after the child's type, so a branch that
 * holds another MenuStep recurses through this class. Empty slots travel as JSON null, which keeps
 * each child at its index.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.gui.seditor.Trace;
import com.cisco.aesop.script2.MenuStep;
import com.cisco.aesop.script2.SimpleStep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class MenuStepJSON extends StepJSON {

	public MenuStepJSON() {
	}

	public SimpleStep loadFromJSON(JSONObject json) throws JSONException {
		MenuStep menu = new MenuStep();
		menu.setMenuPrompt(json.getString("menuPrompt"));
		// getJSONArray throws JSONException if branch is absent or is not an array.
		JSONArray branchArray = json.getJSONArray("branch");
		JSONObject step;
		StepJSON stepJSON;
		try {
			SimpleStep[] branch = menu.getBranch();
			// The loop length comes from the MenuStep's branch array, not from the JSON. Extra
			// JSON entries are ignored, and because isNull is true past the end of a JSONArray,
			// any missing entries become null.
			for (int x=0; x<branch.length; x++) {
				if (branchArray.isNull(x)) {
					branch[x] = null;
				} else {
					step = branchArray.getJSONObject(x);
					stepJSON = (StepJSON) Class.forName("com.cisco.aesop.gui.seditor.json." + step.getString("stepType") + "JSON").newInstance();
					Trace.log_str(Trace.seditor_ref, 1, 0, "Adding: " + step.getString("stepType"));
					branch[x] = stepJSON.loadFromJSON(step);
					// Links each loaded child back to this menu as its parent.
					branch[x].setParent(menu);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new JSONException("ClassNotFoundException: " + e.getMessage());
		} catch (InstantiationException e) {
			throw new JSONException("InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new JSONException("IllegalAccessException: " + e.getMessage());
		}
		return menu;
	}
	
    public void toJSONString(SimpleStep menu, JSONWriter writer) throws JSONException {
    	MenuStep mstep  = (MenuStep) menu;
    	SimpleStep[] branch = mstep.getBranch();
        String       cname;
        StepJSON   stepJSON;

        writer.object();
        super.toJSONString(mstep, writer);
        writer.key("menuPrompt").value(mstep.getMenuPrompt());
        writer.key("branch").array();
        // Exactly one value is written per slot, either null or an object, so the indices line up
        // with the loader above.
        for (int y=0; y<branch.length; y++) {
       		if (branch[y] == null) { 
    			writer.value(null);
    		} else {
				// A child whose serializer class cannot be found or created is written as JSON null
				// so that later branches keep their index.
				try {
					cname = branch[y].getClass().getName();
					cname = cname.substring(cname.lastIndexOf('.') + 1);
					stepJSON = (StepJSON) Class.forName("com.cisco.aesop.gui.seditor.json." + cname + "JSON").newInstance();
					stepJSON.toJSONString(branch[y], writer);
				} catch (ClassNotFoundException e) {
					writer.value(null);
				} catch (InstantiationException e) {					
					writer.value(null);
				} catch (IllegalAccessException e) {					
					writer.value(null);
				}
    		}
        }
        writer.endArray().endObject();
    }

}
