package com.cisco.aesop.gui.cme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds ephones and ephone-dns keyed by tag. Map getters return the live maps; list getters return
 * copies.
 */
public abstract class RouterConfig {

	protected HashMap m_EPhoneDnMapByTag;	// String -> EPhoneDn
	protected HashMap m_EPhoneMapByTag;		// String -> EPhone
	protected HashMap m_EPhoneMapByUsername;	// String -> EPhone
	
	protected int m_nMode;
	public static final int CONFIG_ITS = 10;
	public static final int CONFIG_SRST = 20;
	
	protected String m_sVoicemailNumber;
	
	protected RouterConfig() {
		m_EPhoneDnMapByTag = new HashMap();
		m_EPhoneMapByTag = new HashMap();
		m_EPhoneMapByUsername = new HashMap();
		m_sVoicemailNumber = "";
	}
	
	public int getMode() {
		return m_nMode;
	}
	
	public String getVoicemailNumber() {
		return m_sVoicemailNumber;
	}

	public void setVoicemailNumber(String vmno) {
		m_sVoicemailNumber = vmno;
	}
	
	/**
	 * A dn with a tag already present replaces the earlier one. Null is rejected with false.
	 */
	public boolean addEPhoneDn( EPhoneDn phdn ) {
		
		if( phdn != null ) {
			m_EPhoneDnMapByTag.put( phdn.getTag(), phdn );
			return true;
		} else {
			return false;
		}
	}
	
