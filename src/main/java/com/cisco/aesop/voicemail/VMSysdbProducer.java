/*
 * Extends sysdbProducer with a node id that providers read to tell which registration a request
 * came through, plus a populated flag only setPopulated turns on.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

public class VMSysdbProducer extends sysdbProducer
{
	private String nodeId = null;
	private boolean populated = false;

	protected VMSysdbProducer(String path, String id)
		throws nativeSysdbException
	{
		super(path);
		nodeId = id;
		populated = false;
	}
	protected String getNodeId()
	{
		return nodeId;
	}
	protected boolean isPopulated()
	{
		return populated;
	}
	protected void setPopulated()
	{
		populated = true;
	}
}
