/*
 * Adapts the shared user helper so that users are returned as VmUser, with links under
 * /voicemail/users/ built by UserResource's static methods. Only the foundation attributes are
 * copied; it adds no voicemail-specific user fields.
 */
package com.cisco.aesop.voicemail.rest.resource.user;

import com.cisco.aesop.rest.model.user.User;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.voicemail.rest.model.user.VmUser;

public class UserHelper extends com.cisco.aesop.rest.resource.user.UserHelper {

 public UserHelper() {
 }

 @Override
 protected String getUserURI(String userId) {
     return UserResource.getUserURI(userId);
 }

 @Override
 protected String getSpokenNameURI(String userId) {
     return UserResource.getUserSpokenNameURI(userId);
 }

 @Override
 protected String getUserURITemplate() {
     return UserResource.user_uri_template;
 }

 @Override
 public User transformToRestUser(com.cisco.aesop.usermanagement2.users.User fmUser, FieldsSet fieldsSet) {
     VmUser vmUser = new VmUser();
     // The link is set before the foundation attributes are filled; for example, user u100 gets
     // /voicemail/users/u100.
     vmUser.setResourceURI(getUserURI(fmUser.username()));
     getFoundationUserAttributes(fmUser, vmUser, fieldsSet);
     return vmUser;
 }
 
}
