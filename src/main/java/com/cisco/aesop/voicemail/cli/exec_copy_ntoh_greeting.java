/*
 * Fetches a greeting audio file from a URL into a temporary file and uploads it as a mailbox
 * greeting. eval reads the URL, mailbox and greeting type from fixed token positions and works out
 * credentials from the URL or from extra tokens, prompting for a password when none is given. It
 * then rebuilds the URL with those credentials, checks the remote size against a limit from
 * GreetingsHelper, downloads with CurlHelper and passes the file to
 * GreetingsHelper.uploadRecording. Each caught exception becomes a code-3 response, and the
 * temporary file is deleted on the way out.
 */
package com.cisco.aesop.voicemail.cli;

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
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class exec_copy_ntoh_greeting implements Command {
	public exec_copy_ntoh_greeting(){};
	
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			obj = new nop();
		}
		return obj;
	}

	public Response eval(ModeState state, Gram grammar,List tokens, 
			List redirs, TtyDriver tty) throws IOException {

		String s_type = null;
		StringBuffer f_password = null;

		int ntokens = tokens.size();
		int greetingType = -1;
		int retValue = 0;

		// These reads sit outside the try block, so fewer than nine tokens makes eval throw an
		// IndexOutOfBoundsException instead of returning a response.
		String s_url = (String)tokens.get(8); 
		String mailbox = (String)tokens.get(4); 
		s_type = (String)tokens.get(6);
		File f_prompt = null;

		String s_new_url = null;
		String targetid_ = "cli-tmp-"+s_type+".wav";
		// Only the password prompt replaces this value, so the check before the temp file is
		// created can return early only for a failed prompt.
		Response response = new Response(1);
		long file_size_limit=900;
		/* get the user info from the url */ 		
		try { 
			String s_host, s_userinfo=null, 
			s_protocol, s_url_path;
			int i_port;

			URL url = new URL(s_url);

			s_host = url.getHost();
			s_userinfo = url.getUserInfo();
			s_protocol = url.getProtocol();
			s_url_path = url.getPath();
			i_port = url.getPort();

			// Ten or more tokens mean the credentials were also given as separate words, so a URL
			// that carries its own user info is rejected instead of mixing the two.
			if (ntokens >= 10 && s_userinfo != null){
				return new Response(3, "" +
				"Syntax Error:: Please specify only " +
				"one username and/or password. " +
				"Please try again.");   
			}   


			// A trailing colon, as in "user:@host", is stripped so the value counts as a bare
			// username and goes to the password prompt below.
			if (s_userinfo != null && s_userinfo.endsWith(":")) { 
				s_userinfo = s_userinfo.substring(0,
						s_userinfo.length() -1);   
			} 

			if (ntokens == 11 || 
					(ntokens == 9 && null != s_userinfo &&
					s_userinfo.indexOf(":") < 0))
			{   
				String s_prompt_user;
				f_password = new StringBuffer();
				new ByteArrayOutputStream();

				if (ntokens == 11)
					s_prompt_user = (String)tokens.get(10); 
				else 
					s_prompt_user = s_userinfo; 

				response = CurlHelper.prompt_for_passwd(tty,
						s_prompt_user, s_host, f_password);

				if (response.success()) {
					s_userinfo = f_password.toString();   
				}   
			}   
			else if (ntokens >= 13)
			{
				// Thirteen or more tokens carry the username at token 10 and the password at token
				// 12, joined as user:password; ten or twelve tokens leave the user info null.
				String s_user = (String)tokens.get(10);
				String s_password1 = (String)tokens.get(12);
				s_userinfo = s_user + ":" + s_password1;
			}

			System.out.println("ROBIN start upload");

			int maxGreetingLength = GreetingsHelper.getMaxGreetingRecordingLength();
			// Upper bound on the remote file size in bytes, e.g. a length of 60 gives 480000.
			int maxGreetingByteSize = maxGreetingLength*8000;
			System.out.println("ROBIN maxGreetingLength:"+maxGreetingLength);



			if (! response.success())
				return response;
			/* if any prompt is to be removed, remove it here */
			else {
				File dir = new  File("/tmp/greetings");

				// if the directory does not exist, create it
				if (!dir.exists()) {
					dir.mkdir();
				}
				f_prompt = new File(dir, targetid_);
				if (f_prompt.exists())
					f_prompt.delete();
			} 

			// Rebuilds the URL with the resolved credentials before the host. The port is added
			// only when the original had one (getPort gives -1 otherwise), and the query is kept
			// while any fragment is dropped.
			s_new_url = s_protocol + "://" + (s_userinfo == null ? "" : s_userinfo + "@" ) +
			s_host + (i_port == -1 ?  "" : ":" + new Integer(i_port).toString()) + s_url_path +
			(url.getQuery() == null ? "" : "?" + url.getQuery());
			System.out.println("ROBIN s_url_path:"+s_url_path);

			URL new_url = null;
			new_url = new URL(s_new_url);

			DNSHelper.DnsEnabled(new_url);
			// log the address without the user credentials
			System.out.println("ROBIN s_new_url:"+s_protocol + "://" + s_host +
					(i_port == -1 ?  "" : ":" + i_port) + s_url_path+" f_prompt:"+f_prompt.getAbsolutePath());
			// The size is checked before downloading: a negative value or one above the byte limit
			// throws ExecException, whose message the handler below returns.
			long fsize = CurlHelper.get_file_size_from_host(new_url,f_prompt);
			System.out.println("ROBIN fsize:"+fsize);
			if (fsize < 0) { 
				throw new ExecException("Unable to get Greeting file size");
			}
			if (fsize > maxGreetingByteSize) {
				throw new ExecException("Greeting file size exceeded");
			}
			CurlHelper.download_file_from_host(new_url,f_prompt);
			if (f_prompt.exists()) {
				response = new Response(1);	
			} else {
				return new Response(3, "Failed to upload the file.\n");
			}
			greetingType = GreetingsHelper.getGreetingType(s_type);
			System.out.println("ROBIN type:"+greetingType);

			// A result of 0 counts as failure and any other value as success.
			retValue = GreetingsHelper.uploadRecording(f_prompt,mailbox,greetingType);
			System.out.println("ROBIN retValue:"+retValue);
			if (retValue == 0) {
				return new Response(3,"Failure of Upload Recording");
			}
			return new Response(1);	
		} catch (ExecException ex2) {
			return new Response(3, ex2.getMessage());
		} catch (CurlException ex3) {
			ex3.printStackTrace();
			return new Response(3, ex3.getMessage());
		} catch (DNSNotEnabledException ex4) {
			return new Response(3, ex4.getMessage());
		} catch (MalformedURLException ms) {
			return new Response(3, ms.getMessage());
		} catch (MalformedHostNameException mhe) {
			return new Response(3, mhe.getMessage());
		} catch (sysdbException e) {
			return new Response(3, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(3, e.getMessage());
		} finally {	
			if (f_prompt != null && f_prompt.exists()) {
				f_prompt.delete();
			}
		}
	}

	public String sortkey() {
		return "copy";
	}
}
