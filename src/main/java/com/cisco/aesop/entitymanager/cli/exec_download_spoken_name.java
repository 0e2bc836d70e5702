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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Downloads a spoken name file from a URL into a temp file, then stores its bytes on a remote
 * user.
 */
public class exec_download_spoken_name implements Command {
	/**
	 * 128 * 1024 = 131072 bytes; a larger file is refused before it is downloaded.
	 */
	final static long SPOKEN_NAME_MAXSIZE = 128 * 1024;

	public Object clone() {
		Object result;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = new nop();
		}
		return result;
	}

	public Response eval(ModeState s, Gram g, List args, List options,
			TtyDriver tty) throws IOException {
		// Argument 4 is the URL and 6 is the uid. An optional username at 8 gives 9 arguments;
		// adding a password at 10 gives 11.
		String urlString = (String) args.get(4);
		String uid = (String) args.get(6);
		URL urlHost;
		PrintWriter out = new PrintWriter(tty.getOutput());
		String host = null;
		String urlUserInfo = null;
		String protocol = null;
		String path = null;
		int hostPort;
		Response result = null;
		File f = null;

		try {
			urlHost = new URL(urlString);
		} catch (MalformedURLException e) {
			result = new Response(3,
					"Invalid URL.  Please try again.");
			return result;
		}

		host = urlHost.getHost();
		urlUserInfo = urlHost.getUserInfo();
		protocol = urlHost.getProtocol();
		path = urlHost.getPath();
		hostPort = urlHost.getPort();
		int argsSize = args.size();

		/*
		 * if the "username" keyword is specified (i.e. argsSize = 9)
		 * OR both "username" and "password" keywords are used (i.e. argsSize = 11)
		 * and the URL also carries user info, display an error message.
		 * Otherwise, continue and prompt for the password if it is missing.
		 */
		
		if ((argsSize == 9 || argsSize == 11) && urlUserInfo != null) {
			result = new Response(
					3, 
				"Syntax Error:: Please specify only one username and/or password. Please try again.");
			return result;
		}

		// Drops a trailing colon so that "user:" counts as a name without a password and leads to
		// the prompt below.
		if ((urlUserInfo != null) && urlUserInfo.endsWith(":")) {
			urlUserInfo = urlUserInfo.substring(0, urlUserInfo.length() - 1);
		}

		// skip prompt unless the url has a user name without a password
		boolean skipPrompt = false;
		result = new Response(1);

		// With 7 arguments, the prompt runs only when the URL names a user without a password.
		// With 9 arguments, the prompt always runs for argument 8.
		if ((argsSize == 7) && (null != urlUserInfo)
				&& (urlUserInfo.indexOf(":") < 0)) {
			// If the client specifies the user info w/o password
			// then we need to prompt for password, otherwise don't prompt
			skipPrompt = false;

		} else {
			skipPrompt = true;
		}

		if ((argsSize == 9) || (!skipPrompt)) {

			StringBuffer sb = new StringBuffer();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			/*
			 * prompt for the password of the user given on the command
			 * line or in the url.
			 */

			result = CurlHelper.prompt_for_passwd(tty,
					(argsSize == 9) ? ((String) args.get(8)) : urlUserInfo,
					host, sb);
			if (result.success()) {
				// On success, whatever the prompt wrote into sb replaces the URL user info.
				urlUserInfo = sb.toString();
			}

		} else if (argsSize == 11) {
			// Create 'userInfo' string from username and password
			urlUserInfo = encodeUserInfoPart((String) args.get(8)) + ":"
					+ encodeUserInfoPart((String) args.get(10));
		}
		// result is still the success set above unless the prompt failed.
		if (!result.success()) {
			return result;
		}

		f = null;
		UserImpl node = null;
		try {
			node = (UserImpl) UserHelper.getRemoteUser(uid);
			if (node == null) {
				result = new Response(3, "User " + uid
						+ " does not exist");
				return result;
			}

			File tmp = new File(System.getProperty("java.io.tmpdir"));

			File info = new File(tmp, "spokenName");
			f = new File(info, uid);
			// The temp path is <java.io.tmpdir>/spokenName/<uid>. Any leftover file is deleted
			// first, so a stale copy cannot be read back.
			info.mkdir();
			f.delete();

			StringBuffer reconnectUrlString = new StringBuffer();
			String reconnectHost = null;
			String userInfo = null;

			// frame the reconnect URL
			reconnectUrlString.append(protocol);
			reconnectUrlString.append("://");

			reconnectHost = host;
			userInfo = urlUserInfo;
			if (userInfo != null) {
				reconnectUrlString.append(userInfo);
				reconnectUrlString.append("@");
			}
			// getPort gives -1 when the URL has no port, and then no port is appended.
			reconnectHost = reconnectHost + ((hostPort != -1) ? ":" + hostPort
					: "");

			reconnectUrlString.append(reconnectHost);
			// The path and any query are copied; a fragment in the original URL is dropped.
			reconnectUrlString.append(path);
			reconnectUrlString.append(urlHost.getQuery() == null ? "" : "?" + urlHost.getQuery());

			URL urlReconnect;

			try {
				urlReconnect = new URL(reconnectUrlString.toString());
			} catch (MalformedURLException e) {
				throw new ExecException(
						"Error while trying create remote URL");
			}

			// make sure DNS is enabled for the host
			DNSHelper.DnsEnabled(urlReconnect);

			// get file size
			long size = -1;
			size = CurlHelper.get_file_size_from_host(urlReconnect, f);
			if (size < 0)
				throw new ExecException("Unable to get spoken name file size");
			// Example: a 131073-byte file is rejected here without downloading the body.
			if (size > SPOKEN_NAME_MAXSIZE) {
				throw new ExecException("Spoken name file size exceeded");
			}

			/*
			 * The file size is within the limit, download the spoken name
			 */
			CurlHelper.download_file_from_host(urlReconnect, f);

			/*
			 * Set the spoken name attribute
			 */
			node.setSpokenName(getBytesFromFile(f));

		} catch (AesopEntityException e) {
			result = new Response(3, e.getMessage());
			return result;
		} catch (ExecException e) {
			result = new Response(3, e.getMessage());
			return result;
		} catch (CurlException e) {
			result = new Response(3, e.getMessage());
			return result;
		} catch (DNSNotEnabledException dnsexp) {
			result = new Response(3, dnsexp.getMessage());
			return result;
		} catch (MalformedHostNameException mhn) {
			result = new Response(3, mhn.getMessage());
			return result;
		} finally {
			// Removes the temp file on every exit from the try block, including errors.
			if ((f != null) && (f.exists() == true)) {
				f.delete();
				f = null;
			}
		}

		result = new Response(1);
		return result;
	}

	public String sortkey() {
		return "copy";
	}

	/**
	 * Percent-encodes one part of the user info so that reserved characters stay inside it.
	 */
	static String encodeUserInfoPart(String part) throws IOException {
		return URLEncoder.encode(part, "UTF-8").replace("+", "%20");
	}

	/**
	 * Reads the whole file into one array. Lengths above Integer.MAX_VALUE cannot be indexed and
	 * are rejected.
	 */
	private static byte[] getBytesFromFile(File file) throws IOException {
		// Get the size of the file
		long length = file.length();

		// You cannot create an array using a long type.
		// It needs to be an int type.
		// Before converting to an int type, check
		// to ensure that file is not larger than Integer.MAX_VALUE.
		if (length > Integer.MAX_VALUE) {
			// File is too large
			System.out.println("File is too large");
			throw new IOException("File is too large");
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		InputStream is = new FileInputStream(file);
		try {
			// read may return fewer bytes than asked for, so the loop continues until the array
			// is full or end of stream is reached.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
		} finally {
			is.close();
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		return bytes;
	}
}
