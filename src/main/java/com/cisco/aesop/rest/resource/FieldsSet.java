/*
 * Parses a comma-separated list of field names into a set of trimmed names. "a, b,a" gives {a, b},
 * since duplicates collapse, and an empty string yields one empty name.
 */
package com.cisco.aesop.rest.resource;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Set of field names parsed from a comma-separated string.
 */
public class FieldsSet extends HashSet<String> {
    
    public FieldsSet() {
    }
    
    public FieldsSet(String fieldsStr) {
        String[] fields = fieldsStr.split(",");
        for (String oneField: fields) {
            this.add(oneField.trim());
        }
    }
    
    /**
     * Output order follows HashSet iteration, and the text ends with a space.
     */
    public String toString() {
        Iterator<String> it = this.iterator();
        StringBuffer retVal = (new StringBuffer("FieldsSet:"));
        while (it.hasNext()) {
            retVal.append(it.next()).append(" ");
        }
        
        return retVal.toString();
    }
}
