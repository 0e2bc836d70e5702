/*
 * Connects REST user requests to the user-management store. Each operation resolves a store user
 * through the shared UserManager, either with findUser or with createUser, and then copies fields
 * one way. Writes go through setUserAttributes, which copies only non-null REST fields onto the
 * store user. Reads go through transformToRestUser and getFoundationUserAttributes, which copy
 * back only requested, non-blank fields. Store exceptions are logged on the tracer and rethrown as
 * RestException with a numeric code. The group ownership and membership methods call
 * getGroupHelper with no null check, so setGroupHelper must be called before they are used.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.user.GenerateCredentialsOptions;
import com.cisco.aesop.rest.model.user.GenerateCredentialsType;
import com.cisco.aesop.rest.model.user.SpokenName;
import com.cisco.aesop.rest.model.user.User;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.usermanagement2.attributes.LanguageNotInstalledException;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.GroupList;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.security.PinID;
import com.cisco.aesop.usermanagement2.users.DeleteUserException;
import com.cisco.aesop.usermanagement2.users.DuplicateUserException;
import com.cisco.aesop.usermanagement2.users.InvalidUsernameException;
import com.cisco.aesop.usermanagement2.users.UnknownUserException;
import com.cisco.aesop.usermanagement2.users.UserLimitExceeded;
import com.cisco.aesop.usermanagement2.users.UserList;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStoreException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

public class UserHelper {

    /**
     * Shared by all instances and built once in the static block. It stays null when building the
     * validator throws, so getValidator can return null.
     */
    private static Validate baseUserValidator = null;

    /**
     * Uses UserResource's tracer, so log entries from this helper and the resource go to the same
     * tracer.
     */
    static final RestTracerBase tracer = UserResource.tracer;

    /**
     * Set in the instance initializer from the factory singleton. Every lookup, create, delete and
     * listing in this class goes through it.
     */
    private  UserManager userManager;

    private GroupHelper groupHelper;

    {
        // An instance initializer runs before any constructor body, so userManager is set on every
        // instance whichever constructor is used.
        userManager = FndnUserFactory.getInstance().getUserManager();
    }

    static {
        // Any exception while loading the validation resource is caught, so class initialization
        // does not fail; the validator is then left null.
        try {
            baseUserValidator = new Validate("/com/cisco/aesop/rest/model/user/User_validation.xml", User.class);
        } catch (Exception e) {
            baseUserValidator = null;
        }
    }

    /**
     * Read without a null check by the six group ownership and membership methods below.
     */
    public void setGroupHelper(GroupHelper groupHelper) {
        this.groupHelper = groupHelper;
    }

    public GroupHelper getGroupHelper() {
        return groupHelper;
    }


    /**
     * These getters are protected, so a subclass can override them. transformToRestUser and
     * getFoundationUserAttributes build their URIs only through these getters.
     */
    protected String getUserURI(String userId) {
        return UserResource.getUserURI(userId);
    }

    protected String getSpokenNameURI(String userId) {
        return UserResource.getUserSpokenNameURI(userId);
    }

    protected String getUserURITemplate() {
        return UserResource.user_uri_template;
    }

    /**
     * Returns null when the static block could not build the validator.
     */
    protected Validate getValidator() {
        return baseUserValidator;
    }

    /**
     * The store user is created first and the attributes are copied afterwards, so an attribute
     * failure such as a rejected password (997) happens after the store has accepted the user, and
     * nothing here removes it. Creation failures map to 997 for an invalid id, 949 for a
     * duplicate, 950 for the user limit and 1070 for a store error.
     */
    public void createUser(User user) throws RestException {
        String userName = user.getUserId();
        try {
            setUserAttributes(user, userManager.createUser(user.getUserId()));

        } catch (InvalidUsernameException ie) {
            String aError = userName + " - Invalid userId";
            tracer.exception("UserHelper.createUser(): " + aError, ie);
            throw new RestException(997, aError, ie.getMessage());

        } catch (DuplicateUserException duE) {
            String aError = userName + " - User already exist";
            tracer.exception("UserHelper.createUser(): " + aError, duE);
            throw new RestException(949, aError, duE.getMessage());

        } catch (UserLimitExceeded uLE) {
            String aError = userName + " - Unable to create more users. Users limit exceeded";
            tracer.exception("UserHelper.createUser(): " + aError, uLE);
            throw new RestException(950, aError, uLE.getMessage());
        } catch (UserStoreException uE) {
            String aError = userName + " - User store error";
            tracer.exception("UserHelper.createUser(): " + aError, uE);
            throw new RestException(1070, aError, uE.getMessage());
        }
    }


    /**
     * Hands the list's iterator, the field set and this helper to UserListIterator. No store
     * exception is caught here.
     */
    public UserListIterator readAllUsers(FieldsSet fields) {

        UserList userList = userManager.getAllUsers();
        return new UserListIterator(userList.iterator(), fields, this);

    }


    /**
     * Prefix matching is done by the store; this method only wraps the result the same way
     * readAllUsers does.
     */
    public UserListIterator getUsersMatchingPrefix(FieldsSet fields, String prefix) {
        UserList userList = userManager.getUsersMatchingPrefix(prefix);
        return new UserListIterator(userList.iterator(), fields, this);
    }

    /**
     * Lookup failures arrive from findUser already mapped to 997, 999 or 1070. The fields argument
     * then decides which attributes are copied: null copies all of them, and an empty set copies
     * none besides the resource URI.
     */
    public User readUser(String userId, FieldsSet fields) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundation = findUser(userId);
        return transformToRestUser(foundation, fields);
    }


    /**
     * The existence check runs before the StreamingOutput is built, so a missing recording gives
     * 999 at once. The audio is only read later, when write is called on the returned object.
     */
    public StreamingOutput getUserSpokenName(String userId) throws RestException {
        final com.cisco.aesop.usermanagement2.users.User user = findUser(userId);
        try {
            if (!user.hasSpokenName()) {
                throw new RestException(999, "Recorded name not found for User " + userId);
            }
        } catch (AttributeStoreException attrE) {
            String aError = "Exception while reading attributes for user " + userId;
            UserResource.tracer.exception("UserHelper.getUserSpokenName(): " + aError, attrE);
            throw new RestException(1051, aError, attrE.getMessage());
        }
        // This write declares no checked exceptions, so store and I/O failures are wrapped in
        // WebApplicationException instead of being mapped to a RestException code.
        StreamingOutput output = new StreamingOutput() {
            public void write(OutputStream output) {
                try {
                    user.getSpokenName(output);
                    // The stream is flushed and then closed after the recording is copied. The
                    // anonymous class captures the store user, which is why that local is final.
                    output.flush();
                    output.close();
                } catch (AttributeStoreException attrE) {
                    UserResource.tracer.exception("UserHelper.getUserSpokenName().write(): ", attrE);
                    throw new WebApplicationException(attrE);
                } catch (IOException e) {
                    UserResource.tracer.exception("UserHelper.getUserSpokenName().write(): ", e);
                    throw new WebApplicationException(e);
                }
            }
        };
        return output;

    }


    /**
     * The caller's stream is closed only after a successful save. A failure to close is logged and
     * ignored, while a failure to save gives 1050.
     */
    public void setSpokenName(String userId, InputStream input) throws RestException {
        com.cisco.aesop.usermanagement2.users.User user = findUser(userId);
        try {
            user.setSpokenName(input);
            try {
                input.close();
            } catch (IOException ioe) {
                tracer.exception("UserHelper.setSpokenName()", ioe);
            }

        } catch (AttributeStoreException | IOException aE) {
            String aError = "Exception while saving spoken name for user " + userId;
            UserResource.tracer.exception("UserHelper.setUserSpokenName(): " + aError, aE);
            throw new RestException(1050, aError, aE.getMessage());
        }
    }

    /**
     * Acts as a partial update: setUserAttributes skips null fields, so sending null leaves a
     * stored value unchanged rather than clearing it.
     */
    public void updateUser(User user) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(user.getUserId());
        setUserAttributes(user, foundationUser);
    }

    /**
     * findUser is inside the try, but its RestException is not caught here and passes through
     * unchanged. Store errors map to 1070 and delete failures to 1073.
     */
    public void deleteUser(String userId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.users.User user = findUser(userId);
            userManager.deleteUser(user);
        } catch (UserStoreException uE) {
            String aError = userId + " - User store error";
            tracer.exception("UserHelper.deleteUser(): " + aError, uE);
            throw new RestException(1070, aError, uE.getMessage());

        } catch (DeleteUserException dE) {
            String aError = "Error while deleting User - " + userId;
            tracer.exception("UserHelper.deleteUser(): " + aError, dE);
            throw new RestException(1073, aError, dE.getMessage());
        }
    }

    /**
     * Each non-null field is written to the store by its own call, in this order. A failure
     * partway leaves the earlier fields saved. Store errors map to 1050 and an uninstalled
     * language to 1053. Every other exception, including a failed password or PIN validate and
     * runtime exceptions, maps to 997.
     */
    private void setUserAttributes(User user, com.cisco.aesop.usermanagement2.users.User foundationUser) throws RestException {
        try {
            // Assign all specified values
            if (user.getFirstName() != null) {
                foundationUser.setFirstName(user.getFirstName());
            }
            if (user.getLastName() != null) {
                foundationUser.setLastName(user.getLastName());
            }
            if (user.getDisplayName() != null) {
                foundationUser.setDisplayName(user.getDisplayName());
            }
            if (user.getNickName() != null) {
                foundationUser.setNickName(user.getNickName());
            }
            if (user.getFaxNumber() != null) {
                foundationUser.setFaxNumber(new PhoneNumberID(user.getFaxNumber()));
            }
            if (user.getPhoneNumber() != null) {
                foundationUser.setPhoneNumber(new PhoneNumberID(user.getPhoneNumber()));
            }
            if (user.getPhoneNumberE164() != null) {
                foundationUser.setPhoneNumberE164(new PhoneNumberID(user.getPhoneNumberE164()));
            }

            // Without options, both credential choices stay null and the supplied password and PIN
            // are applied directly.
            GenerateCredentialsOptions options = user.getGenerateOptions();
            GenerateCredentialsType passwordOption = null;
            GenerateCredentialsType pinOption = null;

            if (options != null) {
                passwordOption = options.getPasswordOption();
                pinOption = options.getPinOption();
            }

            // Password
            if (passwordOption != null) {
                // GenerateBlank calls setPasswordGenerated(true) and GenerateRandom calls
                // setPasswordGenerated(false). In both cases any password in the body is ignored.
                // Any other option value falls back to the supplied password, the same as when no
                // option is given.
                if (passwordOption == GenerateCredentialsType.GenerateBlank) {
                    foundationUser.setPasswordGenerated(true);
                } else if (passwordOption == GenerateCredentialsType.GenerateRandom) {
                    foundationUser.setPasswordGenerated(false);
                } else {
                    if (user.getPassword() != null) {
                        // validate runs before setPassword, so a rejected password is never
                        // stored; its exception reaches the generic catch and becomes 997.
                        PasswordID password = new PasswordID(user.getPassword(), 0);
                        password.validate();
                        foundationUser.setPassword(password);
                    }
                }
            } else {
                if (user.getPassword() != null) {
                    PasswordID password = new PasswordID(user.getPassword(), 0);
                    password.validate();
                    foundationUser.setPassword(password);
                }
            }

            // PIN
            if (pinOption != null) {
                // Same branching as the password: either generate option ignores any PIN in the
                // body, and any other option uses the supplied PIN.
                if (pinOption == GenerateCredentialsType.GenerateBlank) {
                    foundationUser.setPINGenerated(true);
                } else if (pinOption == GenerateCredentialsType.GenerateRandom) {
                    foundationUser.setPINGenerated(false);
                } else {
                    if (user.getPin() != null) {
                        // A rejected PIN fails here before setPIN, so the fields written earlier
                        // in this method stay saved.
                        PinID pin = new PinID(user.getPin(), 0);
                        pin.validate();
                        foundationUser.setPIN(pin);
                    }
                }
            } else {
                if (user.getPin() != null) {
                    PinID pin = new PinID(user.getPin(), 0);
                    pin.validate();
                    foundationUser.setPIN(pin);
                }
            }

            // The language is set after the names, phone numbers and credentials, so a 1053 for an
            // uninstalled language comes only after those fields were already stored.
            if (user.getLanguage() != null) {
                foundationUser.setLanguage(user.getLanguage());
            }
            if (user.getEpage() != null) {
                foundationUser.setEpage(user.getEpage());
            }
            if (user.getEmail() != null) {
                foundationUser.setEmail(user.getEmail());
            }
        } catch (AttributeStoreException attrE) {
            String aError = "Exception while saving attributes for user " + foundationUser.username();
            tracer.exception("UserHelper.setUserAttributes() " + aError, attrE);
            throw new RestException(1050, aError, attrE.getMessage());
        } catch (LanguageNotInstalledException lE) {
            String error = user.getLanguage() + " - Language not installed";
            tracer.exception("UserHelper.setUserAttributes() " + error, lE);
            throw new RestException(1053, error, lE.getMessage());
        } catch (Exception e) {
            String error = "User data not acceptable";
            tracer.exception("UserHelper.setUserAttributes() " + error, e);
            throw new RestException(997, error, e.getMessage());
        }
    }

    /**
     * The resource URI is always set from the store username, even when the field set is empty and
     * nothing else is copied.
     */
    public User transformToRestUser(com.cisco.aesop.usermanagement2.users.User foundationUser, FieldsSet fields) {

        User user = new User();
        user.setResourceURI(getUserURI(foundationUser.username()));
        getFoundationUserAttributes(foundationUser, user, fields);
        return user;

    }

    protected void getFoundationUserAttributes(com.cisco.aesop.usermanagement2.users.User foundationUser, User user, FieldsSet fields) {
        // A null field set means every attribute. An empty set returns at once, so only the
        // resource URI set by the caller remains.
        if (fields != null && fields.isEmpty()) return;
        // Null values and blank values, meaning empty or only whitespace, are treated as absent
        // and left unset. For example a first name of "  " is not copied, while " Ann " is copied
        // as it is, untrimmed.
        if ((fields == null || fields.contains("firstName")) && foundationUser.getFirstName() != null && foundationUser.getFirstName().trim().length() > 0) {
            user.setFirstName(foundationUser.getFirstName());
        }
        if ((fields == null || fields.contains("lastName")) && foundationUser.getLastName() != null && foundationUser.getLastName().trim().length() > 0) {
            user.setLastName(foundationUser.getLastName());
        }
        if ((fields == null || fields.contains("nickName")) && foundationUser.getNickName() != null && foundationUser.getNickName().trim().length() > 0) {
            user.setNickName(foundationUser.getNickName());
        }
        if ((fields == null || fields.contains("displayName")) && foundationUser.getDisplayName() != null && foundationUser.getDisplayName().trim().length() > 0) {
            user.setDisplayName(foundationUser.getDisplayName());
        }
        if ((fields == null || fields.contains("phoneNumberE164")) && foundationUser.getPhoneNumberE164() != null && foundationUser.getPhoneNumberE164().trim().length() > 0) {
            user.setPhoneNumberE164(foundationUser.getPhoneNumberE164());
        }
        if ((fields == null || fields.contains("phoneNumber")) && foundationUser.getPhoneNumber() != null && foundationUser.getPhoneNumber().trim().length() > 0) {
            user.setPhoneNumber(foundationUser.getPhoneNumber());
        }
        if ((fields == null || fields.contains("faxNumber")) && foundationUser.getFaxNumber() != null && foundationUser.getFaxNumber().trim().length() > 0) {
            user.setFaxNumber(foundationUser.getFaxNumber());
        }

        // The password and PIN are copied from the ID of the stored credential objects, with the
        // same blank check as the other fields.
        if ((fields == null || fields.contains("password")) && foundationUser.getPassword().getID() != null && foundationUser.getPassword().getID().trim().length() > 0) {
            user.setPassword(foundationUser.getPassword().getID());
        }
        if ((fields == null || fields.contains("pin")) && foundationUser.getPIN().getID() != null && foundationUser.getPIN().getID().trim().length() > 0) {
            user.setPin(foundationUser.getPIN().getID());
        }

        if ((fields == null || fields.contains("language")) && foundationUser.getLanguage() != null && foundationUser.getLanguage().trim().length() > 0) {
            user.setLanguage(foundationUser.getLanguage());
        }
        if ((fields == null || fields.contains("email")) && foundationUser.getEmail() != null && foundationUser.getEmail().trim().length() > 0) {
            user.setEmail(foundationUser.getEmail());
        }
        if ((fields == null || fields.contains("epage")) && foundationUser.getEpage() != null && foundationUser.getEpage().trim().length() > 0) {
            user.setEpage(foundationUser.getEpage());
        }

        // The userId is filtered by the field set like any other attribute, so it can be left out
        // even though the URI always carries the username.
        if ((fields == null || fields.contains("userId")) && foundationUser.username() != null && foundationUser.username().trim().length() > 0) {
            user.setUserId(foundationUser.username());
        }
        // A store error while checking for a recording is only logged. The spokenName is then
        // omitted and the read still succeeds.
        if ((fields == null || fields.contains("spokenName"))) {
            try {
                if (foundationUser.hasSpokenName()) {
                    // Only a link resource pointing at the recording is returned here; the audio
                    // itself is served by getUserSpokenName.
                    SpokenName spokenName = new SpokenName();
                    spokenName.setResourceURI(getSpokenNameURI(foundationUser.username()));
                    user.setSpokenName(spokenName);
                }
            } catch (AttributeStoreException attrE) {
                tracer.exception("GroupHelper.getFoundationGroupAttributes(): Exception while checking spokenname for group " + foundationUser.username(), attrE);
            }
        }

    }

    /**
     * The user is resolved first, so an unknown id gives 999 before the group helper is used. The
     * group list is wrapped with the group helper, not this one.
     */
    public GroupListIterator getGroupOwnerships(String userId, FieldsSet fields) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(userId);
        GroupList groups = foundationUser.getUserGroupOwnership();
        return new GroupListIterator(groups.iterator(), fields, getGroupHelper());
    }

    /**
     * Resolves the store user and passes it with the group id to GroupHelper, which handles the
     * group side and its errors.
     */
    public void addGroupOwnership(String userId, String groupId) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(userId);
        getGroupHelper().addGroupOwnership(foundationUser, groupId);
    }

    public void removeGroupOwnership(String userId, String groupId) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(userId);
        getGroupHelper().removeGroupOwnership(foundationUser, groupId);
    }

    /**
     * Mirrors getGroupOwnerships, but reads the user's memberships instead of ownerships.
     */
    public GroupListIterator getGroupMemberships(String userId, FieldsSet fields) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(userId);
        GroupList groups = foundationUser.getUserGroupMembership();
        return new GroupListIterator(groups.iterator(), fields, getGroupHelper());
    }

    public void addGroupMembership(String userId, String groupId) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(userId);
        getGroupHelper().addGroupMembership(foundationUser, groupId);
    }

    public void removeGroupMembership(String userId, String groupId) throws RestException {
        com.cisco.aesop.usermanagement2.users.User foundationUser = findUser(userId);
        getGroupHelper().removeGroupMembership(foundationUser, groupId);
    }

    /**
     * Central lookup for every user-scoped method. An invalid id maps to 997, an unknown user to
     * 999 and a store error to 1070, so all operations report the same codes for the same
     * failures.
     */
    private com.cisco.aesop.usermanagement2.users.User findUser(String userId) throws RestException {
        com.cisco.aesop.usermanagement2.users.User user = null;
        try {
            user = userManager.lookupUser(userId);

        } catch (InvalidUsernameException iE) {
            String aError = userId + " - Invalid User Id";
            tracer.exception("UserHelper.findUser(): " + aError, iE);
            throw new RestException(997, aError, iE.getMessage());
        } catch (UnknownUserException uE) {
            String aError = userId + " - User not found. ";
            tracer.exception("UserHelper.findUser(): " + aError, uE);
            throw new RestException(999, aError, uE.getMessage());
        } catch (UserStoreException use) {
            String aError = userId + " - User store error";
            tracer.exception("UserHelper.findUser(): " + aError, use);
            throw new RestException(1070, aError, use.getMessage());
        }

        return user;
    }

}
