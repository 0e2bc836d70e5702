/*
 * Reads and changes workflow scripts kept as nodes under one fixed repository directory, using
 * static attribute helpers inherited from CommonSysdbOperations. Script metadata is read from each
 * script's own node. Add, delete and download are requested by writing the script name into an
 * attribute of the directory node, while refresh and restore set an integer flag to 1 on the
 * script's node. Batch operations try every name and report all failures together in one
 * AVMException after the loop, and deletewarning reads the application nodes to see whether
 * scripts are still in use.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;

/**
   * <p> Description: Represents script manipulation as done by the system</p>
   * 
   * <p> Title: com.cisco.aesop.gui.workflow.ScriptManipulator</p>
   *
   */
public class ScriptManipulator extends CommonSysdbOperations implements SysdbCRSConstants {
    /**
     * Ends with a slash so script names can be appended directly to form a node path.
     */
    private final static String scriptDir = "/sw/apps/wf/ccnapps/workflows/craAesop/active/";
	
	/**
	 *Returns a list containing all the scripts in the system.
	 */
	public static ArrayList readAll(boolean all) throws AVMException {
    
        AVMScript as = null;
        ArrayList<AVMScript> ps = new ArrayList<AVMScript>();
        String[] scriptarr ;
		try{
			// A failure to list the directory aborts with AVMException.
			scriptarr = listDirNames(scriptDir);
       }catch(nativeSysdbException ns){
            throw new AVMException("Error while reading scripts - " + ns.getMessage());
        }
		for(int i = 0; i < scriptarr.length; i++){
			try{
              /*For qualifying system attribute*/
              as = read(scriptarr[i]);  
              // With all false, scripts whose isSystem value is 1 are dropped; a failure reading
              // any single script aborts the whole list.
              if(all || as.getIsSystem()!=1)            
				   ps.add(as);
             }catch(AVMException av){
               	throw new AVMException("Error while reading scripts - " + av.getMessage());
			 }
     }
		return ps;
	}

	public static AVMScript read(String scriptname) throws AVMException{
		String path = scriptDir + scriptname ;
        AVMScript as = new AVMScript();
    	as.setScriptName(scriptname);
		try{
            // All six attributes come from the node named script under the script's path; a
            // failure on any of them discards the partial object and throws with the script name.
            as.setCreateDate(loadStringAttr(path,"script","createDate"));
            as.setLastModifiedDate(loadStringAttr(path,"script","lastModifiedDate"));
            as.setLength(loadIntAttr(path,"script","length"));
            as.setAeAccess(loadIntAttr(path,"script","aeAccess"));
            as.setCreationType(loadIntAttr(path,"script","creationType"));
            as.setPrivilege(loadIntAttr(path,"script","privilege"));
        }catch(sysdbException se){
      	  throw new AVMException("Error while reading the script - " + scriptname + ". " + se.getMessage());
         }
		return(as);
	}
	
	public static void upload(String scriptname) throws AVMException{
  try{
             // The upload request is a write of the script name to the add attribute of the
             // directory node; any exception becomes an AVMException.
             saveStringAttr(scriptDir,"aeScriptDir","add",scriptname);
      }catch(Exception xe){
          throw new AVMException("Adding a script failed - " + xe.getMessage());
      }
	
	}

    public static void delete(CueAaaIntf aaa,String[] scripts) throws AVMException {
	
		String errorstr = "";
		for(int i = 0; i < scripts.length; i++){
			 try{
                 // An audit record is written before each attempt and a failure record after a
                 // failed one; errors are concatenated so every script is tried before one
                 // exception is thrown.
                 GUIAccounting.auditExec(aaa, ": Delete CCN Script: " + scripts[i]);
                 saveStringAttr(scriptDir,"aeScriptDir","del",scripts[i]);
             }catch(Exception xe){
                 GUIAccounting.auditExecFail(aaa, ": Delete CCN Script: " + scripts[i], xe.getMessage());   
                 errorstr = errorstr + "Delete failed for - " + scripts[i];
             }
		}
        if(errorstr != "")
            throw new AVMException(errorstr);
	}


    /**
     * Returns true if any of the given scripts is used by an application,
     * or if the applications could not be read.
     */
    public static boolean deletewarning(String[] scripts) throws AVMException {
       boolean flag=false;
       try{
        // Each application directory holds an app node whose script attribute names its script.
        String[] dirNames = CommonSysdbOperations.listDirNames("/sw/apps/wf/ccnapps/applications/craAesop/applications");
        loop:
        for(int i=0;i<scripts.length;i++){
        for(int j=0;j<dirNames.length;j++){
         String scriptName=CommonSysdbOperations.loadStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications/"+dirNames[j],"app","script");
         // Assigns the match result to flag; the labelled break leaves both loops at the first
         // script used by any application, so flag ends true only on a match. The comparison
         // ignores case.
         if(flag=scripts[i].equalsIgnoreCase(scriptName)){
            break loop;
           }
        }
        }

       }catch(sysdbException s){
         s.printStackTrace();
           // Any repository read error is treated as in use, so the method returns true.
           flag=true;
       }
      return flag;
    }

    
	public static void refreshScript(String[] scripts) throws AVMException {
		String errorstr = "";
		for(int i = 0; i < scripts.length; i++){
			 try{
                 // Setting aeRefreshScript to 1 on the script's own node requests the refresh;
                 // failures are gathered as in delete.
                 saveIntAttr(scriptDir + scripts[i],"script","aeRefreshScript",1);
             }catch(Exception xe){
                 errorstr = errorstr + "Refresh Script failed for - " + scripts[i];
             }
		}
        if(errorstr != "")
            throw new AVMException(errorstr);
	}
	
	public static void refreshApp(String[] scripts) throws AVMException {
		String errorstr = "";
		for(int i = 0; i < scripts.length; i++){
			 try{
                 // Same pattern, using the aeRefreshApp flag.
                 saveIntAttr(scriptDir + scripts[i],"script","aeRefreshApp",1);
             }catch(Exception xe){
                 errorstr = errorstr + "Refresh Application failed for - " + scripts[i];
             }
		}
        if(errorstr != "")
            throw new AVMException(errorstr);
	}
	
	public static void restoreScript(String[] scripts) throws AVMException {
		String errorstr = "";
		for(int i = 0; i < scripts.length; i++){
			 try{
                 // Same pattern, using the aeRestoreScript flag.
                 saveIntAttr(scriptDir + scripts[i],"script","aeRestoreScript",1);
             }catch(Exception xe){
                 errorstr = errorstr + "Restore Script failed for - " + scripts[i];
             }
		}
        if(errorstr != "")
            throw new AVMException(errorstr);
	}
	
	public static void get(String scriptname) throws AVMException{
		try{
            saveStringAttr(scriptDir,"aeScriptDir","get",scriptname);
        }catch(Exception xe){
          throw new AVMException("Download Script failed for - " + scriptname + " : " + xe.getMessage());
    }
	
	}
	
    public static boolean isPresent(String scriptName) {

        // A script counts as present when its directory exists under scriptDir.
        return isDir(scriptDir+scriptName);
    }

}
