package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.Mailbox;

import java.io.IOException;
import java.util.List;

/**
 * This command lets you create and delete a mailbox.
 *
 */
public class conf_mailbox implements AuthorizeConfigCommand {

    /**
     * Make a copy of this command.
     *
     * @return a copy of this command.
     */
    public Object clone() {
        // If the copy is refused, a nop command is returned instead, so callers always receive a
        // command object.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

	/**
	 * Mode state that carries the mailbox directory iterator across repeated nvgen calls. Each
	 * call emits at most one mailbox.
	 */
	class CmdIter extends ModeState {
		Iterator iter;
		int cnt = 0;
		sysdbDir dir;

		CmdIter(ModeState state) throws sysdbException {
			super(state);
			try {
				dir = new sysdbDir("/sw/apps/Voicemail/mailboxes");
				iter = dir.node_iterator();
			} catch (sysdbException exp) {
				// A missing mailbox directory leaves iter null, so hasNext reports no mailboxes.
				// Any other sysdb error propagates.
				if (!exp.getMessage().equals("no such directory"))
					throw exp;
			}
		}

		public boolean hasNext() throws sysdbException {
			if (iter == null) {
				return false;
			} else {
				return iter.hasNext();
			}
		}

		public boolean more() {
			return true;
		}

		/**
		 * Precondition: hasNext returned true. Every node handed out is counted.
		 */
		public sysdbNode next() throws sysdbException {
			cnt++;
			return (sysdbNode)iter.next();
		}

		public int cnt() {
			return cnt;
		}

		/**
		 * Releases the directory only if it was opened; errors during release are ignored.
		 */
		public void relse() {
			if (dir == null)
				return;

			try { dir.relse(); } 
			catch (sysdbException e) {}
		}
	}

    /**
     * Get the configuration value.
     *
     * @param state the CLI mode state.
     * @param gram The token grammar.
     * @param tokens A list of Strings contaning the command
     * tokens.
     * @return the Response.
     */
    public Response nvgen(ModeState state, Gram gram, List tokens) {
    
        
        // add support for announcement-only configuration of mailbox
        
        String cmdName = (String) tokens.get(0);
        String cmdParameter = (String) tokens.get(1);
        String cmdKeyword = (String) tokens.get(2);
        String typeStr ="";
        String sizeStr="";
        // With fewer than seven tokens, the type and size words are unavailable and nothing is
        // generated.
        try {
            typeStr = (String) tokens.get(4);
            sizeStr = (String) tokens.get(6);        
       	} catch (Exception e) {
            return new Response(1);
        }

        // Normal nvgen operation for configuration of mailbox
        
        try {

            CmdIter iter;
            Response resp;

            // The first call wraps the caller's state. Later calls receive the CmdIter back as
            // their state and continue with the next mailbox.
            if (state instanceof CmdIter) {
                iter = (CmdIter)state;
            } else {
                iter = new CmdIter(state);
            }

            if (iter.hasNext()) {
                Thread.yield();

                sysdbNode n = iter.next();

                String mboxid=n.name();
                
                // the type attribute is opened and released without being read;
                // the mailbox flag decides whether announcement-only is rendered
                sysdbAttr typeAttribute=new sysdbAttr(iter.dir,n.name(), "mailboxType");
                typeAttribute.relse();

                sysdbAttr ownerAttribute=new sysdbAttr(iter.dir, n.name(), "ownerDn");
                attrValue at=ownerAttribute.get(attrType.STR);
                String owner=at.str();

                // keep only the part after the last slash
                int lastSlash=owner.lastIndexOf("/");
                // For example, "a/b/joe" becomes "joe". Without a slash, lastIndexOf gives -1, so
                // the whole owner is kept.
                owner=owner.substring(lastSlash+1);

                sysdbAttr sizeAttribute=new sysdbAttr(iter.dir,n.name(), "mailboxSize");
                at=sizeAttribute.get(attrType.INT32);
                int mboxsize=at.int32();

                sysdbAttr flagAttribute=new sysdbAttr(iter.dir,n.name(), "mailboxFlag");
                at=flagAttribute.get(attrType.INT32);
                int flags=at.int32();

                // The node and all attributes are released once their values are read, before the
                // line is built.
                n.relse();
                ownerAttribute.relse();
                sizeAttribute.relse();
                flagAttribute.relse();
                StringBuffer sb=new StringBuffer();

                // the line is either: <cmd> <param> <keyword> "<owner>" size nn
                // or: <cmd> <param> <keyword> "<owner>" type announcement-only size nn

              
                // build the leading tokens and the quoted owner
                sb.append(cmdName + " ");
                sb.append(cmdParameter+ " ");

                sb.append(cmdKeyword+ " ");
                sb.append( '"'); 
                sb.append( owner);
                sb.append( '"');


		// The type segment is written only when token 4 is "type", ignoring case, and the mailbox
		// flag equals 1.
		if ((typeStr != "") &&
			typeStr.equalsIgnoreCase("type")) 
		{
               		// build the type segment of mailbox: ...  type announcement-only  ...

			 if (flags == 1) {
					// announcement-only
					sb.append( " " + typeStr + " ");
                			sb.append( "announcement-only");
				}
		}

		// The size word comes from token 6, with " size " as the fallback. For example: voicemail
		// mailbox owner "joe" type announcement-only size 300.
		if (sizeStr !="") {
		       sb.append( " " + sizeStr + " ");
		} else {
		       sb.append( " size ");
		}

                // build next string: ... size 1234
                sb.append( mboxsize);

                String line = sb.toString();
                
                // The full line is used both as the output and as the sort key, so mailboxes are
                // ordered by their owner text.
                MboxName mn = new MboxName(iter, gram.getMode("voicemail_mailbox"), mboxid);
                
                mn.setsort(line);
                resp = new Response(mn, line, 7, line);
            } else {
                // After the last mailbox, leave the iterating state and release the directory.
                resp = new Response(iter.pop());
                iter.relse();
            }

            return resp;
        } catch (sysdbException e) {
            return new Response(3, e.getMessage());
        }
    }


    public Response noeval(AuthorizeCommandContext ctx) throws IOException {
	SysdbAccess da = null;
	String mboxUserId = (String)ctx.tokens.get(3);

	// Authorization is checked before sysdb is opened; a denied user changes nothing.
	if ( !ctx.mstate.cred().authorize(ctx.operlist) ) {
        	return new Response(3, "Access denied");
    	}
	try {
		da = new SysdbAccess("/sw/apps/Voicemail");
		attrValue userIdAtt = new attrValue(mboxUserId);
		try {
    			// A mailbox is deleted by writing the owner id, token 3, to the deleteMbx node.
    			da.set("deleteMbx", "ownerDn", userIdAtt);
		} finally {
			da.relse();
		}
    		return new Response(1);

	} catch (sysdbException e) {
		return new Response(3, e.getMessage());
	}
    }
    

/**
*
* @param ctx Context for authorized command: tokens, state, mstate,...
**/
    public Response eval(AuthorizeCommandContext ctx) throws IOException {
        
	SysdbAccess da=null;
	attrValue sizeAtt;
	String mboxUserId = (String)ctx.tokens.get(3);

	String specialModeWord = "0";
	String mboxSizeStr = "0";
	String annSizeStr = "0"; // for announcement-only type

	// grammar 5 selects announcement-only; its size is token 7,
	// otherwise the size is token 5
	try {
		// The first get that fails skips the remaining ones, so those keep their "0" defaults.
		specialModeWord = (String)ctx.grammar.get(5); // can be empty
		mboxSizeStr = (String)ctx.tokens.get(5); // can be empty
		annSizeStr = (String)ctx.tokens.get(7); // can be empty
	} catch (Exception dontwantanyexceptionsforthese) {
	}


        try {

            da=new SysdbAccess("/sw/apps/Voicemail");
            try {
	    attrValue userIdAtt = new attrValue(mboxUserId);
	
		
	    // check owner
	    if (!AuthorizeCLIUser.allowMailboxAccess(mboxUserId, ctx)) {
		// Only users allowed access to this owner's mailboxes may create one.
		return new Response(3, "Access denied");
	    }

            Integer size1 = null;
            try {
            	// An empty or non-numeric size token fails to parse and is reported as an invalid
            	// size. An absent token keeps "0" and gives size 0.
            	if (specialModeWord.equals("announcement-only"))
            		size1 = new Integer(annSizeStr);
		else
			size1 = new Integer(mboxSizeStr);

	    		// it is an exception if annsizestr is empty 
           } catch (NumberFormatException e) {
                    return new Response(3, "Invalid Mailbox Size");
           }

            sizeAtt=new attrValue(size1.intValue());


	// ANNOUNCEMENT_FLAG marks an announcement-only mailbox
	attrValue mboxTypeAtt;

        // nvgen later shows "type announcement-only" only for a mailbox flag of 1.
        if (specialModeWord.equals("announcement-only"))
	{
	    mboxTypeAtt = new attrValue(Mailbox.ANNOUNCEMENT_FLAG);
	}
	else
	{
	  // not an announcement-only type of mailbox
	   mboxTypeAtt = new attrValue(0);
	}
	    
		
        // a limit-reached error is handed on to the mailbox mode instead of failing
        String error = null;

         try {
                da.set("createMbx", "mailboxSize", sizeAtt);
                da.set("createMbx", "mailboxFlag", mboxTypeAtt);
                da.set("createMbx", "ownerDn", userIdAtt);
         } catch (xactSysdbException e) {
            // Any other transaction error propagates to the outer catch and is reported by its
            // message.
            if (e.errcode() == -1000) {
                error = e.getMessage();
            } else {
                throw e;
            }
        }
	    

    
		// The error is null when creation succeeded. The mailbox mode is entered either way,
		// carrying any message with it.
		MboxName mn = new MboxName(ctx.mstate, 
				ctx.gram.getMode("voicemail_mailbox"), error);
		return new Response(mn);		
            } finally {
                da.relse();
            }
    } 
    catch (sysdbException e) {
	return new Response(3, e.getMessage());
    }
 }		
	

    /**
     * Get a string to sort this command by when formatting it
     * (primarily for grouping/clustering commands). 
     *
     * @return <code>String</code>.
     */
    public String sortkey() {
	return "voicemail mailbox owner";
    }
}
