/*
 * Lists the public and private lists owned by a user or group id, one row per list with number,
 * name and type. eval reads the owner id from token 3 and checks allowOwnerAccess before any
 * lookup. It then fetches the lists by owner with a comparator built with 1 and writes an owner
 * line, a column heading and fixed-width rows to the session output. noeval always returns status
 * 3.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollection;
import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_lists_owner implements AuthorizeExecCommand {
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
    }
    return new nop();
  }

  public Response noeval(AuthorizeCommandContext acc) throws IOException {
    return new Response(3, "Not supported");
  }

  public Response eval (AuthorizeCommandContext acc)
    throws IOException 
  {
    List tokens = acc.tokens;

    ArrayList oList = null;
    String _ownerId = (String) tokens.get(3);

    // The access check comes first, so a denied caller gets "Access denied" even for an owner that
    // does not exist.
    if (!AuthorizeCLIUser.allowOwnerAccess (_ownerId, acc)) {
      return new Response(3, "Access denied");
    }

    try 
    {
      PrintWriter raw = new PrintWriter(acc.tty.getOutput());
      // 48: public (16) and private (32) lists
      oList = AesopCollectionHelper.getCollectionByOwner (_ownerId, 48, 
                                                          new AesopEntityComparator(1));
      
      String ent;
      ent = "     Owner: " +_ownerId + "\n";
      raw.write (ent);
 
      ent = "          List Number         List Name                List Type\n";
      raw.write (ent);
      ent = null;

      // With no lists, only the owner line and the heading are printed.
      if (oList.size() > 0) 
      {
        for (int i=0; i<oList.size(); i++) 
        {
          AesopCollection tmpCol;
          tmpCol = (AesopCollection) oList.get(i);
          // The number starts after ten spaces and is padded to 30, then a space and the name are
          // padded to 55, and the type string follows with no separator. For example, extension
          // "5000" is 14 characters and gains 16 spaces, " sales" brings it to 36, and 19 more
          // spaces put the type at column 55.
          String _ent = "          " + tmpCol.getPrimaryExtension();
          while (_ent.length() < 30) 
          {
            _ent = _ent + " ";
          }
          _ent += " " + tmpCol.getId();
          while (_ent.length() < 55) 
          {
            _ent = _ent + " ";
          }
          _ent += AesopEntity.getTypeString(tmpCol.getType()) + "\n";
          raw.write (_ent);
        }
      }
    } 
    catch (AesopCollectionException acex) 
    {
      // Collection code 2 is reported as an unknown owner; other codes keep their own message.
      if (acex.getErrorCode() == 2)
      {
	return new Response(3, "No such user or group on this system");
      }
      else
      {
	return new Response(3, acex.getMessage());
      }
    } 
    catch (AesopUnsupportedOpException unop) 
    {
      return new Response(3, unop.getMessage());
    }
    
    return new Response(1);
  }

}
