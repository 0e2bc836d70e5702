/*
 * Prints a table of all public lists as number, name and the fixed type "Public", fetched with a
 * comparator built with 1. The whole table is built into one string and written once to the
 * terminal output. A lookup failure returns status 3 before anything is printed.
 */
package com.cisco.aesop.listmanager.cli;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopUnsupportedOpException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_lists_public implements Command {
  public Object clone() {
    try {
        return super.clone();
    } catch (CloneNotSupportedException e) {
    }
    return new nop();
  }

  public Response eval(ModeState modeState, Gram gram, List gTokens,
                       List gValues, TtyDriver io)
      throws IOException {

    ArrayList _s = null;
    
    try {
      // 16: public list
      _s = AesopCollectionHelper.getCollectionByType (AesopConstants.PUBLIC_LIST, new AesopEntityComparator(1));
    } catch (AesopCollectionException cex) {
      return new Response(3, cex.getMessage());
    } catch (AesopUnsupportedOpException unop) {
      return new Response(3, unop.getMessage());
    }

    String _str;

    _str = "List number              List Name                Type\n";

    // With no public lists only the heading line is written.
    if (_s.size() > 0) {
      int _size = _s.size();

      for (int i=0; i<_size; i++) {
        AesopPublicList _pl = (AesopPublicList) _s.get(i);
	String _listName = _pl.getId();
	String _listExt = _pl.getPrimaryExtension();
	// The extension is padded to 25 characters and the name after it to 50 in total, so "Public"
	// starts at column 50 unless a longer value pushes it right; e.g. extension "4000" gains 21
	// spaces.
	while (_listExt.length() < 25) {
	  _listExt = _listExt + " ";
	}

	_listExt += _listName;
	while (_listExt.length() < 50) {
	  _listExt = _listExt + " ";
	}
	_listExt += "Public\n";

	// Each row is appended to _str, whose first line is the heading.
	_str = _str + _listExt;

      }
    }
    
    new PrintWriter(io.getOutput()).write(_str);
    return new Response(1);
  }
}
