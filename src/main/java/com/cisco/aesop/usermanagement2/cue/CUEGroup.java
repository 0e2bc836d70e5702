/*
 * Represents a group that adds phone, E.164 phone and fax attributes to the base group, and prints
 * its detail view. Each attribute read or write goes through the shared attribute objects in attr,
 * keyed by this group's name(), so the group object holds no attribute values itself. showDetail
 * prints the single-valued attributes first, then the member, owner and privilege lists, each
 * optionally expanded.
 */
package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.usermanagement2.attributes.DuplicatePhoneNumberException;
import com.cisco.aesop.usermanagement2.attributes.InvalidPhoneNumberException;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;

import java.io.PrintWriter;

public class CUEGroup extends Group {
    // store these here for convenience
    public CUEGroupAttributes attr;

    private CUEGroup() {
        super();
    }

    public CUEGroup(GroupID id, CUEGroupAttributes a, GroupStorage s, GroupLimits limits) {
        super(id, a, s, limits);
        // Keeps the object the superclass received, typed as CUEGroupAttributes, so the phone,
        // E.164 and fax fields are reachable without a cast.
        this.attr = a;
    }

    // ===== stuff for GroupFactory objects

    public void showDetail(PrintWriter out, boolean flag) {
        out.println(formatted("Groupname", this.name()));
        // The asterisk is added after formatted() returns, so it trails the whole line; it appears
        // only when the customizable flag is false.
        out.println(formatted("Full Name", attr.displayName.get(this.name()))
                + (attr.customizable.get(this.name()) ? "" : "*"));
        out.println(formatted("Description", attr.getDescription(this.name())));
        out.println(formatted("Phone", attr.phoneNumber.get(this.name())));
        out.println(formatted("Phone(E.164)", attr.phoneNumberE164.get(this.name())));
        out.println(formatted("Fax", attr.faxNumber.get(this.name())));
        out.println(formatted("Email", attr.email.get(this.name())));
        out.println(formatted("Epage", attr.epage.get(this.name())));
        // An empty stored language prints as systemDefault; any other value prints as stored.
        if (attr.language.get(this.name()).equals("")) {
            out.println(formatted("Language", "systemDefault"));
        }
        else {
            out.println(formatted("Language", attr.language.get(this.name())));
        }
        out.println();
        // Each list prints in summary form, and when flag is true its expanded listing follows
        // immediately.
        showGroupMembers(out, "Group Members:", true);
        if (flag)
            showGroupMembersExpanded(out);
        showUserMembers(out, "User Members:", true);
        if (flag)
            showUserMembersExpanded(out);
        showGroupOwners(out, "Group Owners:", true);
        if (flag)
            showGroupOwnerExpanded(out);
        showUserOwners(out, "User Owners:", true);
        if (flag)
            showUserOwnersExpanded(out);
        showPrivileges(out, "Privileges:", true);
        if (flag)
            showPrivilegesExpanded(out);
    }

    /**
     * Writes straight through to the shared attribute under this group's name; the declared
     * exceptions propagate from its set unchanged.
     */
    public void setPhoneNumber(PhoneNumberID o) throws DuplicatePhoneNumberException,
    InvalidPhoneNumberException, AttributeStoreException {
        this.attr.phoneNumber.set(this.name(), o);
    }

    public String getPhoneNumber() {
        return this.attr.phoneNumber.get(this.name());
    }

    public void setPhoneNumberE164(PhoneNumberID o) throws DuplicatePhoneNumberException,
    InvalidPhoneNumberException, AttributeStoreException {
        this.attr.phoneNumberE164.set(this.name(), o);
    }

    public String getPhoneNumberE164() {
        return this.attr.phoneNumberE164.get(this.name());
    }

    public void setFaxNumber(PhoneNumberID fax) throws DuplicatePhoneNumberException,
    InvalidPhoneNumberException, AttributeStoreException {
        attr.faxNumber.set(name(), fax);
    }

    public String getFaxNumber() {
        return this.attr.faxNumber.get(this.name());
    }
}
