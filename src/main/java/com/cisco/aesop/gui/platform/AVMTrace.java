/*
 * Represents one node in the trace tree of root, modules, entities and activities. Children sit in
 * a TreeMap keyed by name, so iteration is alphabetical. Activity leaves carry a bit mask, a value
 * that is on when all mask bits are set, and pending enable and disable flags. The display flag
 * marks nodes to hide.
 */
package com.cisco.aesop.gui.platform;

import java.util.TreeMap;

public class AVMTrace {
	private String name;
    /**
     * getChilds hands out this live map, so callers iterating or changing it act on the tree
     * itself.
     */
    private TreeMap childs = new TreeMap();  
    private boolean display;
    
    private int mask;
    private boolean value;
    
    private boolean enableTrace;
    private boolean disableTrace;
    
	public AVMTrace(String s) {
		display = true;
		enableTrace = disableTrace = false;
		value = false;
		name = s;
	}
	
	/**
	 * This constructor is for activity leaves; the one-argument form leaves the mask at 0.
	 */
	public AVMTrace(String s, int m, boolean v) {
		display = true;
		enableTrace = disableTrace = false;
		name = s;
		mask = m;
		value = v;
	}
	
	public void addChild(String key, AVMTrace s) {
        childs.put(key,s);
    }
	
	public TreeMap getChilds() {
		return childs;
	}

	public Object getChild(String key) {
		return childs.get(key);
	}
	
	public int size() {
		return childs.size();
	}
	
	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }
    
    public boolean getValue() {
        return value;
    }
    
    public void setValue(boolean value) {
        this.value = value;
    }
    
    public boolean isDisableTrace() {
        return disableTrace;
    }

    public void setDisableTrace(boolean disable) {
        this.disableTrace = disable;
    }
    
    public boolean isEnableTrace() {
        return enableTrace;
    }

    public void setEnableTrace(boolean enable) {
        this.enableTrace = enable;
    }
    
    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
