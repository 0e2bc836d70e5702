/*
 * Manages voicemail peer nodes, which are stored as children of /sw/apps/Voicemail/nodes. Each
 * node is keyed by its dial id and holds name, domain and extnDigits attributes. eval requests a
 * node by writing the dial id to createVMNode under /sw/apps/Voicemail, then writes the three
 * attributes under that dial id. noeval finds a node by its name and writes its dial id to
 * deleteVMNode. nvgen walks the same directory and rebuilds one command line per node, putting
 * each stored value in the argument slot that eval reads it from; every sysdb handle is released
 * in a finally block, and sysdb failures become error Responses instead of exceptions.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.List;

//-----------------------------------------------------------------
//! command to set up a peer node beyond this one
public class conf_peer implements ConfigCommand {
public conf_peer()
{
}

/**
 * If cloning is refused, a nop command is returned instead of an exception.
 */
public Object clone()
{
    try {
        return super.clone();
    }
    catch (CloneNotSupportedException e) {
        return new nop();
    }
}


/**
 * This key is attached to the Response that nvgen builds from the generated lines.
 */
public String sortkey()
{
    //  probably should use something more meaningful here.
    return "voicemail peer";        


}


// generate configuration
//! produces configuration for the "voicemail peer" commands
/*!
 *   Catches sysdbExceptions and converts them to FATAL ERROR
 *   responses
 */
public Response nvgen(ModeState stateI, Gram gramI, List argsI)
{
    java.util.LinkedList<String>    res;
    sysdbNode                       peer;
    Response                        ret;
    String                          name;
    String                          node;
    String                          domain;
    SysdbAccess                     nodes;
    StringBuffer                    sb;
    int                             extnDigits;
    Iterator                        iter;
    sysdbDir                        dir;
    
    ret     = null;
    name    = null;
    node    = null;
    peer    = null;
    nodes   = null;
    dir     = null;
    
    try {
        //  One configuration line per peer node
        
        res     = new java.util.LinkedList<String>();                
        
        // The handles are opened inside this try so that the finally below releases whichever ones
        // were obtained if a later step throws.
        try {
        nodes = new SysdbAccess("/sw/apps/Voicemail/nodes");
        dir   = new sysdbDir("/sw/apps/Voicemail/nodes");
        iter  = dir.node_iterator();
        
        // Each child node yields one line. An empty directory yields an empty list, which is still
        // wrapped in a Response.
        while (iter.hasNext()) {
            peer=(sysdbNode)iter.next();
            // The node name is the dial id that eval used as the key when it wrote these
            // attributes.
            node=peer.name();
            name=nodes.get(node,"name",attrType.STR).str();
            domain=nodes.get(node,"domain",attrType.STR).str();
            extnDigits=nodes.get(node,"extnDigits",attrType.INT32).int32();
            sb = new StringBuffer();
            // Keywords come from argsI slots 0, 1, 3, 5 and 7, and stored values fill slots 2, 4,
            // 6 and 8, the same slots eval reads. For node 1234 with name east, domain d and
            // extnDigits 4, the line is a0 a1 east a3 d a5 1234 a7 4.
            sb.append((String)argsI.get(0)).append(" ");        
            sb.append((String)argsI.get(1)).append(" ");
            sb.append(name).append(" ");
            sb.append((String)argsI.get(3)).append(" ");
            sb.append(domain).append(" ");
            sb.append((String)argsI.get(5)).append(" ");
            sb.append(node).append(" ");
            sb.append((String)argsI.get(7)).append(" ");
            sb.append(extnDigits);
            res.add(sb.toString());
            // The variable is cleared after release so the finally block does not release this
            // node again; the finally only releases a node left over when an exception interrupts
            // the loop.
            peer.relse();
            peer = null;
        }
        
        }
        finally {
            if (peer != null) peer.relse();
            if (nodes != null) nodes.relse();
            if (dir != null) dir.relse();
        }
        ret = new Response(stateI,res,7,this.sortkey());
    }
    catch (xactSysdbException e) {
        // This exception has its own handler so that the message carries the sysdb error code.
        ret = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    }            

    catch (sysdbException e) {
        ret = new Response(3,e.toString());
    }
    
    return ret;
}

