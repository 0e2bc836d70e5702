/*
 * Static helpers for the voicemail code: string replacement and digit checks, loading a classpath
 * resource as text, reading platform settings from sysdb, finding the local IP and pruning a
 * directory by age and size. Each sysdb reader opens a sysdbAccess handle, reads one attribute and
 * releases the handle in a finally block. getEmailDomain, isSystemOnline and getLocalIP log
 * failures and return a fallback, while readFile and getNumMaxPorts throw. The class loader and
 * the port count are cached in static fields across calls.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * Common utility functions.
 */

public class Utils {
	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_SYSDB);
	private static int T_SYSDB_GET = 1;
	private static int M_SYSDB_GET = 1;
	private static ClassLoader lder = null;
	private static final String digits = "0123456789";
	/**
	 * Zero means not read yet, so a stored value of 0 is fetched again on every call.
	 */
	private static int numMaxPorts = 0;
	/**
	 * Optional leading plus, then digits each wrapped in any mix of '.', '(', '-' and ')';
	 * "+1-(408)" matches, but "" and "1 2" do not, since at least one digit is needed and spaces
	 * are not allowed.
	 */
	private static final Pattern e164Pattern = Pattern.compile("\\+?([\\.\\(\\-\\)]*[0-9][\\.\\(\\-\\)]*)+");
	private static final Pattern nonDigitPattern = Pattern.compile("[^0-9]");

	/**
	 * Replaces each non-overlapping match of fStr scanning left to right, resuming after the
	 * replaced text; for example "aaa" with fStr "aa" and rStr "b" gives "ba".
	 */
	public static String stringReplace(String str, String fStr, String rStr) {
		StringBuffer rbuf = new StringBuffer();
		int fLen = fStr.length();
		int i = 0;
		int lSlash = -1;
		while ((lSlash = str.indexOf(fStr, i)) != -1) {
			rbuf.append(str.substring(i, lSlash));
			rbuf.append(rStr);
			i = lSlash + fLen;
		}
		rbuf.append(str.substring(i));
		return rbuf.toString();
	}

	/**
	 * Accepts only ASCII 0-9; an empty string returns true because the loop never runs.
	 */
	public static boolean isDigits(String s) {
		int i;

		for (i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (digits.indexOf(ch) == -1)
				return false;
		}
		return true;
	}

	/**
	 * Reads the resource whole in 4096-char chunks using the platform default charset; a missing
	 * resource or class loader gives IOException, and the reader is closed even if a read fails.
	 */
	public static String readFile(String rsrcPath) throws IOException {
		int maxBuffLen = 4096;
		if (lder == null) {
			try {
				lder = Class.forName("com.cisco.aesop.voicemail.Utils").getClassLoader();
				if (lder == null) {
					throw new IOException("Unable to find ClassLoader");
				}
			} catch (ClassNotFoundException e) {
				throw new IOException("Unable to find ClassLoader");
			}
		}

		InputStream stream = lder.getResourceAsStream(rsrcPath);
		if (stream == null) {
			throw new IOException("Unable to find resource " + rsrcPath);
		}
		InputStreamReader in = new InputStreamReader(stream);
		StringBuffer buff = new StringBuffer();
		char buffer[] = new char[maxBuffLen];
		int read;
		try {
			while ((read = in.read(buffer, 0, buffer.length)) != -1) {
				buff.append(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return (buff.toString());
	}

	/**
	 * A sysdbException propagates to the caller, and the handle is released either way.
	 */
	public static int getNumMaxPorts() throws sysdbException {
		if (numMaxPorts != 0)
			return numMaxPorts;
		sysdbAccess acc = new sysdbAccess("/sw/apps/platformCapabilities");
		try {
			numMaxPorts = acc.get("ccn", "max_ports", attrType.INT32).int32();
		} finally {
			if (acc != null)
				acc.relse();
		}
		return numMaxPorts;
	}

	/** Releases a handle that may be null; a failed release is only logged. */
	private static void release(sysdbAccess acc) {
		if (acc != null) {
			try {
				acc.relse();
			} catch (Exception e) {
				Debug.log("com.cisco.aesop.voicemail.Utils", 1,
				        "error releasing sysdb access: " + e);
			}
		}
	}

	public static String getEmailDomain() {
		String domain = null;
		sysdbAccess acc = null;
		try {
			acc = new sysdbAccess("/sw/dns");
			domain = acc.get("host", "domain", attrType.STR).str();
		} catch (Exception e) {
			Debug.log("com.cisco.aesop.voicemail.Utils", 1,
			        "error getting domain: " + e);
			// trace 1: display error message
			if (atraceLog.if_trace(tRef, T_SYSDB_GET)) {
				atraceLog.log_str(tRef, "getEmailDomain: "+e, M_SYSDB_GET);
			}
		} finally {
			release(acc);
		}
		if (domain == null) {
			// If we cannot find the domain, just return a non-null value,
			// to avoid later NPEs.
			domain = "invalid";
		}
		return domain;
	}

	public static boolean isSystemOnline() {
		sysdbAccess acc = null;
		boolean systemonline = false;
		try {
			acc = new sysdbAccess("/sw/info/ps");
			int phase = acc.get("ccn", "phase", attrType.INT32).int32();
			// True only when phase equals 100; any read failure leaves the result false.
			systemonline = (phase == 100);
		} catch (Exception e) {
			Debug.log("com.cisco.aesop.voicemail.Utils", 1,
			        "error getting system status: " + e);
			// trace 1: display error message
			if (atraceLog.if_trace(tRef, T_SYSDB_GET)) {
				atraceLog.log_str(tRef, "isSystemOnline: " + e, M_SYSDB_GET);
			}
		} finally {
			release(acc);
		}
		return systemonline;
	}

	/**
	 * Any exception from the host lookup is reported and answered with "invalid" rather than
	 * thrown.
	 */
	public static String getLocalIP() {
		String localip;
		try {
			InetAddress localinetaddr = InetAddress.getLocalHost();
			if (localinetaddr == null) {
				// If we cannot find the IP address, just return a non-null value,
				// to avoid later NPEs.
				return "invalid";
			} else {
				localip = localinetaddr.getHostAddress();
			}
		} catch (Exception e) {
			Debug.reportErr("mailbox", "management", 4,
			        "getLocalIP failed: " + e);
			return "invalid";
		}
		return localip;
	}

	// Check if a string is a phone number made of digits, optionally
	// separated by '.', '(', '-' or ')', with an optional preceding +
    public static boolean validE164Number(String phoneNumber) {
    	return e164Pattern.matcher(phoneNumber).matches();
    }
    
    // Strip non digits from a string
    public static String trimNonDigits(String str) {
    	// Removes every character outside 0-9, including a leading plus; "+1-(408)" becomes
    	// "1408".
    	return nonDigitPattern.matcher(str).replaceAll("");
    }

    // This function deletes any files older than ttl (seconds) and
    // also deletes files once the total size of the kept files
    // exceeds limit.
	public static void deleteOldFiles(String path, int ttl, int limit) {
		File viewFiles = new File(path);
		// listFiles returns null when path is not a readable directory, and then nothing is
		// deleted.
		File[] names = viewFiles.listFiles();
		if (names == null)
			return;
		long timeStamp = System.currentTimeMillis();
		int totalSize = 0;
		// Walks the listing from last to first, and listFiles guarantees no order. Expired files
		// are removed without adding to totalSize; once totalSize passes limit, that file and
		// every later-visited one are deleted, since the sum never shrinks. Example: limit 100 and
		// kept sizes 60, 50, 30 in visit order deletes the second and third.
		for (int i = names.length - 1; i >= 0 ; i--) {
			// ttl is in seconds; multiplying by 1000L keeps the sum in long milliseconds to
			// compare with lastModified.
			if ( ( names[i].lastModified() + (ttl*1000L) ) < timeStamp ) {
				names[i].delete();
			}
			else {
				totalSize += names[i].length();
			}
			if (totalSize > limit) {
				names[i].delete();
			}
		}
	}
}
