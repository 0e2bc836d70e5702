package com.cisco.aesop.psinfra.phone;

public class OpenTxChannelAction extends CiscoIPPhoneAction {
	
	/**
	* Opens the TX Channel on the phone.
	*
	* @param port - port used by phone to transmit (TX) voice
	*/
	public OpenTxChannelAction(String receiverHostname, int port) {
		this.receiverHostname = receiverHostname;
		this.port = port;
	}
	
	/**
	* This method is used to wrap the Action within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	* The resulting text is suitable for sending to the phone.        
	* 
	* @return a String representing this Action enclosed within <CiscoIPPhoneExecute></CiscoIPPhoneExecute> tags.
	*/
	public String getEnvelop() {
		// The port is written as given, with no range check: hostA with 20480 gives
		// "RTPTx:hostA:20480".
		return "<CiscoIPPhoneExecute><ExecuteItem Priority=\"0\" URL=\"RTPTx:" 
				+ receiverHostname  + ":" + port + "\" /></CiscoIPPhoneExecute>";
	}
	
	private String receiverHostname;
	private int    port;

}
