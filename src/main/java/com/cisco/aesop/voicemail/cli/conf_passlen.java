package com.cisco.aesop.voicemail.cli;

//! command to set minimum password length
public class conf_passlen extends ConfInteger {
    public conf_passlen() {
        // The value is stored in the minPasswordLength attribute of the defaults node.
        super("/sw/apps/Voicemail", "defaults", "minPasswordLength");
    }
}
