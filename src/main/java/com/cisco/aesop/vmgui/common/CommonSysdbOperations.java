package com.cisco.aesop.vmgui.common;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.ArrayList;

/**
 * Static helpers that read, write and list sysdb dirs, nodes and attributes by name. Each call
 * opens its own handles and releases them with relse before returning or rethrowing, so no handle
 * is held past the call.
 */
public class CommonSysdbOperations
{
  /**
   * Category codes passed as the third argument to Trace.log_str: T_GET for reads and read
   * failures, T_SET for writes, T_VAL for values returned, T_DIR and T_NODE for listings and
   * existence checks. Reads trace at level 1 and writes at level 2.
   */
  private static int T_GET = 0;
  private static int T_SET = 1;
  private static int T_VAL = 2;
  private static int T_DIR = 3;
  private static int T_NODE = 4;
  
  // NAME: loadIntAttr
  // NOTES:  Loads int attribute indicated by provided parameters.
  //         Throws an nativeSysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static int loadIntAttr( String dirName, String nodeName, String attrName ) 
                      throws nativeSysdbException, xactSysdbException
  {
    sysdbAttr a = null;
    int ret;
        
   // There is no finally here, so the handle is released on the success path and again in each
   // catch. a stays null if the sysdbDir or sysdbAttr constructor throws, which is why each catch
   // tests it before relse.
   try
    {
      Trace.log_str( Trace.sydb_ref, 1, T_GET, dirName + "/" + nodeName + "/" + attrName );
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = a.get( attrType.INT32 );
      ret = v.int32();
      Trace.log_str( Trace.sydb_ref, 1, T_VAL, "" + ret );
      a.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, ne.getMessage() );
      if ( a != null )
        a.relse();
      throw ne;
    }
    catch( xactSysdbException xe )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, xe.getMessage() );
      if ( a != null )
        a.relse();
      throw xe;
     } 
    
    // ret is always assigned here, since both catch blocks rethrow.
    return ret;
  
  }

  // NAME: loadFloatAttr
  // NOTES:  Loads float attribute indicated by provided parameters.
  //         Throws an nativeSysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static double loadFloatAttr( String dirName, String nodeName, String attrName ) 
                      throws nativeSysdbException, xactSysdbException
  {
    sysdbAttr a = null;
    double ret;
        
   // Same release pattern as loadIntAttr. The attribute is read as FLOAT64.
   try
    {
      Trace.log_str( Trace.sydb_ref, 1, T_GET, dirName + "/" + nodeName + "/" + attrName );
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = a.get( attrType.FLOAT64 );
      ret = v.float64();
      Trace.log_str( Trace.sydb_ref, 1, T_VAL, "" + ret );
      a.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, ne.getMessage() );
      if ( a != null )
        a.relse();
      throw ne;
    }
    catch( xactSysdbException xe )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, xe.getMessage() );
      if ( a != null )
        a.relse();
      throw xe;
     } 
    
    return ret;
  
  }

  // NAME: loadStringAttr
  // NOTES:  Loads string attribute indicated by provided parameters.
  //         Throws an nativeSysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static String loadStringAttr( String dirName, String nodeName, String attrName )
                       throws nativeSysdbException, xactSysdbException
  {
    // Defaults to logging the value. Use the four-argument form with false for values that must
    // not appear in the trace.
    return loadStringAttr( dirName, nodeName, attrName, true );  
  }

  // NAME: loadStringAttr
  // NOTES:  Loads string attribute indicated by provided parameters.
  //         if logIt is true, then log the value, else dont.
  //
  //         Throws an nativeSysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static String loadStringAttr( String dirName, String nodeName, String attrName, boolean logIt )
                       throws nativeSysdbException, xactSysdbException
  {
    sysdbAttr a = null;
    String ret;
        
   try
    {
      Trace.log_str( Trace.sydb_ref, 1, T_GET, dirName + "/" + nodeName + "/" + attrName );
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = a.get( attrType.STR );
      ret = v.str();
      // With logIt false only the value is masked. The path was already traced above.
      if ( logIt )
        Trace.log_str( Trace.sydb_ref, 1, T_VAL, "" + ret );
      else
        Trace.log_str( Trace.sydb_ref, 1, T_VAL, "*****" );

      a.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, ne.getMessage() );
      if ( a != null )
        a.relse();
      throw ne;
    }
    catch( xactSysdbException xe )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, xe.getMessage() );
      if ( a != null )
        a.relse();
      throw xe;
     } 
    
    return ret;
  
  }

  // NAME: loadIPV4AttrAsString
  // NOTES:  Loads IPV4 attribute indicated by provided parameters
  //         into dotted-decimal string form.
  //         Throws a sysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: sysdbException
  public static String loadIPV4AttrAsString( String dirName, String nodeName, String attrName )
                       throws sysdbException
  {
    sysdbAttr a = null;
        
   try
    {
      Trace.log_str( Trace.sydb_ref, 1, T_GET, dirName + "/" + nodeName + "/" + attrName );
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = a.get( attrType.IPV4ADDR );

      // Stays empty unless the attribute holds exactly four bytes, so any other length returns "".
      String result = "";
      
      byte[] b = v.ip_addr();

      if ( b.length == 4 )
      {
        result += (b[0] & 0x00FF)  + "."; 
        result += (b[1] & 0x00FF) + "."; 
        result += (b[2] & 0x00FF) + "."; 
        result += (b[3] & 0x00FF); 
      }

      Trace.log_str( Trace.sydb_ref, 1, T_VAL, "" + result );
      return result;
    }
   
    catch( sysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, ne.getMessage() );
      throw ne;
    }
    finally 
    {
      // Releases the handle on every path, including after the return above and after a rethrow.
      if ( a != null )
        a.relse();
    }

  }


  // NAME: loadBinaryAttr
  // NOTES:  Loads byte[] attribute indicated by provided parameters.
  //         Throws a sysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: sysdbException
  public static byte[] loadBinaryAttr( String dirName, String nodeName, String attrName )
                       throws sysdbException
  {
    sysdbAttr a = null;
        
   try
    {
      Trace.log_str( Trace.sydb_ref, 1, T_GET, dirName + "/" + nodeName + "/" + attrName );
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = a.get( attrType.BIN );
      // The buffer is sized from bin_sz before bin fills it. A zero-size value yields an empty
      // array.
      byte[] b = new byte[v.bin_sz()];

      v.bin(b);

      Trace.log_str( Trace.sydb_ref, 1, T_VAL, "binary value ..." );
      return b;
    }
   
    catch( sysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_GET, ne.getMessage() );
      throw ne;
    }
    finally 
    {
      if ( a != null )
        a.relse();
    }

  }


  // NAME: incrementAttr
  // NOTES:  increment attr indicated by provided parameters.
  //         Throws an sysdbException if could not find dir/node/attr
  //         amount may be negative
  //
  // RETURN: 
  // EXCEPT: sysdbException
  public static void incrementAttr( String dirName, String nodeName, String attrName, int amount )
                     throws sysdbException 
  {
    sysdbAttr a = null;

    try 
    {   
      // A single increment call changes the value, so the caller never reads and rewrites it.
      // amount may be negative to decrement.
      Trace.log_str( Trace.sydb_ref, 2, T_SET ,"incr " + dirName + "/" + nodeName  + "/" + attrName );
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName ); 
      a.increment( amount );
    }
    catch( sysdbException e )
    {
      Trace.log_str( Trace.sydb_ref, 2, T_SET, e.getMessage() );
      throw e;
    }
    finally
    {
      if ( a != null )
       a.relse();
    }
    
    return;
  }

  // NAME: incrementAttr
  // NOTES:  increment attr indicated by provided parameters.
  //         Throws an sysdbException if could not find dir/node/attr
  // RETURN: 
  // EXCEPT: sysdbException
  public static void incrementAttr( String dirName, String nodeName, String attrName )
                     throws sysdbException 
  {
     incrementAttr( dirName, nodeName, attrName, 1 );
     return;
  }
  
  // NAME: saveIntAttr
  // NOTES: Saves an int attr in a dir/node.
  //         Throws an nativeSysdbException if could not save attr.
  //
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static void saveIntAttr( String dirName, String nodeName, String attrName, int value ) 
                    throws nativeSysdbException, xactSysdbException
  {
    sysdbAttr a = null;
        
    // The value is traced before the write is attempted, so a failed write still shows what was
    // tried.
    Trace.log_str( Trace.sydb_ref, 2, T_SET, dirName + "/" + nodeName + "/" + attrName + " " + value );
    
   try
    {
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = new attrValue ( value );
      a.set( v );
      a.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 2, T_SET, ne.getMessage() );
      if ( a != null )
        a.relse();
      throw ne;
    }
    catch( xactSysdbException xe )
    {    
      Trace.log_str( Trace.sydb_ref, 2, T_SET, xe.getMessage() );
      if ( a != null )
        a.relse();
      throw xe;
     } 
    
    return;
  
  } 

  // NAME: saveStringAttr 
  // NOTES: Saves a string attr in a dir/node.
  //         Throws an nativeSysdbException if could not save attr.
  //
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static void saveStringAttr( String dirName, String nodeName, String attrName, String value ) 
                     throws nativeSysdbException, xactSysdbException
  {
    // Logs the value by default. Use the five-argument form with false to mask it.
    saveStringAttr( dirName, nodeName, attrName, value, true );  
  }

  // NAME: saveStringAttr 
  // NOTES: Saves a string attr in a dir/node.
  //         value is logged only if logIt is set to true.
  //
  //         Throws an nativeSysdbException if could not save attr.
  // RETURN: 
  // EXCEPT: nativeSysdbException, xactSysdbException
  public static void saveStringAttr( String dirName, String nodeName, String attrName, String value, boolean logIt ) 
                     throws nativeSysdbException, xactSysdbException
  {
    sysdbAttr a = null;
    
    // With logIt false the path is still traced, but the value is replaced by *****.
    if ( logIt ) 
      Trace.log_str( Trace.sydb_ref, 2, T_SET, dirName + "/" + nodeName + "/" + attrName + " " + value );
    else
      Trace.log_str( Trace.sydb_ref, 2, T_SET, dirName + "/" + nodeName + "/" + attrName + " *****" );
        
    try
    {
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );
      attrValue v = new attrValue ( value );
      a.set( v );
      a.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 2, T_SET, ne.getMessage() );
      if ( a != null )
        a.relse();
      throw ne;
    }
    catch( xactSysdbException xe )
    {    
      Trace.log_str( Trace.sydb_ref, 2, T_SET, xe.getMessage() );
      if ( a != null )
        a.relse();
      throw xe;
     } 
    
    return;
  
  } 
  
  // NAME: saveIPV4StringAsIPV4Attr 
    // NOTES: Saves an String ipv4 address as an IPV4 attr in a dir/node.  Requires that
        //        the value be in the correct notation 123.123.123.123
    //         Throws an sysdbException if could not find dir/node/attr
  //
  // RETURN: 
  // EXCEPT: sysdbException
  public static void saveIPV4StringAsIPV4Attr( String dirName, String nodeName, String attrName, String value ) 
                     throws sysdbException
  {
    sysdbAttr a = null;
        
    // The value is traced in the form the caller supplied, before parsing.
    Trace.log_str( Trace.sydb_ref, 2, T_SET, dirName + "/" + nodeName + "/" + attrName + " " + value );
    
   try
    {
      a = new sysdbAttr ( new sysdbDir(dirName), nodeName, attrName );

           byte[] ip2 = new byte[4];

       // parse the octets from right to left
       int first = value.lastIndexOf( (int) '.' );
           // The (byte) cast keeps the low 8 bits, so 200 is stored as -56. loadIPV4AttrAsString
           // masks it back to 200.
           ip2[3] = (byte) AVMUtil.StringToInt( value.substring( first + 1 ) );
       value = value.substring( 0, first );
       first = value.lastIndexOf( (int) '.' );
           ip2[2] = (byte) AVMUtil.StringToInt( value.substring( first + 1 ) );
       value = value.substring( 0, first );
       first = value.lastIndexOf( (int) '.' );
           ip2[1] = (byte) AVMUtil.StringToInt( value.substring( first + 1 ) );
       value = value.substring( 0, first );
           ip2[0] = (byte) AVMUtil.StringToInt( value.substring( value.lastIndexOf( (int) '.' ) + 1 ) );


      attrValue v = attrValue.ip_addr ( ip2 );
      a.set( v );
    }
   
    catch( sysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 2, T_SET, ne.getMessage() );
      throw ne;
    }
    finally {
      if ( a != null )
        a.relse();
    } 
    
    return;
  
  } 
  
  // NAME: listDirNames
  // NOTES:  list dirs in an dir.
  //         Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public synchronized static String[] listDirNames( String dirName )
                    throws nativeSysdbException
  {
    // Passing null as the exclusion list keeps every child dir.
    ArrayList l = listDirNamesInArrayList( dirName, null );
    return (String[]) l.toArray( new String [ l.size() ] );
  }

  // NAME: listDirNamesInArrayList
  //
  // NOTES:  list dirs in an dir, skipping names contained in excludedNames.
  //         Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public synchronized static ArrayList listDirNamesInArrayList( String dirName, ArrayList excludedNames )
                    throws nativeSysdbException
  {
    // Only this method and listDirNames are synchronized, both on the CommonSysdbOperations class.
    // listDirNames reenters the same lock when it calls here.
    ArrayList l = new ArrayList();
    sysdbDir d = null;
    sysdbDir c = null;
    
        
    Trace.log_str( Trace.sydb_ref, 1, T_DIR, dirName );
    
   try
    {
      d = new sysdbDir ( dirName );
      Iterator i = d.child_iterator();
      while ( i.hasNext() )
      {
         c = (sysdbDir) i.next();
         // contains compares with equals, so exclusion here is case-sensitive, unlike the node
         // listings, which use equalsIgnoreCase.
         if ( excludedNames == null || !excludedNames.contains( c.name() ) )
            l.add( c.name() );
         // Every child name is traced, excluded ones included.
         Trace.log_str( Trace.sydb_ref, 1, T_VAL, c.name() );
         // Each child handle is released as soon as its name is read, so only one child is held at
         // a time.
         c.relse();
      }
      d.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_DIR, ne.getMessage() );
      if ( d != null )
        d.relse();
      if ( c != null )
        c.relse();
      throw ne;
    }
    return l;
  }

  // NAME: listNodeNames
  // NOTES:  list nodes in an dir.
  //         Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public static String[] listNodeNames( String dirName )
                    throws nativeSysdbException
  {
    // An empty exclusion array keeps every node.
    ArrayList l = listNodeNamesInArrayList( dirName, new String [] { }  );
    return (String[]) l.toArray( new String [ l.size() ] );
    
  }
  
  // NAME: listNodeNames
  // NOTES:  list nodes in an dir, exclusing the node name excludedNodeName
  //         Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public static String[] listNodeNames( String dirName, String excludedNodeName )
                    throws nativeSysdbException
  {
    // A null excludedNodeName excludes nothing, because equalsIgnoreCase(null) returns false.
    ArrayList l = listNodeNamesInArrayList( dirName, new String [] { excludedNodeName } );
    return (String[]) l.toArray( new String [ l.size() ] );
    
  }

  // NAME: listNodeNamesInArrayList
  // NOTES:  list nodes in an dir, exclusing the node name excludedNodeName
  //         Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public static ArrayList listNodeNamesInArrayList( String dirName, String excludedNodeName )
                    throws nativeSysdbException
  {
    String[] excl = new String[1];
    
    excl[0] = excludedNodeName;
    return listNodeNamesInArrayList( dirName, excl );
  }

  // NAME: listNodeNamesInArrayList
  // NOTES:  list nodes in an dir, exclusing the node names in excludedNodeNames
  //            Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public static ArrayList listNodeNamesInArrayList( String dirName, String[] excludedNodeNames )
                    throws nativeSysdbException
  {
    ArrayList l = new ArrayList();
    sysdbDir d = null;
    sysdbNode c = null;
    int i;
    boolean found;
        
    Trace.log_str( Trace.sydb_ref, 1, T_NODE, "CommonSysdbOperations::listNodeNamesInArrayList " + dirName );
   
    
   try
    {
      d = new sysdbDir ( dirName );
      com.cisco.aesop.sysdb.Iterator itr = d.node_iterator();
      while ( itr.hasNext() )
      {
         c = (sysdbNode) itr.next();
             found = false;
             // A null array is treated like an empty one. Matching ignores case, so "Foo" also
             // excludes "foo".
             for ( i = 0; excludedNodeNames != null && i < excludedNodeNames.length; i++ ) {
                    if ( c.name().equalsIgnoreCase( excludedNodeNames[i] ) ) {
                    found = true;
                 break;
               }
             }

         if ( found == false )
            l.add( c.name() );
         Trace.log_str( Trace.sydb_ref, 1, T_VAL, c.name() );
         c.relse();
      }
      d.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_NODE, ne.getMessage() );
      if ( d != null )
        d.relse();
      if ( c != null )
        c.relse();
      throw ne;
    }

    return l;
  }

  // NAME: listAttributeNames
  // NOTES:  list attributes for a particular node.
  //         Throws nativeSysdbException if could not get list
  // RETURN: 
  // EXCEPT: nativeSysdbException
  public static ArrayList listAttributeNames( String dirName, String nodeName ) 
                      throws nativeSysdbException
  {
    ArrayList l = new ArrayList();
    sysdbDir d = null;
    sysdbNode c = null;
    sysdbAttr a = null;
    com.cisco.aesop.sysdb.Iterator itr;
        
    Trace.log_str( Trace.sydb_ref, 1, T_NODE, "CommonSysdbOperations::listAttributeNames " + dirName + " " + nodeName );
   
    
   try
    {
      d = new sysdbDir ( dirName );
      // Walks every node in the dir and collects attribute names only from the one whose name
      // equals nodeName exactly, case included. If none matches, the list comes back empty and no
      // exception is thrown.
      itr = d.node_iterator();
      while ( itr.hasNext() )
      {
         c = (sysdbNode) itr.next();
         if ( c.name().equals( nodeName ) )
         {
           com.cisco.aesop.sysdb.Iterator itr2 = c.attr_iterator();
           while ( itr2.hasNext() )
           {
              // Each attribute handle is released once its name is added.
              a = (sysdbAttr) itr2.next();
              l.add( a.name() );
              Trace.log_str( Trace.sydb_ref, 1, T_VAL, a.name() );
              a.relse();
           }
         }
         c.relse();
      }
      d.relse();
    }
   
    catch( nativeSysdbException ne )
    {    
      Trace.log_str( Trace.sydb_ref, 1, T_NODE, ne.getMessage() );
      if ( d != null )
        d.relse();
      if ( c != null )
        c.relse();
      if ( a != null )
        a.relse();
      throw ne;
    }

    return l;
  }

  // NAME: isDir
  // NOTES: Determines if a dir with a given name exists.
  // RETURN: true if dir exists, false if it does not.
  // EXCEPT: 
  public static boolean isDir( String dirName ) 
  {
    sysdbDir d = null;
        
    Trace.log_str( Trace.sydb_ref, 1, T_DIR, "isDir " + dirName );
    
   try
    {
      // Existence is tested by opening the dir, and any nativeSysdbException means false. A
      // failure to release the handle is ignored, so it cannot change the answer.
      d = new sysdbDir( dirName );
    }
   
    catch( nativeSysdbException ne )
    {    
      return false;
    }
    finally 
    {
      try
      {
        if ( d != null )
          d.relse();
      } 
      catch( nativeSysdbException ne2 )
      {
      }
    }
    
    return true;
  
  }

  
  // NAME: isNode
  // NOTES: Determines if a node/attr with a given name exists.
  // RETURN: true if node/attr exists, false if it does not.
  // EXCEPT: 
  public static boolean isNode( String dirName, String nodeName, String attrName ) 
  {
    sysdbAttr a = null;
        
    Trace.log_str( Trace.sydb_ref, 1, T_DIR, "isNode " + dirName + "/" + nodeName + "/" + attrName );
    
   try
    {
      // Checks that attrName exists under nodeName, not just the node. As in isDir, a
      // nativeSysdbException means false and release failures are swallowed.
      a = new sysdbAttr( new sysdbDir( dirName ), nodeName, attrName );
    }
   
    catch( nativeSysdbException ne )
    {    
      return false;
    }
    finally 
    {
      try
      {
        if ( a != null )
          a.relse();
      } 
      catch( nativeSysdbException ne2 )
      {
      }
    }
    return true;
  
  }
  
}