	public boolean addEPhone( EPhone ph ) {
		
		if( ph != null ) {
			m_EPhoneMapByTag.put( ph.getTag(), ph );
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the internal map, so caller changes alter this config.
	 */
	public final HashMap getEPhoneMapByTag() {
		return m_EPhoneMapByTag;
	}
	
	public final HashMap getEPhoneMapByUsername() {
		return m_EPhoneMapByUsername;
	}
	
	public final HashMap getEPhoneDnMap() {
		return m_EPhoneDnMapByTag;
	}
	
	public final ArrayList getEPhoneList() {
		return new ArrayList( m_EPhoneMapByTag.values() );
	}
	
	public final ArrayList getEPhoneDnList() {
		return new ArrayList( m_EPhoneDnMapByTag.values() );
	}

	public void setEPhoneDnMapByTag(HashMap map) {
		m_EPhoneDnMapByTag = map;
	}
	

	public void setEPhoneMapByTag(HashMap map) {
		m_EPhoneMapByTag = map;
	}

	public void setEPhoneMapByUsername(HashMap map) {
		m_EPhoneMapByUsername = map;
	}

	/**
	 * Only subtype 41 numbers ending in a dot count; a plain "1234" is ignored. Order follows
	 * HashMap iteration, so which entry comes first is not fixed.
	 */
	public ArrayList getMWIOnDns() {
		ArrayList onlist = new ArrayList();
		
		Collection c = m_EPhoneDnMapByTag.values();
		Iterator iter = c.iterator();
		EPhoneDn dn;
		while( iter.hasNext() ) {
			dn = (EPhoneDn)iter.next();
			// subtype 41: MWI on
			if( dn.getSubType() == 41 && dn.getNumber().endsWith(".") )
				onlist.add( dn.getNumber() );
		}
		
		return onlist;
	}

	public ArrayList getMWIOffDns() {
		ArrayList offlist = new ArrayList();
		
		Collection c = m_EPhoneDnMapByTag.values();
		Iterator iter = c.iterator();
		EPhoneDn dn;
		while( iter.hasNext() ) {
			dn = (EPhoneDn)iter.next();
			// subtype 42: MWI off
			if( dn.getSubType() == 42 && dn.getNumber().endsWith(".") )
				offlist.add( dn.getNumber() );
		}
		
		return offlist;
	}
	
	/*
	 * based on the dn type information, meaning that an
	 * extension with three trailing dots belongs to a different
	 * exchange.....
	 * will return { 3, 4 } if extensions with three dots and four dots
	 * are found in the configuration
	 */
	public int[] getMWIExtensionLengths() {
		// Distinct trailing-dot counts over on and off DNs. "1234..." and "5678...." give 3 and 4,
		// in any order. The result is empty when there are no MWI DNs.
		HashSet lengths = new HashSet();
		ArrayList onlist = getMWIOnDns();
		
		// getMWIOnDns returns a fresh list, so adding to it leaves the maps untouched.
		onlist.addAll( getMWIOffDns() );
		
		String onDn;
		Integer len;
		for( int i = 0; i < onlist.size(); i++ ) {
			onDn = (String)onlist.get(i);
			len = new Integer( countDots(onDn) );
			// if the current length is not there ??
			if( !lengths.contains(len) )
				lengths.add( len );
		}
		
		// now convert this to integer array
		int[] extlengths = new int[lengths.size()];
		Iterator iter = lengths.iterator();
		int index = 0;
		while( iter.hasNext() ) {
			extlengths[index] = ((Integer)iter.next()).intValue();
			index++;
		}
		
		return extlengths;
	}
	
	/*
	 * returns the best mwi on dn
	 * company is needed in order to get the best match!
	 * pass null for the company, otherwise it will be unreliable... 
	 */
	public String getBestMwiOnDn(String company) {
		return getBestMwiDn( company, getMWIOnDns() );
	}
	
	public String getBestMwiOffDn(String company) {
		return getBestMwiDn( company, getMWIOffDns() );		
	}
	
	/**
	 * Null with no MWI DNs. With one dot count, returns the first entry or null. Otherwise returns
	 * the entry whose dot count equals company's length, so "1001" picks "2000....".
	 */
	public String getBestMwiDn(String company, ArrayList list ) {
		int[] extlengths = getMWIExtensionLengths();
		
		if( extlengths.length == 0 )
			return null;
		
		if( extlengths.length == 1 ) {
			if( list.size() != 0 )
				return (String)list.get(0);
			
			return null;
		}
		
		// here we have more than one entry in list....
		if( company == null ) {
			// Falls back to the number of the first type 10 dn. If none is found, "" is kept;
			// every MWI DN has at least one dot, so the result is then null.
			company = ""; // we would still try to find an agreeable company off the list.
			ArrayList phList = getEPhoneDnList();
			if( phList.size() != 0 ) {
				int i = 0;
				for( i =0; i <phList.size(); i++  ) {
					// find the first extension with type normal (10)...
					if( ((EPhoneDn)phList.get(i)).getType() == 10 )
						break;
				}
				if( i < phList.size() )
					company = ((EPhoneDn)phList.get(i)).getNumber();
			}
		}
		
		// now generate the extension for the company
		String tempStr = "";
		String number = "";
		for( int i = 0; i < list.size(); i++ ) {
			tempStr = (String)list.get(i);
			if( countDots(tempStr) == company.length() ) {
				number = tempStr;
				break;
			}
		}
		
		return (number.equals(""))?null:number;
	}
	
	
	/**
	 * Counts only trailing dots: "12.3.." gives 2, and "" gives 0.
	 */
	private int countDots( String str ) {
		if( str.length() == 0 )
			return 0;
		
		int count = 0;
		for( int i = str.length(); i != 0; i-- ) {
			if( str.charAt(i-1) == '.' )
				count++;
			else
				break;
		}
		return count;
	}

		
	public void dump() {
		
		ArrayList list = new ArrayList( m_EPhoneMapByTag.values() );
		
		for( int i = 0; i < list.size(); i++ ) {
			((EPhone)list.get(i)).dump();
		}
		
		list = new ArrayList( m_EPhoneDnMapByTag.values() );
		
		for( int i = 0; i < list.size(); i++ ) {
			((EPhoneDn)list.get(i)).dump();
		}
	}

	/**
	 * @return Returns the stale.
	 */
	public boolean isStale() {
		return stale;
	}
	/**
	 * @param stale The stale to set.
	 */
	public void setStale(boolean stale) {
		this.stale = stale;
	}
	/**
	 * getDiff refuses a config marked stale.
	 */
	private boolean stale = false;
	/**
	 * @return Returns the urlServices.
	 */
	public String getUrlServices() {
		return urlServices;
	}
	/**
	 * @param urlServices The urlServices to set.
	 */
	public void setUrlServices(String urlServices) {
		this.urlServices = urlServices;
	}
	/**
	 * @return Returns the urlAuthentication.
	 */
	public String getUrlAuthentication() {
		return urlAuthentication;
	}
	/**
	 * @param urlAuthentication The urlAuthentication to set.
	 */
	public void setUrlAuthentication(String urlAuthentication) {
		this.urlAuthentication = urlAuthentication;
	}
	private String urlServices;
	private String urlAuthentication;
	
}
