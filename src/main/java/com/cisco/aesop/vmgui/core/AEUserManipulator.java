package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.usermanagement.util.AesopExpression;
import com.cisco.aesop.usermanagement.util.AesopFilter;
import com.cisco.aesop.usermanagement.util.AesopOperator;
import com.cisco.aesop.usermanagement.util.QueryManager;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.security.InvalidPasswordIDException;
import com.cisco.aesop.usermanagement2.security.InvalidPinIDException;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.security.PinID;
import com.cisco.aesop.usermanagement2.security.SecretHistoryException;
import com.cisco.aesop.usermanagement2.users.InvalidUsernameException;
import com.cisco.aesop.usermanagement2.users.UnknownUserException;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStoreException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.vmgui.common.Trace;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * This class inherits from AELocalDirObjManipulator.
 * It is responsible for manipulating all user objects.
 * NOTE: Only limited user directory object support is implemented.
 */
public class AEUserManipulator extends AELocalDirObjManipulator {
	/**
	 * Shared by the static password and PIN helpers below.
	 */
	static UserManager um =
		FndnUserFactory.getInstance().getUserManager();

	/**
	 * Category values passed to Trace.log_str to tag read, save and delete messages.
	 */
	private static int T_READ = 1;
	private static int T_SAVE = 2;
	private static int T_DEL = 3;

	/**
	 * Compiled on first use by validateUserId and then shared by all instances.
	 */
	private static Perl5Pattern patternUserId = null;

	/**
	 * Constructor, takes an object of AEConnection class
	 * @param con pass the object of AEConnection for the user to be manipulated
	 */
	public AEUserManipulator(AEConnection con) {
		super(con);
	}
	
	/**
	 * Create global users
	 * Add a new user to user store. First add a minimal set of attributes, which should work. 
	 * Next add others, taking care of execeptions. In case of failures remove the basic attributes 
	 * that would have been added.
	 * @param o A AesopSystemObject which has the information that will be added to the user store
	 * @throws AVMException
	 */
	@Override
	public synchronized void Add(AesopSystemObject o ) throws AVMException 
	{
		AVMUser user  = (AVMUser)o;
		String userId = user.getUsername();

		// Both checks run before anything is written, so an ID they reject leaves the store
		// unchanged.
		isIdInUse(userId);

		validateUserId(userId);

		Trace.log_str(Trace.user_ref,1, T_SAVE,"Adding the user " + userId);
		try 
		{
	 		// Save writes under /sw/local/users/<userId>, so the user entry is created first.
	 		saveStringAttr( "/sw/local/users/","AddUser","uid", userId);
	 	} catch (xactSysdbException e) {
	 		throw new AVMException(e.errcode(),e.getMessage());
	 	} catch (nativeSysdbException e) {
			// Native failures map to the fixed code 1999 instead of an errcode.
			throw new AVMException(Constants.E_AVM_UNKNOWNERROR, e.getMessage());
		}

		Trace.log_str(Trace.user_ref,1, T_SAVE,"Proceeding to Populate other values for new user");
		try 
		{
			// Save throws if any single attribute fails. Attributes written before that failure
			// are removed along with the user below.
			Save(user);
		} catch (AVMException e) {
			// Only the user itself could be added, so remove it again before rethrowing.
			try 
			{
	 			// Undoes the add. A failure here is swallowed so the caller sees the Save error.
	 			saveStringAttr( "/sw/local/users/","DeleteUser","uid", userId);
			} catch (sysdbException e1) {
				// Ignored; the original failure is rethrown below.
			}
			throw e;
		}
		Trace.log_str(Trace.user_ref,1, T_SAVE,"Finished populating other values for new user");
	}
	  
	/**
	 * Never ever delete AVMUser's. This function should just throw exception.
	 * @param o A AesopSystemObject which has the information that will be deleted from the user store
	 * @throws AVMException
	 */
	@Override
	public synchronized void Delete(AesopSystemObject o) throws AVMException
	{
	   // Always throws; removal goes through DeleteId.
	   throw new AVMException();
	}

