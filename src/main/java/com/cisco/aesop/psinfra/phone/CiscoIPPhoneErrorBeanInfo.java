/*
 * Tells JavaBeans introspection that CiscoIPPhoneError has a single property, Number, which is
 * read through getNumber and written through setNumber.
 */
package com.cisco.aesop.psinfra.phone;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * 
 * Class to give the bean information for CiscoIPPhoneError.
 * 
 * 
 */

public class CiscoIPPhoneErrorBeanInfo extends SimpleBeanInfo {

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] _result = null;
		try {
			_result = new PropertyDescriptor[] { new PropertyDescriptor("Number",
					CiscoIPPhoneError.class, "getNumber", "setNumber") };
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		// If the descriptor fails, this returns null, and introspection then falls back to plain
		// reflection.
		return _result;
	}
}
