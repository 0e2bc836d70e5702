/*
 * Implements a CLI command that lists the IMAP sessions held in sysdb as a numbered table. eval
 * calls getImapSessionInfo, which gets a sysdb session name from sessionsDir and repeatedly asks
 * through that session for the next chunk of session data. It appends each binary chunk, releases
 * the session, and deserializes the bytes into a Hashtable. Each sysdb access opens its own
 * sysdbAccess and releases it in a finally block. eval then prints a header and one padded row per
 * table value, returning code 1 for a table or no sessions and code 3 on a failure.
 */
package com.cisco.aesop.imap4.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class show_imap_sessions implements Command {

    /**
     * sysdb path used only to obtain and release a session name; chunk requests and reads use that
     * session name as their path instead.
     */
    private String sessionsDir = "/sw/apps/imap/sessions";
    /**
     * Returned when no session name could be obtained as well as when the table holds no entries.
     */
    private final String NO_IMAP_SESSIONS = "No IMAP sessions.";

    @Override
    public Object clone() {
        // If Object.clone refuses to copy this object, a new nop command is returned in place of a
        // copy.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    /**
      * Reads the binary value data in chunks of 1024 bytes. Concatenates
      * all chunks and converts it back into a Hashtable object.
      *
      * @return imap sessions hashtable
      */
    protected Object getImapSessionInfo() throws Exception {

         ByteArrayOutputStream bd = new ByteArrayOutputStream();
         String sysdbSession = getSession();
         if (sysdbSession != null) {
             try {
                 // doRequest returns true whenever it returns at all, so this loop is left only by
                 // the break below or by an exception, which propagates after the finally block
                 // has released the session.
                 while (doRequest(sysdbSession, "sendNextSessionInfo")) {
                     byte[] dt = getBinaryValue(sysdbSession);
                     if (dt != null) {
                         bd.write(dt);
                     }
                     // Looks like we were processing the last package
                     if (dt == null || dt.length < 1024) {
                         // A chunk shorter than 1024 bytes, or none at all, marks the end of the data.
                         // A total that is an exact multiple of 1024 needs one more request that
                         // returns a short or empty chunk. The session is released on every path.
                         bd.close();
                         break;
                     }
                 }
             } finally {
                 releaseSession(sysdbSession);
             }
         } else {
             return null;
         }

         // If the first chunk is empty, the buffer is empty and ObjectInputStream throws, which
         // eval reports with code 3.
         return deserialize(bd.toByteArray());
      }

      /**
       * Reads SessionNode/binaryValue as binary through the given session and copies it into an
       * array of exactly bin_sz() bytes. A size of zero leaves the result null, which the caller
       * treats as the last chunk.
       */
      private byte[] getBinaryValue(String sysdbSession) {

          sysdbAccess sysdb = null;
          byte[] binaryValue = null;
          try {
              sysdb = new sysdbAccess(sysdbSession);
              attrValue attr = sysdb.get("SessionNode", "binaryValue", attrType.BIN);

              // attr data size
              int dataSize = attr.bin_sz();

              if (dataSize != 0) {
                  binaryValue = new byte[dataSize];
                  attr.bin(binaryValue);
              }

          } catch (sysdbException e) {
              // A read error is passed on so that the caller does not take it for the last chunk.
              e.printStackTrace();
              throw new RuntimeException(e.getMessage(), e);
          } finally {
              try {
                  if (sysdb != null) {
                      sysdb.relse();
                  }
              } catch (Exception e) {
                  // Ignore this exception.
              }
          }
          return binaryValue;
      }

      /**
       * Reads exactly one serialized object from the buffer. An empty or truncated buffer makes
       * the stream constructor or readObject throw.
       */
      private static Object deserialize(byte[] b) throws Exception {

          ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
          Object o = in.readObject();
          in.close();
          in = null;
          b = null;
          return o;
      }

      /**
       * Writing the request string to Request/doCmd asks the session to place the next chunk under
       * SessionNode before getBinaryValue reads it.
       */
      private boolean doRequest(String sysdbSession, String req) {

          sysdbAccess sysdb = null;
          try {
              sysdb = new sysdbAccess (sysdbSession);
              sysdb.set("Request", "doCmd", new attrValue(req));

          } catch (sysdbException e) {
              e.printStackTrace();
              // A request error is passed on so that the caller does not take it for the end of the
              // data.
              throw new RuntimeException(e.getMessage(), e);
          } finally {
              try {
                  if (sysdb != null) {
                      sysdb.relse();
                  }
              } catch (Exception e) {
                  // Ignore this exception.
              }
          }
          return true;
      }

      /**
       * Asks sessionsDir for a new session name by reading Request/getSession as a string. A sysdb
       * error gives null, so getImapSessionInfo returns null and eval reports no sessions.
       */
      private String getSession() {
          attrValue session = null;
          sysdbAccess sysdb = null;
          String sessionName = null;
          try {
              sysdb = new sysdbAccess (sessionsDir);
              session = sysdb.get("Request", "getSession", attrType.STR);
              sessionName = session.str();
          } catch (sysdbException e) {
              e.printStackTrace();
              return null;
          } finally {
              try {
                  if (sysdb != null) {
                      sysdb.relse();
                  }
              } catch (Exception e) {
                  // Ignore this exception.
              }
          }
          return sessionName;
      }

      /**
       * Hands the session name back by writing it to Request/releaseSession. The false returned on
       * error is ignored by its only caller.
       */
      private boolean releaseSession (String session) {
          sysdbAccess sysdb = null;
          try {
              sysdb = new sysdbAccess (sessionsDir);
              sysdb.set("Request", "releaseSession", new attrValue(session));
          } catch (sysdbException e) {
              e.printStackTrace();
              return false;
          } finally {
              try {
                  if (sysdb != null) {
                      sysdb.relse();
                  }
              } catch (Exception e) {
                  // Ignore this exception.
              }
          }
          return true;
      }

      public Response eval(ModeState ms, Gram gram, List args,
              List filters, TtyDriver tty) throws IOException {
          Enumeration enumsh = null;
          PrintWriter out = new PrintWriter(tty.getOutput());
          String[] infoArray = null;
          Hashtable imapSessions = null;

          try {
              // A deserialized object that is not a Hashtable fails this cast and is reported with
              // code 3 through the catch below.
              imapSessions = (Hashtable)getImapSessionInfo();
          } catch (Exception e) {
              e.printStackTrace();
              return new Response (3, e.getMessage());
          }
          try {
              enumsh = null;
              if (imapSessions == null) {
                  return new Response(1, NO_IMAP_SESSIONS);
              }

              enumsh =  imapSessions.elements();

              if (!enumsh.hasMoreElements()) {
                  return new Response(1, NO_IMAP_SESSIONS);
              }

              // Headings start at columns 0, 9, 25 and 54. For example, "Session" is 7 characters,
              // so two spaces bring it to 9, and "IP Address" ends at 19 and is padded to 25.
              StringBuffer header = new StringBuffer();
              header.append("Session");
              while (header.length() < 9) {
                  header.append(" ");
              }
              header.append("IP Address");
              while (header.length() < 25) {
                  header.append(" ");
              }
              header.append("Connect Time");
              while (header.length() < 54) {
                  header.append(" ");
              }
              header.append("User ID");

              out.println(header);
              out.println("===============================================================================");
              StringBuffer sb = new StringBuffer();

              // Rows are numbered from 1 in the Hashtable's enumeration order, which is not
              // sorted. Each value must be a String array with at least three elements, or the
              // cast or indexing throws and code 3 is returned.
              for (int i = 1; enumsh.hasMoreElements(); i++) {
                  sb.setLength(0);

                  infoArray = (String[])enumsh.nextElement();
                  String perUserId = infoArray[1];
                  String perSessionId = infoArray[0];

                  // Create a new Date object
                  Date date = new Date(Long.parseLong(infoArray[2]));
                  // Element 2 is parsed as milliseconds since the epoch and printed in the JVM
                  // default time zone. A non-numeric value throws NumberFormatException, which is
                  // caught below as code 3 after earlier rows were already written.
                  String connectTime = date.toString();

                  // The row number starts at column 3 and is left-aligned there, so i=7 gives "
                  // 7" padded to 9. A field longer than its column gets no padding, and the next
                  // field then follows it with no space.
                  while (sb.length() < 3) {
                      sb.append(" ");
                  }
                  sb.append(i);
                  while (sb.length() < 9) {
                      sb.append(" ");
                  }
                  // Element 0 fills the column that starts at 9, under the second heading, while
                  // element 1 is placed last at column 54.
                  sb.append(perSessionId);
                  while (sb.length() < 25) {
                      sb.append(" ");
                  }

                  sb.append(connectTime);
                  while (sb.length() < 54) {
                      sb.append(" ");
                  }

                  sb.append(perUserId);
                  out.println(sb);
              }

              // Code 1 is also returned for the "No IMAP sessions." cases, so only the printed
              // text tells an empty result from a table.
              return new Response(1);

          } catch (Exception e) {
              return new Response(3, e.getMessage());
          }
      }

      public String sortkey() {
          return "show";
      }
  }