	/**
	 * This function is used to delete  the user information from User Store. 
	 * This function should only be used after the authorization has been made by GUI side. 
	 * So here the identifier can directly be used.
	 * @param objectId the ID of the user to be deleted
	 */
  	@Override
  	public synchronized void DeleteId(String objectId ) throws AVMException
    {
  		AVMUser obj=new AVMUser();

  		Trace.log_str(Trace.user_ref,4, T_DEL,"Request to delete "
  				+ objectId);
  		
 		try 
 		{
	 		saveStringAttr( "/sw/local/users/","DeleteUser","uid", objectId);
	 	} catch (xactSysdbException e) {
	 		Trace.log_str(Trace.user_ref,4, T_DEL,"UserManager returned exception for "
		  				+ objectId + " " + e.getMessage());
	 		throw new AVMException(e.errcode(),"UserManager returned exception for "
	 				+ objectId + " " + e.getMessage());
	 	} catch (nativeSysdbException e) {
	 		Trace.log_str(Trace.user_ref,4, T_DEL,"UserManager returned exception for "
	 				+ objectId + " " + e.getMessage());
	 		throw new AVMException( "UserManager returned exception for "
	 				+ objectId + " " + e.getMessage());
		}
    }

	/**
	 * read AEUserManipulator objects. This function should be used to read the user information from user Store 
	 * and populate the AVMUser object.
	 * A key difference between read and list is that read actually reads all attributes where as listed object has only few attributes.
	 * @param objectId the ID of the user to be read.
	 * @return the object of AVMUser populated with the user data
	 * @throws AVMException
	 */
	@Override
	public synchronized AesopSystemObject Read(String objectId) throws AVMException
	{
	    return Read(true, objectId);
	}

    // When shouldRead is set, language, E164 and fax numbers and unlock times are loaded as well.
    @Override
    public synchronized AesopSystemObject Read(boolean shouldRead, String objectId) throws AVMException
    {
		AVMUser newItem= new AVMUser();
	
		// Store paths use the unqualified ID.
		String userId = unQualifyDN(objectId);

		Trace.log_str(Trace.user_ref,2, T_READ,"Start reading user "+userId);
		try {
	            newItem.setUsername(userId);
	            newItem.setNamespace("ou=branch123,o=cisco.com");   //a hack

				try {
					// Each name attribute is read separately, and a missing one becomes "" so the
					// rest of the user still loads.
					newItem.setFirstName(loadStringAttr("/sw/local/users/" + userId,"Name","givenName"));
				} catch (xactSysdbException e) {
					newItem.setFirstName("");
				}
				try {
					newItem.setLastName(loadStringAttr("/sw/local/users/" + userId,"Name","surname"));
				} catch (xactSysdbException e) {
					newItem.setLastName("");
				}

				try {
					newItem.setNickName(loadStringAttr("/sw/local/users/" + userId,"Name","commonName"));
				} catch (xactSysdbException e) {
					newItem.setNickName("");
				}
				try {
					newItem.setDisplayName(loadStringAttr("/sw/local/users/" + userId,"Name","displayName"));
				} catch (xactSysdbException e) {
					newItem.setDisplayName("");
				}
				
				if (shouldRead)
				{
					// One try covers all five reads, so the first failure skips the rest. A
					// missing attribute sets the language to "" only if it was not loaded. Fields already set keep
					// their values and later ones stay unset. If passwordUnlockTime is not a
					// number, pinUnlockTime is never read.
					try {
						newItem.setLanguage(loadStringAttr("/sw/local/users/" + userId,"Language","preferredLanguage"));
						newItem.setPrimaryE164Number(loadStringAttr("/sw/local/users/" + userId,
								"TelephoneNumbers","primaryE164Number"));
						newItem.setFaxNumber(loadStringAttr("/sw/local/users/" + userId,
								"TelephoneNumbers","faxNumber"));
						newItem.setPasswordUnlockTime(Long.parseLong(loadStringAttr(
								   "/sw/local/users/" + userId,"Password","passwordUnlockTime")));
						newItem.setPinUnlockTime(Long.parseLong(loadStringAttr(
								   "/sw/local/users/" + userId,"Password","pinUnlockTime")));
					} catch (xactSysdbException e) {
						if (newItem.getLanguage() == null)
							newItem.setLanguage("");
					} catch (NumberFormatException e) {
						/* do nothing, the unlock times are left unset */
					}
				}
				// The primary extension is read whether or not shouldRead is set.
				try {
					newItem.setPrimaryExtension(loadStringAttr("/sw/local/users/" + userId,
							"TelephoneNumbers", "primaryExtension"));
				} catch (xactSysdbException e) {
					newItem.setPrimaryExtension("");
				}
				Trace.log_str(Trace.user_ref,2, T_READ,"End reading user "+userId);
		} catch (nativeSysdbException e) {
	  		Trace.log_str(Trace.user_ref,2, T_READ,"UserManager returned exception for "
	  				+ userId + " " + e.getMessage());
			throw new AVMException( "UserManager returned exception for "
	  				+ userId + " " + e.getMessage());
	  	} 
		return newItem;
	}

