/*
 * Reads a mailbox's caller callflow settings through the parent class using a pooled VMDatabase
 * object, and checks transfer numbers against the zero-out restriction table. A task id given at
 * construction makes readObject fetch the database object for that task; otherwise it fetches the
 * default one. Writing through this class is refused.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;

/* ****************************************************************************
**
** class CallerCallflowMailbox      
**
**/
public class CallerCallflowMailbox extends com.cisco.aesop.voicemail.vmconfig.CallerCallflowMailbox
{

    /**
     * The value -1 means no task was given, and readObject then asks for the default database
     * object.
     */
    long taskId = -1;

    /********************************************************************************
    **
    **  CallerCallflowMailbox                         (Constructor)
    **
    ********************************************************************************/
    public CallerCallflowMailbox(String mailboxId,long taskId)                         
    {
        super(mailboxId);
        this.taskId = taskId;
    } // (Constructor)

    /********************************************************************************
    **
    **  CallerCallflowMailbox                         (Constructor)
    **
    ********************************************************************************/
    public CallerCallflowMailbox(String mailboxId)                         
    {
        // taskId keeps its initial -1 here, so reads use VMDatabase.getObject() with no task.
        super(mailboxId);
    } // (Constructor)

    /********************************************************************************
    **
    **  readObject                                    Read contents of vm_caller_callflow
    **
    ********************************************************************************/
    public void readObject()
	throws CallerCallflowException
    {
	VMDatabase db = null;

	try
	{
	    // Only -1 selects the untasked getObject(); any other id, including 0, goes to
	    // getObject(taskId).
	    db = taskId==-1 ? VMDatabase.getObject():VMDatabase.getObject(taskId); 
	    // The parent does the actual read over the connection held by the pooled object.
	    super.readObject(db.conn);
	}
	catch (VMException e)
	{
	    // The VMException is wrapped so callers see only CallerCallflowException, with the mailbox
	    // id in the message.
	    throw new CallerCallflowException
		("VMException while reading vm_caller_callflow, mailboxid="+mailboxId,e);
	}
	finally
	{
	    // db is still null when getObject threw, so only an acquired object is handed back to the
	    // pool.
	    if (db != null) VMDatabase.freeObject(db);
	}
    } // readObject()

    /********************************************************************************
    **
    **  writeObject                                   Not supported through this class
    **
    ********************************************************************************/
    public void writeObject()
	throws CallerCallflowException
    {
	// UnsupportedOperationException is unchecked, so it escapes even though only
	// CallerCallflowException is declared.
	throw new UnsupportedOperationException
	    ("Method writeObject() in not supported throuh this class");
    } // writeObject()

    /********************************************************************************
    **
    **  getTransferNumber                             Reject numbers restricted by the zero-out table
    **
    ********************************************************************************/
    public String getTransferNumber(char chr)
	throws CallerCallflowException
    {
        String restrictionTable = MailboxManager.getZeroOutRestrictionTableName();
        // The parent resolves the number for key chr. If isRestrictedNumber reports it restricted
        // by the table, a CallerCallflowException is thrown whose cause is VMOutcallException(4).
        String num              = super.getTransferNumber(chr);

        // check for outcall restrictions here
        if(isRestrictedNumber(num,restrictionTable))
            throw new CallerCallflowException
                (num+": Transfer Number is restricted by restriction "+
                 "table "+restrictionTable,new VMOutcallException(4));

        // An unrestricted number is returned exactly as the parent produced it.
        return num;
    } // getTransferNumber()

} // class CallerCallflowMailbox
