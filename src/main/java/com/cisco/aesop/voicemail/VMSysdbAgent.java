/*
 * Sets up the voicemail sysdb tree at startup and offers helpers for looking up nodes and checking
 * E.164 numbers. The constructor compiles the shared phone pattern and deletes leftover nodes
 * under three mailbox directories. It then builds every provider through createNodes and walks
 * /sw/apps/Voicemail, reading each attribute once through populate. Errors during cleanup and
 * population are logged or dropped item by item, so construction continues past them.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.sysdbProducer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * The Agent class is for holding all the sysdb Mbx/System/User providers.
 */
public class VMSysdbAgent
{
    protected static Hashtable mailboxNodes = new Hashtable();
    protected static Hashtable systemNodes = new Hashtable();
    /**
     * Set by populate after the full walk, even when individual nodes failed, since those failures
     * are caught.
     */
    protected static boolean  populated = false;
    private VMSysdbMailboxNode mbxNode = null;
    private static Perl5Compiler compiler = new Perl5Compiler();
    private static Perl5Matcher  matcher  = new Perl5Matcher();
    /**
     * Compiled again by every agent constructor; it stays null if the first compile fails.
     */
    private static Pattern E164pattern;

    //Debug related variables
    protected static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_SYSDB);
    protected static int T_GET = 1;
    protected static int T_SET = 2;
    protected static int T_COMMIT = 4;
    protected static int T_INIT = 8;

    protected static int M_GET = 1;
    protected static int M_SET = 2;
    protected static int M_COMMIT = 3;


    /**
     * Removes stale mailbox nodes, creates the sysdb providers and reads
     * every attribute under the voicemail tree once.
     */
    public VMSysdbAgent() throws VMException
    {
        try
        {
           //Optional '+', digits with an optional '.', and an optional 'x' extension
           E164pattern = compiler.compile("\\+?[0-9]*\\.?[0-9]+(x[0-9]+)?");
        }
        catch (MalformedPatternException mpe)
        {
            Debug.reportErr("com.cisco.aesop.voicemail.VMsysdbAgent",
                            "VMSysdbAgent", 2,
                            "Error compiling e164 number pattern");
        }

        try
        {
           // An IOException here can only come from building the node XML, and it skips cleanup
           // for that directory alone.
           deleteDirNodes("/sw/apps/Voicemail/mailboxes", VMSysdbMailboxNode.getXML());
        }
        catch (IOException e)
        {
        }

        try
        {
               deleteDirNodes("/sw/apps/Voicemail/mbxSubs", VMSysdbMailboxSubs.getXML());
        }
        catch (IOException e)
        {
        }

        try
        {
                deleteDirNodes("/sw/apps/Voicemail/orphanedMailboxes", Mailbox.getOrphanedXML());
        }
        catch (IOException e)
        {
        }
        // Providers are created after the cleanup, and populate runs last, once they exist.
        createNodes();
        populate();
    }


    /**
     * Removes every node currently in dirName by attaching the node XML with ?NODE? mapped to that
     * node's name and then detaching it at once. The first failure is logged and ends the loop,
     * and the producer and directory are released in the finally block either way.
     */
    private void deleteDirNodes(String dirName, String xml) 
    {
        try
        {
            // create sysdb node to kill old entry

            sysdbProducer prod = new sysdbProducer(dirName);
            sysdbDir d = null;
            try
            {
                d = new sysdbDir(dirName);
                Iterator nodes = d.node_iterator();

                while (nodes.hasNext())
                {
                    sysdbNode n = (sysdbNode)nodes.next();
                    String nodeName = n.name();
                    Debug.log(this, 3, "deleteDirNodes: Deleting node " + nodeName);
                    HashMap h = new HashMap();
                    h.put("?NODE?", nodeName);

                    prod.node_attach(xml, h);
                    prod.node_detach();
                    n.relse();
                }
            }
            catch (Exception e)
            {
                 Debug.reportErr("sysdb","init", 2, "deleteDir(1): Got exception: " + e.getMessage());
            }
            finally
            {
                try { prod.relse(); } catch (sysdbException se) {}
                if (d != null )
                    d.relse();
            }
        }
        catch (Exception e)
        {
            Debug.reportErr("sysdb","init", 2, "deleteDir(2): Got exception: " + e.getMessage());
        }
        return;
    }

    protected void populate()
    {
        populateNodes("/sw/apps/Voicemail");
        populated = true;
    }

    /**
     * Depth-first walk that reads every node in sysdbParent, then recurses into each child
     * directory by appending its name to the path, such as /sw/apps/Voicemail/mailboxes. A failing
     * node or child is logged and skipped, and the finally blocks release whichever handle was
     * still held.
     */
    private void populateNodes(String sysdbParent)
    {
        try
        {
            // Go through attributes to get the latest data
            sysdbDir d = new sysdbDir(sysdbParent);
            sysdbDir n = null;
            try
            {
                Iterator nodes = d.node_iterator();
                sysdbNode node = null;

                while (nodes.hasNext())
                {
                    try
                    {
                        node = (sysdbNode)nodes.next();
                        populateNode(node);
                        node.relse();
                        // Cleared after release so the finally block does not release the node a
                        // second time.
                        node = null;
                    }
                    catch (Exception e)
                    {
                          Debug.reportErr("sysdb","init", 2, "populateNodes(1): Got exception: " + e.getMessage());
                    }
                    finally
                    {
                        try { if (node != null) node.relse(); }catch (sysdbException se){}
                    }
                }
                Iterator dirs = d.child_iterator();

                while (dirs.hasNext())
                {
                    try
                    {
                          n = (sysdbDir)dirs.next();
                        populateNodes(sysdbParent + "/" + n.name());
                        n.relse();
                        n = null;
                    }
                    catch (Exception e)
                    {
                        Debug.reportErr("sysdb","init", 2, "polulateNodes(2): Got exception: " + e.getMessage());
                    }
                    finally
                    {
                        try { if (n != null) n.relse(); }catch (sysdbException se){}
                    }
                }
            }
            catch (Exception e)
            {
                 Debug.reportErr("sysdb","init", 2, "populateNode(3): Got exception: " + e.getMessage());
            }
            d.relse();
        }
        catch (Exception e)
        {
            Debug.reportErr("sysdb","init", 2, "populateNode(3): Got exception: " + e.getMessage());
        }
    }

    /**
     * Reads each attribute with its own type, skipping only getSessionId, and releases it. An
     * error on one attribute is swallowed so the rest are still read.
     */
    protected static void populateNode(sysdbNode node) throws Exception
    {
        sysdbAttr attr = null;
        Iterator attributes = node.attr_iterator();

        while (attributes.hasNext())
        {
            try
            {
                attr = (sysdbAttr)attributes.next();
                if (!attr.name().equals("getSessionId"))
                    attr.get(attr.typeof());
                attr.relse();
                attr = null;
            }
            catch (Exception e)
            {
            }
            finally
            {
                try { if (attr != null) attr.relse(); } catch (sysdbException se) {}
                attr = null;
            }
        }
    }


    /**
     * Returns the first node in dirName whose name equals nodeName, or null if none matches or the
     * lookup fails. Non-matching nodes and the directory are released, while the returned node
     * stays held for the caller to release.
     */
    protected static sysdbNode getNode(String dirName, String nodeName)
    {
       sysdbDir dir = null;
       sysdbNode node = null;

       try
       {
          dir = new sysdbDir(dirName);
          try
          {
             Iterator i = dir.node_iterator();
             Object o;
             while (i.hasNext())
             {
                try
                {
                   o = i.next();
                   node = (sysdbNode)o;
                   if (node.name().equals(nodeName))
                      return node;
                   node.relse();
                }
                catch (Exception e){}
             }
          }
          catch (Exception e){}
        }
        catch (Exception e)
        {
           Debug.reportErr("com.cisco.aesop.voicemail.VMsysdbAgent",
                            "getNode", 2,
                            "Got exception: " + e.getMessage());
        }
        finally
        {
           try { if (dir != null) dir.relse(); } catch(Exception e) {}
        }
        return null;
    }

    /**
     * Besides matching the pattern, a number with a dot needs at least seven characters after the
     * dot and at least one digit before it. The whole string may have 15 characters plus one each
     * for a '+' and a dot. For example, +44.12345678 has 12 characters, 9 from the dot on, and its
     * dot sits 3 places after the '+', within a limit of 17, so it passes; .1234567 fails because
     * nothing precedes the dot.
     */
    protected static boolean validE164PhoneNumber(String number)
    {
        boolean retval = false;
        if (matcher.matches(number, E164pattern))
        {
            int dotIndex  = number.indexOf(".");
            int plusIndex = number.indexOf("+");
            if (dotIndex != -1)
            {
                if ((number.length() - dotIndex) < 8)
                    return false;
                if ((dotIndex - plusIndex) < 2)
                    return false;
            }
            int length = 15;
            if (plusIndex >= 0 )
                length += 1;
            if (dotIndex >= 0)
                length += 1;
            if (number.length() > length)
                return false;
            return true;
        }
        return retval;
    }
    /**
     * Constructs each provider in turn; the mailbox node is built before VMSysdbMailboxCreate
     * because that constructor takes it. An exception from any constructor stops the remaining
     * ones and propagates out of the agent constructor.
     */
    private void createNodes() throws VMException
    {
        new VMSysdbTimeZone();
        new VMSysdbDefaultsNode();
        mbxNode = new VMSysdbMailboxNode();
        new VMSysdbMailboxCreate(mbxNode);
        new VMSysdbMailboxDelete();
        new VMSysdbMailboxStats();
        new VMSysdbMailboxUnlock();
        new VMSysdbOrphanedMailbox();
        new VMSysdbMWINode();
        new VMSysdbRuntimeNode();
        new VMSysdbPeerNodes();
        new VMSysdbInterface();
        new VMSysdbBroadcastNode();
        new VMSysdbMailboxLogout();
        new VMSysdbSendMessageNode();
        new VMSysdbFaxNdrNode();
    }

    /**
     * Runs populate on its own thread rather than the caller's.
     */
    private class VMSysdbAgentThread extends Thread
    {
        protected VMSysdbAgentThread()
        {
        }

        @Override
        public void run()
        {
            populate();
        }
    }

}
