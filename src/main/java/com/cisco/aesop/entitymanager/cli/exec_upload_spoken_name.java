/*
 * Uploads a remote user's stored spoken-name audio to a URL given on the command line. eval parses
 * the URL, works out credentials from the URL's user info or from extra command tokens, and
 * prompts for a password when only a user name is known. It then writes the user's spoken-name
 * bytes to a temporary file, rebuilds the URL with the chosen credentials, checks DNS for the host
 * and hands the file to CurlHelper. The temporary file is deleted in a finally block whatever the
 * outcome.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.ExecException;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.cli.linux.CurlException;
import com.cisco.aesop.cli.linux.CurlHelper;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.entity.user.UserImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * This class implements the command to upload a spoken name to an external 
 * repository
 */
public class exec_upload_spoken_name implements Command {
	
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/** 
	 * This method runs the command to upload a spoken name to an external 
	 * repository
	 */
	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		// Token 6 holds the target URL and token 4 the user id. The token count, which the code
		// compares with 7, 9 and 11, tells how credentials were supplied.
		String templateStr 			= (String)stateGram.get(6);
		String uid 					= (String)stateGram.get(4);
		PrintWriter out 			= new PrintWriter(io.getOutput());		
		int cmd_sequence	 		= 0;
		URL templateURL				= null;
		URL remote_url 				= null;
		Response r 					= null;
		String host 				= null;
		String userinfo 			= null;		
		File tmpF 					= null;
		String protocol 			= null;
		String path 				= null;
		int port 					= -1;
		
		try {
			templateURL = new URL(templateStr);
		} catch (MalformedURLException e) {
			return new Response(3, "Invalid URL.  Please try again.");
		}
		
		host = templateURL.getHost();
		userinfo = templateURL.getUserInfo();	
		protocol = templateURL.getProtocol();
		path = templateURL.getPath();
		port = templateURL.getPort();
		
		cmd_sequence = stateGram.size();
		
		// Credentials may come from the URL or from extra tokens, but not both. For example, a URL
		// with user info "bob" together with 9 tokens is refused.
		if ((cmd_sequence == 9 || cmd_sequence == 11) && userinfo != null)
			return new Response(3, "Syntax Error:: Please specify only one username and/or password. Please try again.");
		
		// A trailing colon is dropped, so "bob:" becomes "bob". With 7 tokens, the next check then
		// treats that as a user name without a password and prompts for one.
		if (userinfo != null && userinfo.endsWith(":"))
			userinfo = userinfo.substring(0, userinfo.length()-1);
		
		// r starts as success, so the upload runs unless the password prompt below fails.
		r = new Response(1);
		
		boolean only_pwd = false;
		
		if (cmd_sequence == 7 && null != userinfo && userinfo.indexOf(":") < 0)
			only_pwd = true;
		
		if (cmd_sequence == 9 || only_pwd) {  // username given without password, prompt for it
			StringBuffer newPasswd           = new StringBuffer();
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// The user name passed to the prompt is token 8 when there are 9 tokens, otherwise the
			// URL's user info. On success, userinfo is replaced by what the prompt wrote into
			// newPasswd.
			String arg                       = cmd_sequence == 9 ? (String)stateGram.get(8) : userinfo;
			r = CurlHelper.prompt_for_passwd(io, arg, host, newPasswd);
			if (r.success()) {
				userinfo = newPasswd.toString();                    
			}
		} else if (cmd_sequence == 11) {  // both username and password specified
			// With 11 tokens, the user name at token 8 and the password at token 10 are each
			// encoded by the download command's helper and joined with a colon.
			userinfo = exec_download_spoken_name.encodeUserInfoPart((String)stateGram.get(8)) + (":")
				+ exec_download_spoken_name.encodeUserInfoPart((String)stateGram.get(10));
		}
		
		// If the prompt failed, its Response is returned unchanged and nothing is fetched or
		// uploaded.
		if (r.success()) {
			try {
				UserImpl u = (UserImpl)UserHelper.getRemoteUser(uid);
				if (u == null) {
					return new Response(3, "User " + uid + " does not exist");
				}
				
				byte[] samples = null;
				samples = u.getSpokenName();
				if (samples == null) {
					return new Response(3, "User " + uid + " does not have a spoken name");
				}

				// The temporary file is named after the user id inside a spokenName folder under
				// the JVM temp directory. The result of mkdir is not checked, and any file left
				// from an earlier run is deleted before writing.
				File tmpDir = new File(System.getProperty("java.io.tmpdir"));
				File spokenNameTmpDir = new File(tmpDir, "spokenName");
				tmpF = new File(spokenNameTmpDir, uid);
				spokenNameTmpDir.mkdir();
				tmpF.delete();
				putBytesToFile(samples, tmpF);
				// A file that is missing after writing ends the run through ExecException, which
				// becomes a code-3 Response below.
				if (!tmpF.exists()) {
					throw new ExecException("temp file missing: " + tmpF.getPath());
				}                

				// The URL is rebuilt from its parsed parts so the resolved userinfo replaces the
				// original one. The port appears only if the original URL gave one, because
				// getPort returns -1 otherwise, and any query string is kept.
				templateStr = protocol + "://" +
						(userinfo == null ? "" : userinfo + "@") +
						host + (port == -1 ? "" : ":" + port) + path +
						(templateURL.getQuery() == null ? "" : "?" + templateURL.getQuery());
				
				remote_url = null;
				try {
					remote_url = new URL(templateStr);
				} 
				catch (MalformedURLException e) {
					throw new ExecException("Error while trying create remote URL");
				}
				
				// Check that domain name resolution is available for the host
				DNSHelper.DnsEnabled(remote_url);				
				
				CurlHelper.upload_file_to_host(tmpF, remote_url);				
				
			} catch (AesopEntityException aex) {                        
				// Entity errors set r and fall through to the final return, while the other caught
				// exceptions return at once. In every case the finally block runs first.
				r = new Response(3, aex.getMessage());
			} catch (CurlException stex) {
				return new Response(3, stex.getMessage());                        
			} catch (ExecException e) {
				return new Response(3, e.getMessage());
			} catch (DNSNotEnabledException e) {
				return new Response(3, e.getMessage());
			} catch (MalformedHostNameException e) {
				return new Response(3, e.getMessage());
			}
			finally {			                        
				// Cleanup runs on success and on every caught or uncaught exception, so no
				// spoken-name copy is left in the temp folder.
				if ((tmpF != null) && (tmpF.exists() == true)) {				       			        	
					tmpF.delete();
				}			
			}			
		}                  
		
		return r;
	}
	
	/** 
	 *  Utility method.  Puts the given bytes into the given file.  
	 *  Creates the file if necessary.
	 * 
	 * @param bytes - The bytes to write
	 * @param f - The File to put the information in
	 * @throws IOException - Thrown if there is a problem with the output stream
	 */
	private static void putBytesToFile(byte[] bytes, File f) throws IOException {		
		// Opening the stream truncates an existing file. close sits in finally so the handle is
		// released even when write throws.
		FileOutputStream tmpOs = new FileOutputStream(f);
		try {
			tmpOs.write(bytes, 0, bytes.length);
		} finally {
			tmpOs.close();
		}
	}

	public String sortkey() {
		return "copy";
	}

}
