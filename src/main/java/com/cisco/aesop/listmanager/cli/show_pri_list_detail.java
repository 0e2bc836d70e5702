/*
 * Prints the details of one private list to the caller's terminal. eval reads the lookup kind from
 * token 4, the number or name from token 5 and the owner from token 7, and takes the first exact
 * match among that owner's private lists. After allowListAccess passes, it writes a header block
 * followed by owner and member rows, each padded and labelled through getType. noeval always
 * returns status 3.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPrivateList;
import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_pri_list_detail implements AuthorizeExecCommand {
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

  public Response eval(AuthorizeCommandContext acc)
    throws IOException
  {
    ArrayList PriCol = null;
    List tokens = acc.tokens;
    String _type = (String) tokens.get(4);
    String _id = (String) tokens.get(5);
    String _owner = (String) tokens.get(7);

    // Lowercasing lets the "nu" prefix test ignore case; any keyword not starting with "nu" is
    // treated as a name.
    _type = _type.toLowerCase();

    try 
    {

      // 32: private list
      if (_type.toLowerCase().startsWith("nu")) 
      {
        // The owner token narrows the search, so the same number or name under another owner is
        // not found.
        PriCol = AesopCollectionHelper.getCollectionByNumber (_id, AesopConstants.PRIVATE_LIST, _owner, null, AesopConstants.EXACT_MATCH);
      } 
      else 
      {
        PriCol = AesopCollectionHelper.getCollectionById (_id, AesopConstants.PRIVATE_LIST, _owner, null, AesopConstants.EXACT_MATCH);
      }
      if (PriCol.size() > 0) 
      {
      	AesopPrivateList myCol;

      	myCol = (AesopPrivateList) PriCol.get(0);
        // Access is judged on the found list, so a missing list reports "No such list on the
        // system" without any access check.
        if (AuthorizeCLIUser.allowListAccess (myCol, acc)) 
        {
          AesopEntityComparator aeac = new AesopEntityComparator (1);
          ArrayList members = myCol.getMembers (aeac);

          ArrayList owners = myCol.getOwners (aeac);
          
          // Output goes straight to the session stream; the Response on success carries status 1
          // and no text.
          PrintWriter raw = new PrintWriter(acc.tty.getOutput());

          String _str = "";

          _str += "     Number: " + myCol.getPrimaryExtension() + "\n";
          _str +=  "     Name: " + myCol.getId() + "\n";
          _str += "     Type: " + "Private" + "\n";
          _str += "     Description: " + myCol.getDescription() + "\n";
          _str += "     Owners:" + "\n";

          raw.write (_str);
          _str = null;
          if (owners.size() > 0) {
            System.out.println ("Owner count: " + owners.size());
            for (int i=0; i<owners.size(); i++) {
              AesopEntity ent = (AesopEntity) owners.get(i);
              // Same layout as the member rows: ten-space indent, id padded to 30 characters, one
              // space, then the label; a 25-character id gets no padding.
              _str = "          " + ent.getId();
              while (_str.length() < 30) {
                _str = _str + " ";
              }
              raw.write (_str + " " + getType(ent.getType()) + "\n");
              _str = null;
            }
          }

          raw.write ("     Members:" + "\n");

          // With no members only the "Members:" heading appears.
          if (members.size() > 0) {
            System.out.println ("Member count: " + members.size());
            for (int i=0; i<members.size(); i++) {
              AesopEntity ent = (AesopEntity) members.get(i);
              _str = "          " + ent.getId();
              while (_str.length() < 30) {
                _str = _str + " ";
              }
              raw.write (_str + " " + getType(ent.getType()) + "\n");
              _str = null;
            }
          }
        } else {
          return new Response(3, "Access denied");
        }

      } else {
	return new Response(3, "No such list on the system");
      }
    } catch (AesopCollectionException cex) {
      return new Response(3, cex.getMessage());
    } catch (AesopUnsupportedOpException unop) {
      return new Response(3, unop.getMessage());
    }

    return new Response(1);
  }

  /**
   * Labels the same codes as the public detail view plus 32 for a private list; a code outside the
   * cases, such as the combined 48, gives "Invalid type".
   */
  private String getType (int _i) {
    String ret = "";

    switch (_i) {
      case 1: 
        ret = "Local User";
        break;
      case 2:
        ret = "Remote User";
        break;
      case 16:
        ret = "Public List";
        break;
      case 32:
        ret = "Private List";
        break;
      case 8:
        ret = "Group";
        break;
      case 128:
        ret = "Blind Address";
        break;
      case 1024:
        ret = "Non Subscriber";
        break;
      case 64:
        ret = "General Delivery Mailbox";
        break;
      default:
        ret = "Invalid type";
        break;
    }

    return ret;
  }
}
