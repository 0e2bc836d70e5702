package com.cisco.aesop.gui.workflow;

/**
 * A configuration variable of a workflow application: its name, type (a class name) and value as
 * text. Sorted by name.
 */
public class OptionalParameter implements Comparable, Cloneable {
    private String name;
    private String type;
    private String value;

    public OptionalParameter(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() { return name; }

    public String getType() { return type; }

    public String getValue() { return value; }

    public int compareTo(Object o) {
        return name.compareTo(((OptionalParameter) o).name);
    }

    public boolean equals(OptionalParameter p) {
        return name.equals(p.name) && (type + "").equals(p.type + "") && (value + "").equals(p.value + "");
    }

    public Object clone() {
        return new OptionalParameter(name, type, value);
    }
}
