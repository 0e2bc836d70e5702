package com.cisco.aesop.gui.cme;

import java.util.Comparator;

/**
 * Orders EPhoneDns by tag, and passing false reverses the order. Both tags must be non-null.
 */
public class EPhoneDnComparator implements Comparator
{    
    public static final int SORT_SEQ = 4000;
    public static final int SORT_UID = 4001;    
    
    private int m_nSortBy = SORT_SEQ;
    boolean m_bAsc;
    
    /** 
     * Constructor.
     */
    public EPhoneDnComparator( boolean bAsc )
    {
        m_bAsc = bAsc;
    }
    
    //=========================================================================
    //
    //  Compares its two arguments for order. Returns a negative integer, 
    //  zero, or a positive integer as first argument is less than, equal to, 
    //  or greater than the second.
    //
    //=========================================================================
    public int compare(Object o1, Object o2) 
    {
        int nRet = 0;
        
        EPhoneDn dn1 = (EPhoneDn)o1;
        EPhoneDn dn2 = (EPhoneDn)o2;
        
        switch( m_nSortBy )
        {
            case SORT_SEQ:
                // Uses the tag difference. For example, tags 2 and 9 give -7, so 2 sorts first
                // when ascending.
                nRet = dn1.getTag().intValue() - dn2.getTag().intValue();
                break;
            
            default:
                // With any other sort key, all entries compare equal.
                nRet = 0;
                break;
        }        
        
        return ( m_bAsc ) ? nRet : -nRet;
    }
}
