package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * This class is used to initialize the mailbox logout provider.
 */
public class VMSysdbMailboxLogout implements sysdbProvider
{
    /**
     * The sysdb producer.
     */
    private VMSysdbProducer prod = null;
    
    /**
     * Are we in a state to handle requests.
     */
    private boolean handleRequests = false;
    
    /**
     * Constructor.
     */
    protected VMSysdbMailboxLogout() throws VMException
    {
        try
        {
            String xml = Utils.readFile("com/cisco/aesop/voicemail/MailboxLogout.xml");
            // The node name given here must match the one the handler is registered for below.
            prod = new VMSysdbProducer("/sw/apps/Voicemail", "mailboxLogout");
            prod.node_attach(xml);
            prod.node_handle("mailboxLogout", this);
        }
        catch(Exception e)
        {
            throw new VMException("Error creating sysdb mailboxLogout node", e);
        }
    }
    
    /**
     * Used to signal the provider that the data is ready to go. This method is
     * required to expose the default values specified in the schema. Since
     * these dynamic values are all initially set to null we don't have to do
     * any work here.
     * @param p The producer that the startup() is notifying.
     */
    public void startup(sysdbProducer p)
    {
        handleRequests = true;
    }
    
    /**
     * Used to retrieve the current value of a sysdb attribute.
     * 
     * @see com.cisco.aesop.sysdb.sysdbProvider#get(com.cisco.aesop.sysdb.sysdbProducer, com.cisco.aesop.sysdb.sysdbAttr, com.cisco.aesop.sysdb.attrValue)
     */
    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue hint) throws xactSysdbException, nativeSysdbException
    {
        // These are on demand values. Just return null
        return null;
    }
    
    /**
     * Used to notify the provider that a write transaction is starting.
     * 
     * @see com.cisco.aesop.sysdb.sysdbProvider#check(com.cisco.aesop.sysdb.sysdbProducer, com.cisco.aesop.sysdb.sysdbAttr, com.cisco.aesop.sysdb.attrValue)
     */
    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue value) throws xactSysdbException, nativeSysdbException
    {
        return check(attr.name(), value);
    }
    
    /**
     * Validate that this attribute is valid to set
     */
    protected boolean check(String attrname, attrValue val) throws xactSysdbException, nativeSysdbException
    {
        // Only the attribute name is checked. The value is not inspected.
        if ( !attrname.equalsIgnoreCase("id")) 
            throw new xactSysdbException(VMSysdbError.Text[5] + attrname, 5);

        return true;
    }
    
	
    public void commit(sysdbProducer p, sysdbAttr attr, attrValue value) throws xactSysdbException, nativeSysdbException
    {
      String attrname = attr.name();
      
      try 
      {
        // This name check repeats the one in check().
        if (!attrname.equalsIgnoreCase("id"))
          throw new xactSysdbException(VMSysdbError.Text[5] + attrname, 5);
        
      } 
      catch (Exception ex) 
      {
        // Every exception from the try block is rethrown as error 10. That includes the error 5
        // thrown just above, so an unknown attribute reports error 10 with error 5's text in its
        // message.
        throw new xactSysdbException(VMSysdbError.Text[10] + ex.getMessage(), 10);
      }
    }
}
