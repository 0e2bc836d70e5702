/*
 * Exposes the mailboxSelection attribute of the Voicemail defaults node through ConfString.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_mailbox_selection extends ConfString
{
    public conf_mailbox_selection()
    {
        super("/sw/apps/Voicemail", "defaults", "mailboxSelection");
    }
}
