package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;

// Class used to keep track of the VoiceView configuration name.
public class ModeName extends ModeState
{

  // CLI variable to keep track of the name of the entry
  String name;

  // CLI variable to keep track of the sort name of the entry
  String sort_prefix;
  
  // Constructor with the name of the entry
  public ModeName(ModeState parent, GramMode mode, String name)
  {
     // The commands store a sysdb directory in name. sort_prefix stays null until setsort is
     // called.
     super(parent, mode);
     this.name = name;
  }

  // Constructor
  public ModeName(ModeState parent, GramMode mode)
  {
    // Leaves name and sort_prefix null, so callers must use setname and setsort before reading
    // them.
    super(parent, mode);
  }

  // Method to set the name
  public void setname(String s)
  {
    name = s;
  }

  // Method to retreive the name
  public String getname()
  {
    return name;
  }

  // Method to set the sort name
  public void setsort(String s)
  {
    sort_prefix = s;
  }

  // Method to retreive the sort name
  public String getsort()
  {
    return sort_prefix;
  }

  // Override to prepend a space before every modestate line.
  public String format(String s)
  {
    // Indents each line by one space, so entries inside this mode nest under their parent line.
    return " ".concat(s);
  } 
}
