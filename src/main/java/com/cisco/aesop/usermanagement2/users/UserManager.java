/*
 * Manages user accounts on top of the UserStorage taken from the factory. The store answers
 * existence and listing and does the create and delete, while factory.newUser turns a UserID into
 * a User object. Creating a user also asks the group manager from FndnGroupFactory, so users and
 * groups cannot share a name, and deleting first drops the user from every group. lookupUser and
 * createUser build the UserID before asking the store anything.
 */
package com.cisco.aesop.usermanagement2.users;

import com.cisco.aesop.usermanagement2.UserFactory;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.security.PasswordBlankException;
import com.cisco.aesop.usermanagement2.security.PasswordExpiredException;
import com.cisco.aesop.usermanagement2.security.PasswordLockoutException;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;
import com.cisco.aesop.usermanagement2.users.store.UserStoreException;

import java.util.Iterator;

/**
 * Looks up, creates, deletes and lists the users of a UserFactory's store.
 */
public class UserManager {
    private UserFactory factory;
    private UserStorage store;

    /**
     * The attribute store is checked too, though only the user store is kept, so a factory missing
     * either one fails here.
     */
    public UserManager(UserFactory f) throws UserManagerCustomizationError {
        if (f == null || f.getUserStore() == null || f.getAttributeStore() == null) {
            throw new UserManagerCustomizationError("The user factory gives no store");
        }
        factory = f;
        store = f.getUserStore();
    }

    public boolean exists(String id) throws UserStoreException {
        // A null id returns false without calling the store.
        return id != null && store.exists(id);
    }

    public User lookupUser(String id)
        throws InvalidUsernameException, UnknownUserException, UserStoreException {
        UserID uid = new UserID(id);
        if (!store.exists(id)) {
            throw new UnknownUserException("Unknown user '" + id + "'");
        }
        return factory.newUser(uid);
    }

    /**
     * A new user needs a valid name that no user or group has, within the user limit.
     */
    public User createUser(String id)
        throws InvalidUsernameException, DuplicateUserException, UserLimitExceeded, UserStoreException {
        UserID uid = new UserID(id);
        if (store.exists(id) || FndnGroupFactory.getInstance().getGroupManager().exists(id)) {
            throw new DuplicateUserException("User or group '" + id + "' already exists");
        }
        // The limit is checked by listing the whole store: with a maximum of 10 and 10 stored
        // users, the next create throws. Because the duplicate check runs first, an existing name
        // reports DuplicateUserException even at the limit.
        if (store.list().length >= factory.getUserLimits().getMaximumUsers()) {
            throw new UserLimitExceeded("No more than " + factory.getUserLimits().getMaximumUsers()
                + " users are allowed");
        }
        // The store is changed only after both checks pass.
        store.create(id);
        return factory.newUser(uid);
    }

    /**
     * Takes the user out of every group it belongs to or owns, then deletes it.
     */
    public void deleteUser(User u) throws DeleteUserException, UserStoreException {
        // A missing user fails before any group is touched.
        if (!store.exists(u.username())) {
            throw new DeleteUserException("User '" + u.username() + "' does not exist");
        }
        GroupManager gm = FndnGroupFactory.getInstance().getGroupManager();
        // dropUser is called on every group, not just those holding the user, and before
        // store.delete. If a dropUser call throws, the store entry is not deleted.
        Iterator i = gm.getAllGroups().iterator();
        while (i.hasNext()) {
            ((Group)i.next()).dropUser(u.username());
        }
        store.delete(u.username());
    }

    public UserList getAllUsers() throws UserStoreException {
        // An empty prefix matches every id, since any string starts with "".
        return getUsersMatchingPrefix("");
    }

    public UserList getUsersMatchingPrefix(String prefix) throws UserStoreException {
        UserList l = new UserList();
        String[] ids = store.list();
        for (int i = 0; i < ids.length; i++) {
            // The match is case-sensitive, and the order follows store.list. Use sortedIterator
            // for name order.
            if (ids[i].startsWith(prefix)) {
                try {
                    l.add(factory.newUser(new UserID(ids[i])));
                } catch (InvalidUsernameException e) {
                    // a stored name the rules refuse is not listed
                }
            }
        }
        return l;
    }

    /**
     * true when the password is right, false when it is wrong.
     */
    public boolean authenticateUsernameByPassword(String id, String password)
        throws InvalidUsernameException, UnknownUserException, PasswordLockoutException,
               PasswordBlankException, PasswordExpiredException, UserStoreException {
        // An unknown id throws rather than returning false. false comes only from authenticate.
        return lookupUser(id).authenticate(User.PASSWORD, password);
    }
}
