package com.cisco.aesop.gui.cme.itsmain;

/**
 * GUIOperation describes an operation performed by the GUI itself:
 *
 * The OperationType (from one of expected 'verbs')
 *
 * And an ObjectType (which object we're talking about)
 */
public class GUIOperation{

    /**
   * Verbs
   */
  public static final int EDIT    = 5000;
  public static final int DELETE  = 5001;



  /**
   * Nouns
   */

  public static final int ADMIN_LOGIN_INFO        = 5010;
  public static final int EPHONE                 = 5020;
  public static final int EPHONEDN               = 5021;


  private int    m_nOperationType               ;
  private int    m_nTag                         ;
  private String m_sUsername                    ;
  private int    m_nObjectType                  ;
  private String password                       ;


  /**
   * Constructor
   *
   * @param    OptType             the operation type
   * @param    ObjType             the object type
   */
  public GUIOperation(int OptType,
          int ObjType)
  {
     super();
     m_nOperationType = OptType;
     m_nObjectType = ObjType;
  }


  public int getOperationType(){
    return m_nOperationType;
  }

  public int getTag(){
    return m_nTag;
  }

  public void setTag(int tag){
    m_nTag = tag;
  }

  public String getUsername(){
    return m_sUsername;
  }

  public void setUsername(String username){
    m_sUsername = username;
  }

  public int getObjectType(){
    return m_nObjectType;
  }

  public void setObjectType(int newobjType){
    m_nObjectType = newobjType;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

}
