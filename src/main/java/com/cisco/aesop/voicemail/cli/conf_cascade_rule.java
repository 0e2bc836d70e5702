package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.util.List;

/**
 * Sets or removes a per-subscriber cascading rule through VMClient, gated on owner access to the
 * source subscriber.
 */
public class conf_cascade_rule implements AuthorizeConfigCommand
{

    public Object clone() {
        try {
            return super.clone();
        } 
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    /**
     * Cascading rules are not written out by this command.
     */
    public Response nvgen(ModeState m, Gram g, List p) {
        // Code 1 with no text, so no configuration line is written for cascading rules.
        return new Response(1);
    }

    /**
     * Set a cascading rule for the given user
     */
    public Response eval(AuthorizeCommandContext context) throws IOException {
    
        // Get tokens from the command 
        List tx = context.tokens;

    // The access check is based on the name of the subscriber being
    // cascaded from, not on the name of the extension being cascaded to.
        String cascadeFrom = (String) tx.get(1);

        // Check that the caller may act for this subscriber.
        if (!AuthorizeCLIUser.allowOwnerAccess(cascadeFrom, context)) {
            return new Response(3, "Access denied");
        }

        // Token 4 is the target and token 6 the rule text; both are read only after the access
        // check passes.
        String cascadeTo = (String) tx.get(4);
        String ruleStr   = (String) tx.get(6);

        // Equal names are rejected before VMClient is called; the comparison is case-sensitive.
        if (cascadeFrom.equals(cascadeTo)) {
            return new Response(3, "Cannot cascade to self");
        }

        try {
            VMClient.setCascadingRuleForSubscriber(cascadeFrom, cascadeTo, ruleStr);
        }
        catch(Exception e) {
            // Any failure from VMClient, unchecked ones included, is returned as code 3 with its
            // message.
            return new Response(3, e.getMessage());
        }

        return new Response(1);
    }

    /**
     * Removes the cascading rule associated with the given subscriber 
     */
    public Response noeval(AuthorizeCommandContext context) throws IOException {

        List tx = context.tokens;

    // See comments in the eval() method.
        String cascadeFrom = (String) tx.get(1);

        // Check that the caller may act for this subscriber.
        if (!AuthorizeCLIUser.allowOwnerAccess(cascadeFrom, context)) {
            return new Response(3, "Access denied");
        }

        // Only token 4 is needed to pick which of cascadeFrom's rules to remove.
        String cascadeTo = (String) tx.get(4);

        try {
            VMClient.removeCascadeRuleForSubscriber(cascadeFrom, cascadeTo);
        }
        catch(Exception e) {
            return new Response(3, e.getMessage());
        }

        return new Response(1);
    }

    public String sortkey() {
        return "username";
    }
}
