/*
 * Contract for a UI whose elements are addressed by string id, letting callers read and write each
 * element's value, enabled state and visibility.
 */
package com.cisco.aesop.mediamaster.ui;

public interface UIComponent {

	public Object getUIElement(String elmntId);

	public void setUIElement(String elmntId, Object elmntValue);

	public boolean getUIElementEnabled(String elmntId);

	public void setUIElementEnabled(String elmntId, boolean elmntEnabled);

	public boolean getUIElementVisible(String elmntId);

	public void setUIElementVisible(String elmntId, boolean elmntVisible);
}
