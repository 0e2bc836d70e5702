package com.cisco.aesop.smtp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.location.UmgLocation;
import com.cisco.aesop.voicemail.client.Message;
import com.cisco.aesop.voicemail.client.VMInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SmtpSenderThread extends Thread {

  // Format used for representing time in email messages
  private SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ##### (zzz)");

  private String boundary = null; // Current attachment boundary

  private static String ipChars = "0123456789.";  // valid characters for an ip address

  // Line length limits: lines are folded at the lower limit, and may run up to
  // the upper limit when no fold point can be found
  private static final int MIN_MAX_LINE_LENGTH = 78;
  private static final int MAX_MAX_LINE_LENGTH = 998;

  private SmtpService smtpService = null;
  private DnsAgent dnsAgent = null;
  private SmtpJob Job = null;

  private AesopRemoteLocation currentRn = null;

  // Domain name of this system
  private String localDomain = "";
  private boolean G711 = false;

  private PrintWriter file = null;
  private PrintWriter out = null;  // Output stream to socket
  private BufferedReader in = null;   // Input stream from socket

  private int currLineLength = 0;  // Number of octets on line currently being generated

  private LinkedList allRecipients = null;  // All recipients
  private LinkedList recipients = new LinkedList();  // All but the ones serviced in this connection

  private int threadNo = 0;

  // True when the currently-being-serviced super-location is a UMG
  private boolean isForUmg = false;

  protected SmtpSenderThread(SmtpService smtpService, DnsAgent dnsAgent, SmtpJob Job, int threadNo) {

    this.smtpService = smtpService;
    this.dnsAgent = dnsAgent;
    this.Job = Job;
    this.threadNo = threadNo;
  }

  /**
   * Subroutine to send output to remote server
   */
  protected boolean send(String data) throws SmtpException {

    if (out == null) return false;

    // Data waiting to be read before anything is sent is taken as a disconnect, and the call
    // returns false without writing.
    try {

      // Don't send if we have received something - assume socket has been disconnected!
      if (in.ready())
        return false;
    } catch (IOException e) {
    }

    String toSend = null;

    while (data.length() > 0) {

      int lbIndex = data.indexOf("\r\n");

      // If there is an end of line before the end of data, send just up to there
      if (lbIndex != -1 && lbIndex + 2 < data.length()) {
        toSend = data.substring(0, lbIndex + 2);
        data = data.substring(lbIndex+2);
      }
      // Else send the remainder of the data
      else {
        toSend = data;
        data = "";  // To drop out of loop
      }

      int maxLineLength = MIN_MAX_LINE_LENGTH;

      // Shouldn't send data on a line longer than max minus CRLF, if supplied
      int crlf = (toSend.endsWith("\r\n")) ? 2 : 0;

      // While data is longer than max line length
      while (currLineLength + toSend.length() > maxLineLength + crlf) {

        // Find the last semicolon/comma/tab/space before the end of the line
        int maxLineIndex = maxLineLength - currLineLength;

        int lastFoldIndex = toSend.lastIndexOf(";", maxLineIndex);

        if (lastFoldIndex == -1) {
          lastFoldIndex = toSend.lastIndexOf(",", maxLineIndex);

          if (lastFoldIndex == -1) {
            lastFoldIndex = toSend.lastIndexOf("\t", maxLineIndex);

            // a tab at the start of the line is not a fold point
            if (lastFoldIndex < 1) {
              lastFoldIndex = toSend.lastIndexOf(" ", maxLineIndex);
            }
          }
        }
        if (lastFoldIndex != -1) {

          String dataToPrint = toSend.substring(0, lastFoldIndex + 1) + "\r\n";

          out.print(dataToPrint);

          if (file != null && SmtpService.COPY_MSGS) {
            file.print(dataToPrint);
            file.flush();
          }
          // If continuing, start a new line
          toSend = "\t" + toSend.substring(lastFoldIndex + 1).trim() + ((crlf == 2) ? "\r\n" : "");
          currLineLength = 0;
        }
        else if (maxLineLength == MIN_MAX_LINE_LENGTH ) {  //still line length is > max
          // Nothing to fold at, so try again with the larger line length limit
          maxLineLength = MAX_MAX_LINE_LENGTH;
        } else {  //nothing we can do
          throw new SmtpException("Invalid long line length: " + data.length() + ", " + data);
        }
      }

      // Only keep track of the line length if no crlf was supplied
      currLineLength = (crlf == 0) ? toSend.length() : 0;

      out.print(toSend);
      out.flush();

      if (file != null && SmtpService.COPY_MSGS) {
        file.print(toSend);
        file.flush();
      }
    } // while there is data to send

    Thread.yield();

    return true;
  }

  /**
   * Method to send Base64 encoded data using a valid SMTP end of line,
   * and not limiting the line length.
   */
  protected boolean sendBase64(String data) throws SmtpException {

    if (out == null) return false;

    try {

      // Don't send if we have received something - assume socket has been disconnected!
      if (in.ready())
        return false;
    } catch (IOException e) { }

    out.print(data);
    out.flush();

    if (file != null && SmtpService.COPY_MSGS) {
      file.print(data);
      file.flush();
    }

    Thread.yield();

    return true;
  }

  public void run() {

    try { sendJob(); }
    finally {
      // Runs even when sendJob throws, so the thread is always reported done.
      SmtpSender.threadDone();
    }
  }

  private void sendJob() {

    // Groups the recipients by destination location and sends the message
    // to each group over its own SMTP connection.

    Socket socket = null;
    Job.getMsgInfo();
    String sender = Job.getSender();

    Debug.log(this, 3, threadNo + ": Sender " + sender);

    String vpimAddress = new Sender(sender).getVPIMAddress();

    LinkedList recipients = Job.getRecipients();

    SmtpJob repJob = null; // Job holding the recipients served by the current connection
    int reason; // Reason for NDR

    int type = Job.getType();

    AesopRemoteLocation loc = null;

    try {
      loc = AesopLocationHelper.getLocalLocation();
    } catch (AesopEntityException e) {

      Debug.log(this, 3, threadNo + ": Got exception: " + e.getMessage());
    }

    // Every recipient is NDRed with reason 107 and the job is not tried.
    if (loc == null || !loc.isEnabled()) {

      // No usable local location: fail all recipients
      try {
        sendNDR(Job, recipients, 107);
      } catch (Exception e) { }

      return;
    }

    while (recipients.size() > 0) {

      Debug.log(this, 3, threadNo + ": allRecipients.size(): " + recipients.size());

      // Re-queue the current job if a more urgent job is pending in the queue
      if (!Job.isUrgent() && SmtpJobQueue.isUrgentJobPending()) {

        Job.setRecipients(recipients);

        try {
          SmtpSender.insertInQueue(Job);
        } catch (SmtpException e) {

          Debug.log(this, 3, threadNo + ": Error inserting job in queue: " + e);
        }

        return;
      }
      Debug.log(this, 3, threadNo + ": No urgent job pending");
      // Keep track of what is good, and what is bad
      LinkedList currServedRecipList = new LinkedList(); // Served by this connection
      LinkedList failedAddrList = new LinkedList(); // Permanently rejected at RCPT TO
      LinkedList worked = new LinkedList(); // Accepted at RCPT TO
      LinkedList failed = new LinkedList();  // To be retried

      // A nonzero reason with delNow false sends the NDR at once. A nonzero reason with delNow
      // true leaves the recipients to retry, and the reason is used only when retries run out.
      boolean delNow = true;
      reason = 0;

      try {
        localDomain = AesopLocationHelper.getLocalLocationDomain();
      } catch (AesopEntityException e) {
        localDomain = "";
      }

      try {

        try {

          Debug.log(this, 3, threadNo +  ": localDomain: " + localDomain);

          G711 = false;

          // Take the first recipient and all others at the same location
          SmtpServer[] target;
          try {
            target = getSmtpServer(recipients, currServedRecipList, type);
          } finally {

          if (recipients.size() > 0) {

            // Store recipients not serviced by this connection in the original job
            Job.setRecipients(recipients);

            // copy this job to keep ALL other data
            repJob = Job.copyNoRecipients();
          }
          else repJob = Job; // All serviced

          // Job now keeps only the recipients not yet served and repJob only this connection's
          // group. When every recipient is served, repJob is Job itself.
          repJob.setRecipients(currServedRecipList);
          }

          int targetIndex = 0;
          String remoteHost = null;

          // Servers are tried in order. For a UMG, each failed index is marked offline before the
          // next one is tried.
          while (true) {

            try {
              remoteHost = target[targetIndex].getIpStr();

              // Connect to the supplied address
              Debug.log(this, 3, threadNo + ": Connecting to: " + remoteHost);
              if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
                atraceLog.log_str(SmtpTrace.tRef1, remoteHost, SmtpTrace.M_CONNECT);

              socket = new Socket(remoteHost, target[targetIndex].getPort());

            } catch (IOException e) {

              if (isForUmg) {
                markUmgOffline(targetIndex);
              }

              targetIndex++;
              if (targetIndex < target.length) {
                // Try the next smtp address for the location
                continue;
              } else {
                throw new IOException("Unable to connect to : " + target[0].getIpStr() + ":" + target[0].getPort());
              }
            }
            break;
          }

          out = new PrintWriter(socket.getOutputStream());
          in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

          if (SmtpService.COPY_MSGS) {
            String fileName = System.getProperty("aesop.data", "data") + "/networkMessages/outbound/" + new Long(System.currentTimeMillis()).toString() + ".txt";
            file = new PrintWriter(new FileOutputStream(new File(fileName)));
          }
          // 300000 ms is 5 minutes.
          socket.setSoTimeout(300000);

          String response;

          Debug.log(this, 3, threadNo + ": Waiting for initial response");

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log(SmtpTrace.tRef1, SmtpTrace.M_INITRSP);

          // Wait for 220 greeting
          String line = in.readLine();

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

          if (line == null) {

            if (isForUmg) {
              markUmgOffline(targetIndex);
            }
            throw new SmtpException("Far end dropped connection");
          }
          // The trailing space means only a single-line greeting is accepted; a "220-"
          // continuation line ends up in the exception below.
          if (!line.startsWith("220 ")) {

            if (isForUmg) {
              markUmgOffline(targetIndex);
            }
            // Permanent error - invalid delivery address
            if (line.indexOf(" 5.3.") != -1) {
              reason = 104;
              delNow = false;
            }

            throw new SmtpException("Invalid response to Socket Connect: " + line);
          }

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, "EHLO", SmtpTrace.M_SENDING);

          Debug.log(this, 3, threadNo + ": Sending EHLO");

          // Send an EHLO
          send("EHLO " + localDomain + "\r\n");

          // Wait for the 250 response
          line = in.readLine();

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

          // A multi-line EHLO reply begins "250-", which passes here; its remaining lines are read
          // by the loop below.
          if (!line.startsWith("250")) {

            // EHLO not supported: fall back to HELO
            if (line.startsWith("500") || (line.startsWith("501") || line.startsWith("502"))) {

              Debug.log(this, 3, threadNo + ": Sending HELO");

              if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
                atraceLog.log_str(SmtpTrace.tRef1, "HELO", SmtpTrace.M_SENDING);

              send("HELO " + localDomain + "\r\n"); response = in.readLine();

              if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
                atraceLog.log_str(SmtpTrace.tRef1, response, SmtpTrace.M_RECEIVE);

              if(!response.startsWith("250")) {
                throw new SmtpException("Invalid response to HELO: " + response);
              }
            } else {
              throw new SmtpException("Invalid response to EHLO: " + line);
            }
          }  // if (!line.startsWith("250"))

          // Read any further 250 lines of the response, noting whether the
          // far end supports X-VPIM-Wave
          socket.setSoTimeout(500); //wait 1/2 sec for responses

          try {
            while ((line = in.readLine()) != null) {
              if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
                atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

              Debug.log(this, 3, threadNo + ": Received after HELO: " + line);

              if (!line.startsWith("250")) {
                throw new SmtpException("Invalid multiline response to HELO");
              } else {
                SmtpString extension = new SmtpString(line);
                int xvpimwaveIndex = extension.indexOf("X-VPIM-Wave");

                if (xvpimwaveIndex != -1) { //send G711
                  G711 = true;
                }
              }

            }
          } catch (InterruptedIOException iioe) {
            // No more lines within the timeout
          }

          socket.setSoTimeout(300000); //Set to normal value

          Debug.log(this, 3, threadNo + ": Sending MAIL FROM");

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, "MAIL FROM " + vpimAddress, SmtpTrace.M_SENDING);

          // Send MAIL FROM
          send("MAIL FROM: " + encloseAddress(vpimAddress) + "\r\n");

          // Wait for 250 response
          line = in.readLine();

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

          // A trailing space is required, so only a single-line 250 reply counts as success.
          if (!line.startsWith("250 ")) {

            reason = 103; // Hard error
            delNow = false;
            throw new SmtpException("Invalid response to MAIL FROM: " + line);
          }

          Debug.log(this, 3, threadNo + ": Sending RCPT TO");

          // Send a RCPT TO for each recipient served by this connection
          for (int addrIndex = 0; addrIndex < currServedRecipList.size(); addrIndex++) {

            // worked collects the converted SMTP addresses, while currServedRecipList keeps the
            // original recipient strings.
            String recipient = smtpAddr((String)currServedRecipList.get(addrIndex), type, remoteHost);

            if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
              atraceLog.log_str(SmtpTrace.tRef1, "RCPT TO " + recipient, SmtpTrace.M_SENDING);

            // Send 'RCPT TO' and wait for response
            send("RCPT TO: " + encloseAddress(recipient, true) + "\r\n");
            line = in.readLine();

            if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
              atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

            if (!line.startsWith("250 ")) {
              // 5xx is a permanent error, anything else is retried later
              Debug.log(this, 3, threadNo + ": send: RCPT TO response: " + line);

              if (line.startsWith("5") || line.indexOf(" 5.") != -1) {
                // The post-decrement keeps the index on the element that moved into the removed
                // slot. A leading 5 or an enhanced " 5." code fails that recipient at once; any
                // other reply leaves it for retry.
                failedAddrList.add(currServedRecipList.remove(addrIndex--)); // Just fail this one
              }
              else {
                failed.add(currServedRecipList.remove(addrIndex--));  // Retry this one later
              }
            } else {

              worked.add(recipient);
            }
          }

          // Rejected recipients have already been moved out, so the catch adds nothing here.
          // reason is set while delNow stays true, so the retry-later recipients still go to
          // retry.
          if (worked.size() == 0) {

            reason = 102;
            throw new SmtpException("No valid recipients");
          }

          Debug.log(this, 3, threadNo + ": Sending DATA");

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, "DATA", SmtpTrace.M_SENDING);

          // Send the DATA command
          send("DATA\r\n");

          // 120000 ms is 2 minutes.
          socket.setSoTimeout(120000);

          // Wait for the 354 response
          line = in.readLine();

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

          if (!line.startsWith("354 ")) {

            reason = 103; // Hard error
            if (line.startsWith("5") || line.indexOf(" 5.") != -1)
              delNow = false;

            throw new SmtpException("Invalid response to DATA: " + line);
          }

          // currentRn was set by getSmtpServer for this group. Encoding 2 resolves to 0 when the
          // far end advertised X-VPIM-Wave and to 1 otherwise.
          int userEncoding = currentRn.getOutboundEncoding();

          // Encoding 2: choose by whether the far end supports X-VPIM-Wave
          if (userEncoding ==2) {
            if (G711) {
              userEncoding = 0;
            } else {
              userEncoding = 1;
            }
          }
          Debug.log(this, 3, threadNo + ": domain: " + currentRn.getDomain() +
                      ", sendSpokenName: " + currentRn.getSendSpokenName() +  ", sendVCard: " + currentRn.getSendVCard());

          if (type == 0) {

            VpimSender vpimSender = new VpimSender(this);
            vpimSender.sendVpim(sender, worked, repJob.getMsgInfo(), userEncoding, currentRn.getSendSpokenName(), currentRn.getSendVCard());
          } else if (type == 2)
          {

            VpimSender vpimSender = new VpimSender(this);
            // for Broadcast dont send spoken name, vcard
            vpimSender.sendVpim(sender, worked, repJob.getMsgInfo(), userEncoding, false, false);
          } else {

            VpimNdrSender vpimNdrSender = new VpimNdrSender(this);
            vpimNdrSender.sendNdr(sender, worked, repJob.getMsgInfo(), userEncoding);
          }

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
              atraceLog.log_str(SmtpTrace.tRef1, "End of DATA", SmtpTrace.M_SENDING);

          // Send the 'end of data'
          send("\r\n.\r\n");
          // 600000 ms is 10 minutes.
          socket.setSoTimeout(600000);

          // Read the response
          line = in.readLine();

          Debug.log(this, 3, threadNo + ": Got Response: " + line);

          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log_str(SmtpTrace.tRef1, line, SmtpTrace.M_RECEIVE);

          if (!line.startsWith("250 ")) {

            reason = 103; // Hard error
            if (line.startsWith("5") || line.indexOf(" 5.") != -1)
              delNow = false;

            // This overrides the 103 set above.
            if (line.indexOf("5.7.9") != -1) {
              reason = 105;
            }
            throw new SmtpException("Invalid response to DATA: " + line);
          }

          SmtpService.incrSentCount(currentRn.getId());

          Debug.log(this, 3, threadNo + ": Sent Smtp message");
        }
        catch (Exception e) {

          Debug.reportErr(this, "run", 2, "Got exception: " + e);
          e.printStackTrace();

          String errMsg = e.getMessage();

          // This matches the message thrown by getSmtpServer; changing that text there stops these
          // recipients from getting an immediate NDR and sends them to retry instead.
          if (errMsg != null && errMsg.indexOf("Cannot find location for address") != -1) {

            reason = 102;
            delNow = false;
          } else if (errMsg != null && errMsg.indexOf("Message not found") != -1) {

            reason = 103;
            delNow = false;
          }

          // Recipients not yet moved out, whether or not they were tried, are retried. worked is
          // cleared so nothing counts as sent.
          if (currServedRecipList.size() > 0) failed.addAll(currServedRecipList);

          worked.clear();
        } finally {

          try {

            // Any error while closing is swallowed. out and file are nulled so the next location
            // group opens its own streams.
            if (socket != null) {
              try {
                send("RSET\r\n");
                in.readLine();
                send("QUIT\r\n");
              } catch (Exception rse) {}
              out.close();
              in.close();
              socket.close();
            }

            if (file != null) {
              file.close();
            }

            socket = null;
            out = null;
            file = null;

          } catch (Exception il ) {}
        } // finally

        Debug.log(this, 3, threadNo + ": Connection closed");

        // Permanently rejected recipients get an NDR, the job itself is kept
        if (failedAddrList.size() > 0) {
          // remove is false here, so the job stays queued for the recipients that are retried.
          sendNDR(repJob, failedAddrList, 102, false);
        }

        if (reason != 0 && !delNow) {
          // Hard failure
          sendNDR(repJob, failed, reason);
        }
        else if (failed.size() == 0) {
          try {
            SmtpSender.removeFromQueue(repJob);
          } catch (Exception e) {}
        }
        else {
          if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
            atraceLog.log(SmtpTrace.tRef1, SmtpTrace.M_FAILED);

          // Set recipients to be those remaining
          repJob.setRecipients(failed);

          try {
            // Retry in 15 minutes while within the retry period,
            // otherwise send an NDR and remove the job
            long sendTime = System.currentTimeMillis() + 900000L;

            if (sendTime - repJob.getQueuedTime() <= SmtpService.RETRY_HOURS * 60 * 60 * 1000 + 300000) {
              repJob.setSendTime(sendTime);
              repJob.getRetryCount();

              // A DDR goes out once the job has been queued for DDR_MINUTES, if DDRs are enabled.
              // Type 1 jobs never get one.
              if (System.currentTimeMillis() - repJob.getQueuedTime() >= SmtpService.DDR_MINUTES * 60 * 1000
                && SmtpService.VOICEMAIL_DDR && repJob.getType() != 1) {
                sendDDR(repJob);
              }

              Debug.log(this, 3, threadNo + ": Updating job queue for job id: " + repJob.getJobId());

              repJob.incrementRetryCount();
              SmtpSender.updateQueue(repJob);

            } else {
              // Retries exceeded, fail remaining..
              if (reason == 0)
                reason = 104;

              sendNDR(repJob, failed, reason);
            }
          } catch (SmtpException e) {
            Debug.reportErr(this, "run(3)", 2, "Got Exception: " + e.getMessage());
          } // catch
        } // failed.size() > 0
      } // try
      catch (Exception e) {

        e.printStackTrace();
        Debug.reportErr(this, "run(4)", 2, "Got Exception: " + e.getMessage());

        // An exception thrown outside the connection handling, such as in sendNDR or updateQueue,
        // also NDRs this group with reason 103.
        if (currServedRecipList.size() > 0) failed.addAll(currServedRecipList);

        try {
          sendNDR(repJob, failed, 103);
        } catch (Exception ex) {
          Debug.reportErr(this, "run(5)", 2, "Got Exception: " + ex.getMessage());
        }
      }

      // The split-off copy was handled on its own, so the remaining recipients of the original job
      // are written back here.
      if (repJob != Job) {
        // Update the recipients in this job
        Debug.log(this, 3, threadNo + ": Updating recipients for job id: " + Job.getJobId());
        SmtpJobQueue.updateJobRecipients(Job);
      }
    } // while recipients remain

  }

  /**
  * Send an NDR to the sender of a job for each of the failed recipients,
  * then remove the job from the queue.
  * If the NDR cannot be sent, the job is requeued with the failed recipients.
  */
  private void sendNDR(SmtpJob Job, LinkedList failed, int reason) throws Exception {

    sendNDR(Job, failed, reason, true);
  }

  private void sendNDR(SmtpJob Job, LinkedList failed, int reason, boolean remove) throws Exception {

    Debug.log(this, 3, "In send NDR");

    // Type 1 jobs are only removed from the queue
    if (Job.getType() == 1) {
      try {
        SmtpSender.removeFromQueue(Job);
      } catch (SmtpException e) { return; }
    }
    else {
      String sender = Job.getSender();

      if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
        atraceLog.log_str(SmtpTrace.tRef1, sender, SmtpTrace.M_NDR);

      VMInterface vmi = null;

      try {

        LinkedList senders = new LinkedList();
        senders.add(sender);

        vmi = new VMInterface();

        String msgid = Job.getMessageId();
        Message oldMsg = null;

        try {

          oldMsg = vmi.getMessage(msgid);
        } catch (Exception e) {

          // When the original message cannot be fetched, a placeholder dated at the job's queue
          // time is attached instead.
          oldMsg = vmi.newMessage("Unknown", new Date(Job.getQueuedTime()));
        }

        // Don't send an NDR about an NDR or a DDR
       if(oldMsg.getType() != 3 && oldMsg.getType() != 4 && oldMsg.getType() != 6){

        String rootDomain = "";
        String prefix = "";

        try {

          rootDomain = AesopLocationHelper.getLocalLocationDomain();
          prefix = AesopLocationHelper.getLocalLocationPhonePrefix();
        } catch (AesopEntityException e) { }

        Message m = null;

          // One NDR message is created per failed recipient, and each is sent to the job's sender.
          for (int recipCnt = 0; recipCnt < failed.size(); recipCnt++) {

            m = vmi.newMessage((String)failed.get(recipCnt), new Date(System.currentTimeMillis()));
            m.setType(3);
            m.addAttachment(oldMsg);

            m.setNdrReason(reason); // failed reason into message
            m.sendImmediate(senders, rootDomain, prefix, false);
          } // for
       }
        if(remove){
        try {
          SmtpSender.removeFromQueue(Job);
        } catch (Exception e) { }
        }

      } catch (Exception e) {

        if (!SmtpService.isOffline()) {
          Debug.reportErr(this, "NDRSender", 2, "Got Exception : " + e.getMessage());
        }

        Debug.log(this, 3, threadNo + ": sendNDR: Updating job queue for job id: " + Job.getJobId());

        Job.setRecipients(failed);
        try {
          SmtpSender.updateQueue(Job);
        } catch (SmtpException ee) { }
      } finally {
        if (vmi != null) {
          vmi.release();
        }
      }
    } // job type not 1
  }

  protected static void sendDDR(SmtpJob badJob) throws Exception {
    sendDDR(badJob.getMessageId(), badJob.getSender(), badJob.getRecipients());
  }

  /**
   * recips must hold at least one entry, because the first is read before any check.
   */
  protected static void sendDDR(String msgid, String sender, LinkedList recips) throws Exception {

    // Look up the location of the first recipient
    String recip = (String)recips.get(0);
    AesopRemoteLocation RN = null;
    String rn = "";

    ArrayList rns = null;

    try {
      rns = AesopLocationHelper.getLocationFromAddress(recip);
    } catch (AesopEntityException e) {
    }

    try {
      if (rns == null || rns.size() == 0) {
        RN = AesopLocationHelper.getLocationById(recip);
      }
      else RN = (AesopRemoteLocation)rns.get(0);
    } catch (AesopEntityException e) { }

    if (RN == null) rn = "UNKNOWN";
    else            rn = RN.getId();

    Debug.log("com.cisco.aesop.smtp.SmtpSenderThread", 3, "Sending DDR to " + sender);

    if (atraceLog.if_trace(SmtpTrace.tRef1, SmtpTrace.T_SEND))
      atraceLog.log_str(SmtpTrace.tRef1, sender, SmtpTrace.M_DDR);

    VMInterface vmi = null;

    try {

      LinkedList senders = new LinkedList();
      senders.add(sender);

      vmi = new VMInterface();

      Message oldMsg = vmi.getMessage(msgid);

      // Each DDR gets its own id. Example: msgid "abc" and recipient "1234" give "abc-DDR-1234".
      msgid += "-DDR-";

      Message m = null;

      String rootDomain = "";
      String prefix = "";

      try {

        rootDomain = AesopLocationHelper.getLocalLocationDomain();
        prefix = AesopLocationHelper.getLocalLocationPhonePrefix();
      } catch (AesopEntityException e) { }

      for (int recipCnt = 0; recipCnt < recips.size(); recipCnt++) {

        recip = (String)recips.get(recipCnt);

        m = vmi.newMessage(msgid + recip, recip, new Date(oldMsg.getLongTime()));

        // Type 51 originals get a DDR of type 6; all others get type 4.
        int type = (oldMsg.getType() == 51) ? 6 : 4;
        m.setType(type);

        m.send(senders, rootDomain, prefix, false);
      }
    } catch (SmtpException se) {

      if (!SmtpService.isOffline()) {
        Debug.reportErr("com.cisco.aesop.smtp.SmtpSenderThread", "sendDDR", 2, "Got Exception : " + se.getMessage());
      }
    } finally {
      if (vmi != null) {
        vmi.release();
      }
    }
  }

  /**
  * Find the SMTP address(es) for the first recipient
  * The location for this is found, then search for other recipients
  * with this location and add them to 'emailRecipients'
  * @param recipients List of recipient SMTP addresses
  * @param emailRecipients List of recipients to be sent to at this location
  * @param type Job type; 2 for broadcast
  * @return SMTP servers to try for this location
  *
  */
  private SmtpServer[] getSmtpServer(LinkedList recipients, LinkedList emailRecipients, int type) throws SmtpException {

    // This removes from the caller's list. The first recipient always joins emailRecipients, even
    // if the lookup below throws.
    String recip  = (String)recipients.removeFirst();
    emailRecipients.add(recip);

    Debug.log(this, 3, threadNo + ": First recipient: " + recip);

    String rn = null;

    try {

      // Broadcast recipients are never grouped, so each one gets its own connection.
      if (type == 2) {
        // Broadcast recipients are location ids
        currentRn = AesopLocationHelper.getLocationById(recip);
      }
      else {
        currentRn = null;
        ArrayList rns = AesopLocationHelper.getLocationFromAddress(recip);

        if (rns != null && rns.size() > 0) {
          currentRn = (AesopRemoteLocation)rns.get(0);
          rn = currentRn.getId();
        }

        if (currentRn == null) {
          // Unknown location: route through the UMG if there is one
          if (AesopUmgSettings.hasUmgFunctionality()) {
            currentRn = new UmgLocation();
          }
          else {
            Debug.log(this, 3, threadNo + ": getSmtpServer::No location for " + recip);
            throw new SmtpException("Cannot find location for address: " + recip);
          }
        }
      }

      // A group member location is serviced through the UMG when there is one
      if ((currentRn != null) && (currentRn.getType() == 4096) && AesopUmgSettings.hasUmgFunctionality()) {
        currentRn = new UmgLocation(currentRn);
      }
    } catch (AesopEntityException e) {
      // Error code 2 with UMG functionality falls back to routing through the UMG; any other error
      // fails the recipient.
      if (AesopUmgSettings.hasUmgFunctionality() && e.getErrorCode() == 2) {
        currentRn = new UmgLocation();
      }
      else {
        Debug.log(this, 3, threadNo + ": getSmtpServer::Exception: " + e.getMessage());
        throw new SmtpException("Cannot find location for address: " + recip);
      }
    }

    // Find all recipients at this location and move them into emailRecipients
    // Only do this if it isn't a broadcast - a single send for these
    if (type != 2) {

      for (int addrNo = 0; addrNo < recipients.size(); addrNo++) {
        recip = (String)recipients.get(addrNo);

        if (currentRn.isLocationAddress(recip)) {
          emailRecipients.add(recipients.remove(addrNo));
        }
      } // For each other recipient not yet matched to a destination
    } // if not a broadcast recipient


    if (!currentRn.isEnabled()) {

      throw new SmtpException("Location " + rn + " is disabled.");
    }

    String address = currentRn.getDomain();

    // isForUmg stays in effect for the whole connection. It controls offline marking and how
    // recipient addresses are built.
    isForUmg = (currentRn.getType() == 65536);

    Debug.log(this, 3, threadNo + ": Getting mail server addresses for: " + address);

    SmtpServer smtpServer[] = getSmtpServerAddress(address, isForUmg);

    // An empty array or a null first entry means there is nowhere to connect.
    if (smtpServer.length == 0 || smtpServer[0] == null) {
      throw new SmtpException("No server address for recipient: " + recip);
    }

    return smtpServer;
  }

  /**
  * Get the remote host from an address, i.e the bit after the @
  * @param address RFC 822 address
  * @return Domain part of this address, or "" if there is no @
  */
  private String remoteAddress(String address) {

    Debug.log(this, 3, threadNo + ": Getting remote domain from: " + address);

    int atIndex = address.indexOf("@");
    // No @, so no domain
    if (atIndex == -1) {
      return "";
    }
    else {
      // Cut off at the first > if it is enclosed
      String domain = address.substring(atIndex+1);
      int rAngle;

      if ((rAngle = domain.indexOf(">")) != -1) {
        domain = domain.substring(0, rAngle);
      }
      Debug.log(this, 3, threadNo + ": Returned remote domain is: " + domain);
      return domain.trim();
    }
  }

  /**
   * Get the SMTP servers for a site.
   *
   * For a UMG the configured UMG servers are used.
   * If the 'address' is an IP address, then it is used directly.
   * If the 'address' is a host name, then it is looked up in DNS
   * If the lookup fails then try the 'address' as a host name anyway
   */
  private SmtpServer[] getSmtpServerAddress(String address, boolean umg) {

    Debug.log(this, 3, threadNo + ": domain " + address);

    if (umg) {

      Debug.log(this, 3, threadNo + ": domain " + address + " is for UMG");

      // The UMG servers come from settings, whatever the location domain is.
      return getUmgAddress();
    }
    // Ensure that only host names are sent to DNS
    else if (isIPAddress(address)) {

      return new SmtpServer[]{new SmtpServer(address)};
    }
    else {
      try {

        String [] allAddresses = dnsAgent.getAllAddresses(address);

        if (allAddresses != null) {

          SmtpServer[] smtpServer = new SmtpServer[allAddresses.length];

          for (int cnt = 0; cnt < allAddresses.length; cnt++) {
            smtpServer[cnt] = new SmtpServer(allAddresses[cnt]);
          }
          return smtpServer;
        }
      } catch (SmtpException e) { }

      // if the lookup gave nothing, just try address as a host name
      return new SmtpServer[]{ new SmtpServer(address)};
    }
  }

  /**
  * Get the addresses of the primary and secondary UMG smtp servers
  *
  */
  private SmtpServer[] getUmgAddress() {

    String primaryServer = AesopUmgSettings.getUmgSmtpIP(1);

    String secondaryServer = AesopUmgSettings.getUmgSmtpIP(16);

    String [] primaryAddresses = new String[0];
    String [] secondaryAddresses = new String[0];

    if (isIPAddress(primaryServer)) {
      primaryAddresses = new String[] { primaryServer };
    }
    else {
      try {

        primaryAddresses = dnsAgent.getAllAddresses(primaryServer);

        if (primaryAddresses == null) primaryAddresses = new String[0];
      } catch (SmtpException e) { }
    }

    if (isIPAddress(secondaryServer)) {
      secondaryAddresses = new String[] { secondaryServer };
    }
    else {
      try {

        secondaryAddresses = dnsAgent.getAllAddresses(secondaryServer);

        if (secondaryAddresses == null) secondaryAddresses = new String[0];
      } catch (SmtpException e) { }
    }

    // Primary addresses come first, then secondary, which is the index order markUmgOffline relies
    // on.
    SmtpServer[] smtpServer = new SmtpServer[primaryAddresses.length + secondaryAddresses.length];

    for (int cnt = 0; cnt < primaryAddresses.length; cnt++) {
      int smtpPort = AesopUmgSettings.getUmgSmtpPort(1);
      smtpServer[cnt] = new SmtpServer(primaryAddresses[cnt], smtpPort);
    }

    int cnt = primaryAddresses.length;

    for (int cnt2 = 0; cnt2 < secondaryAddresses.length; cnt2++) {
      int smtpPort = AesopUmgSettings.getUmgSmtpPort(16);
      smtpServer[cnt++] = new SmtpServer(secondaryAddresses[cnt2], smtpPort);
    }

    return smtpServer;
  }

  /**
  * Utility to see if an address is an IP
  */
  private boolean isIPAddress(String address) {

    int cnt = 0;

    if (address == null || address.length() == 0) {
      return false;
    }

    for (cnt = 0; cnt < address.length(); cnt++) {

      char a = address.charAt(cnt);

      if (ipChars.indexOf(a) == -1) {

        break;
      }
    }
    return (cnt == address.length());
  }

  /**
  * Enclose an SMTP address in <>s unless already exists
  */
  private String encloseAddress(String address) {

    return encloseAddress(address, false);
  }

  /**
  * Enclose an SMTP address in <>s; if already enclosed, either keep it as is
  * or, when debraket is set, take the enclosed part and enclose that
  */
  private String encloseAddress(String address, boolean debraket) {

    int open = address.indexOf("<");

    if (open != -1) {

      if (!debraket) return address;

      // else remove any '<...>' and then chuck in <>s
      address = address.substring(open+1);

      int close = address.indexOf(">");

      if (close != -1) {
        address = address.substring(0, close);
      }
    }
    return "<" + address + ">";
  }

  /**
  * Get the SMTP address for this recipient
  */
  private String smtpAddr(String recip, int type, String remoteHost) {

    String smtpAddr = null;

    if (isForUmg) {

      smtpAddr = smtpUmgAddr(recip, type, remoteHost);
    }
    else {
      smtpAddr = smtpAddr(recip, type);
    }
    return smtpAddr;
  }

  /**
  * Works out the SMTP address for a recipient sent through a UMG.
  * Without a matching location the remote host is used as the domain.
  */
  private String smtpUmgAddr(String recip, int type, String remoteHost) {

    String smtpAddr = null;
    List addresses = null;
    AesopRemoteLocation loc = null;
    // If a valid smtpAddr then copy
    String addr = AesopUmgSettings.getUmgVpimAddress(recip);

    // A UMG VPIM address that already has a domain is used as is.
    if (addr.indexOf("@") != -1) return addr;

    if (type == 2) {

      smtpAddr = addr + "@" + remoteHost;
    }
    else {

      // Find the location for this address for its domain.
      try {
        addresses = AesopLocationHelper.getLocationFromAddress(addr);

        if (addresses != null && addresses.size() > 0) {
          loc = (AesopRemoteLocation)addresses.get(0);
        }
      } catch (AesopEntityException e) {

        Debug.log(this, 3, e.getMessage());
      }
      if (loc != null) {

        String domainName = loc.getId();
        String peerName = loc.getDomain();

        if (peerName == null)
          peerName = remoteHost;

        if ( domainName != null) {

          int domainNameLength = domainName.length();

          if ( addr.startsWith( loc.getId() )) {

            String areaPrefix = "";

            if ( loc.getPhonePrefix() != null )
              areaPrefix = loc.getPhonePrefix();

            smtpAddr = areaPrefix
                      + addr.substring( domainNameLength )
                      + "@"
                      + peerName;

          }
          else {

            smtpAddr = addr + "@" + peerName;
          }
        } // if location id is not null
      } // if location found
    } // if broadcast Recipient

    if (smtpAddr == null || smtpAddr.length() == 0) {

      // Fall back to appending the remote host
      smtpAddr = addr + "@" + remoteHost;
    }
    return smtpAddr;
  }

  /**
  * Works out the SMTP address for this recipient at the current location
  * An address that already has an @ is returned as it is
  */
  private String smtpAddr(String recip, int type) {

    if (recip.indexOf("@") != -1)
      return recip;

    String addr = recip;
    boolean broadCastRecipient = (type == 2);

    int domainNameLength = currentRn.getId().length();

    if (broadCastRecipient) {
      // A numeric broadcast id gets the phone prefix
      if ( Utils.isDigits(currentRn.getVpimBroadcastId()) ) {

        addr = currentRn.getPhonePrefix() +
                          currentRn.getVpimBroadcastId() +
                          "@" + currentRn.getDomain() ;
      }
      else {

        addr = currentRn.getVpimBroadcastId() + "@" +
                          currentRn.getDomain() ;
      }
    }
    else {
      // Location id followed by an extension of valid length
      if ( addr.startsWith( currentRn.getId() ) &&
        addr.length() >= domainNameLength + currentRn.getMinExtnDigits() &&
          addr.length() <= domainNameLength + currentRn.getMaxExtnDigits() ) {

        addr = currentRn.getPhonePrefix() +
                            addr.substring( domainNameLength ) +
                            "@" + currentRn.getDomain() ;
      }
    } //if not broadcast recipient

    return addr;
  }

  /**
  * Mark the UMG server at the given index as offline; any later index
  * marks both primary and secondary as offline.
  */
  private void markUmgOffline(int targetIndex) {

    switch (targetIndex) {
      case 0:
        AesopUmgSettings.setUmgOffline(1, -1L);
        break;

      case 1:
        AesopUmgSettings.setUmgOffline(16, -1L);
        break;

      default:
        AesopUmgSettings.setUmgOffline(1, -1L);
        AesopUmgSettings.setUmgOffline(16, -1L);
        break;
    }
  }
}
