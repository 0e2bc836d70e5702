/*
 * Prints two fixed-width tables to the terminal: first the configured locations, then the cached
 * locations with an extra expiry column. Each section fetches its entities from
 * AesopLocationHelper, sorts them with AesopEntityComparator(7) and pads each field with spaces so
 * that columns start at offsets 10, 45 and 52 (and 65 for the cached table). An
 * AesopEntityException in the configured section is caught and printing moves on to the cached
 * section. The returned Response is decided by the cached section alone.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityComparator;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopError;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class show_locations implements Command {

  /**
   * Falls back to a nop command if the superclass refuses to clone.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException cnse) {
      return new nop();
    }
  }

  public Response eval(ModeState ms, Gram gram, List args, List options, TtyDriver tty)
      throws IOException {
      PrintWriter out = new PrintWriter(tty.getOutput());

      out.println("Configured Locations - ");
      StringBuffer sb = new StringBuffer();
      sb.append("ID");
      // Each padding loop appends spaces only until the buffer reaches the next column offset, so
      // "ID" becomes "ID" plus 8 spaces before "NAME" at offset 10.
      while (sb.length() < 10)
        sb.append(" ");
      sb.append("NAME");
      while (sb.length() < 45)
        sb.append(" ");
      sb.append("ABBREV");
      while (sb.length() < 52)
        sb.append(" ");
      sb.append("DOMAIN");
      out.println(sb);
      StringBuffer output = new StringBuffer();
      try {
        ArrayList ar = AesopLocationHelper.getAllConfigLocations();

        if (ar == null || ar.size() == 0) {
          out.println("\n No configured locations found \n");
          // Replacing a null or empty result with a fresh empty list lets the sort, loop and total
          // count below run unchanged; the total then prints as 0.
          ar = new ArrayList();
        }
        try {
          // If the comparator does not support these entities, the list is printed in the order
          // the helper returned it.
          Collections.sort(ar, new AesopEntityComparator(7));
        } catch (AesopUnsupportedOpException auoe) {
        } // ignore
        AesopRemoteLocation ent = null;
        for (int i = 0; i < ar.size(); i++) {
          // The buffer is reused for every row, so it is cleared before each entity is appended.
          output.setLength(0);
          ent = (AesopRemoteLocation) ar.get(i);
          String id = ent.getId();
          String localid = null;
          String name = ent.getDescription();
          String abbrv = ent.getAbbreviation();
          String domain = ent.getDomain();
          output.append(id);
          // A value already at or past the offset gets no padding and is not truncated, so an
          // 11-character id pushes the quoted name and later columns one character to the right.
          while (output.length() < 10) {
            output.append(" ");
          }
          output.append("'");
          output.append(name);
          output.append("'");
          while (output.length() < 45) {
            output.append(" ");
          }
          output.append(abbrv);
          while (output.length() < 52) {
            output.append(" ");
          }
          output.append(domain);
          out.println(output);
        }
        // Stays empty when the local location id cannot be looked up, so the line below still
        // prints.
        String lId = "";
        try {
          lId = AesopLocationHelper.getLocalLocationId();
        } catch (AesopEntityException e) { /* not an error */
        }

        out.println("\nLocal location id: " + lId + "\n");
        out.println(ar.size() + " total configured location(s)\n ");
        Response resp = new Response(1);
      } catch (AesopEntityException aee) {
        // A failure while reading configured locations is absorbed here, and execution still falls
        // through to the cached-locations table.
        Response resp = new Response(3, aee.getMessage());
      } // not an error

      out.println("Cached Locations - ");
      sb = new StringBuffer();
      sb.append("ID");
      while (sb.length() < 10)
        sb.append(" ");
      sb.append("NAME");
      while (sb.length() < 45)
        sb.append(" ");
      sb.append("ABBREV");
      while (sb.length() < 52)
        sb.append(" ");
      sb.append("DOMAIN");
      // The cached table adds an EXPIRED? column at offset 65.
      while (sb.length() < 65)
        sb.append(" ");
      sb.append("EXPIRED?");
      out.println(sb);
      output = new StringBuffer();
      try {
        ArrayList ar = AesopLocationHelper.getAllCachedLocations();

        if (ar == null || ar.size() == 0) {
          // Unlike the configured section, an empty or null cached list is turned into an
          // exception, so the command returns Response(3) carrying "No cached locations found".
          throw new AesopEntityException(AesopError.ENTITY_NOT_FOUND, "No cached locations found");
        }
        try {
          Collections.sort(ar, new AesopEntityComparator(7));
        } catch (AesopUnsupportedOpException auoe) {
          // A sort failure is absorbed and the cached list is printed in its fetched order.
          Response resp = new Response(3, auoe.getMessage());
        }
        AesopRemoteLocation ent = null;
        for (int i = 0; i < ar.size(); i++) {
          output.setLength(0);
          ent = (AesopRemoteLocation) ar.get(i);
          String id = ent.getId();
          String name = ent.getDescription();
          String abbrv = ent.getAbbreviation();
          String domain = ent.getDomain();
          // Shows "Yes" only when the entity reports it has expired, and "No" otherwise.
          String expired = "No";
          if (ent.hasExpired())
            expired = "Yes";
          output.append(id);
          while (output.length() < 10) {
            output.append(" ");
          }
          output.append("'");
          output.append(name);
          output.append("'");
          while (output.length() < 45) {
            output.append(" ");
          }
          output.append(abbrv);
          while (output.length() < 52) {
            output.append(" ");
          }
          output.append(domain);
          while (output.length() < 65) {
            output.append(" ");
          }
          output.append(expired);
          out.println(output);
        }
        out.println(ar.size() + " total cached location(s)\n ");
        // Reached only after every cached row is printed.
        return new Response(1);
      } catch (AesopEntityException aee) {
        return new Response(3, aee.getMessage());
      }
  }

  /* Controls command sort to tree structure. */
  public String sortkey() {
    // Sort key that places this command in the command tree.
    return "show locations";
  }
}