 /**
  * Save only save the attribute that can be modified after the creation of a user
  * with the call of Add API
  * @param o The AesopSystemObject is returned by Read; names, telephone numbers,
  *  language, password and PIN are saved when they are not null.
  * @throws AVMException
  */
  @Override
  public synchronized void Save(AesopSystemObject o ) throws AVMException
  {

	  AVMUser item=(AVMUser)o;
	  String userId=item.getUsername();
	  // Each non-null attribute is written on its own, and a failure is added to the collector
	  // instead of stopping the save. A null field leaves the stored value alone, while an empty
	  // string is written. The collector is thrown only if it holds at least one code.
	  AVMException collector = new AVMException();

	  User u = null;
	  
	  UserManager um1 =
			FndnUserFactory.getInstance().getUserManager();
	  Trace.log_str(Trace.user_ref,1, T_SAVE,"Saving User " + userId);

	  try {

		  if(item.getFirstName() != null)
		  {
			  try
			  {
				  saveStringAttr( "/sw/local/users/" + userId,"Name","givenName",
						  item.getFirstName());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "First Name: " + e.getMessage());
			  } 
		  }

		  if(item.getLastName() != null)
		  {
			  try 
			  {
				  saveStringAttr( "/sw/local/users/" + userId,"Name","surname",
						  item.getLastName());
			  } catch (xactSysdbException e)
			  {
				  collector.saveError(e.errcode(), "Last Name: " + e.getMessage());
			  }
		  }

		  if(item.getNickName() != null)
		  {
			  try 
			  {
				  saveStringAttr( "/sw/local/users/" + userId,"Name","commonName",
						  item.getNickName());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "Nick Name: " + e.getMessage());
			  }
		  }

