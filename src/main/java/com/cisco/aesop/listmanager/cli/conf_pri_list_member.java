/*
 * Adds an entity to, or with noeval removes it from, a private list identified by its number and
 * owner. Both paths read the list number, owner id, member id and member type keyword from token
 * positions 2, 4, 6 and 8, and look up the private list by exact number under that owner. They
 * check access with AuthorizeCLIUser.allowListAccess, resolve the member through getMember, and
 * pass it in a one-element list to removeMembers or addMembers. Entity error codes are mapped to
 * specific messages, and every failure returns a Response with status 3.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopGroup;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class conf_pri_list_member implements AuthorizeConfigCommand 
{
  /**
   * Falls back to a nop command when cloning is refused.
   */
  public Object clone() 
  {
    try 
    {
      return super.clone();
    } 
    catch (CloneNotSupportedException e) 
    {
    }
    return new nop();
  }

  public Response nvgen(ModeState modeState, Gram gram, List tokens) 
  {
    // Always status 1 with no message, regardless of the arguments.
    return new Response(1);
  }

  public Response noeval (AuthorizeCommandContext acc)
    throws IOException
  {
    List tokens = acc.tokens;

    // Only positions 2, 4, 6 and 8 are read; the positions between them are not used here.
    String _num = (String) tokens.get(2);
    String _ownid = (String)tokens.get(4);
    String _id = (String) tokens.get(6);
    String _type = (String) tokens.get(8);
    
    try {
      // 32: private list
      ArrayList PriCol = AesopCollectionHelper.getCollectionByNumber (_num, AesopConstants.PRIVATE_LIST,
                                                                      _ownid, null, AesopConstants.EXACT_MATCH);

      AesopPrivateList myList;

      // Only the first exact-number match for this owner is used.
      if (PriCol.size() > 0) {
	myList = (AesopPrivateList) PriCol.get(0);

        // Access is checked before the member is resolved, so a denied caller gets "Access denied"
        // even when the member id is unknown.
        if (AuthorizeCLIUser.allowListAccess (myList, acc)) {
          AesopEntity ent;

          ent = getMember (_type, _id, tokens);
          // getMember returns null when no entity matches the id or when the type keyword matches
          // none of its prefixes.
          if (ent == null) {
	    return new Response(3, "No such entity on this system");
          }
        
          ArrayList cc = new ArrayList();
          cc.add (ent);
          myList.removeMembers (cc);
        } else {
	  return new Response(3, "Access denied");
        }
      } else {
	return new Response(3, "No such public list on this system");
      }
    } catch (AesopEntityException aeex) {
      // Code 10 is reported as an unknown member id and code 9 as the entity not being on the
      // list; any other code passes its own message through.
      if (aeex.getErrorCode() == 10) {
        return new Response (3, "Invalid member id " + _id + ". No such entity on this system ");     
      } else if (aeex.getErrorCode() == 9) {
        return new Response(3, _id + " is not member of this list");
      } else {
        return new Response(3, aeex.getMessage());
      }
    } catch (AesopUnsupportedOpException unex) {
      return new Response(3, unex.getMessage());
    }

    return new  Response(1, "Member deleted");
  }

  public Response eval (AuthorizeCommandContext acc)
    throws IOException
  {
    List tokens = acc.tokens;

    String _num = (String) tokens.get(2);
    String _ownid = (String)tokens.get(4);
    String _id = (String) tokens.get(6);
    String _type = (String) tokens.get(8);
    
    try {
      ArrayList PriCol = AesopCollectionHelper.getCollectionByNumber (_num, AesopConstants.PRIVATE_LIST,
                                                                      _ownid, null, AesopConstants.EXACT_MATCH);
      AesopPrivateList myList;
      
      if (PriCol.size() > 0) 
      {
	myList = (AesopPrivateList) PriCol.get(0);
        if (AuthorizeCLIUser.allowListAccess (myList, acc)) 
        {
          AesopEntity ent;

          ent = getMember (_type, _id, tokens);
          if (ent == null) 
          {
	    return new Response(3, "No such entity on this system");         
          }
          ArrayList cc = new ArrayList();
          cc.add (ent);
          // The member goes in as a one-element list; a member already on the list comes back as
          // error code 26, handled below.
          myList.addMembers (cc);
        } 
        else 
        {
	  return new Response(3, "Access denied");
        }
      } else {
	return new Response(3, "No such public list on this system");
      }
    } catch (AesopEntityException aeex) {
      // Same mapping as noeval except that code 26 is reported as the member already being on the
      // list.
      if (aeex.getErrorCode() == 10) {
        return new Response (3, "Invalid member id " + _id + ". No such entity on this system ");     
      } else if (aeex.getErrorCode() == 26) {
        return new Response(3, _id + " is already set as member of this list");
      } else {
        return new Response(3, aeex.getMessage());
      }
    } catch (AesopUnsupportedOpException unex) {
      return new Response(3, unex.getMessage());
    }

    return new  Response(1, "Member added to list");
  }


  // Resolves the member entity from the type keyword prefix (user, group, gdm, list, blind, non-subscriber)
  private AesopEntity getMember (String _type, String _id, List gTokens) 
    throws AesopEntityException,
           AesopUnsupportedOpException
  {
    AesopEntity ret = null;
    String type;

    // Prefixes of the lowercased keyword are tested in order, so "g" alone or any unmatched word
    // falls through every branch and returns null; in the user, group, gdm and list branches an
    // empty id makes charAt(0) throw StringIndexOutOfBoundsException.
    type = _type.toLowerCase();
    System.out.println ("In getMember, type: " + type);
    
    if (type.startsWith ("u")) {
      System.out.println ("I am a group");
      if (Character.isDigit (_id.charAt(0))) {
        ret = UserHelper.getUser (_id);
      } else {
        ret = UserHelper.getUser (_id);
      }
      if (ret == null) {
        System.out.println ("group non-existent");
      }
    } else if (type.startsWith ("gr")) {
      System.out.println ("I am a group");
      ArrayList gList = null;

      // An id starting with a digit is looked up as a group number, anything else as a group name,
      // both as exact matches with an empty owner string.
      if (Character.isDigit(_id.charAt(0))) {
        gList = AesopCollectionHelper.getCollectionByNumber (_id, AesopConstants.GROUP, "" , null, AesopConstants.EXACT_MATCH);
      } else {
        gList = AesopCollectionHelper.getCollectionById (_id, AesopConstants.GROUP, "" , null, AesopConstants.EXACT_MATCH);
      }

      // Only the first match is taken; none leaves ret null.
      if (gList.size() > 0) {
        ret = (AesopGroup) gList.get(0);
      } else {
        System.out.println ("group non-existent");
      }
    } else if (type.startsWith ("gd")) {
      System.out.println ("I am a gdm");
      ArrayList gList = null;
      if (Character.isDigit(_id.charAt(0))) {
        gList = AesopCollectionHelper.getCollectionByNumber (_id, AesopConstants.GDM, "" , null, AesopConstants.EXACT_MATCH);
      } else {
        gList = AesopCollectionHelper.getCollectionById (_id, AesopConstants.GDM, "" , null, AesopConstants.EXACT_MATCH);
      }

      if (gList.size() > 0) {
        ret = (AesopGroup) gList.get(0);
      } else {
        System.out.println ("gdm no found");
      }
    } else if (type.startsWith ("l")) {
      System.out.println ("I am a list");

      ArrayList gList = null;

      // A list member is searched under the owner at token position 10, so this branch needs at
      // least eleven tokens.
      String _owner = (String) gTokens.get (10);

      if (Character.isDigit(_id.charAt(0))) {
        gList = AesopCollectionHelper.getCollectionByNumber (_id, AesopConstants.PRIVATE_LIST, _owner , null, AesopConstants.EXACT_MATCH);
      } else {
        gList = AesopCollectionHelper.getCollectionById (_id, AesopConstants.PRIVATE_LIST, _owner, null, AesopConstants.EXACT_MATCH);
      }

      if (gList.size() > 0) {
        ret = (AesopPrivateList) gList.get(0);
      } else {
        System.out.println ("list no found");
      }
    } else if (type.startsWith ("b")) {
      System.out.println ("I am blind");
      // A blind address is created for any id without a lookup; only its boolean argument depends
      // on UMG functionality, false when present and true otherwise.
      if (AesopUmgSettings.hasUmgFunctionality()) {
        System.out.println ("UMG is enabled, always accept it");
        ret = new AesopBlindAddress (_id,false);
      } else {
        ret = new AesopBlindAddress (_id,true);
      }
    } else if (type.startsWith ("n")) {
      // A non-subscriber is built from the id alone with no lookup, so this branch never returns
      // null.
      ret = new ExternalUser(_id);
    }
    return ret;
  }

}
