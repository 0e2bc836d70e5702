/*
 * Orders AesopEntity objects by the sort code fixed at construction. The constructor rejects codes
 * outside NATURAL_ORDER_SORT to FIRSTNAME_SORT_DESCENDING, and compare sends each pair to a helper
 * that reads one string field from both entities. Every helper puts a null value before a non-null
 * one, treats two nulls as equal, and multiplies its result by sortOrder, 1 or -1, so descending
 * exactly reverses ascending. AesopEntity.compareTo builds one with NATURAL_ORDER_SORT, which
 * makes natural order ascending id.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.entity.user.LocalUser;

import java.util.Comparator;

/**
 * This class implements an Aesop Entity Comparator, particular
 * to Aesop's entity objects.  Subclasses of the AesopEntity object
 * can be passed in as type Object.
 **/


public class AesopEntityComparator
    implements Comparator, AesopError
{

    /**
     * The constructor always replaces this with a value from 1 to 10, so every call to compare
     * reaches one of the named cases.
     */
    private int compareBy = 0;

    public AesopEntityComparator( int compareBy )
        throws AesopUnsupportedOpException{

          // Both bounds are inclusive: 1 and 10 pass, while 0 and 11 throw.
          if((compareBy < AesopConstants.NATURAL_ORDER_SORT) || 
             (compareBy > AesopConstants.FIRSTNAME_SORT_DESCENDING)) {
            throw new AesopUnsupportedOpException(101);
          } 

          this.compareBy = compareBy;
    }

    public int compare(Object entityOne, Object entityTwo) {
      int result = 0;
      // An argument that is not an AesopEntity fails here with ClassCastException; a null argument
      // passes the cast but throws NullPointerException when a helper reads its field.
      AesopEntity entity1 = (AesopEntity)entityOne;
      AesopEntity entity2 = (AesopEntity)entityTwo;

      switch(compareBy){
        // NATURAL_ORDER_SORT shares this value
        case AesopConstants.ID_SORT_ASCENDING:
          result = compareById(entity1,  entity2, 1);  
          break;
        case AesopConstants.ID_SORT_DESCENDING:
          result = compareById(entity1, entity2, -1);  
          break;
        case AesopConstants.NUM_SORT_ASCENDING:
          result = compareByNumber(entity1, entity2, 1);
          
          break;
        case AesopConstants.NUM_SORT_DESCENDING:
          result = compareByNumber(entity1, entity2, -1);          
          break;
        case AesopConstants.DESC_SORT_ASCENDING:
          result = compareByDescription(entity1, entity2, 1);
          break;
        case AesopConstants.DESC_SORT_DESCENDING:
          result = compareByDescription(entity1, entity2, -1);
          break;
        case AesopConstants.IDASINT_SORT_ASCENDING:
          result = compareByIdAsInteger(entity1, entity2, 1);
          break;
        case AesopConstants.IDASINT_SORT_DESCENDING:
          result = compareByIdAsInteger(entity1, entity2, -1);
          break;
        case AesopConstants.FIRSTNAME_SORT_ASCENDING:
          result = compareByFirstName(entity1, entity2, 1);
          break;
        case AesopConstants.FIRSTNAME_SORT_DESCENDING:
          result = compareByFirstName(entity1, entity2, -1);
          break;
        default:
          break;
      }
      return result;
    }

    private int compareById(AesopEntity entity1, AesopEntity entity2, 
      int sortOrder){

      String id1 = entity1.getId();
      String id2 = entity2.getId();

      if((id1 == null) && (id2 != null)){
        // Example with sortOrder -1: id1 null and id2 "5" return 1, so in descending order the
        // null id moves after every non-null one.
        return(-1*sortOrder);
      }else if((id1 == null) && (id2 == null)){
        return(0);
      }else if((id1 != null) && (id2 == null)){
        return(1*sortOrder);
      }else{
        // String.compareTo is lexicographic by character, so "10" sorts before "9"; the IDASINT
        // codes give numeric order instead.
        return(id1.compareTo(id2)*sortOrder);
      }
    }

    private int compareByIdAsInteger(AesopEntity entity1, AesopEntity entity2,
      int sortOrder){
      String id1 = entity1.getId();
      String id2 = entity2.getId();

      if((id1 == null) && (id2 != null)){
        return(-1*sortOrder);
      }else if((id1 == null) && (id2 == null)){
        return(0);
      }else if((id1 != null) && (id2 == null)){
        return(1*sortOrder);
      }else{
        //Convert ids to int for true comparison
        int i1 = Integer.valueOf(id1).intValue();
        int i2 = Integer.valueOf(id2).intValue();
        
        // Integer.compareTo yields a negative, zero or positive value, so for ids "9" and "10"
        // ascending gives a negative result and descending a positive one.
        return((new Integer(i1).compareTo(new Integer(i2)))*sortOrder);
      }
    }

    private int compareByNumber(AesopEntity entity1, AesopEntity entity2,
      int sortOrder){
      String ext1 = entity1.getPrimaryExtension();
      String ext2 = entity2.getPrimaryExtension();

      if((ext1 == null) && (ext2 != null)){
        return(-1*sortOrder);
      }else if((ext1 == null) && (ext2 == null)){
        return(0);
      }else if((ext1 != null) && (ext2 == null)){
        return(1*sortOrder);
      }else{
        // Extensions compare as strings, so "100" comes before "20".
        return(ext1.compareTo(ext2)*sortOrder);
      }
    }

    private int compareByDescription(AesopEntity entity1, AesopEntity entity2,
      int sortOrder){
      String desc1 = entity1.getDescription();
      String desc2 = entity2.getDescription();

      if((desc1 == null) && (desc2 != null)){
        return(-1*sortOrder);
      }else if((desc1 == null) && (desc2 == null)){
        return(0);
      }else if((desc1 != null) && (desc2 == null)){
        return(1*sortOrder);
      }else{
        return(desc1.compareTo(desc2)*sortOrder);
      }
    }

    private int compareByFirstName(AesopEntity entity1, AesopEntity entity2,
      int sortOrder){
      // Both entities must be LocalUser; any other AesopEntity subtype throws ClassCastException
      // here.
      LocalUser lu1 = (LocalUser)entity1;
      LocalUser lu2 = (LocalUser)entity2;

      String fn1 = lu1.getGivenName();
      String fn2 = lu2.getGivenName();

      if((fn1 == null) && (fn2 != null)){
        return(-1*sortOrder);
      }else if((fn1 == null) && (fn2 == null)){
        return(0);
      }else if((fn1 != null) && (fn2 == null)){
        return(1*sortOrder);
      }else{
        return(fn1.compareTo(fn2)*sortOrder);
      }
    }

    public int getCompareBy(){
      return(compareBy);
    }

}      // class AesopEntityComparator
