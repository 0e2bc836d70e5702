/*
 * Orders table rows, each an ArrayList, by the string form of one column, for a sort in either
 * direction.
 */
package com.cisco.aesop.vmgui.common;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares table rows (ArrayLists) by the text of one column.
 */
public class AVMTableComparator implements Comparator
{
	int m_nColnum;
	boolean m_bAsc;
	
	public AVMTableComparator(int colnum, boolean asc)
	{
		m_nColnum = colnum;
		m_bAsc = asc;
	}
	
	public int compare(Object a, Object b)
	{
		Collator collator1 = Collator.getInstance(Locale.US);
		
		// PRIMARY strength ignores case and accents, so "Apple" and "apple" compare equal.
		collator1.setStrength(Collator.PRIMARY);
		
		String s1 = ((ArrayList)a).get(m_nColnum).toString();
		String s2 = ((ArrayList)b).get(m_nColnum).toString();
	    
		int ret = collator1.compare(s1, s2);
		
		// Descending order negates the collator result, so a positive value becomes negative.
		if (m_bAsc)
	        return ret;
		else
		    return (ret * -1);    
	}
}
