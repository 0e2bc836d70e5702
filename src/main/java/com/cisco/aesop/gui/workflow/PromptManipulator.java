package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;

/**
   * <p> Description: Represents the set of prompts in the system</p>
   * 
   * <p> Title: com.cisco.aesop.gui.workflow.PromptManipulator</p>
   *
   */
public class PromptManipulator extends CommonSysdbOperations implements SysdbCRSConstants {
  /**
   * Per-user prompt nodes live under this directory; the trailing slash lets the user name be
   * appended directly.
   */
  private final static String promptDir = "/sw/apps/wf/ccnapps/prompts/user/";
 
 /**
  *Returns a list containing all the prompts in the system for a particular user.
  */
 public static ArrayList<AVMPrompt> readAll(String myUserName){
 
                ArrayList<AVMPrompt> pp = new ArrayList<AVMPrompt>();
                AVMPrompt ap=null;
                String path = promptDir + myUserName ;
 		ArrayList promptList;
       // A prompt that cannot be read is left out, and a listing failure yields an empty list, so
       // callers get no checked exception.
       try{
         promptList = listNodeNamesInArrayList(path,"aePromptDir");
 		for(int i = 0; i < promptList.size(); i++){
 			   try{
 			      ap = read((String)promptList.get(i), myUserName);
 				  pp.add(ap);
 			   }catch (AVMException av){
               }
 		}
       }catch(nativeSysdbException ns){
 		//prompts could not be listed, so nothing to show in the list
       }
 
    return pp;
 }

 public static AVMPrompt read(String promptname, String myUserName) throws AVMException {
		AVMPrompt ap = null;
        String path = promptDir + myUserName ;
 		try{
 			ap = new AVMPrompt();
            ap.setPromptName(promptname);
            // Any sysdb error while loading the length or date becomes an AVMException naming the
            // prompt.
            ap.setLength(loadIntAttr(path,promptname,"length"));
 			ap.setDate(loadStringAttr(path,promptname,"lastModifiedDate"));
 		}catch(sysdbException se){
 			throw new AVMException("Error while reading the prompt - " + promptname);
 		}
		return ap;
 	}

 /**
  * Attempts to add a prompt by writing its name to the "add" attribute of the prompt directory node.
  */
 public static void add(String myUserName, String promptname) throws AVMException{
  // Native errors keep their message; transaction errors are converted by
  // SysdbCRSRepository.getAVMException.
  try{
             String path = promptDir + myUserName ;
            saveStringAttr(path,"aePromptDir","add",promptname);
       }catch(nativeSysdbException ns){
           throw new AVMException(ns.getMessage());
       }catch(xactSysdbException xe){
           throw SysdbCRSRepository.getAVMException(xe);
       }
 }

 /**
  * Returns a String array containing the names of all the prompts of a user.
  *
  */       
 public static String[] getAllPrompts(String myUserName) throws AVMException {
     Trace.log(Trace.auto_ref, 2, 130);
     String[] scripts = null;
     String path = promptDir + myUserName ;
     try {   
         scripts = listNodeNames(path, "aePromptDir");
     }catch(nativeSysdbException ns){
         Trace.log_str(Trace.auto_ref, 2, 131, ns.toString());
         throw new AVMException(1, ns.toString());
     }
     
     return scripts;
 }
    
/**
 * Deletes an array of prompts. A prompt is deleted by writing its name to the "del" attribute
 * of the prompt directory node.
 *
 */
 public static void delete(CueAaaIntf aaa,String[] prompts,String myUserName) throws AVMException {
 
        String errorstr = "";
 		for(int i = 0; i < prompts.length; i++){
 			 try{
                 // Each prompt is audited before the attempt, and a failure is audited as well.
                 // Later prompts are still tried, and one AVMException at the end names every
                 // failure.
                 GUIAccounting.auditExec(aaa, ": Delete CCN Prompt: " + myUserName + " " + prompts[i]);
                 saveStringAttr(promptDir + myUserName,"aePromptDir","del",prompts[i]);
             }catch(sysdbException se){
                 GUIAccounting.auditExecFail(aaa, ": Delete CCN Prompt: " + myUserName + " " + prompts[i], se.getMessage());
                 errorstr = errorstr + "Delete failed for - " + prompts[i];
             }
 		}
        if(errorstr != "")
            throw new AVMException(errorstr);
 }
 
 /**
  * Requests the specified prompt by writing its name to the "get" attribute of the prompt
  * directory node.
  *
  */
 public static void get(String promptname, String myUserName) throws AVMException{
 	try{
            String path = promptDir + myUserName ;
            saveStringAttr(path,"aePromptDir","get",promptname);
       }catch(Exception xe){
           throw new AVMException("Downloading a prompt failed - " + promptname + " : " + xe.getMessage());
       }
	
 }
    
    public static void renamePrompt(String myUserName,String oldname,String newname) throws sysdbException{
            String path = promptDir + myUserName ;
        // Old and new names travel in one value joined by "#", so renaming a to b writes "a#b".
        // Sysdb errors reach the caller unwrapped.
        saveStringAttr(path,"aePromptDir","rename",oldname + "#" + newname);
    }

 
     public static boolean isPresent(String myUserName,String pName) {
            String path = promptDir + myUserName ;
        // A prompt counts as present when its node has a length attribute.
        return isNode(path,pName,"length");
    }

}
