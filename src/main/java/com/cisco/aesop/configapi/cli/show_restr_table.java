package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Prints one named restriction table, or all of them.
 */
public class show_restr_table implements Command {
  
  public Object clone () {
    Object obj;
    try { obj = super.clone(); }
    catch (CloneNotSupportedException e) { obj = new nop(); }
    return obj;
  }

  /**
   * Evaluate command method
   *
   * @param modeState a ModeState value
   * @param gram a Gram value
   * @param list a List value
   * @param listList a List value
   * @param ttyDriver a TtyDriver value
   * @return a Response value
   * @exception IOException if an error occurs
   */
  public Response eval ( ModeState modeState, Gram gram, List list, 
    List listList, TtyDriver ttyDriver ) throws IOException {
    Response result = null;
    PrintWriter out = new PrintWriter(ttyDriver.getOutput());    
    String [] allRestrictionTables = null;
    try {
      // With only two words, or with "all" in any case as the third word, every table name is
      // fetched. Otherwise the third word is the single table to print.
      if (list.size() == 2 || ((String)list.get(2)).equalsIgnoreCase("all")) {        
        allRestrictionTables = RestrictionTable.getAllRestrictionTableNames();
      }else {
        allRestrictionTables = new String[1];
         allRestrictionTables[0] = (String)list.get(2);
      }             
      
      // Each table is printed as the string returned by printRestrictionTable. A
      // ConfigManagerException on any table ends the loop and gives Response(3) with its message.
      for (int i = 0; i < allRestrictionTables.length; i++) {
        out.println(RestrictionTable.printRestrictionTable(allRestrictionTables[i]));
      }
      result = new Response(1);
    }catch (ConfigManagerException psme) { 
      String errorMsg = psme.getMessage();      
      result = new Response ( 3, errorMsg);
    }	
    return result;
  }


   /**
    * Return the sort key root for this command.
    */
   public String sortkey() {
      return "show restriction-table";
   }
}
