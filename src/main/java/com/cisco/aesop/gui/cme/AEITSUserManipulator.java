/*
 * Builds one AVMUser account for each distinct, non-empty ephone username in the configuration of
 * the ITSConnection passed to the constructor. Phones that share a username are merged into one
 * account whose extensions combine all of their numbers.
 */
package com.cisco.aesop.gui.cme;

import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.SearchControls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AEITSUserManipulator {
    
    protected ITSConnection db = null;
    
    public AEITSUserManipulator(ITSConnection cmeConnection) {
        db = cmeConnection;
    }
    
    public ArrayList getList() throws AVMException {
        // Passes empty feedback and null controls; the two-argument overload never reads either
        // one.
        return getList("", null);
    }

    public synchronized ArrayList getList(String feedback, SearchControls controls) 
        throws AVMException {
        
        ArrayList returnaccountlist = null;

        List phoneList = db.getConfig(false).getEPhoneList();
        
        // Merge the extensions of all phones belonging to the same user
        HashMap accountlist = new HashMap();

        for(int i = 0; i < phoneList.size(); i++) {
            
            EPhone phone = (EPhone) phoneList.get(i);
        
            // Phones with an empty username are skipped and yield no account.
            if (0 < phone.getUsername().length()) {
                String key = phone.getUsername();
    
                if (accountlist.containsKey(key)) {
                    
                    AVMUser account = (AVMUser)accountlist.get(key);
                    // Copying into a HashSet drops duplicate numbers; for example, extensions
                    // [100, 101] merged with phone numbers [101, 102] give 100, 101 and 102, in
                    // hash order.
                    HashSet extensionset = new HashSet(account.getExtensions());
                    extensionset.addAll(phone.getNumberList());
                    account.setExtensions(new ArrayList(extensionset));
                    
                } else {
                    
                    AVMUser account = new AVMUser();
                    account.setUsername(phone.getUsername());                    
                    // Every name field of a new account is set to the phone's username.
                    account.setFirstName(phone.getUsername());
                                        
                    account.setLastName(phone.getUsername());                    
                    
                    account.setNickName(phone.getUsername());                    
                    
                    account.setDisplayName(phone.getUsername());
                    
                    account.setExtensions(phone.getNumberList());
                    
                    accountlist.put(key, account);
                }
                
            }
        } 

        // The list follows HashMap iteration order, so accounts are not sorted.
        returnaccountlist = new ArrayList(accountlist.values());
        
        return returnaccountlist;
    }

}
