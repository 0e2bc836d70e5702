package com.cisco.aesop.entity.user;

import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.security.AaaSession;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.users.UserManager;

/**
 *
 * @function Class to verify user permission
 *
 **/

public class AuthorizeCLIUser {
    /**
     *
     * @function to validate permission for add/remove entries in a list
     * @param list
     * @param acc
     * @return true if access is allowed, false otherwise or on error
     **/
    public static boolean allowListAccess(AesopList list, AuthorizeCommandContext acc) {
       boolean rval = false;

       AaaSession sess = acc.mstate.cred();
       // A session authorized for the command's operation list passes at once. Ownership is
       // checked only when that fails.
       if (sess.authorize(acc.operlist))
          rval = true;
       else {
          AesopEntity lu = UserHelper.getLocalUser(sess.getLoggedUserName());
          try {
             // Any exception from the ownership check, including one caused by a missing local
             // user, counts as denial and is not propagated.
             rval = (list.isOwner(lu) ? true : false);
          } catch (Exception e) {
             rval = false;
          }
       }
       return rval;
    }


    /**
     *
     * @function to validate ownership for modification
     * @param groupName
     * @param acc
     * @return true if access is allowed, false otherwise or on error
     **/
    public static boolean allowOwnerAccess(String groupName, AuthorizeCommandContext acc) {
       boolean rval = false;

       AaaSession sess = acc.mstate.cred();
       if (sess.authorize(acc.operlist)) {
          rval = true;
       } else {
          try {
             String userName = sess.getLoggedUserName();

             // A login name equal to the group name always grants access, before any group lookup.
             if (userName.equals(groupName))
                rval = true;
             else {
                UserManager userManager = FndnUserFactory.getInstance().getUserManager();
                GroupManager groupManager = FndnGroupFactory.getInstance().getGroupManager();
                // Any exception here, including from looking up an unknown user or group, denies
                // access.
                rval = (userManager.lookupUser(userName).isGroupOwner(groupManager.lookupGroup(groupName)) ? true : false);
             }
          } catch (Exception e) {
             rval = false;
          }
       }
       return rval;
    }

    /**
     *
     * @function to validate ownership of a mailbox for modification
     * @param mbxName
     * @param acc
     * @return true if access is allowed, false otherwise or on error
     **/
    public static boolean allowMailboxAccess(String mbxName, AuthorizeCommandContext acc) {
       boolean rval = false;

       AaaSession sess = acc.mstate.cred();
       if (sess.authorize(acc.operlist)) {
          rval = true;
       } else {
          try {
			 // The mailbox name is written to the createMbx contract attribute before the
			 // ownership test. If that write throws, access is denied even to the mailbox's own
			 // user.
			 sysdbDir sysdbVoicemail = new sysdbDir("/sw/apps/Voicemail");
             sysdbAttr attrContract = new sysdbAttr(sysdbVoicemail, "createMbx", "mailboxOwnerExists");
             try {
                attrContract.set(new attrValue(mbxName));
             } finally {
                attrContract.relse();
             }

             String userName = sess.getLoggedUserName();

             // Mailbox names are checked the same way as group names: first the user's own name,
             // then group ownership.
             if (userName.equals(mbxName))
                rval = true;
             else {
                UserManager userManager = FndnUserFactory.getInstance().getUserManager();
                GroupManager groupManager = FndnGroupFactory.getInstance().getGroupManager();
                rval = (userManager.lookupUser(userName).isGroupOwner(groupManager.lookupGroup(mbxName)) ? true : false);
             }
          } catch (Exception e) {
             rval = false;
          }
       }
       return rval;
    }


}
