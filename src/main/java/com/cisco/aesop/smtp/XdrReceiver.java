package com.cisco.aesop.smtp;

import com.cisco.aesop.entity.AesopUmgSettings;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;

public class XdrReceiver {
	private Rfc822Input inp = null;
	private static final int xdrUDR = 1;
	private static final int xdrFDR = 2;
	private String location = null;	// location id of the host who send the XDR
	private String xdr = null;	// message type
	private long cn = 0;		// cache number
	private boolean isDirectoryUpdate = false;	// is a directory update message
	private int umg;  /* active umg whose XDR command to be set into sysdb */

	/**
	 * class XdrReceiver constructor.
	 * Takes an Rfc822Input to get the next SMTP message for XDR commands
	 *
	 * @param inp Rfc822Input
	 */
	public XdrReceiver(Rfc822Input inp) {
	    this.inp = inp;
	    this.umg = 0;
	}

	/**
	 * receive the XDR commands.
	 *
	 * @param hdrs
	 * 	The message header.
	 */
	public void receiveXDR(MessageHeaders hdrs) {
		String bdry;
		String line;
		boolean done = false;
		boolean vcardDone = false;
		boolean invcard = false;

		if (this.inp == null) {
			return;
		}

		bdry = hdrs.getBoundary();

		try {
		    while (!done && !vcardDone) {
			line = inp.readLine();

			// end of input
			if (line == null) {
			    break;
			}

			// skip empty lines
			if (line.length() == 0) {
			    continue;
			}

			Debug.log(this, 3, "XDR: " + line);
			line = line.toLowerCase();

			// Stop at the end of the message
			if (line.equals(".")) {
			    done = true;
			    continue;
			}
		
			// If we run into a boundary marker, break out if we are at
			// end
			if (line.startsWith(bdry)) {
			    if (line.endsWith("--")) {
				done = true;
			    }
			    continue;
			}

			if (line.startsWith("begin:vcard")) {
			    // we have a duplicated vCard
			    if (invcard) {
				vcardDone = true;
				break;
			    }
			    invcard = true;
			    continue;
			}

			if (invcard) {
			    if (line.startsWith("end:vcard")) {
				vcardDone = true;
				break;
			    }

			    /* x-avt-directory-update: marks this vCard as a directory update. */
			    if (line.startsWith("x-avt-directory-update:")) {
				this.isDirectoryUpdate = true;
				Debug.log(this, 3, "vCard has x-avt-directory-update:");
			    } else if (line.startsWith("x-avt-message-type:")) {
				this.xdr = line.substring(line.indexOf(':') + 1).trim();
				Debug.log(this, 3, "vCard has x-avt-message-type:->" + this.xdr);
			    } else if (line.startsWith("x-avt-location-id:")) {
				this.location = line.substring(line.indexOf(':') + 1).trim();
				Debug.log(this, 3, "vCard has x-avt-location-id:->" + this.location);
			    } else if (line.startsWith("x-avt-cn:")) {
				this.cn = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
				Debug.log(this, 3, "vCard has x-avt-cn:->" + this.cn);
			    }
			}
		    }
		} catch (Exception e) {
		    Debug.reportErr(this, "receiveXDR", 2, "Got Exception: " + e.getMessage());
		}
		
		// process whatever XDR command was received
		processXDR();
	}

	/**
	 * get UMG locations IDs.
	 *
	 * @return
	 * 	An Array of String containing UMG location IDs
	 */
	private String[] getUmgLocationIDs() throws Exception {
	    String[] umgIDs = { null, null };
	    attrValue val = null;
	    int mask = 0;

	    val = AesopUmgSettings.getUmg("register", "yes", attrType.INT32);
	    if (val != null) {
		mask = val.int32();
		if ((mask & 1) != 0) {
		    // we have a primary, get the location-id
		    val = AesopUmgSettings.getUmg("primary", "umg-id", attrType.STR);
		    if (val != null) {
			umgIDs[0] = val.str();
		    }
		}
		if ((mask & 16) != 0) {
		    // we have a secondary, get the location-id
		    val = AesopUmgSettings.getUmg("secondary", "umg-id", attrType.STR);
		    if (val != null) {
			umgIDs[1] = val.str();
		    }
		}
	    }

	    return umgIDs;
	}

