/*
 * Mode state holding one remote location and the sort key set by conf_location.nvgen.
 * conf_location builds one for the network_location grammar mode when that mode is entered, and
 * one for each location it writes out.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.entity.location.AesopRemoteLocation;

public class LocnName extends ModeState {

    AesopRemoteLocation location;

    String sort_prefix;

    public LocnName(ModeState pm, GramMode g, AesopRemoteLocation locn) {
        super(pm, g);
        this.location = locn;

    }

    public void setLocation(AesopRemoteLocation locn) {
        this.location = locn;
    }

    public AesopRemoteLocation getLocation() {
        return location;
    }

    public void setsort(String sort_prefix) {
        this.sort_prefix = sort_prefix;
    }

    public String getsort() {
        return sort_prefix;
    }

    /**
     * Prefixes one space, so "enabled" becomes " enabled".
     */
    public String format(String str) {
        StringBuffer sb = new StringBuffer();
        sb.append(" ");
        sb.append(str);
        return sb.toString();
    }

}