		  if(item.getDisplayName() != null)
		  {
			  try 
			  {
				  saveStringAttr( "/sw/local/users/" + userId,"Name","displayName",
						  item.getDisplayName());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "Display Name: " + e.getMessage());
			  }
		  }

		  if( item.getPrimaryExtension() != null)
		  {
			  try 
			  {
				  saveStringAttr( "/sw/local/users/" + userId,"TelephoneNumbers",
						  "primaryExtension",item.getPrimaryExtension());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "Primary Extension: " + e.getMessage());
			  }
		  }
		  
		  if (item.getPrimaryE164Number() != null)
		  {
			  try {
				  saveStringAttr("/sw/local/users/" + userId, "TelephoneNumbers",
						  "primaryE164Number",item.getPrimaryE164Number());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "Primary E164 Number: " + e.getMessage());
			  }
		  }
		  
		  if (item.getFaxNumber() != null)
		  {
			  try {
				  saveStringAttr("/sw/local/users/" + userId,
						  "TelephoneNumbers","faxNumber",item.getFaxNumber());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "Fax Number: " + e.getMessage());
			  }
		  }

		  if( item.getLanguage() != null)
		  {
			  try 
			  {
				  saveStringAttr( "/sw/local/users/" + userId, "Language",
						  "preferredLanguage",item.getLanguage());
			  }
			  catch (xactSysdbException e) {
				  collector.saveError(e.errcode(), "Language: " + e.getMessage());
			  }
		  }
		  
		  if(item.getPassword() != null)
		  {
				  // A password equal to AVMUtil.getPasswordCharacters() counts as unchanged and is
				  // not written.
				  if (!item.getPassword().equals(AVMUtil.getPasswordCharacters()))
				  {	
					  try {
						  u = um1.lookupUser(userId);
						  PasswordID passwordID = new PasswordID(item.getPassword(),0);
						  
						  // Validation runs before setPassword, so a password that fails it is
						  // never stored and only its error is collected.
						  passwordID.validate();
						  
						  u.setPassword(passwordID);
						 
						  
					  } catch (InvalidUsernameException e) {
						  collector.saveError(2, "Password: " + e.getMessage());
					  } catch (UnknownUserException e) {
						  collector.saveError(3, "Password: " + e.getMessage());
					  } catch (InvalidPasswordIDException e) {
						  collector.saveError(4, "Password: " + e.getMessage());
					  } catch (SecretHistoryException e) {
						  collector.saveError(6, "Password: " + e.getMessage());
					  } catch (UserStoreException e) {
						  collector.saveError(7, "Password: " + e.getMessage());
					  }
				  }			
		  }
		  
		  // PIN handling mirrors the password step, except an invalid PIN is collected with code
		  // 5.
		  if(item.getPIN() != null)
		  {
				  if (!item.getPIN().equals(AVMUtil.getPasswordCharacters()))
				  {	
					  try {
						  u = um1.lookupUser(userId);
						  PinID pinID = new PinID(item.getPIN(),0);

						  pinID.validate();
						  
						  u.setPIN(pinID);
					  } catch (InvalidUsernameException e) {
						  collector.saveError(2, "Password: " + e.getMessage());
					  } catch (UnknownUserException e) {
						  collector.saveError(3, "Password: " + e.getMessage());
					  } catch (InvalidPinIDException e) {
						  collector.saveError(5, "Password: " + e.getMessage());
					  } catch (SecretHistoryException e) {
						  collector.saveError(6, "Password: " + e.getMessage());
					  } catch (UserStoreException e) {
						  collector.saveError(7, "Password: " + e.getMessage());
					  }
				  }
		  }
	  } catch (nativeSysdbException e) {
		  collector.saveError(1999, e.getMessage());
	  }

	  if (collector.getCodes().size() > 0) {
		  throw collector;
	  }
  }

  /*
   * Lists all users, read with only the basic attributes.
   */
  @Override
  public ArrayList getList() throws AVMException
  {
	  return getList("", "", "");
  }

  public ArrayList getList(String uid, String name, String phone) 
  throws AVMException 
  {	  
	  try 
	  {
		  GlobCompiler globCompiler = new GlobCompiler();
		  Perl5Pattern pattUid = null, pattName = null, pattPhone = null;
		  Perl5Matcher matcher = new Perl5Matcher();
		  ArrayList matches =  new ArrayList();

		  try {
			  // Each criterion becomes a substring glob, for example "ab" becomes "*ab*" and an
			  // empty criterion becomes "**". Glob characters in the input keep their meaning, and
			  // a malformed pattern yields an empty list.
			  pattUid = (Perl5Pattern) globCompiler.compile("*" + uid + "*", 9);
			  pattName = (Perl5Pattern) globCompiler.compile("*" + name + "*", 9);
			  pattPhone = (Perl5Pattern) globCompiler.compile("*" + phone + "*", 9);
		  } catch (MalformedPatternException mpe) {
			  // Will not throw exception, return empty search list. 
			  return matches;
		  }

		  // The uid is the filter. The name must match one of the four name attributes and the
		  // phone one of the three numbers, and both groups must match.
		  AesopFilter filt = new AesopFilter(pattUid);
		  AesopExpression[] rootExpression = new AesopExpression[2];

		  rootExpression[0] = new AesopExpression(
				  new AesopExpression[] { 
                          new AesopExpression("Name", "givenName", attrType.STR, pattName),
                          new AesopExpression("Name", "surname", attrType.STR, pattName),
                          new AesopExpression("Name", "commonName", attrType.STR, pattName), 
                          new AesopExpression("Name", "displayName", attrType.STR, pattName)},
                  AesopOperator.OR);
	    rootExpression[1] = new AesopExpression(
	    					new AesopExpression[]{
	    						new AesopExpression("TelephoneNumbers", "primaryExtension", attrType.STR, pattPhone),
	    						new AesopExpression("TelephoneNumbers", "primaryE164Number", attrType.STR, pattPhone),
	    						new AesopExpression("TelephoneNumbers", "faxNumber", attrType.STR, pattPhone)},
	    					AesopOperator.OR);
	    String[] userIds = QueryManager.getMatchingUsers(
	                new AesopExpression(rootExpression, AesopOperator.AND),
	    			filt);
	    
	    for(int i = 0; i < userIds.length; i++) 
	    {
	    	try 
	    	{
	    		// Read(false, ...) loads only the basic attributes. A user that fails is logged
	    		// and left out of the result.
	    		matches.add((AVMUser) Read(false, userIds[i]));
	    	} 
	    	catch (AVMException e) 
	    	{
	    		Trace.log_str(Trace.user_ref,2, T_READ, e.getMessage());
		        // A user that cannot be read is logged and skipped.
		      }
		    }
		    return matches;
	} 
	catch (Exception e) 
	{
		throw new AVMException("Regex failure " + e.getMessage());
	}
  }

  @Override
  protected synchronized String qualifyDN(String objectId) 
  { 
	  // IDs are used as given; no qualification is added.
	  return objectId; 
  }

  @Override
  public boolean isPresent(String objectId) {
	  return isUser(objectId);
  }
  
  /**
   * Clears the user's primary extension if it is not among the given extensions.
   * @param dn ID of the user to check
   * @param hs HashSet of active extension to check for license
   * @throws AVMException
   */
  public synchronized void syncExtensions(String dn, HashSet hs) throws AVMException
  {
	  String ext = null;
	  try {
		  ext = loadStringAttr("/sw/local/users/" + dn,
				  "TelephoneNumbers","primaryExtension");
	  }
	  catch (Exception e) {
		  // This can happen if the primary extension data hasn't been given for this user
		  ext = null;
	  }

	  // An extension missing from hs is cleared by writing "" rather than removing the attribute.
	  // For example, "1001" with hs {"1002"} becomes "". An unreadable extension is left alone.
	  if(ext != null) {
		  if(!hs.contains(ext))
		  {
			  try {
				  saveStringAttr("/sw/local/users/" + dn,"TelephoneNumbers","primaryExtension",
						  "");
			  }
			  catch (Exception e) {
				  Trace.log_str(Trace.user_ref, 1, T_SAVE,"updating primary extension failed.");
				  // Assuming the only cause is that the user is not present
				  throw new AVMException(1009,"User not found");
			  }
		  }
	  }
     }
  
  /**
   * Each static helper looks the user up through the shared manager and rethrows lookup or store
   * errors as message-only AVMExceptions.
   */
  public static String getUserPassword(String username) throws AVMException {
	
	  User user1;
	  
	  try {
		  
		  user1 = um.lookupUser(username);
		  return user1.getPasswordForDisplay();
	  } catch(InvalidUsernameException e)
      {
           throw new AVMException(e.getMessage());
      } catch(UnknownUserException e)
      {
           throw new AVMException(e.getMessage());
      } catch (UserStoreException e){
           throw new AVMException(e.getMessage());
      } 
  }

  public static String getUserPin(String username) throws AVMException {
	  User user1;
	  try {
		  user1 = um.lookupUser(username);
		  return user1.getPinForDisplay();
	  } catch (InvalidUsernameException e){
	      throw new AVMException(e.getMessage());
	  } catch (UnknownUserException e){
		  throw new AVMException(e.getMessage());
	  } catch (UserStoreException e){
		  throw new AVMException(e.getMessage());
	  }
  }

  public static boolean getUserPasswordInitial(String username) throws AVMException {
	User user1;
	  try {
		  user1 = um.lookupUser(username);
		  return user1.isPasswordInitial();
	  } catch (InvalidUsernameException e){
		  throw new AVMException(e.getMessage());
	  } catch (UnknownUserException e){
		  throw new AVMException(e.getMessage());
	  } catch (UserStoreException e){
		  throw new AVMException(e.getMessage());
	  } 
  }

  public static boolean getUserPinInitial(String username) throws AVMException {
	  User user1;
	  try {
		  user1 = um.lookupUser(username);
		  return user1.isPinInitial();
	  } catch (InvalidUsernameException e){
		  throw new AVMException(e.getMessage());
	  } catch (UnknownUserException e){
		  throw new AVMException(e.getMessage());
	  } catch (UserStoreException e){
		  throw new AVMException(e.getMessage());
	  } 
  }
  
  public static void setUserPasswordGen(String username, boolean initial) throws AVMException {
	  User user1;
	  try {
		  user1 = um.lookupUser(username);
		  user1.setPasswordGenerated(initial);
	  } catch (InvalidUsernameException e){
		  throw new AVMException(e.getMessage());
	  } catch (UnknownUserException e){
		  throw new AVMException(e.getMessage());
	  } catch (UserStoreException e){
		  throw new AVMException(e.getMessage());
		  }
  }

  public static void setUserPinGen(String username, boolean initial) throws AVMException {
	  User user1;
	  try {
		  user1 = um.lookupUser(username);
		  user1.setPINGenerated(initial);
	  } catch (InvalidUsernameException e){
		  throw new AVMException(e.getMessage());
	  } catch (UnknownUserException e){
		  throw new AVMException(e.getMessage());
	  } catch (UserStoreException e){
		  throw new AVMException(e.getMessage());
	  }
  }

    /**
     * The whole ID must match: a letter, then letters, digits, '-', '_' or '.', and it must end in
     * a letter or digit. That means at least two characters: "a1" and "a.b" pass, while "a", "a."
     * and "a%b" fail.
     */
    private void validateUserId(String userId) throws AVMException
    {
        if (patternUserId == null) {
            Perl5Compiler regexCompiler = new Perl5Compiler();
            try {
                  patternUserId = (Perl5Pattern) regexCompiler.compile("[a-zA-Z][-a-zA-Z0-9_\\.]*[a-zA-Z0-9]", 9);
            } catch (MalformedPatternException mpe) {
                throw new AVMException(mpe.getMessage());
            }
        }

        Perl5Matcher matcher = new Perl5Matcher();
        if (!matcher.matches(userId, patternUserId)) {
            throw new AVMException("User ID does not conform to the allowed grammar.");
        }
    }
	
    public ArrayList getPrimaryExtensionsOfUsers() {
		ArrayList retVal = new ArrayList();

		try {
			// Collects every non-empty primary extension, duplicates included. A user without one
			// is skipped; any other store failure stops the scan and returns what was gathered so far.
			String[] userIds = this.listDirNames("/sw/local/users");
			for (int i = 0; i < userIds.length; ++i) {
				String primaryExt;
				try {
					primaryExt = this.loadStringAttr("/sw/local/users/" +  userIds[i],
							"TelephoneNumbers", "primaryExtension");
				} catch (xactSysdbException e) {
					continue;
				}
				if (primaryExt.length() > 0)
					retVal.add(primaryExt);
			}
		}
		catch (sysdbException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	

    /**
     * Prints whether each sample ID matches the same grammar validateUserId enforces.
     */
    public static void main(String[] args)
    throws Exception
    {
        Perl5Compiler regexCompiler = new Perl5Compiler();
        Perl5Pattern pattUserId =
            (Perl5Pattern) regexCompiler.compile("[a-zA-Z][-a-zA-Z0-9_\\.]*[a-zA-Z0-9]", 9);

        Perl5Matcher matcher = new Perl5Matcher();
        ArrayList al = new ArrayList();
        al.add ("a");
		al.add ("a1");
		al.add ("a!!");
		al.add ("a!!b");
		al.add ("aa");
		al.add ("a.");
		al.add ("a.b");
		al.add ("a%b");
		al.add ("abcd1");
		al.add ("abcde");

		for (int i = 0; i < al.size(); ++i) {
			System.out.print(al.get(i));
			if (matcher.matches((String) al.get(i), pattUserId)) {
				System.out.println(" matches");
			}
			else {
				System.out.println(" does not match");
			}
		}
    }

}
