package com.cisco.aesop.psinfra.phone;

/**
 * This Action sends a NavDwn key press.
 */
public class KeyPressAction extends CiscoIPPhoneAction {
	/**
	 * This method is used to wrap the Action within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	 * The resulting text is suitable for sending to the phone.        
     * 
     * @return a String representing this Action enclosed within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
     */
	public String getEnvelop() {
		// Fixed payload with no parameters; it uses Priority 1, where the channel actions use 0.
		return "<CiscoIPPhoneExecute><ExecuteItem Priority=\"1\" URL=\"Key:NavDwn\" /></CiscoIPPhoneExecute>";
	}
}
