package com.cisco.aesop.psinfra.phone;

/**
 * This class is used to close the RX media channel on the phone.
 */
public class CloseRxChannelAction extends CiscoIPPhoneAction {
	private String url2;
	private String url3;

	/**
	 * Closes the existing RX Channel on the phone.
	 */
	public CloseRxChannelAction(String url2, String url3) {
		// Either URL may be null to omit it; both are inserted as given, so they must be valid in
		// a double-quoted XML attribute.
		this.url2 = url2;
		this.url3 = url3;
	}

	/**
	 * This method is used to wrap the Action within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	 * The resulting text is suitable for sending to the phone.        
	 * 
	 * @return a String representing this Action enclosed within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	 */
	public String getEnvelop() {
		// RTPRx:Stop always comes first, then url2, then url3.
		String items = "<ExecuteItem Priority=\"0\" URL=\"RTPRx:Stop\" />";

		if (url2 != null) {
			items += "<ExecuteItem Priority=\"0\" URL=\"" + url2 + "\" />";
		}

		if (url3 != null) {
			items += "<ExecuteItem Priority=\"0\" URL=\"" + url3 + "\" />";
		}

		return "<CiscoIPPhoneExecute>" + items + "</CiscoIPPhoneExecute>";
	}
}
