/*
 * Describes one message-waiting notification for an extension and writes it as a SIP MWI body. The
 * body holds the waiting flag, an account URI built from the extension and the local IP, and the
 * voice and fax count strings. An MWIEnvelope attached through setEnvelope is written after a
 * blank line. toString gives the same body as UTF-8 text, and summary gives a compact form for
 * logs.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A MWIJob encapsulates information on what message we want to send to what account
 */

public class MWIJob {
    protected static final int MAX_SIZE = 1300;
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MWI);
    private static int T_CRASTATE  = 2;
    private static int T_JOBSTATE  = 3;
    private static int M_CRASTATE  = 3;
    private static int M_JOBSTATE  = 4;

    private String extn = null;   // extension to notify user of
    private boolean state = false;     // mwi on/off
    private String voiceCounts;
    private String faxCounts;
    private MWIEnvelope mwiEnvelope;

    protected MWIJob(String extn,
                     boolean state,
                     String voiceCounts,
                     String faxCounts) {
      // The extension is required because it forms the Message-Account URI; the count strings are
      // not checked.
      if (extn == null)
        throw new NullPointerException();

      this.extn = extn;
      this.state = state;
      this.voiceCounts = voiceCounts;
      this.faxCounts = faxCounts;
    }

    protected String getExtn() {
        return extn;
    }

    protected boolean getState() {
        return state;
    }


    public MWIEnvelope getEnvelope() {
      return mwiEnvelope;
    }

    public void setEnvelope(MWIEnvelope mwiEnvelope) {
      this.mwiEnvelope = mwiEnvelope;
    }

    public void write(Writer w) throws IOException {

      w.write("Messages-Waiting: ");
      w.write( state ? "yes" : "no");
      w.write("\r\n");

      w.write("Message-Account: sip:");
      w.write(extn);
      w.write("@");
      // The host is looked up again on each write; for example, extension 2001 gives "sip:2001@"
      // followed by that IP.
      String ip = Utils.getLocalIP();
      w.write(ip);
      w.write("\r\n");

      w.write("Voice-Message: ");
      w.write(voiceCounts);
      w.write("\r\n");

      w.write("Fax-Message: ");
      w.write(faxCounts);
      w.write("\r\n");

      if (mwiEnvelope != null) {
        // This empty line separates the summary headers from the envelope's message headers.
        w.write("\r\n");
        mwiEnvelope.write(w);
      }
    }


    public String toString() {
        // The initial capacity is larger when an envelope adds headers; the stream grows as needed
        // either way.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( (mwiEnvelope == null) ? 128 : 512);
        OutputStreamWriter osw =  new OutputStreamWriter(baos, Charset.forName("UTF-8"));
        try {
          // Write errors are swallowed, so the result may be partial; flush pushes the buffered
          // encoded bytes into baos.
          write(osw);
          osw.flush();
        } catch (IOException e) {
        }
        try {
          return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
          return "error: UTF-8 unsupported";
        }
    }

    public String summary() {
      return "MWIJob[extn=" + extn + ", state=" + state + ", voice=" + voiceCounts +
            ", fax=" + faxCounts +
            ", msg=" + (mwiEnvelope == null ? "null" : mwiEnvelope.summary()) + "]";
    }
}
