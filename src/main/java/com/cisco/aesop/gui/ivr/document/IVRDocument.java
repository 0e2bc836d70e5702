package com.cisco.aesop.gui.ivr.document;

/**
 * One IVR document (template, TIFF or generic) of a language, as the engine lists it in sysdb.
 */
public class IVRDocument {
	private String name;
	private int type;
	private String language;
	private int length;
	private String lastModifiedDate;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public int getLength() { return length; }
	public void setLength(int length) { this.length = length; }
	public String getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(String lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
}
