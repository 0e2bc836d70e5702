/*
 * Resolves a voicemail party into one record holding a primary address, extension, phone number,
 * optional location and the matching local user or directory entity. It is built from a local
 * user, from a directory entity by type code, or from a text address, which is parsed and matched
 * first against local users and then, unless limited to local lookup, against remote locations and
 * a global directory search. getVPIMAddress builds a number@domain form from the local or remote
 * location prefix and domain, caching it with the remote location it found.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.GlobalSearch;
import com.cisco.aesop.entity.AesopBlindAddress;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopQuery;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.entity.user.ExternalUser;
import com.cisco.aesop.entity.user.RemoteUser;

import java.io.Serializable;
import java.util.ArrayList;

public class VMAddress implements Serializable {

	private String address = null; // The primary address, which could be the
	// VPIM address for a remote address or a
	// digit string for a local one
	private String location = null;
	private String extn = null;
	private String phoneno = null;
	private VMUser vmuser = null; // Non null for AesopEntities with data stored
	// in the local system
	private AesopEntity entity = null; // Could be any AesopEntity: a LocalUser,
	// RemoteUser, or BlindAddress.
	private AesopRemoteLocation remoteLocation = null;
	private boolean vpimAddress = false;
	/**
	 * Set directly from a text address containing '@', otherwise filled and cached by
	 * getVPIMAddress.
	 */
	private String vpim = null;
	private String cachedLocationDomain = null;
	/**
	 * Copied with the domain from the entity's cached location; when present it replaces the
	 * location id as the address prefix.
	 */
	private String cachedLocationPrefix = null;

	public VMAddress(VMUser user) {
		vmuser = user;
		entity = vmuser.getEntity();
		address = vmuser.getUserDN();
		extn = entity.getPrimaryExtension();
		phoneno = extn;
	}

	/**
	 * Type codes 1, 8 and 64 wrap a local VMUser; 2 and 4 are remote users addressed by cached
	 * prefix, or else location id, plus extension; 128 and 2048 skip any prefix for an empty,
	 * "sdl" or "umg" location; 1024 uses the bare extension; other types throw VMException.
	 * Example: cached prefix "55" and extension "1234" give address "551234".
	 */
	public VMAddress(AesopEntity tentity) throws com.cisco.aesop.voicemail.VMException {
		entity = tentity;
		switch (entity.getType()) {
		case 1:
		case 8:
		case 64:
			vmuser = new VMUser(entity);
			address = vmuser.getUserDN();
			extn = entity.getPrimaryExtension();
			phoneno = extn;
			break;
		case 2:
		case 4:
			extn = ((RemoteUser) entity).getPrimaryExtension();
			location = ((RemoteUser) entity).getLocationId();
			cachedLocationPrefix = ((RemoteUser) entity).getCachedLocationPhonePrefix();
			if (cachedLocationPrefix != null) {
				address = cachedLocationPrefix + extn;
				phoneno = address;
				cachedLocationDomain = ((RemoteUser) entity).getCachedLocationDomain();
			} else {
				address = location + extn;
				phoneno = address;
			}
			break;
		case 128:
			extn = ((AesopBlindAddress) entity).getPrimaryExtension();
			location = ((AesopBlindAddress) entity).getLocationId();
			if (location == null
			        || location.length() == 0
			        || location.equals("sdl") || location.equals("umg")) {
				// Don't prepend prefix if it is simple blindaddress to switch
				address = extn;
				phoneno = address;
			} else {
				cachedLocationPrefix = ((AesopBlindAddress) entity).getCachedLocationPhonePrefix();
				if (cachedLocationPrefix != null) {
					address = cachedLocationPrefix + extn;
					phoneno = address;
					cachedLocationDomain = ((AesopBlindAddress) entity).getCachedLocationDomain();
				} else {
					address = location + extn;
					phoneno = address;
				}
			}
			break;
		case 1024:
			extn = ((ExternalUser) entity).getPrimaryExtension();
			address = extn;
			phoneno = address;
			break;
		case 2048:
			extn = ((RemoteUser) entity).getPrimaryExtension();
			location = ((RemoteUser) entity).getLocationId();
			if (location == null
			        || location.length() == 0
			        || location.equals("sdl") || location.equals("umg")) {
				// If the location is either an empty string, sdl, or umg
				// don't prepend prefix
				address = extn;
				phoneno = address;
			} else {
				cachedLocationPrefix = ((RemoteUser) entity).getCachedLocationPhonePrefix();
				if (cachedLocationPrefix != null) {
					address = cachedLocationPrefix + extn;
					phoneno = address;
					cachedLocationDomain = ((RemoteUser) entity).getCachedLocationDomain();
				} else {
					// Unlike types 2 and 4, a missing cached prefix here leaves the bare
					// extension, not location id plus extension.
					address = extn;
					phoneno = address;
				}
			}
			break;
		default:
			throw new VMException("Invalid AesopEntity for VMAddress object");
		}
	}

	public VMAddress(String tAddress) {
		this(tAddress, false);
	}

	public VMAddress(String tAddress, boolean localTlp) {
		this(tAddress, localTlp, false);
	}

	/**
	 * @param tAddress
	 *            - address to extract entity for
	 * @param localTlp
	 *            - if true, do not search for a remote entity for the address
	 * @param useE164
	 *            - true to look for local entity using E.164 phone number
	 */
	public VMAddress(String tAddress, boolean localTlp, boolean useE164) {
		String address, localPart = "", prefix = "";
		boolean isDigits = true;
		// Keeps the text between '<' and '>', or everything after '<' when there is no '>', or the
		// whole string when there is no '<'; "abc<1234>xyz" gives "1234".
		int lessThan = tAddress.indexOf("<");
		int moreThan = tAddress.indexOf(">");
		// Exclude the prefixes and suffixes
		if (moreThan != -1) {
			address = tAddress.substring(lessThan + 1, moreThan);
		} else {
			address = tAddress.substring(lessThan + 1);
		}
		this.address = address;

		Debug.log(this, 3, "address: " + address
		        + ", localAddress: " + localTlp);

		// determine domain in address
		int i = address.indexOf("@");
		// A '@' marks a VPIM address and forces the remote search even when localTlp was true.
		if (i != -1) {
			vpimAddress = true;
			localTlp = false;

			// strip domain portion
			vpim = address;
			localPart = address.substring(0, i);

			String domain = address.substring(i + 1);
			Debug.log(this, 3, "vpim : " + localPart + ", domain: "
			        + domain);

			// A non-digit local part is used as the extension
			if (!Utils.isDigits(localPart)) {
				Debug.log(this, 3, "Is non-digit address:"
				        + localPart);
				extn = localPart;
				isDigits = false;
			}
		}

		phoneno = address;

		if (address != null) {
			// A '/' means a user DN; a DN with no local user clears phoneno before the remote
			// search.
			if (address.indexOf("/") != -1) {
				vmuser = VMUser.getUserByDN(address);
				if (vmuser == null)
					phoneno = "";
			} else {
				if (useE164)
					vmuser = VMUser.getUserByPhoneNoORe164(address);
				else
					vmuser = VMUser.getUserByPhoneNo(address);
			}
			// A local user ends construction here, so getVPIMAddress is not called and vpim stays
			// as parsed.
			if (vmuser != null) {
				extn = vmuser.getUserPhoneNo();
				phoneno = extn;
				entity = vmuser.getEntity();
				return;
			}
			if (localTlp == false) {
				try {
					AesopRemoteLocation localLocation = AesopLocationHelper.getLocalLocation();
					if (localLocation == null || !(localLocation.isEnabled())) {
						Debug.log(this, 3,
						        "Local location not active!!" + localLocation);
					} else {
						if (vpimAddress == true) {
							// check for secondary domain names
							ArrayList locations = null;
							try {
								locations = AesopLocationHelper.getLocationFromAddress(address);
							} catch (AesopEntityException aee) {
								locations = null;
							}
							// there could be muliple locations found for a
							// single extension
							// as they might have multiple domains
							if (locations != null && locations.size() > 0) {
								// Only the first location is used; extras are just logged. For a
								// digit local part the location's prefix is cut off: "551234" with
								// prefix "55" gives extn "1234" and phoneno location id plus
								// "1234".
								AesopRemoteLocation temp = (AesopRemoteLocation) (locations.get(0));
								location = temp.getId();
								if (isDigits == true) {
									extn = localPart.substring(temp.getPhonePrefix().length());
									phoneno = location + extn;
								}
								if (locations.size() > 1) {
									StringBuffer logBuffer = new StringBuffer();
									logBuffer.append("VMAddress: Multiple location ids found for address ");
									logBuffer.append(address);
									logBuffer.append("VMAddress: Locations found are:");
									for (int j = 0; j < locations.size(); j++) {
										logBuffer.append(" Location ");
										logBuffer.append(((AesopRemoteLocation) locations.get(j)).getId());
									}
									Debug.log("VMAddress", 2,
									        logBuffer.toString());
								}
							} else {
								Debug.log(this, 3,
								        "Unable to find remote location for " + address);
							}
						} // finish handling for VPIM address
						// Matches primaryExtension against phoneno and takes the first result,
						// copying its location id for remote user and blind address types.
						AesopQuery query = new AesopQuery(134,
						        "primaryExtension", phoneno, 4);
						ArrayList results = GlobalSearch.getMatchingEntities(query, null);
						if (results != null && results.size() != 0) {
							entity = (AesopEntity) results.get(0);
							switch (entity.getType()) {
							case 2:
							case 4:
								this.location = ((RemoteUser) entity).getLocationId();
								break;
							case 128:
								this.location = ((AesopBlindAddress) entity).getLocationId();
								break;
							default:
								// Do nothing
							}
							extn = entity.getPrimaryExtension();
							Debug.log(this, 3, "address: "
							        + address + ", location: " + location
							        + ", extn: " + extn);
							return;
						} else // no matching entity found for the address
						{
							// With no match, a digit VPIM address becomes a blind address under
							// location "umg" using the whole local part.
							if (vpimAddress == true && isDigits == true) {
								Debug.log(
								        this,
								        3,
								        "Unable to find remote entity for address: "
								                + address
								                + " -- using AesopBlindAddress");
								extn = localPart;
								phoneno = localPart;
								location = "umg";
								entity = new AesopBlindAddress(phoneno, false);
							} else {
								Debug.log(this, 3,
								        "Unable to find remote entity for address: "
								                + address);
							}
						}
					} // end else for local location is active
				} catch (Exception e) {
					// Any exception in the remote search is printed here and construction goes on
					// to the VPIM step.
					e.printStackTrace();
				}
			} // end if for the local TLP
			// Input containing '@' already set vpim, so this builds one only for plain numbers and
			// DNs.
			if (vpim == null) {
				// Build the VPIM address from the location
				getVPIMAddress();
			}
		} // end if for the address being non-null
		Debug.log(this, 3, "address: " + address + ", phoneno: "
		        + phoneno);
	}

	/**
	 * Joins location and extension into one text address, resolved with remote search allowed.
	 */
	protected VMAddress(String l, String e) {
		this(l + e, false);
	}

	/**
	 * Local users are addressed by extension, remote mailboxes by their VPIM form, everything else
	 * by phone number.
	 */
	public String getAddress() {
		if (vmuser != null)
			return extn;
		else if (hasRemoteMailbox())
			return vpim;
		else
			return phoneno;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * remoteLocation is set only inside getVPIMAddress, so this returns null until that method has
	 * found a remote location.
	 */
	public String getLocationAbbreviation() {
		if (remoteLocation == null)
			return null;
		return remoteLocation.getAbbreviation();
	}

	public String getExtn() {
		return extn;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public VMUser getUser() {
		return vmuser;
	}

	public AesopEntity getEntity() {
		return entity;
	}

	public boolean hasMailbox() {
		if ((vmuser == null) || (vmuser.getPersonalMailboxId() == null)) {
			return false;
		}

		return true;
	}

	/**
	 * True only when vpim's local part is all digits, so the "non-mail-user@" placeholder from
	 * getVPIMAddress counts as no remote mailbox.
	 */
	public boolean hasRemoteMailbox() {
		if (vpim == null)
			return false;
		else {
			String localPart = vpim.substring(0, vpim.indexOf("@"));
			if (Utils.isDigits(localPart)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Starts from "non-mail-user@" plus the local domain, then uses prefix plus extension at the
	 * local domain for a local mailbox, or at the remote location's domain when location is set
	 * and found; local prefix "55", extn "1234", domain "d" gives "551234@d". An empty remote
	 * domain falls back to "uknown.domain". Other exceptions are dropped, so if the local location
	 * cannot be read vpim stays null.
	 */
	public String getVPIMAddress() {
		if (vpim != null) {
			return vpim;
		}

		try {
			AesopRemoteLocation localLocation = AesopLocationHelper.getLocalLocation();
			vpim = "non-mail-user@" + localLocation.getDomain();

			if (location == null) {
				if (hasMailbox()) {
					vpim = localLocation.getPhonePrefix() + extn;
					vpim += "@" + localLocation.getDomain();
				} else {
					Debug.log(this, 3, "getVPIMAddress()::user "
					        + extn + " has no mailbox, ignored.");
				}
			} else {
				if (remoteLocation == null)
					remoteLocation = AesopLocationHelper.getLocationById(location);

				if (remoteLocation != null) {
					vpim = remoteLocation.getPhonePrefix() + extn;
					String domain = remoteLocation.getDomain();
					if (domain == null || domain.length() == 0)
						domain = "uknown.domain";
					vpim += "@" + domain;
				}
			}
		} catch (AesopEntityException aee) {
			Debug.log(this, 3,
			        "Exception in getVPIMAddress(): " + aee.getMessage());
		} catch (Exception e) {
		}

		return vpim;
	}

	/**
	 * Unknown when there is no address, the literal address "Unknown", or no extension.
	 */
	public boolean isUnknownCaller() {
		if ((address == null) || address.equals("Unknown"))
			return true;

		if (extn == null)
			return true;

		return false;
	}

	public AesopRemoteLocation getRemoteLocation() {
		return remoteLocation;
	}

	public String getCachedLocationDomain() {
		return cachedLocationDomain;
	}

	/**
	 * Clears location, extension and phone number and releases the held user; address, entity and
	 * vpim keep their values.
	 */
	public void release() {
		location = null;
		extn = null;
		phoneno = null;
		if (vmuser != null) {
			vmuser.release();
			vmuser = null;
		}
	}
}
