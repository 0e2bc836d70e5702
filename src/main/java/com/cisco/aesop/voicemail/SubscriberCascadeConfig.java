package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class SubscriberCascadeConfig 
{
	private static int tRef;	// trace ref used for atracelog functions
	private String mbxId; 
	private ArrayList cascadeRules;
	
	protected static int MAX_NUM_OF_CASCADE_RULES; 
	
	static
	{
		tRef = atraceLog.sysdb_lkup( Debug.T_VMSS, Debug.T_CASC );
		MAX_NUM_OF_CASCADE_RULES = 2;
	}
	
	protected SubscriberCascadeConfig( String mbxId ) throws VMException
	{
		this.mbxId = mbxId;
		this.cascadeRules = new ArrayList();
		
		if (atraceLog.if_trace(tRef, 1))
			atraceLog.log_str (tRef, getString() + "Building SubscriberCascadeConf for " +
					mbxId, 0);
		
		// Query the db for cascading rules of mbxId 
		VMDatabase db = null; 
		ResultSet rs = null;
		String sqlQuery = null;
		
		try
		{			
			db = VMDatabase.getObject();
			
			sqlQuery = "SELECT * FROM vm_cascading_config WHERE MailboxId = '" + 
			 	mbxId + "' ORDER BY after_time ASC;"; 
			
			rs = db.query( sqlQuery );
			CascadeRule tempRule;
			
			while( rs != null && rs.next() )
			{
				// Construct cascade rule objects
				tempRule = new CascadeRule(rs.getString ("target_id"), rs.getInt ("after_time"));
						
				this.cascadeRules.add( tempRule );				
			}
		
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Found " + cascadeRules.size() + 
						" rules for mailbox " + mbxId, 0);
			
		}
		catch(SQLException sqle)
		{
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Error accessing subscriber's " +
						"cascading rules. " + sqle.getMessage(), 0);
			
			throw new VMException("Error accessing subscriber's cascading rules", sqle);
		} 
		catch (VMException vme)
		{
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Error accessing subscriber's " +
						"cascading rules. " + vme.getMessage(), 0);
			
			throw new VMException("Error accessing subscriber's cascading rules", vme);
		}
		finally
		{
			VMDatabase.freeObject( db );
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Done building " +
						"SubscriberCascadeConfig object for " + mbxId, 0);
		}
	}
	
	/**
	 * add the given array of rules to the existing cascading rules 
	 * @param newCascadeRules
	 * @throws VMException
	 */
	public void addCascadeRules( String[][] newCascadeRules ) throws VMException
	{
		for ( int i=0; i < newCascadeRules.length; i++ )
		{
			this.addCascadeRule( newCascadeRules[i][0], 
					Integer.parseInt(newCascadeRules[i][1]) );
		}
	}
	
	/**
	 * adds the given new cascade rule to the existing cascading rules
	 * @param newCascadeTargetId
	 * @param newCascadeTime
	 * @throws VMException
	 */
	public void addCascadeRule( String newCascadeTargetId , int newCascadeTime ) 
		throws VMException
	{
		VMDatabase db = null;
		String sqlUpdate = null;
		
		if (atraceLog.if_trace(tRef, 1))
		{
			atraceLog.log_str (tRef, getString() + "Adding new cascading rule for " + 
					mbxId, 0);
			atraceLog.log_str (tRef, getString() + "Cascading target: " + newCascadeTargetId + 
					", cascade time: " + newCascadeTime, 0);
		}
		if( cascadeRules.size() == MAX_NUM_OF_CASCADE_RULES )
		{
			// do nothing but fail 
			throw new VMException( "Max number of cascading rules (= " 
					+ MAX_NUM_OF_CASCADE_RULES + ") already added" );
		}
		if( newCascadeTime < CascadeRule.MIN_CASCADE_TIME  || 
			newCascadeTime > CascadeRule.MAX_CASCADE_TIME ) 
		{
			if (atraceLog.if_trace(tRef, 1) || 
					atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + 
						"Cascade time outside allowed range (5-1440 minutes)", 0);
			
			throw new VMException("Cascade time outside allowed range (5-1440 minutes)");
		}
		else if( !Mailbox.userHasMailbox( newCascadeTargetId ) )
		{
			if (atraceLog.if_trace(tRef, 1) || 
					atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + 
						"Target does not have a mailbox on this system", 0);
			
			// do nothing but fail
			throw new VMException( "Target does not have a mailbox on this system" );
		}
		else
		{
			try
			{
				db = VMDatabase.getObject();
				sqlUpdate = "INSERT INTO vm_cascading_config VALUES"
					+ " ('" + mbxId + "', '" + newCascadeTargetId + "', " 
					+ newCascadeTime + ");";
				
				db.execute(sqlUpdate);
				db.commit();
				
				// update object
				CascadeRule tempRule = new CascadeRule( newCascadeTargetId, 
						newCascadeTime );
				this.cascadeRules.add( tempRule );
				this.sortRules();
			}
			catch(VMException e)
			{
				db.rollback();
				throw new VMException( "Error while adding new cascading rule", e );
			}
			finally
			{
				VMDatabase.freeObject( db );
				
				if (atraceLog.if_trace(tRef, 1))
					atraceLog.log_str (tRef, getString() + "Done adding new " +
							"cascading rule for " + mbxId, 0);
			}
		}
	}
	
	/**
	 * removes all cascading rules for this mailbox.
	 * @throws VMException
	 */
	public void removeAllCascadeRules() throws VMException
	{
		VMDatabase db = null;
		String sqlUpdate = null;
		
		if (atraceLog.if_trace(tRef, 1))
			atraceLog.log_str (tRef, getString() + "Removing cascading rules for " + 
					mbxId, 0);
		
		try
		{
			// 1. remove from database
			db = VMDatabase.getObject();
			sqlUpdate = "DELETE FROM vm_cascading_config WHERE MailboxId" + 
				" = '" + mbxId + "';";
			
			db.execute(sqlUpdate);
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Removed the rule from db", 
						0);
			
			
			// 2. remove from cascading queue
			String mbxOwnerId = Mailbox.getUserByMailboxId( mbxId );
			// Person format is PERSON/ID, extract ID only
			mbxOwnerId = mbxOwnerId.substring(mbxOwnerId.lastIndexOf("/")+1);
			
			// clear cascading jobs at CascadingGovernor queue 
			sqlUpdate = "DELETE FROM cascading_queue WHERE " + 
				"owner_id = '" + mbxOwnerId + "';";
			
			db.execute(sqlUpdate);
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Cleared cascading jobs for this mailbox " +
						"owner", 0);
			
			
			// 3. remove from outcall-phone queue 
			sqlUpdate = "DELETE FROM outcall_phone_job WHERE " + 
				"owner_id = '" + mbxOwnerId + "'" + 
				" AND notif_type = " + 
				3 + ";";
			
			db.execute(sqlUpdate);
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Cleared cascaded outcall-phone jobs " +
						"for this mbx owner", 0);
			
			// 4. remove from outcall_email queue 
			sqlUpdate = "DELETE FROM outcall_email_job WHERE " + 
				"owner_id = '" + mbxOwnerId + "'" + 
				" AND target_id != '" + mbxOwnerId + "';";
			
			db.execute(sqlUpdate);
			db.commit();
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Cleared cascaded outcall_email jobs " +
						"for this mbx owner", 0);
			
			/** 5. remove local copy of cascading rules **/
			this.cascadeRules.clear();
		}
		catch(VMException e)
		{
			db.rollback();
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Error while removing cascading rules" +
						": " + e.getMessage(), 0);
			
			throw new VMException("Error while removing cascading rules. " + e.getMessage());			
		}
		finally
		{
			VMDatabase.freeObject( db );
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Done removing cascading rules " +
							"for " + mbxId, 0);
		}
	}
	
	/**
	 * removes the existing cascading rule to the specified target
	 * Throws a VMException if no such rule exists
	 * @param targetId
	 * @throws VMException
	 */
	public void removeCascadeRule( String targetId ) throws VMException
	{
		VMDatabase db = null;
		String sqlUpdate = null;
		
		if (atraceLog.if_trace(tRef, 1))
		{
			atraceLog.log_str (tRef, getString() + "Removing cascading rule for " + mbxId,
					0);
			atraceLog.log_str (tRef, getString() + "Cascading target: " + targetId,
					0);
		}
		// first check it's there
		// if it's not there, try to fail gracefully... 
		int ruleIndex = -1;
		for (int i=0; i < this.cascadeRules.size(); i++)
		{
			if (((CascadeRule)this.cascadeRules.get(i)).isCascadingToTarget(targetId) )
			{
				ruleIndex = i; 
				break;
			}
		}
		
		if (ruleIndex < 0)
		{
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Subscriber not cascading to this " +
						"target: " + targetId, 0);
			
			throw new VMException("Subscriber not cascading to this target: " + targetId);
		}
		
		try
		{
			// 1. remove from database
			db = VMDatabase.getObject();
			sqlUpdate = "DELETE FROM vm_cascading_config WHERE " +  
					"MailboxId = '" + mbxId + "' AND " + 
					"target_id = '" + targetId + "';";
			
			db.execute(sqlUpdate);
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Removed the rule from db", 
						0);
			
			// 2. remove from cascading queue 
			String mbxOwnerId = Mailbox.getUserByMailboxId( mbxId );
			// Person format is PERSON/ID, extract ID only
			mbxOwnerId = mbxOwnerId.substring(mbxOwnerId.lastIndexOf("/")+1);
			
			sqlUpdate = "DELETE FROM cascading_queue WHERE " + 
			"owner_id = '" + mbxOwnerId + "'" + 
			" AND target_id" + 
			" = '" + targetId + "';";
			
			db.execute(sqlUpdate);
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Cleared cascading jobs for this rule", 
						0);
			
			// 3. remove from outcall-phone queue 
			sqlUpdate = "DELETE FROM outcall_phone_job WHERE " + 
			"owner_id = '" + mbxOwnerId + "'" + 
			" AND target_id = '" + targetId + "'" + 
			" AND notif_type = " + 
			3 + ";";
			
			db.execute(sqlUpdate);
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Cleared outcall-phone jobs for this rule", 
						0);
			
			// 4. remove from outcall_email queue 
			sqlUpdate = "DELETE FROM outcall_email_job WHERE " + 
			"owner_id = '" + mbxOwnerId + "'" + 
			" AND target_id = '" + targetId + "';";
			
			db.execute(sqlUpdate);
			db.commit();
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Cleared outcall_email jobs for this " +
						"rule", 0);
			
			// 5. remove from local data structure 
			this.cascadeRules.remove( ruleIndex );
		}
		catch(VMException e)
		{
			db.rollback();
			
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Error while removing cascading rule" +
						": " + e.getMessage(), 0);
			
			throw new VMException("Error while removing cascading rule" +
					". " + e.getMessage());
		}
		finally
		{
			VMDatabase.freeObject( db );
			if (atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Done removing " + 
						"cascading rule for " + mbxId, 0);
		}
	}
	
	/**
	 * returns the cascadeRules ArrayList
	 * @return the list of cascading rules
	 */
	public ArrayList getCascadeRules()
	{
		return this.cascadeRules;
	}
	
	/**
	 * returns the number of cascading rules 
	 * @return int representing number of rules
	 */
	public int getNumberOfCascadeRules()
	{
		int size = 0;
		if( this.cascadeRules != null )
		{
			size = this.cascadeRules.size();
		}
		return size;
	}
	
	/**
	 * returns true if cascading to target 
	 * @return true or false 
	 */
	public boolean isCascadingToTarget( String targetId )
	{
		boolean isCascading = false; 
		
		if( this.cascadeRules != null && this.cascadeRules.size() > 0 )
		{
			for( int i=0; i<this.cascadeRules.size(); i++ )
			{
				if(((CascadeRule)this.cascadeRules.get(i)).isCascadingToTarget( targetId ))
				{
					isCascading = true;
					break;
				}
			}
		}
		return isCascading;
	}
	
	/**
	 * returns true if cascading at the given cascadeTime
	 * @param cascadeTime in minutes
	 * @return true or false 
	 */
	public boolean isCascadingAtTime( int cascadeTime )
	{
		boolean isCascading = false; 
		
		if( this.cascadeRules != null && this.cascadeRules.size() > 0 )
		{
			for( int i=0; i<this.cascadeRules.size(); i++ )
			{
				if(((CascadeRule)this.cascadeRules.get(i)).isCascadingAtTime( cascadeTime ))
				{
					isCascading = true;
					break;
				}
			}
		}
		return isCascading;
	}
	
	/**
	 * convenience method that searches for a cascading rule and returns it 
	 * if it exists for the given target 
	 * @param targetId
	 * @return null if there is no rule for the given targetId, 
	 * 			otherwise returns CascadeRule object matching target
	 */
	public CascadeRule getCascadeRule( String targetId )
	{
		CascadeRule rule = null;
		
		if( this.cascadeRules != null && this.cascadeRules.size() > 0 )
		{
			for( int i=0; i<this.cascadeRules.size(); i++ )
			{
				CascadeRule tempRule = (CascadeRule)this.cascadeRules.get(i);
				
				if(tempRule.isCascadingToTarget( targetId ))
				{
					rule = tempRule;
					break;
				}
			}
		}
		return rule;
	}
	
	/**
	 * change the cascadeTime of an existing cascading rule 
	 * @param targetId
	 * @param cascadeTime
	 * @throws VMException
	 */
	public void editCascadeTime( String targetId, int cascadeTime ) 
		throws VMException
	{
		// find the corresponding entry for the given targetId 
		CascadeRule rule = this.getCascadeRule( targetId );
		
		if( rule != null )
		{
			// if it exists, change the cascadeTime and keep the rules ordered
			rule.setCascadeTime( mbxId, cascadeTime );
			this.sortRules();
		}
		else
		{
			if (atraceLog.if_trace(tRef, 1) || 
					atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Subscriber not cascading to this " +
						"target: " + targetId, 0);
			
			// if it does not exist, we'll fail 
			throw new VMException("Subscriber not cascading to this target: " + targetId);
		}
	}
	
	/**
	 * change the targetId of an existing cascading rule 
	 * @param targetId
	 * @param newTargetId
	 * @throws VMException
	 */
	public void editTargetId( String targetId, String newTargetId )
		throws VMException
	{
		// find the corresponding entry for the given targetId 
		CascadeRule rule = this.getCascadeRule( targetId );
		
		if( rule != null )
		{
			// if it exists, change the targetId
			rule.setTargetId( this.mbxId, newTargetId );
		}
		else
		{
			if (atraceLog.if_trace(tRef, 1) || 
					atraceLog.if_trace(tRef, 1))
				atraceLog.log_str (tRef, getString() + "Subscriber not cascading to this " +
						"target: " + targetId, 0);
			
			// if it does not exist, we'll fail 
			throw new VMException("Subscriber not cascading to this target: " + targetId);
		}		
	}

	
	/**
	 * sort in ascending order the cascading rules based on 
	 * cascade time
	 *
	 */
	private void sortRules()
	{
		if( this.cascadeRules != null && this.cascadeRules.size() > 1 )
		{
			Collections.sort( this.cascadeRules );
		}
	}

	private String getString()
	{
		return "SubscriberCascadeConfig: ";
	}

}
