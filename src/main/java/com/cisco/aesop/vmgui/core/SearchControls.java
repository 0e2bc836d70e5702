package com.cisco.aesop.vmgui.core;

/**
 * The setters and getters are package-private. The count limit and scope read 0 and the attributes
 * null until they are set.
 */
public class SearchControls {
  /** Indicates that the scope of the search is the named object and all of its descendants. **/
  public static final int SUBTREE_SCOPE = 1 ;
  
  private int m_nCountLimit ;
  private String m_aAttrs[] ;
  private int m_nScope ;
  
  
  void setCountLimit( int limit )
  {
    m_nCountLimit = limit ;
  }
  
  void setSearchScope( int scope )
  {
    m_nScope = scope ;
  }
  
  void setReturningAttributes( String attrs[] )
  {
    m_aAttrs = attrs ;
  }
  
  int getCountLimit()
  {
    return m_nCountLimit ;
  }
  
  String[] getReturningAttributes()
  {
    return m_aAttrs ;
  }
  
  int getSearchScope()
  {
    return m_nScope ;
  }
  
}
