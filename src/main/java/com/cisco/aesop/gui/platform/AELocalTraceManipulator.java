/*
 * Builds a static tree of trace modules, their entities and each entity's activities from the
 * trace command file, then reads and writes each entity's "trace_setting" integer in sysdb under
 * /sw/debug/atrace/<module>. getThreeTuple must run first: it parses the file once into
 * threeTuples, then refreshes every activity's on/off value from sysdb. The GUI marks activities
 * with enable or disable flags on that tree and hands it back to enableTraces(AVMTrace).
 * Alternatively, setTraces applies explicit "module/entity/mask" strings. Both paths change bits
 * by reading trace_setting, OR-ing or clearing the mask, and saving it back.
 */
package com.cisco.aesop.gui.platform;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class AELocalTraceManipulator extends CommonSysdbOperations {
	
    /**
     * Shared root of the tree. Children are modules keyed by name, their children are entities,
     * and those hold activity leaves. Every method here reads or mutates this one instance.
     */
    private static AVMTrace threeTuples = new AVMTrace("root");
	
	private static void init() throws AVMException {
		try {
			// The file is looked up under the directory named by the aesop.home system property.
			// Any failure to open or read it surfaces as an AVMException from the catch below.
			BufferedReader br = new BufferedReader(new FileReader(System.getProperty("aesop.home", "") + "/usr/trace/trace.tcmd"));
			PatternCompiler compiler = new Perl5Compiler(); 
			PatternMatcher matcher = new Perl5Matcher();
			String line = null;
			String module, entity, activity, hexString;
			int value;
			
			// The trace command file declares modules, entities of a module and
			// activities of an entity together with their bit masks
			module = entity = activity = hexString = null;
			value = 0; 
			try {
				Pattern pattern_module   = compiler.compile("MODULE ([^ ]*) MOD_ID '([^']*)'");
				Pattern pattern_entity   = compiler.compile("MODULE ([^ ]*) ENTITY ([^ ]*) ENT_ID '([^']*)'");
				Pattern pattern_activity = compiler.compile("MODULE ([^ ]*) ENTITY ([^ ]*) ACTIVITY ([^ ]*) ACTIVITY_BIT_MASK ([^ ]*)");
				while ((line=br.readLine()) != null){
					// Each line is tested against all three patterns independently, and contains()
					// matches anywhere in the line. The MOD_ID and ENT_ID keywords keep module and
					// entity lines from matching each other's pattern.
					if (matcher.contains(line, pattern_module)) {
						matcher.getMatch();
						addModule(matcher.getMatch().group(1));
					}
					if (matcher.contains(line, pattern_entity)) {
						addEntity(matcher.getMatch().group(1), matcher.getMatch().group(2));
					}
					if (matcher.contains(line, pattern_activity)) {
						MatchResult result = matcher.getMatch();
						module   = result.group(1);
						entity   = result.group(2);
						activity = result.group(3);
						hexString= matcher.getMatch().group(4);
						
						try {
							// The mask may be hex with a 0x prefix or decimal, so "0x10" gives 16
							// and "16" also gives 16. A value beyond int range, such as
							// 0x80000000, throws NumberFormatException and falls back to 0.
							if(hexString.startsWith("0x")) {
								value = Integer.parseInt(hexString.substring(2),16);
							} else {
								value = Integer.parseInt(hexString);
							}
						} catch(NumberFormatException nfe) {
							System.err.println("Bad activity mask: " + activity + "=" + hexString + ", will return 0");
							value = 0;
						}
						// The parsed mask is passed as the last argument, which addActivity stores
						// as the activity's mask.
						addActivity(module, entity, activity, 0, value);
					}
				}
			} catch (MalformedPatternException e) {
				System.err.println("Programming error, bad pattern");
				e.printStackTrace();
			}
			br.close();
		} catch(Exception e) {
			throw new AVMException(e.getMessage());
		}
	}
   
	/**
	 * TreeMap.put replaces any existing child of the same name, so a repeated MODULE line discards
	 * the entities gathered under the earlier one.
	 */
	private static AVMTrace addModule(String name) {
		AVMTrace module = new AVMTrace(name);
		threeTuples.addChild(name,module);
		return module;
	}
	
	private static AVMTrace addEntity(String moduleName, String entityName) {
		AVMTrace module = null;
		AVMTrace entity = null;
		module = (AVMTrace)threeTuples.getChild(moduleName);
		if (module == null) {
			module = addModule(moduleName);
		}
		entity = new AVMTrace(entityName);
		module.addChild(entityName,entity);
		return entity;
	}
	
	private static AVMTrace addActivity(String moduleName, String entityName, String activityName, int value, int m) {
		AVMTrace module = null;
		AVMTrace entity = null;
		AVMTrace activity = null;
		module = (AVMTrace)threeTuples.getChild(moduleName);
		if (module == null) {
			module = addModule(moduleName);
		}
		// Missing parents are created on demand, so an activity line that appears before its
		// module or entity line is still attached.
		entity = (AVMTrace)module.getChild(entityName);
		if (entity == null) {
			entity = addEntity(moduleName, entityName);
		}
		activity = new AVMTrace(activityName, m, (value>0?true:false));
		entity.addChild(activityName,activity);
		return entity;
	}
   
	public static AVMTrace getThreeTuple() throws AVMException {
		
		// The file is parsed only while the tree is empty. If it yields no modules, the next call
		// parses it again.
		if (threeTuples.size() == 0) {
			init();
		}
		
		// refresh the three tuple values from sysdb
		setThreeTupleValues();
		
		return threeTuples;
	}

	private static void setThreeTupleValues() {
		String moduleName, entityName, activityName;
		moduleName = entityName = activityName = null;
		AVMTrace module = null;
		AVMTrace entity = null;
		AVMTrace activity = null;
		int trace_setting;
		int mask;
		
		trace_setting = 0;
		mask = 0;
		
		for (Iterator<String> i = threeTuples.getChilds().keySet().iterator();i.hasNext();){
			moduleName = i.next();
			module = (AVMTrace)threeTuples.getChild(moduleName);
			// A module with no sysdb directory is hidden, and its entities and activities are left
			// untouched.
			if (!isDir("/sw/debug/atrace/"+moduleName)) {
				module.setDisplay(false);
				continue;
			}
			for (Iterator<String> j = module.getChilds().keySet().iterator();j.hasNext();){
				entityName = j.next();
				entity = (AVMTrace)module.getChild(entityName);
				try {
					trace_setting = loadIntAttr("/sw/debug/atrace/"+moduleName, entityName, "trace_setting");
					for (Iterator<String> k = entity.getChilds().keySet().iterator();k.hasNext();){
						activityName = k.next();
						activity = (AVMTrace)entity.getChild(activityName);
						mask = activity.getMask();
						// An activity counts as on only when every bit of its mask is set. For
						// example, trace_setting 0x6 with mask 0x2 gives 0x2, which is on, while
						// mask 0x9 gives 0x0, which is off.
						if ((trace_setting & mask) == mask ) {
							activity.setValue(true);
						} else {
							activity.setValue(false);
						}
						// Pending enable and disable requests are cleared, so a later
						// enableTraces(AVMTrace) call acts only on flags set after this refresh.
						activity.setDisableTrace(false);
						activity.setEnableTrace(false);
					}
				} catch(sysdbException e) {
					// An entity whose trace_setting cannot be read is hidden instead of failing
					// the whole refresh.
					entity.setDisplay(false);
				}
			}
		}
	}
	
	public static void enableTraces(String[] s) throws AVMException {
		setTraces(s, true);
	}
	
	public static void disableTraces(String[] s) throws AVMException {
		setTraces(s, false);
	}
	
	public static void setTraces(String[] s, boolean enable) throws AVMException {
		StringTokenizer st = null;
		try {
			for(int i=0; i < s.length; i++){
				// Each entry has the form module/entity/mask, with the mask in decimal; for
				// example, "M/E/4" sets or clears bit 0x4 of entity E in module M.
				st = new StringTokenizer(s[i], "/");
				flip_sysdb_attr(st.nextToken(), st.nextToken(), new Integer(st.nextToken()), enable);
			}
		} catch(sysdbException e) {
			throw new AVMException(e.getMessage());
		}
	}
	
	public static void enableTraces(AVMTrace threeTuple) throws AVMException {

		String moduleName, entityName, activityName;
		moduleName = entityName = activityName = null;
		AVMTrace module = null;
		AVMTrace entity = null;
		AVMTrace activity = null;
		int mask_enabled, mask_disabled;
		mask_enabled = mask_disabled = 0;
		boolean enable;
		boolean disable;
		TreeMap<String,?> m;
		TreeMap<String,?> activities;
		try {	
			for (Iterator<String> i = threeTuple.getChilds().keySet().iterator();i.hasNext();){
				moduleName = i.next();
				module = (AVMTrace)threeTuple.getChilds().get(moduleName);
				m = module.getChilds();
				for (Iterator<String> j = m.keySet().iterator();j.hasNext();){
					enable = disable = false;
					mask_enabled = mask_disabled = 0;
					entityName = j.next();
					entity = (AVMTrace)m.get(entityName);
					activities = entity.getChilds();
					for (Iterator<String> k = activities.keySet().iterator();k.hasNext();){
						activityName = k.next();
						activity = (AVMTrace)activities.get(activityName);
						// Only an activity with exactly one of the two flags set is applied; one
						// with both or neither is skipped. The masks of each entity are OR-ed
						// together, so at most one enable write and one disable write happen per
						// entity.
						if (activity.isEnableTrace() && !activity.isDisableTrace()) {
							mask_enabled |= activity.getMask();
							enable = true;
						} else if (activity.isDisableTrace() && !activity.isEnableTrace()) {
							mask_disabled |= activity.getMask();
							disable = true;
						}
					}
					if (enable) {
						flip_sysdb_attr(moduleName, entityName, mask_enabled, true);
					}
					if (disable) {
						flip_sysdb_attr(moduleName, entityName, mask_disabled, false);
					}
				}
			}
		} catch(sysdbException e) {
			throw new AVMException(e.getMessage());
		}
	}
	
	/**
	 * This is a read-modify-write of one entity's trace_setting. With a stored 0x2 and mask 0x5,
	 * enabling saves 0x7; with a stored 0x7 and mask 0x5, disabling saves 0x2.
	 */
	private static void flip_sysdb_attr(String moduleName, String entityName, int mask, boolean enable) throws sysdbException {
		int trace_setting = loadIntAttr("/sw/debug/atrace/"+moduleName, entityName, "trace_setting");
		if (enable) {
			trace_setting |= mask;
		} else {
			trace_setting &=~mask;
		}
		saveIntAttr("/sw/debug/atrace/"+moduleName, entityName, "trace_setting", trace_setting);
	}
	
}
