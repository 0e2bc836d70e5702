/*
 * Presents a raw iterator of user-management users as REST User objects. Each call to next
 * converts one element through userHelper using the same fieldsSet, so no user is converted before
 * it is asked for. iterator() returns this same object, so a for-each loop walks the list only
 * once.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.user.User;
import com.cisco.aesop.rest.resource.FieldsSet;

import java.util.Iterator;

public class UserListIterator implements Iterator<User>, Iterable<User>{
    Iterator userListIterator;
    FieldsSet fieldsSet;
    UserHelper userHelper;

    UserListIterator(Iterator userListIterator, FieldsSet fieldsSet, UserHelper userHelper){
        this.userListIterator = userListIterator;
        this.fieldsSet = fieldsSet;
        this.userHelper = userHelper;
    }

    public boolean hasNext() {
        return userListIterator.hasNext();
    }

    public User next() {
        // The raw element is cast to the user-management User before conversion, and each call
        // yields a newly transformed REST User built from the fields in fieldsSet.
        return userHelper.transformToRestUser((com.cisco.aesop.usermanagement2.users.User)userListIterator.next(), fieldsSet);
    }

    public void remove() {
        userListIterator.remove();
    }

    public Iterator<User> iterator() {
        return this;
    }
}
