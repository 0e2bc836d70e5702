package com.cisco.aesop.psinfra.phone;

public class OpenRxTxChannelAction extends CiscoIPPhoneAction {

	/**
	* Opens the RX/TX Channels on the phone.
	* The third component of the RX command is left empty.
	* @param port - port used by phone to transmit (TX) voice.
	*/
	public OpenRxTxChannelAction(String receiverHostname, int port) {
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
		// TX precedes RX, and only TX carries the port: hostA with port 20480 gives
		// "RTPTx:hostA:20480" then "RTPRx:hostA::".
		return "<CiscoIPPhoneExecute>"
			+ "<ExecuteItem Priority=\"0\" URL=\"RTPTx:" 
			+ receiverHostname  + ":" + port + "\" />"
			+ "<ExecuteItem Priority=\"0\" URL=\"RTPRx:" 
			+ receiverHostname + "::\" />"
			+ "</CiscoIPPhoneExecute>";
	}
	
	private String receiverHostname;
	private int    port;
}
