package com.cisco.aesop.psinfra.phone;

/**
 * This class is used to close the TX media channel on the phone.
 */
public class CloseTxChannelAction extends CiscoIPPhoneAction {

	private String url2;
	private String url3;

	/**
	 * Closes the existing TX Channel on the phone.
	 */
	public CloseTxChannelAction(String url2, String url3) {
		// Either URL may be null to omit it; both are inserted as given inside a double-quoted
		// attribute.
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
		// RTPTx:Stop always comes first, then url2, then url3.
		String items = "<ExecuteItem Priority=\"0\" URL=\"RTPTx:Stop\" />";

		if (url2 != null) {
			items += "<ExecuteItem Priority=\"0\" URL=\"" + url2 + "\" />";
		}

		if (url3 != null) {
			items += "<ExecuteItem Priority=\"0\" URL=\"" + url3 + "\" />";
		}

		return "<CiscoIPPhoneExecute>" + items + "</CiscoIPPhoneExecute>";
	}

}
