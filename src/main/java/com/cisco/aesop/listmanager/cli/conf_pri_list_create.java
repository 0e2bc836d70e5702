/*
 * Creates a private list from parsed command tokens and, in its negated form, deletes it. eval
 * reads the name, primary extension and owner from token positions 3, 5 and 7. It resolves the
 * owner first as a user and then as a group with that exact id, and creates the list with that one
 * owner. noeval reads the same positions and deletes the private list of that name for that owner.
 * Collection and unsupported-operation failures come back as a Response with status 3 and a
 * message rather than being thrown.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class conf_pri_list_create implements ConfigCommand
{
  /**
   * Returns a field copy of this command; if cloning is refused, a nop command is returned so the
   * caller still receives a command object.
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

  /**
   * Returns a Response with status 1 and no message whatever the mode state or tokens.
   */
  public Response nvgen(ModeState modeState, Gram gram, List tokens) 
  {
    return new Response(1);
  }

  public Response noeval(ModeState modeState, Gram gram, String rawInput, List gTokens, List gValues, TtyDriver io) throws IOException 
  {
    String _primary;
    String _name;
    String _owner;

    _name = (String) gTokens.get(3);
    _primary = (String) gTokens.get(5);
    _owner = (String) gTokens.get(7);

    System.out.println ("In noeval, owner = " + _owner);

    try {
      // 32: private list
      AesopCollectionHelper.delete(_name, AesopConstants.PRIVATE_LIST, _owner);
    } catch (AesopCollectionException acex) {
      System.out.println ("Error code: " + acex.getErrorCode());
      System.out.println ("Error msg: " + acex.getMessage());

      // 24: the list does not exist
      if (acex.getErrorCode() == 24) {
	// A missing list gets status 1, the same status as a completed delete, while every other
	// failure below gets status 3.
	return new Response(1, "List does not exist");
      }
      // Other collection codes are prefixed to the text, e.g. code 5 gives "5 Could not delete
      // list".
      return new Response(3, acex.getErrorCode() + " Could not delete list");
    } catch (AesopUnsupportedOpException unop) {
      return new Response(3, "Deletion of this type of list is not supported");
    }

    return new Response(1);
  }

  public Response eval(ModeState modeState, Gram gram, List gTokens, List gValues, TtyDriver io) throws IOException
  {
    String _primary;
    String _name;
    String _owner;
    HashMap newColAttr = new HashMap();

    _name = (String) gTokens.get(3);
    _primary = (String) gTokens.get(5);
    _owner = (String) gTokens.get(7);
    
    System.out.println ("In eval");
    
    // The primary extension is the only attribute handed to the new list.
    newColAttr.put ("primaryExtension", _primary);

    try {
      AesopEntity _q;
      _q = UserHelper.getUser (_owner);
      
      // Owner is not a user: fall back to a group (type 8) with that id
      if (_q == null) {
        ArrayList cList;


        cList = AesopCollectionHelper.getCollectionById (_owner, AesopConstants.GROUP, "" , null, AesopConstants.EXACT_MATCH);
        // Only the first exact-id group match is used; an empty result means the id matched
        // neither a user nor a group.
        if (cList.size() > 0) {
          _q = (AesopEntity) cList.get(0);
        } else {
          return new Response(3, "Invalid owner id");
        } 
      }

      // create takes a list of owners; here it holds just the one resolved user or group.
      ArrayList owners = new ArrayList();
      owners.add(_q);


      AesopCollectionHelper.create (_name, AesopConstants.PRIVATE_LIST, newColAttr, null, owners);
    } catch (AesopCollectionException acex) {
      System.out.println ("Error code: " + acex.getErrorCode());
      System.out.println ("Error msg: " + acex.getMessage());

      return new Response(3, acex.getMessage());
    } catch (AesopUnsupportedOpException unop) {
      return new Response(3, "Creation of this type of list is not supported");
    } catch (BadSyntaxException bsec) {
      return new Response(3, "Invalid syntax for list name/number");
    }
    return new Response (1, "List created");
  }
}
