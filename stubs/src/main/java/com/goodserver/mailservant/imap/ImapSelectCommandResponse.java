// Stand-in for the IMAP server framework's SELECT response.
package com.goodserver.mailservant.imap;

import com.goodserver.protocol.imap4.CommandResponseImpl;
import com.goodserver.protocol.imap4.ProtocolFormatHelper;
import com.goodserver.protocol.imap4.ResponseStatus;
import com.goodserver.protocol.imap4.ServerResponse;
import com.goodserver.protocol.imap4.Tag;

import javax.mail.Flags;

public class ImapSelectCommandResponse extends ImapCommandResponse {
    public ImapSelectCommandResponse(String tag) {
        super(tag);
        okCode = "[READ-WRITE] ";
    }

    public void set(ServerResponse response) {
        add(response);
    }

    public void setUnseen(int seq) {
        add(CommandResponseImpl.create(Tag.UNTAGGED, ResponseStatus.OK, "[UNSEEN " + seq + "]"));
    }

    public void setPermanentFlags(Flags flags) {
        add(CommandResponseImpl.create(Tag.UNTAGGED, ResponseStatus.OK,
                "[PERMANENTFLAGS " + ProtocolFormatHelper.toString(flags) + "]"));
    }

    public void setUidValidity(int uidValidity) {
        add(CommandResponseImpl.create(Tag.UNTAGGED, ResponseStatus.OK, "[UIDVALIDITY " + uidValidity + "]"));
    }
}