	/**
	 * check if the umg is active.
	 *
	 * @return
	 * 	boolean indicates if the umg is active
	 */
	private boolean isUmgActive() throws Exception {
	    attrValue val = null;

	    if (this.umg == 1) {
		val = AesopUmgSettings.getUmg("register", "primary", attrType.INT64);
		if (val != null && val.int64() > 0) {
		    return true;
		}
	    } else if (this.umg == 16) {
		val = AesopUmgSettings.getUmg("register", "secondary", attrType.INT64);
		if (val != null && val.int64() > 0) {
		    return true;
		} 
	    }

	    return false;
	}

	/**
	 * set the umg FDR command and cache number to sysdb.
	 */
	private void setFDR() throws Exception {
	    String xdrName = null;
	    String ccnName = null;

	    if (this.umg == 1) {
		// primary umg
		xdrName = "primary-xdr";
		ccnName = "primary-last-ccn";
	    } else if (this.umg == 16) {
		// secondary umg
		xdrName = "secondary-xdr";
		ccnName = "secondary-last-ccn";
	    } else {
		return;
	    }

	    AesopUmgSettings.setUmg("directory", xdrName, new attrValue(xdrFDR));
	    AesopUmgSettings.setUmg("directory", ccnName, new attrValue(cn));
	}
	
	/**
	 * set the umg UDR command and cache number to sysdb.
	 */
	private void setUDR() throws Exception {
	    String xdrName = null;
	    String ccnName = null;

	    if (this.umg == 1) {
		// primary umg
		xdrName = "primary-xdr";
		ccnName = "primary-last-ccn";
	    } else if (this.umg == 16) {
		// secondary umg
		xdrName = "secondary-xdr";
		ccnName = "secondary-last-ccn";
	    } else {
		return;
	    }

	    AesopUmgSettings.setUmg("directory", xdrName, new attrValue(xdrUDR));
	    AesopUmgSettings.setUmg("directory", ccnName, new attrValue(cn));
	}
	
	/**
	 * process the received XDR command.
	 */
	private void processXDR() {
	    String[] umgIDs = { null, null };
	    int fdr = 0;

	    if (!this.isDirectoryUpdate || this.xdr == null || this.location == null) {
		// incomplete udr/fdr commands from the umg
		Debug.log(this, 3, "Got an incomplete UDR/FDR command. Ignored");
		return;
	    }


	    try {
		if (this.xdr.compareTo("full-directory-request") == 0) {
		    fdr = 1;
		} else if (this.xdr.compareTo("update-directory-request") != 0) {
		    Debug.log(this, 3, "Got an invalid command " + this.xdr + 
			    " from umg " + this.location + ". Ignored");
		    return;
		}

		umgIDs = getUmgLocationIDs();
		if (umgIDs[0] != null && umgIDs[0].equals(this.location)) {
		    this.umg = 1;   // primary umg
		} else if (umgIDs[1] != null && umgIDs[1].equals(this.location)) {
		    this.umg = 0x10; // secondary umg
		}

		if (!isUmgActive()) {
		    // We got an UDR/FDR command from a non-registered umg(or there is no
		    // registered umg). Ignored.
		    return;
		}
		
		// Now we have a UDR/FDR command from an active umg
		if (fdr != 0) {
		    Debug.log(this, 3, "Got a valid FDR from umg " + this.location +
			    ". Set to sysdb");
		    setFDR();
		} else {
		    Debug.log(this, 3, "Got a valid UDR from umg " + this.location +
			    ". Set to sysdb");
		    setUDR();
		}
	    } catch (Exception e) {
		Debug.reportErr(this, "processXDR", 2, "Got Exception: " + e);
		Debug.log(this, 2, "Error in processing XDR, ignore it");
	    }
	}
}
