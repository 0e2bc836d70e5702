/*
 * Names the XML grammar resource that defines the group CLI commands.
 */
package com.cisco.aesop.usermanagement2.cue.cli;

import com.cisco.aesop.cli.Installer;

public class InstallCUEGroupCLI implements Installer{

	public String grammarFile(){
		return "com/cisco/aesop/usermanagement2/cue/cli/cue_group.xml";
	}
	
}
