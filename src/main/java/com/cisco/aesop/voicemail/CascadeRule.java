/*
 * Holds one cascading rule: a notification target id paired with a delay in minutes, which must
 * lie between 5 and 1440 (24*60). The constructor rejects a delay outside that range. Each setter
 * first updates the matching vm_cascading_config row for the given mailbox and commits it, and
 * only then changes the field, so a failed update leaves the object unchanged. Rules order by
 * delay, ascending, through a private comparator.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.util.Comparator;

public class CascadeRule  implements Comparable {

	private String   targetId;
	/**
	 * Delay in minutes; after construction it always lies within MIN_CASCADE_TIME to
	 * MAX_CASCADE_TIME.
	 */
	private int      cascadeTime = 0;
	
	/**
	 * Both bounds are inclusive: 5 and 1440 are accepted, while 4 and 1441 are rejected.
	 */
	protected static int MIN_CASCADE_TIME = 5;
	protected static int MAX_CASCADE_TIME = 24*60;
	
	private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS,Debug.T_CASC);
	
	protected CascadeRule(String targetId, int cascadeTime) throws VMException {	
		if (atraceLog.if_trace(tRef,1)) {
			atraceLog.log_str(tRef,getString() + "Creating CascadeRule for target: " + 
							  targetId + " with cascade time: " + cascadeTime,0);
		}
		
		// The check runs before any field is set, so a rejected time leaves no rule object behind.
		if(cascadeTime < MIN_CASCADE_TIME || cascadeTime > MAX_CASCADE_TIME) {
			if (atraceLog.if_trace(tRef,1)) {
				atraceLog.log_str(tRef,getString() + "Cascade time outside allowed range " +
						"(" + MIN_CASCADE_TIME + "-" + MAX_CASCADE_TIME + " minutes)",0);
			}
			throw new VMException("Cascade time outside allowed range " +
					              "(" + MIN_CASCADE_TIME + "-" + MAX_CASCADE_TIME + " minutes)");
		}
		
		this.targetId  = targetId;
		this.cascadeTime   = cascadeTime;
	}

	
	public String getTargetId() {
		return targetId;
	}
	
	public int getCascadeTime() {
		return cascadeTime;
	}
	
	/**
	 * mailboxId picks the mailbox's rows and s is the new target id.
	 */
	protected void setTargetId(String mailboxId, String s) throws VMException {
		VMDatabase db  = null;
		if (atraceLog.if_trace(tRef,1)) {
            atraceLog.log_str(tRef,getString() + "Updating target id: " + 
							  "Current id: " + targetId + ", New id: " + s,0);
        }

		try {
			db = VMDatabase.getObject();
			// The row is found by the current targetId, so the field must still match the stored
			// row for the update to hit.
			db.execute("UPDATE vm_cascading_config SET "
					+ "target_id = '" + sqlQuote(s) + "'"
					+ " WHERE MailboxId = '" + sqlQuote(mailboxId) + "'"
					+ " AND target_id = '" + sqlQuote(targetId) + "';");
			db.commit();
			// The field changes only after the commit succeeds.
			targetId = s;
		} catch (VMException e) {
			if (atraceLog.if_trace(tRef,1)) {
	            atraceLog.log_str(tRef,getString() +
	            			"Error updating target id for cascading rule" +
	            			" with original id: " + targetId + " " + e.getMessage(),0);
			}
			throw new VMException
				("Error updating target id for cascading rule with original id: " + targetId, e);
		} finally {
			VMDatabase.freeObject(db);
			if (atraceLog.if_trace(tRef,1)) {
				atraceLog.log_str(tRef,getString() + "Done updating target id",0);
			}
		}
		
	}

	/**
	 * mailboxId picks the mailbox's rows and i is the new delay in minutes, checked against the
	 * same inclusive range as the constructor.
	 */
	protected void setCascadeTime(String mailboxId, int i) throws VMException {
		VMDatabase db  = null;
		if (atraceLog.if_trace(tRef,1)) {
            atraceLog.log_str(tRef,getString() + "Updating time: " + 
							  "Current time: " + cascadeTime + ", New time: " + i,0);
        }
		
		//check if the new time is within range
		if(i < MIN_CASCADE_TIME || i > MAX_CASCADE_TIME) {
			if (atraceLog.if_trace(tRef,1) || atraceLog.if_trace(tRef,1)) {
				atraceLog.log_str(tRef,getString() + "Cascade time outside allowed range " +
						"(" + MIN_CASCADE_TIME + "-" + MAX_CASCADE_TIME + " minutes)",0);
			}
			throw new VMException("Cascade time outside allowed range " +
					              "(" + MIN_CASCADE_TIME + "-" + MAX_CASCADE_TIME + " minutes)");
		}

		try {
			db = VMDatabase.getObject();
			// Matches on the current target and after_time, so only this rule of the mailbox
			// gets the new value.
			db.execute("UPDATE vm_cascading_config SET "
					+ "after_time = " + i 
					+ " WHERE MailboxId = '" + sqlQuote(mailboxId) + "'"
					+ " AND target_id = '" + sqlQuote(targetId) + "'"
					+ " AND after_time = " + this.cascadeTime + ";");
			db.commit();
			// As with the target id, memory is updated only after the database commit.
			cascadeTime = i;
		} catch (VMException e) {
			if (atraceLog.if_trace(tRef,1)) {
	            atraceLog.log_str(tRef,getString() +
	            			"Error updating time for cascading rule" +
	            			" with target id: " + targetId + " " + e.getMessage(),0);
			}
			throw new VMException("Error updating time for cascading rule with target id: " + targetId, e);
		} finally {
			VMDatabase.freeObject(db);
			if (atraceLog.if_trace(tRef,1)) {
				atraceLog.log_str(tRef,getString() + "Done updating cascade time",0);
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match; a null tid gives false.
	 */
	protected boolean isCascadingToTarget(String tid) {
		if(targetId.equals(tid)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Compares minutes exactly, so 15 matches only a rule stored with 15.
	 */
	protected boolean isCascadingAtTime(int ttime) {
		if(cascadeTime == ttime) {
			return true;
		} else {
			return false;
		}
	}
	
	 /************************************************************************
     *
     * Compare CascadeRule Objects (for sorting)
     *
     ***********************************************************************/
    public int compareTo(Object o) {
    	// The default comparator sorts by time ascending. For example, 10 against 30 gives a
    	// negative result, so the 10-minute rule sorts first.
    	CascadeRuleComparator crc = new CascadeRuleComparator();
        return crc.compare(this, (CascadeRule)o);
    } 
	
	// escape single quotes for use inside an SQL string literal
	private static String sqlQuote(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private String getString() {
    	return "CascadeRule::";
    }
	
	/**
	 * Inner comparator that can order by time or by target id, in either direction.
	 */
	private class CascadeRuleComparator implements Comparator {
	    private int compareBy = 0;
	    
	    public static final int TIME_SORT 		 	  = 0;
	    public static final int TIME_SORT_ASC      	  = 1;
	    public static final int TIME_SORT_DESC        = 2;
	    public static final int    ID_SORT_ASC        = 3;
	    public static final int    ID_SORT_DESC       = 4;
	    
	
	    public CascadeRuleComparator() {
	    	compareBy = TIME_SORT;
	    }
	

	    public CascadeRuleComparator(int compareByType) {
	    	compareBy = compareByType;
	    }
	
	    public int compare(Object o1, Object o2) {
	    	int ret=0;
        	
	    	CascadeRule c1 = (CascadeRule) o1;
	    	CascadeRule c2 = (CascadeRule) o2;
	    	
	    	// TIME_SORT and TIME_SORT_ASC share the ascending branch. An unknown compareBy leaves
	    	// ret at 0, so every pair compares equal.
	    	switch (compareBy) {
	    		
	    		case TIME_SORT_ASC:
	    		case TIME_SORT:
	    			ret = compareByTime(c1, c2, 1);
	    		break;
	    		
	    		case TIME_SORT_DESC:
	    			ret = compareByTime(c1, c2, -1);
	        	break;
	        	
	    		case ID_SORT_ASC:
	    			ret = compareById(c1, c2, 1);
	        	break;
	        	
	    		case ID_SORT_DESC:
	    			ret = compareById(c1, c2, -1);
	        	break;
	        	
	    	}
	    	
	    	return ret;
	    }
	
	    private int compareById(CascadeRule c1, CascadeRule c2, int direction) {
	    	String id1 =  c1.getTargetId();
	    	String id2 =  c2.getTargetId();
	    
	    	// In ascending order a null id sorts before any non-null id; direction -1 reverses
	    	// that.
	    	if (id1 == null && id2 != null) return -1*direction;
	    	if (id1 == null && id2 == null) return 0;
	    	if (id1 != null && id2 == null) return 1*direction;
	    	else return id1.compareTo(id2)*direction;
		
	    }
	
	    private int compareByTime(CascadeRule c1, CascadeRule c2, int direction) {
	    	// Multiplying by direction flips the order. For example, 10 against 30 gives -1
	    	// ascending and 1 with direction -1.
	    	Integer t1 = new Integer(c1.getCascadeTime());
	    	Integer t2 = new Integer(c2.getCascadeTime());
		
	    	if (t1 == null && t2 != null) return -1*direction;
	    	if (t1 == null && t2 == null) return 0;
	    	if (t1 != null && t2 == null) return 1*direction;
	    	else return t1.compareTo(t2)*direction;
		
	    }
	
	    public int getCompareBy() {
	    	return compareBy;
	    }

    } //CascadeRuleComparator

}
