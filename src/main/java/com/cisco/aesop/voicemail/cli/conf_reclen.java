package com.cisco.aesop.voicemail.cli;

//! command to set max recording length
public class conf_reclen extends ConfInteger {
    public conf_reclen() {
        // The value is stored in the maxRecordingLength attribute of the defaults node.
        super("/sw/apps/Voicemail", "defaults", "maxRecordingLength");
    }
}
