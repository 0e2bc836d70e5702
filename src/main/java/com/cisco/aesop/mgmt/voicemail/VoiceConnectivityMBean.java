/*
 * A management interface that exposes three tables of call agents, ports and agent-port
 * connections, each as a row count plus a value lookup by row and column name.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

public interface VoiceConnectivityMBean {
	//CallAgent Table
	public int CallAgentTableRowCount() throws MgmtException;
    public Object CallAgentTableValue( Integer row, String Column ) throws MgmtException;
    //Port Table
    public int PortTableRowCount() throws MgmtException;
    public Object PortTableValue( Integer row, String Column ) throws MgmtException;
    //CallAgent Connection Table
    public int CallAgentConnectionTableRowCount() throws MgmtException;
    public Object CallAgentConnectionTableValue( Integer row, String Column ) throws MgmtException;
}
