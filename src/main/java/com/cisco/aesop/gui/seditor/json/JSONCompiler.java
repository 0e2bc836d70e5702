/*
 * Turns a whole SEScriptTree into JSON and back. writeJSONFormat writes the script settings, then
 * a stepList array, and hands each step to the StepJSON subclass it finds by reflection from the
 * step's class name. readJSONFormat parses the text, rebuilds each step through the subclass named
 * by its stepType key, and then applies the script settings. main runs a sample script through
 * both methods and prints the result to standard error.
 */
package com.cisco.aesop.gui.seditor.json;

import com.cisco.aesop.gui.seditor.Trace;
import com.cisco.aesop.script2.SEScriptTree;
import com.cisco.aesop.script2.SimpleStep;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public class JSONCompiler {
	
	public JSONCompiler() {
	}
	
    public void writeJSONFormat(SEScriptTree script, PrintWriter pw) throws JSONException {
    	String          cname       = SEScriptTree.class.getName();
    	JSONWriter      writer      = new JSONWriter(pw);
    	ArrayList       stepList    = script.getStepList();
        SimpleStep      next        = null;
        StepJSON        stepJSON    = null;
    	
		// Keeps only the simple name, so com.cisco.aesop.script2.SEScriptTree becomes
		// SEScriptTree. A name without a dot gives lastIndexOf -1, so the substring starts at 0
		// and keeps the name whole.
		cname = cname.substring(cname.lastIndexOf('.') + 1);
		// numSteps is written to the output, but readJSONFormat does not read it back.
		writer.object().key("class").value(cname)
				.key("name").value(script.getName())
				.key("numSteps").value(script.getNumSteps())
				.key("dbeAllow").value(script.getDbeAllow())
				.key("dbeOverlapping").value(script.getDbeOverlapping())
				.key("dbeExtensionLength").value(script.getDbeExtensionLength())
				.key("allowExternalTransfer").value(script.getAllowExternalTransfer());
		writer.key("stepList").array();
		// Any step failure stops the loop, is logged and is thrown as JSONException.
		try {
			for (int x=0; x<stepList.size(); x++) {
				next = (SimpleStep) stepList.get(x);
				cname = next.getClass().getName();
				cname = cname.substring(cname.lastIndexOf('.') + 1);
				// each step type has a serializer named <StepClass>JSON in this package
				stepJSON = (StepJSON) Class.forName("com.cisco.aesop.gui.seditor.json." + cname + "JSON").newInstance();
				stepJSON.toJSONString(next, writer);
			}
		} catch (Exception e) {
			// When this path runs, the stepList array and the outer object stay open and pw is not
			// flushed.
			Trace.log_str(Trace.seditor_ref, 1, 0, "Exception: " + e.getMessage());
			throw new JSONException("Exception: " + e.getMessage());
		}
		// The array and then the object are closed in the reverse order they were opened, and
		// flush pushes the buffered text to pw's target.
		writer.endArray().endObject();
		pw.flush();
    }
  
    public SEScriptTree readJSONFormat(String text) throws JSONException {
    	SEScriptTree script = new SEScriptTree();
    	JSONObject   json   = new JSONObject(text);
    	
    	// toString(4) logs the parsed input with four spaces of indent per level.
    	Trace.log_str(Trace.seditor_ref, 1, 0, json.toString(4));
		try {
			JSONArray stepList = json.getJSONArray("stepList");
			JSONObject step;
			StepJSON stepJSON;
			// Steps are created and added in array order, so an empty stepList gives a script with
			// no steps.
			for (int x=0; x<stepList.length(); x++) {
				step = stepList.getJSONObject(x);
				// The class name comes from the stepType key. A class that is not a StepJSON
				// raises ClassCastException, which none of the catches below wrap.
				stepJSON = (StepJSON) Class.forName("com.cisco.aesop.gui.seditor.json." + step.getString("stepType") + "JSON").newInstance();
				Trace.log_str(Trace.seditor_ref, 1, 0, "Adding: " + step.getString("stepType"));
				script.addStep(stepJSON.loadFromJSON(step));
			}
			// The settings are applied only after every step loads. If a key is missing, the
			// getter throws JSONException, and that exception passes out unwrapped.
			script.setName(json.getString("name"));
			script.setDbeAllow(json.getBoolean("dbeAllow"));
			script.setDbeOverlapping(json.getBoolean("dbeOverlapping"));
			script.setDbeExtensionLength(json.getInt("dbeExtensionLength"));
			script.setAllowExternalTransfer(json.getBoolean("allowExternalTransfer"));
		} catch (ClassNotFoundException e) {
			throw new JSONException("ClassNotFoundException: " + e.getMessage());
		} catch (InstantiationException e) {
			throw new JSONException("InstantiationException: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new JSONException("IllegalAccessException: " + e.getMessage());
		}
		return script;
    }
    
    public static void main(String[] args) throws JSONException {
    	JSONCompiler compiler = new JSONCompiler();
    	String jstring =
			"{" +
			"\"dbeAllow\": true," +
			"\"dbeOverlapping\": true," +
			"\"numSteps\": 5," +
			"\"dbeExtensionLength\": \"10\"," +
			"\"allowExternalTransfer\": true," +
			"\"stepList\": [{" +
					"\"businessOpenPrompt\": \"AABusinessOpen.wav\"," +
					"\"playAlternateGreeting\": false," +
					"\"uniqueID\": 0," +
					"\"holidayClosedPrompt\": \"AAHolidayPrompt.wav\"," +
					"\"welcomePrompt\": \"AAWelcome.wav\"," +
					"\"businessClosedPrompt\": \"AABusinessClosed.wav\"," +
					"\"stepType\": \"WelcomePromptStep\"," +
					"\"businessSchedule\": \"_none\"" +
			"},{" +
					"\"uniqueID\": 1," +
					"\"branch\": [null,{" +
							"\"uniqueID\": 2," +
							"\"prompt\": \"abcd.wav\"," +
							"\"nextstep\": \"_none\"," +
							"\"stepType\": \"PromptStep\"" +
					"},{" +
							"\"uniqueID\": 5," +
							"\"extension\": \"5012\"," +
							"\"stepType\": \"XferExtensionStep\"" +
					"},{" +
							"\"uniqueID\": 6," +
							"\"extension\": \"5013\"," +
							"\"stepType\": \"XferVoiceMailStep\"" +
					"},null,null,null,null,null,null,{" +
							"\"uniqueID\": 4," +
							"\"prompt\": \"abcdw.wav\"," +
							"\"nextstep\": \"_none\"," +
							"\"stepType\": \"PromptStep\"" +
					"},null,]," +
					"\"menuPrompt\": \"AAWelcome.wav\"," +
					"\"stepType\": \"MenuStep\"" +
			"},{" +
					"\"uniqueID\": 3," +
					"\"goodbyePrompt\": \"_none\"," +
					"\"stepType\": \"GoodbyePromptStep\"" +
			"}]," +
			"\"dirty\": true," +
			"\"name\": \"untitled\"" +
			"}"; 
    	// Parses the sample and then writes it back, so the printed text shows what one
    	// load-and-save cycle keeps.
    	SEScriptTree script = compiler.readJSONFormat(jstring);
    	StringWriter sw = new StringWriter();
    	compiler.writeJSONFormat(script, new PrintWriter(sw));
    	
    	System.err.println(sw.toString());
    }
}
