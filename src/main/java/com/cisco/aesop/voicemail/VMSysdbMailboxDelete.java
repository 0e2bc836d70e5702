package com.cisco.aesop.voicemail;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * This class services the mailbox delete function of the sysdb agent.
 */
public class VMSysdbMailboxDelete implements sysdbProvider
{
    /**
     * The sysdb producer.
     */
    private sysdbProducer prod = null;
    
    /**
     * Are we in a state to handle requests.
     */
    private boolean handleRequests = false;
    
    /**
     * Shutdown the agent.
     */
    private boolean halt = false;
    
    /**
     * The ID of the mailbox currently beind deleted or null if no mailbox is
     * being deleted.
     */
    private String mailboxid = null;
    
    /**
     * The owner of the mailbox currently being deleted or null if no mailbox 
     * is being deleted.
     */
    private String owner = null;
    
    /**
     * Constructor.
     */
    protected VMSysdbMailboxDelete() throws VMException
    {
        try
        {
            // All voicemail sysdb nodes handled by this class live under this one producer path.
            prod = new sysdbProducer("/sw/apps/Voicemail");
            
            String xml = Utils.readFile("com/cisco/aesop/voicemail/MailboxDelete.xml");
            prod.node_attach(xml);
            
            // The handler is registered only after the schema read from MailboxDelete.xml has been
            // attached to the producer.
            prod.node_handle("deleteMbx", this);
        }
        catch(Exception e)
        {
            // Any failure here, including a missing schema file, stops construction with a
            // VMException.
            throw new VMException("Error creating sysdb delete node", e);
        }
    }
    
    /**
     * Signals the provider that the data is ready to go. This method is
     * required to expose the default values specified in the schema. Since
     * these dynamic values are all initially set to null we don't have to do
     * any work here.
     *  
     * @param p The producer that the startup() is notifying.
     */
    public void startup(sysdbProducer p)
    {
        handleRequests = true;
    }
    
    /**
     * Retrieve the current value of a sysdb attribute.
     * 
     * @see com.cisco.aesop.sysdb.sysdbProvider#get(com.cisco.aesop.sysdb.sysdbProducer, com.cisco.aesop.sysdb.sysdbAttr, com.cisco.aesop.sysdb.attrValue)
     */
    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue hint) throws nativeSysdbException
    {
        // These are on demand values. Just return null
        return null;
    }
    
    /**
     * Notify the provider that a write transaction is starting and validate
     * input.
     * 
     * @see com.cisco.aesop.sysdb.sysdbProvider#check(com.cisco.aesop.sysdb.sysdbProducer, com.cisco.aesop.sysdb.sysdbAttr, com.cisco.aesop.sysdb.attrValue)
     */
    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue value) throws xactSysdbException, nativeSysdbException
    {
        return check(attr.name(), value);
    }
    
    /**
     * Validate that this attribute is valid to set
     *
     */
    protected synchronized boolean check(String attrname, attrValue val) throws xactSysdbException, nativeSysdbException
    {
        if ( atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_SET) )
            atraceLog.log_str(VMSysdbAgent.tRef, "MailboxDelete: " + attrname, VMSysdbAgent.M_SET);

        // Only "ownerdn" is accepted. The owner path and mailbox ID found here are kept in fields
        // for the following commit(), so check and commit are both synchronized.
        if ( attrname.equalsIgnoreCase("ownerdn") )
        {
            String temp = LdapAgent.normalizeDN(val.str());
            
            // A bare name with no slash is taken as a user, e.g. "abc" becomes
            // "/sw/local/users/abc". A value containing a slash is used as given.
            if ( temp.indexOf("/") == -1 )
                owner = "/sw/local/users/" + temp;
            else
                owner = temp;
            
            try
            {
                mailboxid = Mailbox.getPersonalMailboxId(owner);
                
                // No user mailbox found for a bare name: try the groups tree.
                if ( mailboxid == null && temp.indexOf("/") == -1 )
                {
                    // For a bare name, the groups path is tried only after the users path finds no
                    // mailbox, e.g. "/sw/local/groups/abc". Full paths are never retried.
                    owner = "/sw/local/groups/" + temp;                    
                    mailboxid = Mailbox.getPersonalMailboxId(owner);
                }
                
                // The error text carries the raw input value, not the normalized path.
                if ( mailboxid == null )
                    throw new xactSysdbException(VMSysdbError.Text[2] + val.str(), 2);
                
                // Does this mailbox have any logged in mailboxes?
                if ( Mailbox.loggedInMbxs.get(mailboxid) != null)
                    throw new xactSysdbException(VMSysdbError.Text[29], 29);
                
                // passed all tests so far...
        		return true;
            }
            catch(VMException e)
            {
                // Lookup failures are reported as error 9.
                throw new xactSysdbException(VMSysdbError.Text[9] + e.getMessage(), 9);
            }
        }
        else
            throw new xactSysdbException(VMSysdbError.Text[5] + attrname, 5);
    }
    
	
    /**
     * Deletes the mailbox validated in check() and its sysdb nodes.
     */
    public synchronized void commit(sysdbProducer p, sysdbAttr attr, attrValue value) throws xactSysdbException, nativeSysdbException
    {
        String attrname = attr.name();
        
        if ( atraceLog.if_trace(VMSysdbAgent.tRef, VMSysdbAgent.T_COMMIT) )
            atraceLog.log_str(VMSysdbAgent.tRef, "MailboxDelete: " + attrname, VMSysdbAgent.M_COMMIT);
        
	    // This relies on owner and mailboxid having been set by check() for the same transaction.
	    if ( attrname.equalsIgnoreCase("ownerdn") )
		{
		try
		{
                // Group mailboxes also have their collection relations removed.
                if (owner.indexOf("/sw/local/groups/") != -1)
                {
                    
                    // Relations are removed by the last path segment of the raw value, e.g.
                    // "/sw/local/groups/abc" gives "abc".
                    String temp = value.str();
                    if (temp.indexOf("/") != -1)
                        temp = temp.substring(temp.lastIndexOf("/") + 1);
                    AesopCollectionHelper.removeRelations(AesopConstants.GDM, temp);
                }
                
                // The mailbox is deleted before its sysdb node is removed. The node map is keyed
                // by mailbox ID.
                Mailbox.delete(mailboxid);
				
				// now delete the sysdb producer for this mailbox.
				sysdbProducer tmpProd = (sysdbProducer)VMSysdbAgent.mailboxNodes.remove(mailboxid);
				if ( tmpProd != null )
				{
					// The node is detached before its producer is released.
					tmpProd.node_detach();
					tmpProd.relse();
				}
				
				// delete subscription subnode for this owner
				VMSysdbMailboxSubs.deleteNode(owner);
		}
		catch (VMException ex) 
        {
            throw new xactSysdbException(VMSysdbError.Text[9] + ex.getMessage() ,9);
        }
        catch (AesopCollectionException ex)
        {
            throw new xactSysdbException(VMSysdbError.Text[9] + ex.getMessage() ,9);
        }
		finally
		{
			// starting on a clean slate, each time for mailbox delete.
			mailboxid = null;
			// The fields are cleared even when the delete fails, so the next check() starts from
			// nothing.
			owner = null;
		}
		} // ownerDN
    }
}
