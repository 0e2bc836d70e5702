/*
 * Handles the per-location command, keyed by a location id at token index 3. eval looks the id up
 * and warns about conflicting ids when the smtp entry reports the online phase. It then replaces
 * any cached copy, creates the location if needed and returns a LocnName state for the
 * network_location mode. Whenever nvgen receives a CmdIter it continues from it, otherwise it
 * builds one over all configured locations. Each call with locations left emits one line and
 * returns a LocnName built on the iterator, and the call after the last location returns the
 * iterator's pop(). noeval deletes the location, asking for confirmation first when it is the
 * local one.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.location.AesopLocationHelper;
import com.cisco.aesop.entity.location.AesopRemoteLocation;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class conf_location implements ConfigCommand {

    public conf_location() {

    }

    public Object clone() {
        try {
            return super.clone();
        } 
        catch (CloneNotSupportedException cn) {
            return new nop();
        }
    }

    /**
     * Mode state used as a cursor over the configured locations; cnt counts the locations already
     * returned, and more always reports true.
     */
    class CmdIter extends ModeState {
        ArrayList locations = null;
        int cnt = 0;

        CmdIter(ModeState p, ArrayList l) {
            super(p);
            this.locations = l;
            this.cnt = 0;
        }

        public boolean hasNext() {
            return cnt != locations.size();
        }

        public boolean more() {
            return true;
        }

        /**
         * No bounds check is made here; nvgen calls hasNext first.
         */
        public AesopRemoteLocation next() {
            return (AesopRemoteLocation)locations.get(cnt++);
        }

        public int cnt() {
            return cnt;
        }

    }

    public Response nvgen(ModeState ms, Gram g, List sort_prefix) {
        Response response = null;
        CmdIter iter = null;

        // The first three prefix words start every generated line, so sort_prefix needs at least
        // three entries; words a, b, c with id X give: a b c "X".
        String key1 = (String) sort_prefix.get(0);
        String key2 = (String) sort_prefix.get(1);
        String key3 = (String) sort_prefix.get(2);
        try {
            // A CmdIter means a later pass over the same list; any other state starts a fresh list
            // from getAllConfigLocations.
            if (ms instanceof conf_location.CmdIter) {
                iter = (CmdIter) ms;
            } 
            else {
                iter = new CmdIter(ms, AesopLocationHelper.getAllConfigLocations());
            }
            if (iter.hasNext()) {
                Thread.yield();

                AesopRemoteLocation reference = iter.next();
                String name = reference.getId();

                StringBuffer tmp = new StringBuffer();
                tmp.append(key1 + " ");
                tmp.append(key2 + " ");
                tmp.append(key3 + " ");
                tmp.append("\"" + name + "\"");

                String out_str = tmp.toString();
                // The sort key is sortkey() plus the quoted id, e.g. network alocation id "X"; it
                // is also stored in the LocnName, so getsort can return it.
                String out_sort = sortkey() + " \"" + name + "\"";
                // The LocnName is built on iter as its parent state, for the network_location
                // grammar mode.
                LocnName locn = new LocnName(iter, g.getMode("network_location"), reference);

                locn.setsort(out_sort);

                response = new Response(locn, out_str, 7,
                        out_sort);
            } else {
                // pop off iter
                response = new Response(iter.pop());
            }
        } 
        catch (AesopEntityException e) {
            response = new Response(3, e.getMessage());
        }
        return response;
    }

    public Response noeval(ModeState ms, Gram g, String str, List arg, List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;
        // The id comes from token index 3, the same position eval uses.
        String id = (String)arg.get(3);
        String localLocnid = null;

        // determine if the local location id is being deleted
        try {
            // If the local id cannot be read, the deletion goes ahead without a prompt.
            localLocnid = AesopLocationHelper.getLocalLocationId();
        } 
        catch (AesopEntityException e) {
             localLocnid = null;
        }
        // The ids are compared case-insensitively, so deleting "abc" while the local id is "ABC"
        // still asks first.
        if (localLocnid != null && localLocnid.equalsIgnoreCase(id)) {
            PrintWriter out = new PrintWriter(tty.getOutput());
            String answer = tty.askuser("WARNING: Deleting local location will disable networking.\nDo you wish to continue[n]: ", true);
            answer = answer.toLowerCase();
            if (!answer.startsWith("y")) {
                // Declining returns code 3 with no message and deletes nothing.
                response = new Response(3);
                return response;
            }
        }  

        try {
            AesopLocationHelper.delete(id);
            response = new Response(1);
        } 
        catch (AesopEntityException e1) {
            response = new Response(3, e1.getMessage());
        }

        return response;
    }

    public Response eval(ModeState ms, Gram g, List arg, List sort_prefix, TtyDriver tty) throws IOException {
        Response response = null;

        String id = (String)arg.get(3);

        // Cleared when any conflicting id other than this one is listed; it then decides whether
        // the user is prompted.
        boolean locn_online = true;
        // Stays -1 unless the smtp phase attribute is read.
        int phase = -1;
        AesopRemoteLocation locn = null;
        AesopRemoteLocation cachedLocn = null;
        // figure out if this CLI is running online or offline
        // based on our ps status
        PrintWriter out = new PrintWriter(tty.getOutput());
        try {
            // The phase of the smtp entry under /sw/info/ps decides whether conflict checks run;
            // finally releases the directory and attribute even if the read fails.
            sysdbDir psdir= new sysdbDir("/sw/info/ps");
            sysdbAttr attr = null;
            try {
                attr = new sysdbAttr(psdir, "smtp", "phase");
                phase = attr.get(attrType.INT32).int32();
            }
            finally {
                psdir.relse(); if (attr != null) attr.relse();
            }
            // If this lookup throws AesopEntityException, locn stays null and the location is
            // created below.
            locn = AesopLocationHelper.getLocationById(id, 8192);
        }
        catch (AesopEntityException e) {
            // determine if we are editing a location while the system is online, 
            // ie. editing a live network
            if (phase == StartupSync.APP_ONLINE.intValue()) {
                // Conflict checks run only when the lookup failed and the phase equals APP_ONLINE;
                // an entry equal to id itself is not reported, and a failure of
                // getConflictingLocations lets creation go ahead.
                try {
                    ArrayList locationList = AesopLocationHelper.getConflictingLocations(id);
                    if (locationList != null && locationList.size() > 0) {
                        String asterisk = "";
                        for (int i=0; i<locationList.size(); i++) {
                            String locnId = (String) locationList.get(i);
                            if (!locnId.equals(id)) {
                                out.println("Possible conflict with location id: " + locnId);
                                locn_online = false;
                            }
                        }
                        // One prompt covers all reported conflicts; any answer not starting with y
                        // returns code 3 before anything is created.
                        if (locn_online == false) {
                            // prompt for continue editing
                            String answer = tty.askuser("Do you wish to continue[n]: ", true);
                            answer = answer.toLowerCase();
                            if (!answer.startsWith("y")) {
                               response = new Response(3);
                               return response;
                            }
                        }
                    }
                }
                catch (AesopEntityException ex) {
                    // ignore at this point...
                }
            }
        }
        catch (sysdbException se) {
            // A sysdb failure while reading the phase ends the command before the location is
            // looked up.
            response = new Response(3, se.getMessage());
            return response;
        }

        try {
            if (locn == null) {
                try {
                    // A copy found by the 4096 lookup is deleted before create and the user is
                    // told; a failed lookup counts as no copy.
                    cachedLocn = AesopLocationHelper.getLocationById(id, 4096);
                } catch (AesopEntityException e1) {
                }
                if (cachedLocn != null) {
                    AesopLocationHelper.delete(id);
                    out.println("Deleted cached location with id: " + id);
                }
                // create can also throw BadSyntaxException, which is reported with code 3 like the
                // entity errors.
                locn = AesopLocationHelper.create(id);
                // A new location starts as the add page's form does: enabled, spoken name and
                // vCard sent, dynamic encoding. nvgen writes only what differs from these.
                locn.setEnabled(true);
                locn.setSendSpokenName(true);
                locn.setSendVCard(true);
                locn.setOutboundEncoding(2);
            }
            // Existing and newly created locations alike enter the network_location mode through a
            // LocnName built on the current state.
            LocnName locnn = new LocnName(ms, g.getMode("network_location"), locn);
            response = new Response(locnn);
        } 
        catch (AesopEntityException e) {
            response = new Response(3, e.getMessage());
        } 
        catch (BadSyntaxException e1) {
            response = new Response(3, e1.getMessage());
        }
        return response;
    }

    /**
     * Also the start of each per-location sort key built in nvgen.
     */
    public String sortkey() {
        return "network alocation id";
    }
}
