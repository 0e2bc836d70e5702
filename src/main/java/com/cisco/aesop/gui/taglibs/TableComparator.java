/*
 * Compares table rows for sorting. An Integer, String, Date or Float row is compared directly, and
 * any other object by the property named in the constructor. Values are compared numerically or by
 * date when both sides share that type, otherwise as strings ignoring case.
 */
package com.cisco.aesop.gui.taglibs;

import java.util.Comparator;
import java.util.Date;

/**
 * Comparator implementation. Sort elements as per their types. Supports sorting
 * of Integer, Date, Float and default type String.
 */
public class TableComparator implements Comparator 
{
    private String m_nColnum;
    private boolean m_bAsc;

    public TableComparator(String nColnum, boolean bAsc) {
        super();
        m_nColnum = nColnum;
        m_bAsc = bAsc;
    }

    public int compare(Object o1, Object o2) 
    {
        int nRet = 0;
        Object v1 = null;
        Object v2 = null;

        // plain values are compared directly, beans by the named property
        if ((o1 instanceof Integer) || (o1 instanceof String) || 
                (o1 instanceof Date) || (o1 instanceof Float)) {
            v1 = o1;
            v2 = o2;
        } else {
            v1 = PropertyUtils.getProperty(o1, m_nColnum);
            v2 = PropertyUtils.getProperty(o2, m_nColnum);
        }

        // A null on either side returns 0, so that row ties with anything.
        if ((v1 == null) || (v2 == null)) {
            return nRet;
        }

        if ((v1 instanceof Integer) && (v2 instanceof Integer)) {
            nRet = ((Integer) v1).compareTo((Integer) v2);
        }
        else if ((v1 instanceof Float) && (v2 instanceof Float)) {
            nRet = Float.compare(((Float) v1).floatValue(), ((Float) v2).floatValue());
        }
        else if ((v1 instanceof Date) && (v2 instanceof Date)) {
            nRet = ((Date) v1).compareTo((Date)v2);
        }
        else {
            // Any mixed or other types fall back to this branch, which casts both values to
            // String.
            nRet = ((String)v1).compareToIgnoreCase((String) v2);
        }

        if (m_bAsc) {
            return (nRet);
        }

        // Negating reverses the order: "a" against "b" gives a negative value, so descending
        // returns a positive one.
        return - nRet;
    }
}
