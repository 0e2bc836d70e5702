package com.cisco.aesop.psinfra.phone;

/**
 * This class is used to close the RX/TX media channels on the phone.
 */
public class CloseRxTxChannelAction extends CiscoIPPhoneAction {
	private String url2;

	/**
	 * Closes the existing RX/TX Channels on the phone.
	 */
	public CloseRxTxChannelAction(String url2) {
		this.url2 = url2;
	}

	/**
	 * This method is used to wrap the Action within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	 * The resulting text is suitable for sending to the phone.        
	 * 
	 * @return a String representing this Action enclosed within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	 */
	public String getEnvelop() {
		String txItems = "<ExecuteItem Priority=\"0\" URL=\"RTPTx:Stop\" />";
		String rxItems = "<ExecuteItem Priority=\"0\" URL=\"RTPRx:Stop\" />";

		if (url2 != null) {
			txItems += "<ExecuteItem Priority=\"0\" URL=\"" + url2 + "\" />";
		}

		// RX stop comes first, and url2 rides on the TX list, so the order is RTPRx:Stop,
		// RTPTx:Stop, then url2.
		return "<CiscoIPPhoneExecute>" + rxItems + txItems + "</CiscoIPPhoneExecute>";
	}

}
