/*
 * Describes the Status, Data and URL bean properties of ResponseItem, naming each getter and
 * setter explicitly for introspection.
 */
package com.cisco.aesop.psinfra.phone;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ResponseItemBeanInfo extends SimpleBeanInfo {
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] pd = null;
		
		try {
			pd = new PropertyDescriptor[] {
				new PropertyDescriptor("Status", ResponseItem.class, "getStatus", "setStatus"),
				new PropertyDescriptor("Data", ResponseItem.class, "getData", "setData"),
				new PropertyDescriptor("URL", ResponseItem.class, "getURL", "setURL")
			};
		}
		catch(IntrospectionException ie) {
			// On failure the error is only printed and null is returned, so the Introspector falls
			// back to reflection-based analysis.
			ie.printStackTrace();
		}
		
		return pd;
	}
}
