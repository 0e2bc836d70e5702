package com.cisco.aesop.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 *  The base class for all Objects in the Entity Manager.  This
 *  class provides the common behavior for all Entity Manager objects.
 *  This class cannot be instantiated, and only subclasses of this object
 *  are returned to clients.
 */

public abstract class AesopEntity
    implements Comparable, AesopProperty, Serializable
{
    /**
     * The key, equality and hash code are built from id and type. Neither may change once an
     * entity has been placed in a hashed collection.
     */
    protected String id     = "";
    protected int    type;
    protected String primaryExtension = "";
    protected String commonName = "";
    protected String description = "";  
    /**
     * Zero means not yet computed. A key whose hash is really 0 is simply recomputed on every
     * call.
     */
    protected int hash = 0;

    /**
     * The id is stored as given, null included. The other strings keep their "" defaults.
     */
    protected AesopEntity( String id, int type )
    {
        this.id = id;
        this.type = type;
    }
    
    /**
     * Null arguments leave the matching field as "", so those getters never return null here.
     */
    protected AesopEntity( String id, int type, String primaryExtension,
        String commonName, String description )
    {
        if(id != null)
        {
          this.id = id;
        }
        this.type = type;
        if(primaryExtension != null)
        {
           this.primaryExtension = primaryExtension;
        }
        if(commonName != null)
        {
           this.commonName = commonName;
        }
        if(description != null)
        {
           this.description = description;
        } 
    }

    public String getId(){

      return this.id;
    }

    public int getType(){

      return this.type;
    }

    public String getPrimaryExtension(){

      return this.primaryExtension;
    }

    /**
     * Returns the common name for this object.
     *
     * @return The common name.
     */
    public String getCommonName()
    {
        return commonName;
    }
  
    /**
     * Returns the description for this object.
     *
     * @return The description
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * Returns the hash key for this object.
     *
     * @return The hash key.
     */
    public String getKey()
    {
      // For example, id "1001" with LOCAL_USER gives "1001:1". The same id with a different type
      // is a different key.
      return this.id + ":" + this.type;
    }

    /**
     * Returns the audio spoken name for an object.
     *
     * @return The spokenName byte array
     * @exception AesopEntityException when the spoken name cannot be read
     */
    public abstract byte[] getSpokenName() throws AesopEntityException;

    /**
     * Returns a boolean to check if an object has a spoken name
     *
     * @return True if spoken name exists, false otherwise
     * @exception AesopEntityException when the existence check fails
     */
    public abstract boolean hasSpokenName() throws AesopEntityException;
    
    /**
     * Gets the attributes of this object.
     *
     * @return   a hashmap having the attributes
     */
    public abstract HashMap getAttributes( );
    
    // -- Operations -- //
    
    public abstract void setPrimaryExtension( String ext )
        throws AesopEntityException;
    public abstract void setCommonName( String cn )
        throws AesopEntityException;
    public abstract void setDescription( String desc )
        throws AesopEntityException;
    public abstract void setSpokenName( byte []spokenName )
	throws AesopEntityException;
    public abstract void setAttributes(HashMap attributes)
	throws AesopEntityException;
    public abstract void delete() throws AesopEntityException;

    public String toString(){
      return "id="+id+",type="+type+",ext="+primaryExtension
                 +",cn="+commonName+",desc="+description;
    }

    /**
     * Orders by ascending id only. Two entities of different types with the same id compare as 0
     * even though equals returns false. A non-AesopEntity argument throws ClassCastException.
     */
    public int compareTo(Object o) {
        AesopEntity entityToCompare= (AesopEntity)o;
        AesopEntityComparator comparator = null;
        try {
            // NATURAL_ORDER_SORT is within the accepted range, so this constructor does not throw
            // and comparator is never null.
            comparator = new AesopEntityComparator(AesopConstants.NATURAL_ORDER_SORT);
        }
        catch(AesopUnsupportedOpException op) {
            //SHOULD NOT HAPPEN
        }
        return comparator.compare(this, entityToCompare);
    }
  
    public abstract void refresh() throws AesopEntityException;


    /**
     * Returns true if this object has the same key as the specified object,
     * otherwise false is returned.  If the specified object is not an
     * an AesopEntity object, false is returned.
     */
    public boolean equals( Object obj ) 
    {
      if ( this == obj )
        return true;

      if ( obj instanceof AesopEntity )
      {
        AesopEntity e = (AesopEntity)obj;
        // Equality follows getKey, so it agrees with hashCode.
        if ( this.getKey().equals(e.getKey()) )
          return true;
      }
      return false;
    }

    /**
     * Returns the hash code for this object, cached after the first call.
     */
    public int hashCode() {

        
        // The field is read once into a local, so a concurrent first call at worst computes the
        // same value twice.
        int h = hash;
        if (h == 0) {
            h = getKey().hashCode();
            hash = h; 
        }
        return h;
    }

    /**
     * Returns the property value for the given property name.
     *
     * @param propName This is the property key.
     * @return Returns the property value for the given property name.
     */
    public Object getProperty( String propName   ) {

        // A null propName throws NullPointerException. Unrecognised names return null.
        if ( propName.equals(AesopConstants.ID) )
            return getId();
        else if ( propName.equals(AesopConstants.PRIM_EXTENSION) )
            return getPrimaryExtension();
        else if ( propName.equals(AesopConstants.COMMON_NAME) )
            return getCommonName();
        else if ( propName.equals(AesopConstants.TYPE) )
            return new Integer(getType());
        return null;
        
    }

    /**
     * Release this instance. 
     *
     * @exception com.cisco.aesop.entity.AesopEntityException
     */
    public void release() throws  AesopEntityException {

        //do nothing here yet

    }

    /**
     * Expects exactly one type bit. Masks such as ENTITY_ALL, and unlisted types, give "Invalid
     * type".
     */
    public static String getTypeString(int type){
      String typeString = null;

      switch(type){
        case AesopConstants.LOCAL_USER:
          typeString = AesopConstants.LOCAL_USER_STRING;
          break;
        case AesopConstants.REMOTE_USER:
          typeString = AesopConstants.REMOTE_USER_STRING;
          break;
        case AesopConstants.CACHED_USER:
          typeString = AesopConstants.CACHED_USER_STRING;
          break;
        case AesopConstants.GROUP:
          typeString = AesopConstants.GROUP_STRING;
          break;
	case AesopConstants.GDM:
	  typeString = AesopConstants.GDM_STRING;
	  break;
        case AesopConstants.PUBLIC_LIST:
          typeString = AesopConstants.PUBLIC_LIST_STRING;
          break;
        case AesopConstants.PRIVATE_LIST:
          typeString = AesopConstants.PRIVATE_LIST_STRING;
          break;
        case AesopConstants.REMOTE_ADDRESS:
          typeString = AesopConstants.REMOTE_ADDRESS_STRING;
          break;
        case AesopConstants.REMOTE_LOCATION:
          typeString = AesopConstants.REMOTE_LOCATION_STRING;
          break;
        case AesopConstants.LOCATION_LIST:
          typeString = AesopConstants.LOCATION_LIST_STRING;
          break;
        case AesopConstants.TEMP_USER:
          typeString = AesopConstants.TEMP_USER_STRING;
          break;
        default:
          typeString = "Invalid type";
          break;
      }
      return(typeString);
    }

    /**
     * The inverse of getTypeString. An unmatched string gives 0, which is no type bit. A null
     * string throws NullPointerException.
     */
    public static int getTypeInt(String type){
      int typeInt = 0;

      if(type.equals(AesopConstants.LOCAL_USER_STRING)){
        typeInt = AesopConstants.LOCAL_USER;
      }else if(type.equals(AesopConstants.REMOTE_USER_STRING)){
        typeInt = AesopConstants.REMOTE_USER;
      }else if(type.equals(AesopConstants.CACHED_USER_STRING)){
	typeInt = AesopConstants.CACHED_USER;
      }else if(type.equals(AesopConstants.GROUP_STRING)){
        typeInt = AesopConstants.GROUP;
      }else if(type.equals(AesopConstants.GDM_STRING)){
        typeInt = AesopConstants.GDM;
      }else if(type.equals(AesopConstants.PUBLIC_LIST_STRING)){
        typeInt = AesopConstants.PUBLIC_LIST;
      }else if(type.equals(AesopConstants.PRIVATE_LIST_STRING)){
        typeInt = AesopConstants.PRIVATE_LIST;
      }else if(type.equals(AesopConstants.REMOTE_ADDRESS_STRING)){
        typeInt = AesopConstants.REMOTE_ADDRESS;
      }else if(type.equals(AesopConstants.REMOTE_LOCATION_STRING)){
        typeInt = AesopConstants.REMOTE_LOCATION;
      }else if(type.equals(AesopConstants.LOCATION_LIST_STRING)){
        typeInt = AesopConstants.LOCATION_LIST;
      }else if(type.equals(AesopConstants.TEMP_USER_STRING)){
        typeInt = AesopConstants.TEMP_USER;
      }
      return(typeInt);
    }
      
}  // class AesopEntity
