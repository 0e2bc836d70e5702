package com.cisco.aesop.psinfra.phone;

public class OpenRxChannelAction extends CiscoIPPhoneAction {
	
	/**
	* Opens the RX Channel on the phone.
	* The third component of the command is left empty.
	*/
	public OpenRxChannelAction(String receiverHostname) {
		this.receiverHostname = receiverHostname;
	}
	
	/**
	* This method is used to wrap the Action within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	* The resulting text is suitable for sending to the phone.        
	* 
	* @return a String representing this Action enclosed within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	*/
	public String getEnvelop() {
		// The third component stays empty: host "hostA" gives "RTPRx:hostA::". A null host prints
		// as "null".
		return "<CiscoIPPhoneExecute><ExecuteItem Priority=\"0\" URL=\"RTPRx:" + receiverHostname + "::" + "\" /></CiscoIPPhoneExecute>";
	}
	
	private String receiverHostname;
}
