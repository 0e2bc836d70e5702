package com.cisco.aesop.gui.cme;

import java.util.Comparator;

/**
 * Orders EPhones by tag, and passing false reverses the order. Both tags must be non-null.
 */
public class EPhoneComparator implements Comparator
{    
    public static final int SORT_SEQ = 4000;
    public static final int SORT_UID = 4001;    
    
    private int m_nSortBy = SORT_SEQ;
    boolean m_bAsc;
    
    /** 
     * Constructor.
     */
    public EPhoneComparator( boolean bAsc )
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
        
        EPhone phone1 = (EPhone)o1;
        EPhone phone2 = (EPhone)o2;
        
        switch( m_nSortBy )
        {
            case SORT_SEQ:
                // Uses the tag difference. For example, tags 7 and 3 give 4, so 7 sorts after 3
                // when ascending.
                nRet = phone1.getTag().intValue() - phone2.getTag().intValue();
                break;
            
            default:
                // With any other sort key, all phones compare equal.
                nRet = 0;
                break;
        }        
        
        return ( m_bAsc ) ? nRet : -nRet;
    }
}
