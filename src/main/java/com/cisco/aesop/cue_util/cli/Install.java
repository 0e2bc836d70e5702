/*
 * Names the classpath resource that holds this package's command-line grammar.
 */
package com.cisco.aesop.cue_util.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer
{
   public String grammarFile()
   {
      return "com/cisco/aesop/cue_util/cli/cue_util_cli.xml";
   }
}
