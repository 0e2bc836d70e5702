/*
 * Adapts the shared group REST helper to voicemail groups. It binds the helper to the CUE group
 * manager and builds group links under /voicemail/groups/ through GroupResource's static methods.
 * It also copies the fax, phone and E.164 numbers between the REST VmGroup model and the CUE
 * group, in both directions. On writes the foundation attributes are applied first and the CUE
 * numbers after them. On reads the foundation attributes are filled first, and each number is
 * added only if it was requested and is not blank. Store and phone-number errors are logged and
 * rethrown as RestException with a numeric code.
 */
package com.cisco.aesop.voicemail.rest.resource.user;

import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.usermanagement2.attributes.DuplicatePhoneNumberException;
import com.cisco.aesop.usermanagement2.attributes.InvalidPhoneNumberException;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.cue.CUEGroup;
import com.cisco.aesop.usermanagement2.cue.CUEGroupFactory;
import com.cisco.aesop.voicemail.rest.model.user.VmGroup;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

public class GroupHelper extends com.cisco.aesop.rest.resource.user.GroupHelper {
    
    /**
     * Shared by all instances; setGroupAttributes uses it to log each caught exception before
     * rethrowing it.
     */
    static final VMResourcesTracer tracer = new VMResourcesTracer("rest.resource.user", true);

    static Validate vmGroupValidator;

    // A missing or broken validation file leaves the validator unset
    static {
        try {
            vmGroupValidator = new Validate("/com/cisco/aesop/voicemail/rest/model/user/VmGroup_validation.xml", VmGroup.class);
        } catch(Exception e) {
            vmGroupValidator = null;
        }
    }

 public GroupHelper() {
    // Each helper takes the inherited groupManager from a new CUEGroupFactory; the casts to
    // CUEGroup below assume the groups handed in come from that CUE side.
    groupManager = (new CUEGroupFactory()).getGroupManager();
 }

 @Override
 public Validate getValidator() {
     // Returns null whenever the static block could not build the validator, so callers get no
     // VmGroup validation in that case.
     return vmGroupValidator;
 }

 @Override
 protected String getGroupURI(String groupId) {
     // Example: group id sales yields /voicemail/groups/sales.
     return GroupResource.getGroupURI(groupId);
 }

 @Override
 protected String getSpokenNameURI(String groupId) {
     return GroupResource.getGroupSpokenNameURI(groupId);
 }

 @Override
 protected String getGroupURITemplate() {
     return GroupResource.group_uri_template;
 }

 @Override
 protected String getPrivilegeRelationURI(String groupId, String privilegeName) {
     // Example: group sales and privilege broadcast give
     // /voicemail/groups/sales/privileges/broadcast.
     return GroupResource.getPrivilegeRelationURI(groupId, privilegeName);
 }

 @Override
 public void setGroupAttributes(Group rmGroup, com.cisco.aesop.usermanagement2.groups.Group fmGroup) throws RestException {
     try {
         setFoundationGroupAttributes(rmGroup, fmGroup);

         // Both casts throw ClassCastException unless the caller passes a VmGroup and a CUEGroup,
         // and they run only after the foundation attributes have already been applied.
         VmGroup vmGroup = (VmGroup) rmGroup;
         CUEGroup cueGroup = (CUEGroup) fmGroup;
         // No setter is called for a null number, so a field left out of the request does not
         // touch that attribute here.
         if (vmGroup.getFaxNumber() != null) {
             cueGroup.setFaxNumber(new PhoneNumberID(vmGroup.getFaxNumber()));
         }
         if (vmGroup.getPhoneNumber() != null) {
             cueGroup.setPhoneNumber(new PhoneNumberID(vmGroup.getPhoneNumber()));
         }
         if (vmGroup.getPhoneNumberE164() != null) {
             cueGroup.setPhoneNumberE164(new PhoneNumberID(vmGroup.getPhoneNumberE164()));
         }
     }
     catch (AttributeStoreException e) {
         // The three handlers map errors to codes: 1050 for a store failure, 997 for an invalid
         // number and 998 for a number already in use; each carries the exception message as the
         // detail.
         String errorMsg = "Error while saving attributes for group " + fmGroup.name();
         tracer.exception("GroupHelper.setGroupAttributes(): " + errorMsg, e);
         throw new RestException(1050, errorMsg, e.getMessage());
     }
     catch (InvalidPhoneNumberException e) {
         String errorMsg = "Error while saving attributes for group. Invalid Phone number specified" + fmGroup.name();
         tracer.exception("GroupHelper.setGroupAttributes(): " + errorMsg, e);
         throw new RestException(997, errorMsg, e.getMessage());
     }
     catch (DuplicatePhoneNumberException e) {
         String errorMsg = "Error while saving attributes for group. Phone number already exist" + fmGroup.name();
         tracer.exception("GroupHelper.setGroupAttributes(): " + errorMsg, e);
         throw new RestException(998, errorMsg, e.getMessage());
     }
 }

 @Override
 public Group transformToRestGroup(com.cisco.aesop.usermanagement2.groups.Group fmGroup, FieldsSet fieldsSet) {
     VmGroup vmGroup = new VmGroup();
     vmGroup.setResourceURI(getGroupURI(fmGroup.name()));
     getFoundationGroupAttributes(fmGroup, vmGroup, fieldsSet);

     // Same cast rule as in setGroupAttributes. A null fieldsSet means every field; a number that
     // is null or only whitespace, for example "  ", is left off the response.
     CUEGroup cueGroup = (CUEGroup) fmGroup;
     if ((fieldsSet == null || fieldsSet.contains("phoneNumberE164")) 
             && cueGroup.getPhoneNumberE164() != null && cueGroup.getPhoneNumberE164().trim().length() > 0) {
         vmGroup.setPhoneNumberE164(cueGroup.getPhoneNumberE164());
     }
     if ((fieldsSet == null || fieldsSet.contains("phoneNumber")) 
             && cueGroup.getPhoneNumber() != null && cueGroup.getPhoneNumber().trim().length() > 0) {
         vmGroup.setPhoneNumber(cueGroup.getPhoneNumber());
     }
     if ((fieldsSet == null || fieldsSet.contains("faxNumber")) 
             && cueGroup.getFaxNumber() != null && cueGroup.getFaxNumber().trim().length() > 0) {
         vmGroup.setFaxNumber(cueGroup.getFaxNumber());
     }

     return vmGroup;
 }
}
