/*
 * Prints the SMTP client's Running, Urgent and Normal job queues as fixed-width tables, one after
 * another. For each queue, printQueue asks SmtpClient.getJobEntries for a list whose first element
 * is an Integer total, followed by SmtpJobEntry items. When that list holds fewer entries than the
 * total, the header says how many are shown. Both the entry list and each entry's recipient list
 * are consumed with removeFirst while printing, and eval returns Response(1) after all three
 * queues.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.smtp.client.SmtpClient;
import com.cisco.aesop.smtp.client.SmtpJobEntry;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a implementation class of a <code>Command</code> which prints the email jobs
 * waiting in the SMTP client's job queues.
 */

public class show_queues implements Command {

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException cnse) {
      return new nop();
    }
  }

  /**
   * Prints the running, urgent and normal job queues.
   *
   * @param tty The TtyDriver whose output is written to.
   */
  public Response eval(ModeState ms, Gram gram, List args, List options, TtyDriver tty)
      throws IOException {
    // The same writer is passed to each printQueue call, so the three queues appear in the order
    // called.
    PrintWriter pw = new PrintWriter(tty.getOutput());

    printQueue(pw, "Running");
    printQueue(pw, "Urgent");
    printQueue(pw, "Normal");

    return new Response(1);
  }

  /** Prints a single queue. */

  private void printQueue(PrintWriter pw, String jobQueue) {

    LinkedList links = SmtpClient.getJobEntries(jobQueue);
    // Removing the leading count leaves only job entries, so links.size() is the number shown;
    // with a total of 250 and 100 entries the header reads "(Queue size: 250, Showing first:
    // 100)".
    int totalEntryCount = ((Integer) links.removeFirst()).intValue();
    SmtpJobEntry entry = null;

    pw.print(jobQueue + " Job Queue");
    if (totalEntryCount > links.size()) {
      pw.print("(Queue size: " + totalEntryCount + ", Showing first: " + links.size() + ")");
    }
    pw.println();
    pw.println("=================\n");

    StringBuffer line = new StringBuffer();
    line.append("ID");
    while (line.length() < 6) line.append(" ");
    line.append("TYPE");
    while (line.length() < 11) line.append(" ");
    line.append("TIME");
    while (line.length() < 22) line.append(" ");
    line.append("RETRY");
    while (line.length() < 28) line.append(" ");
    line.append("SENDER");
    while (line.length() < 44) line.append(" ");
    line.append("RECIPIENT");
    pw.println(line);

    line = new StringBuffer();
    // A queue with only the count element prints the column header followed by "No entries".
    if (links.size() == 0) {
      pw.println("No entries");
    } else {
      String rId = null;
      while (links.size() > 0) {
        entry = (SmtpJobEntry) links.removeFirst();
        int cnt = 0;
        line.setLength(0);
        line.append(entry.getJobId());
        while (line.length() < 6) line.append(" ");
        switch (entry.getType()) {
          case 0:
            line.append("VPIM");
            break;
          case 1:
            line.append("NDR");
            break;
          case 2:
            line.append("BCST");
            break;
          default:
            // Any type code other than 0, 1 or 2 is labelled UNKN.
            line.append("UNKN");
        }
        while (line.length() < 11) line.append(" ");
        line.append(entry.getSendTime());
        while (line.length() < 22) line.append(" ");
        line.append(entry.getRetryCount());
        while (line.length() < 28) line.append(" ");
        line.append(entry.getSender());
        while (line.length() < 44) line.append(" ");
        LinkedList lls = entry.getRecipients();
        // The first recipient is always appended whatever its length; each later one is added with
        // a comma only while the line stays under 76 characters, so at length 70 "abc" fits
        // (70+3+1=74) but a following "de" (74+2+1=77) becomes ",..." and ends the list.
        while (lls.size() > 0 && line.length() < 79) {
          rId = (String) lls.removeFirst();
          if (cnt++ == 0) {
            line.append(rId);
          } else {
            if (line.length() + rId.length() + 1 < 76) {
              line.append("," + rId);
            } else {
              // remaining recipients don't fit on the line
              line.append(",...");
              break;
            }
          }
        }
        pw.println(line);
      }
    }

    pw.println();
  }

  /** Controls command sort to tree structure. */
  public String sortkey() {
    return "show";
  }
}
