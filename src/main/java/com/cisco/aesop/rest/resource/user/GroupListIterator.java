/*
 * Wraps an iterator of stored groups so that callers can iterate, or use a for-each loop over,
 * REST Group objects. Each element is converted only when next is called, through
 * GroupHelper.transformToRestGroup, using the FieldsSet fixed at construction.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.resource.FieldsSet;

import java.util.Iterator;

public class GroupListIterator 
implements Iterator<Group>, Iterable<Group>
{
    Iterator groupListIterator ;
    FieldsSet fieldsSet ;
    GroupHelper groupHelper ;
    
    
    GroupListIterator(Iterator groupListIterator, FieldsSet fieldsSet,GroupHelper groupHelper) 
    {
        this.groupListIterator = groupListIterator ;
        this.fieldsSet = fieldsSet ;
        this.groupHelper = groupHelper ;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() 
    {
        return groupListIterator.hasNext() ;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Group next() 
    {
        
       // Assumes every element of the wrapped iterator is a stored group; each call converts one
       // group with the saved FieldsSet.
       return groupHelper.transformToRestGroup((com.cisco.aesop.usermanagement2.groups.Group)groupListIterator.next(),fieldsSet)  ;
    }
    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() 
    {
        // Removal is passed straight to the wrapped iterator.
        groupListIterator.remove() ; ;
    }
    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<Group> iterator() 
    {
        // Returns itself rather than a fresh iterator, so a second for-each loop continues from
        // where the first one stopped.
        return this ;
    }
}