// Execute the command
/*!
 *  Catches sysdbExceptions and converts them to FATAL ERROR responses
 */
public Response eval(ModeState stateI, Gram gramI, List argsI, List optsI, TtyDriver ttydrvI) throws java.io.IOException
{
    SysdbAccess         nodes;
    SysdbAccess         inodes;
    Response            ret;
    attrValue           attr;
    attrValue           nameAttr;
    attrValue           domainAttr;
    
    String  dialid;
    String  name;
    String  domain;
    String  extndigits;
    
    ret    = null;
    inodes = null;
    
    // The values are read from argument slots 2, 4, 6 and 8, matching where nvgen places them.
    name = (String)argsI.get(2);
    domain = (String)argsI.get(4);
    dialid = (String)argsI.get(6);
    extndigits = (String)argsI.get(8);
    try {
        inodes = new SysdbAccess("/sw/apps/Voicemail");
        try {
        // dialid and extndigits must parse as int; otherwise parseInt throws NumberFormatException
        // out of this method.
        attr   = new attrValue(Integer.parseInt(dialid));
        
        try {
            // Writing dialid to createVMNode asks for the node. Error -1000 is tolerated and the
            // attributes are still written. Any other code goes to the outer handler.
            inodes.set("createVMNode","dialid",attr);
        }
        catch (xactSysdbException e) {
            if (e.errcode() != -1000) {
                throw e;
            }
        }
        
        } finally {
            // This handle is released before the nodes handle is opened, so the two are never held
            // at the same time in eval.
            inodes.relse();
        }
                
        nodes = new SysdbAccess("/sw/apps/Voicemail/nodes");
        try {
        
        nameAttr = new attrValue(name);
        domainAttr = new attrValue(domain);
        attr = new attrValue(Integer.parseInt(extndigits));

        // The attributes are keyed by dialid exactly as typed, not by the parsed number, and that
        // string becomes the node name nvgen reports later.
        nodes.set(dialid,"name",nameAttr);
        nodes.set(dialid,"domain",domainAttr);
        nodes.set(dialid,"extnDigits",attr);
    
        } finally {
            nodes.relse();
        }
        ret=new Response(1);
    }
    catch (xactSysdbException e) {
        ret = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    }
    
    catch (sysdbException e) {
        ret = new Response(3,e.toString());
    }    

    return ret;
}

// Execute the negation of the command
/*!
 *  Catches sysdbExceptions and converts them to FATAL ERROR responses
 */
public Response noeval(ModeState stateI, Gram gramI, String textI, List argsI, List optsI, TtyDriver ttydrvI) throws java.io.IOException
{
    SysdbAccess         nodes;
    SysdbAccess         inodes;
    Response            ret;
    attrValue           attr;
    
    String name;
    String dialid;
    
    ret    = null;
    inodes = null;
    
    // Only the name in slot 2 is used, because the node is located by matching its name attribute
    // rather than by dial id.
    name = (String)argsI.get(2);
    
    try {
        inodes = new SysdbAccess("/sw/apps/Voicemail");
        try {
                
        nodes = new SysdbAccess("/sw/apps/Voicemail/nodes");
        try {
        
        // If no node has this name, nothing is deleted and the command still returns Response(1).
        if ((dialid=nodes.search("name",attrType.STR,new attrValue(name)))!=null) {
            
            attr = new attrValue(Integer.parseInt(dialid));
            
            try {
                // The same rule as in eval applies: error -1000 is tolerated, and any other code
                // reaches the outer handler.
                inodes.set("deleteVMNode","dialid",attr);
            }
            catch (xactSysdbException e) {
                if (e.errcode() != -1000) {
                    throw e;
                }
            }
        }
        } finally {
            // Because the try blocks are nested, nodes is released before inodes.
            nodes.relse();
        }
        } finally {
            inodes.relse();
        }
    
        ret=new Response(1);
    }
    catch (xactSysdbException e) {
        ret = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    }
    
    catch (sysdbException e) {
        ret = new Response(3,e.toString());
    }
    
    return ret;
}

}
//######################################################################
