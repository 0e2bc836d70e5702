/*
 * Holds the details of one message and writes them as CRLF-terminated MIME-style header lines, the
 * second part of a SIP MWI notification body. The constructor fixes type, state, time, id and the
 * privacy and urgency flags. URL, From, To, duration and a new state come later through setters.
 * write emits the optional headers only when they are set. toString renders the same output as
 * UTF-8 text, and summary gives a short form for logs.
 */
package com.cisco.aesop.voicemail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Message details sent along with an MWI notification
 */

public class MWIEnvelope
{
        private static final String crlf = "\r\n";

        /**
         * SimpleDateFormat is not thread-safe, so this shared instance is used only inside a
         * synchronized block in write. Locale.US keeps day and month names in English.
         */
        private static final SimpleDateFormat sipDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        static {
            // Formatted times are in GMT, whatever the server's default time zone is.
            sipDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        private int msgType;    // message type
        private int msgState;   // message state
        private String imapURL; // Contains the reference to message body content
        private String from;    // RFC822 From value of top level
        private String to;      // RFC822 To value of top level
        private Date msgTime;   // RFC822 Timestamp - date format
        private String msgId;   // Message-Id string - RFC822 Message id form
        private boolean isPrivate; // private flag
        private boolean isUrgent;  // urgent flag
        /**
         * Zero, the default when setDuration is never called, suppresses Content-Duration.
         */
        private int duration;      // When applicable.

        public MWIEnvelope(int msgType,
                           int msgState,
                           Date msgTime,
                           String msgId,
                           boolean isPrivate,
                           boolean isUrgent) {

          this.msgState = msgState;
          this.msgType = msgType;
          this.msgTime = msgTime;
          this.msgId = msgId;
          this.isPrivate = isPrivate;
          this.isUrgent = isUrgent;
        }

        public void setState(int state) {
          this.msgState = state;
        }

        public void setImapURL(String imapURL) {
          this.imapURL = imapURL;
        }

        public void setFrom(String from) {
          this.from = from;
        }

        public void setTo(String to) {
          this.to = to;
        }

        public void setDuration(int duration) {
          this.duration = duration;
        }

        /**
         * Writes MWIEnvelope info (the bits in the second part of SIP
         * MWI message info) as MIME style headers.
         */

        public void write(Writer w) throws IOException {

          w.write("X-Cisco-Message-State: ");
          // State and type headers are always written, as names from Message rather than numbers.
          w.write(Message.getStateAsString(msgState));
          w.write(crlf);

          w.write("X-Cisco-Message-Type: ");
          w.write(Message.getTypeAsString(msgType));
          w.write(crlf);

          // Null optional fields are skipped, so an envelope built only through the constructor
          // still gives state, type, context and any non-null Date and Message-ID lines.
          if (imapURL != null) {
            w.write("X-Cisco-Message-URI: ");
            w.write(imapURL);
            w.write(crlf);
          }

          if (from != null) {
            w.write("From: ");
            w.write(from);
            w.write(crlf);
          }

          if (to != null) {
            w.write("To: ");
            w.write(to);
            w.write(crlf);
          }

          if (msgTime != null) {
            w.write("Date: ");
            // The lock covers only the format call on the shared formatter.
            synchronized (sipDateFormat) {
              w.write(sipDateFormat.format(msgTime));
            }
            w.write(crlf);
          }

          if (msgId != null) {
            w.write("Message-ID: ");
            w.write(msgId);
            w.write(crlf);
          }

          // message type 7 is a fax
          if (msgType == 7) 
            w.write("Message-Context: fax-message" + crlf);
          else 
            w.write("Message-Context: voice-message" + crlf);

          // Only a set flag produces a header; no line is written for non-private or non-urgent
          // messages.
          if (isPrivate) 
            w.write("Sensitivity: private" + crlf);

          if (isUrgent) 
            w.write("Priority: urgent" + crlf);

          // Negative durations are skipped as well as zero.
          if (duration > 0) {
            w.write("Content-Duration: ");
            w.write(Integer.toString(duration));
            w.write(crlf);
          }
        }

        public String toString() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            OutputStreamWriter osw =  new OutputStreamWriter(baos, Charset.forName("UTF-8"));
            try {
              // An IOException is swallowed, so a failure gives partial text rather than an
              // exception.
              write(osw);
              // OutputStreamWriter buffers encoded bytes, so without this flush baos could be
              // empty or cut short.
              osw.flush();
            } catch (IOException e) {
            }
            try {
              // Java requires every platform to support UTF-8, so the fallback text is not
              // expected in practice.
              return baos.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
              return "error: UTF-8 unsupported";
            }
        }

        public String summary() {
          // Uses the raw numeric state and type, unlike the names that write uses.
          return "[state=" + msgState + ", type=" + msgType + ", id=" + msgId + "]";
        }
}
