package com.cisco.aesop.imap4;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * BufferedOutputStream that writes each buffered or direct chunk to the trace log, tagged with the
 * client address and session id, before passing it to the underlying stream.
 */
public class BufferedTraceOutputStream extends BufferedOutputStream {
	private static Logger aLogger = Logger.getLogger(BufferedTraceOutputStream.class.getName());
	private String clientAddr = null;
	private int sessionId = 0;
	private boolean bodyResponse = false;
	
	public BufferedTraceOutputStream(OutputStream out, int size, int sessionId, String clientAddr) {
		super(out, size);
		this.clientAddr = clientAddr;
		this.sessionId = sessionId;
	}
	
	private void log( byte[] b, int off, int len ) {
		int offset = off;
	    int size = 0;
	    int remaining = len;
	    //the data is logged in chunks of at most 2048 bytes; message bodies are logged at a separate trace level.
	    
	    while ( remaining > 0 ) {
	    	size  = remaining > 2048 ? 2048 : remaining;
	    	String data = "(Sent " + clientAddr + ") " + new String(b, offset, size);
	        if(!bodyResponse) {
	     	   // A full 2048-byte chunk containing a BODY[] or BODY[2] response switches to body
	     	   // mode, which persists across calls. Later chunks log at level 4 until a chunk
	     	   // shorter than 2048 ends it. For example, 5000 bytes go out as 2048, 2048 and 904.
	     	   if(size == 2048 && (data.indexOf("BODY[]") != -1 || data.indexOf("BODY[2]") != -1))
	     		   bodyResponse = true;
	     	   if(atraceLog.if_trace(TraceHandler.t_cmd_ref, 2))
	     		   atraceLog.log_str(TraceHandler.t_cmd_ref, data, sessionId);
	     	   
	        }
	        else {
	     	   if(size < 2048)
	     		   bodyResponse = false;
	     	   if(atraceLog.if_trace(TraceHandler.t_cmd_ref, 4))
	     		   atraceLog.log_str(TraceHandler.t_cmd_ref, data, sessionId);
	        }
	    	remaining -= size;
	    	offset += size;
	    }
	}
	  
	/**
	 * Overridden so that bytes pass through this class's flushBuffer, which logs them.
	 */
	public synchronized void write(int b) throws IOException {
	    if (count >= buf.length) {
	       flushBuffer();
	    }
	    buf[count++] = (byte)b;
	}

	 /**
	 * Flush the internal buffer
	 */
	private void flushBuffer() throws IOException {
	    if (count > 0) {
	    	// Logged before the write, so data appears in the trace even if the write throws.
	    	log(buf, 0, count);
	        out.write(buf, 0, count);
	        count = 0;
	    }
	}
	 
	public synchronized void write(byte b[], int off, int len) throws IOException {
	    if (len >= buf.length) {
	      /* If the request length exceeds the size of the output buffer,
	         flush the output buffer and then write the data directly.
	         In this way buffered streams will cascade harmlessly. */
	      flushBuffer();
	      log(b, off, len);
	      out.write(b, off, len);
	      return;
	    }
	    if (len > buf.length - count) {
	      flushBuffer();
	    }
	    System.arraycopy(b, off, buf, count, len);
	    count += len;
	}
	
	  /**
	   * Flush the internal buffer and then
	   * the underlying stream.
	   */
	public synchronized void flush() throws IOException {
	    flushBuffer();
	    out.flush();
	}
}
