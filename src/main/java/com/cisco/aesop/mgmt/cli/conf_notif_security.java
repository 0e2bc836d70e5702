package com.cisco.aesop.mgmt.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

// Configures a notification security threshold:
//   notification security <name> <attr> <value>
public class conf_notif_security implements ConfigCommand, ConfigPhase {

  public conf_notif_security() {}
  /**
   * If cloning fails, a nop command is returned in place of a copy.
   */
  public Object clone() { 
      try { 
	  return super.clone(); 
      } 
      catch (CloneNotSupportedException e) { 
	  return new nop();
      } 
  }

  /**** Command specific implementations ****/
  
  /**
   * Specify the phase for which the command occurs.
   */

  public int config_phase() {
    return 7;
  }

  /**
   * The nvgen() method is called to get the configuration that corresponds
   * to this command entered with the given parse gram and saved in the
   * given mode.
   *
   * <B>When the value is at its default, no configuration line is
   * returned.</B>
   */

  public Response nvgen(ModeState state,Gram gram,List args) {
    // args holds the parsed words: 0 is the command, 1 the subcommand, 2 the threshold name and 3
    // the attribute.
    Response response = null;

    try {
      String cmd = (String) args.get(0);
      String sub = (String) args.get(1);
      String name = (String) args.get(2);
      String attr = (String) args.get(3);
      String parent;

	  parent = "/sw/apps/notification/security";


      int value1 = SysdbUtil.getInt(parent, name, attr);
      // When the value equals its default, no line is emitted, so a saved configuration lists only
      // changed thresholds.
      if (value1 == SysdbUtil.defInt(parent, name, attr))
        response = new Response(1);

      else {
        String prefix = new String ("notification security ");
        // For example, name "login", attribute "user" and value 3 give "notification security
        // login user 3".
        String line = new String("notification security " + name +
             " " + attr + " " + value1);
        response = new Response(state, line, config_phase(), prefix);
      }
    } catch (xactSysdbException e) {
      // The transaction exception is handled before the general sysdbException so that its errcode
      // is included in the message.
      response =
        new Response(3, "errcode " + e.errcode() +
                     " " + e.getMessage());

    } catch (sysdbException e) {
      response = new Response(3, e.toString());

    } catch(ClassCastException e) {
      // This is raised if an element of args is not a String.
      response = new Response(3, e.toString());

    }

    return response;
  }

  /**
   * The eval() method is called to evaluate the command that corresponds
   * to the entered command and entered with the given parse gram.
   */

  public Response eval(ModeState state, Gram gram, List tokenValues,
                       List args, TtyDriver driver) throws IOException {

    Response response = null;

    try {
      String cmd = (String) args.get(0);
      String sub = (String) args.get(1);
      String name = (String) args.get(2);
      String attr = (String) args.get(3);
      // The value is taken from the typed tokens at position 4, not from args.
      String value1 = (String) tokenValues.get(4);
      int val1 = 0;
      String parent;


      try {
        // Non-numeric input returns before anything is written to sysdb.
        val1 = new Integer(value1).intValue();
      } catch (NumberFormatException e) {
        return new Response(3,"Invalid numeric value");
      }

      
      parent = "/sw/apps/notification/security";
      SysdbUtil.setInt(parent, name, attr, val1);


      response = new Response(1);


    } catch (xactSysdbException e) {
      response = 
        new Response(3, "errcode " + e.errcode() + 
		     " " + e.getMessage());

    } catch (sysdbException e) {
      response = new Response(3, e.toString());

    } catch(ClassCastException e) {
      response = new Response(3, e.toString());
    }
    return response;
  }

  /**
   * The noeval() method is called to evaluate the no command that corresponds
   * to the entered command and entered with the given parse gram. 
   * It resets the value to its default.
   */

  public Response noeval(ModeState state, Gram gram, String cmdCode,
                         List tokenValues, List args, TtyDriver driver)
       throws IOException { 
    Response response = null;

    try {
      String cmd = (String) args.get(0);
      String sub = (String) args.get(1);
      String name = (String) args.get(2);
      String attr = (String) args.get(3);
      String parent;

      
      parent = "/sw/apps/notification/security";

      // The default is looked up first and then written back as the current value.
      SysdbUtil.setInt(parent, name, attr, SysdbUtil.defInt(parent, name, attr));

      response = new Response(1);

    } catch (xactSysdbException e) {
      response = 
        new Response(3, "errcode " + e.errcode() + 
		     " " + e.getMessage());

    } catch (sysdbException e) {
      response = new Response(3, e.toString());

    } catch(ClassCastException e) {
      response = new Response(3, e.toString());
    }

    return response;
  }

}
