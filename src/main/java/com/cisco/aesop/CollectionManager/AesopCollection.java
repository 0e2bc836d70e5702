/*
 * Defines the common contract for collections of entities: member and owner queries that take an
 * optional comparator, counts, leaf queries, membership tests, and bulk add and remove of raw
 * ArrayLists. All of these report failure through AesopCollectionException. The constructor only
 * forwards the identity fields to AesopEntity, so each subclass decides whether an operation reads
 * storage, returns an empty result, does nothing or throws.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityComparator;

import java.util.ArrayList;

/**
  * Abstract Aesop Collection class
  * @ingroup ACM
  */
public abstract class AesopCollection extends AesopEntity {

	protected AesopCollection(String id, int type, String commonName, String description, String primaryExtension) {
    
		// Passes everything through unchanged; this class adds no state of its own.
		super(id, type, commonName, description, primaryExtension);
	}
	/**
	 * The comparator may be null. AesopEveryoneList treats null as unsorted, so implementations
	 * should accept it.
	 */
	public abstract ArrayList getMembers(AesopEntityComparator aec) throws AesopCollectionException ;
	public abstract ArrayList getOwners(AesopEntityComparator aec) throws AesopCollectionException ;
	public abstract int getMemberCount() throws AesopCollectionException ;
	public abstract int getOwnerCount() throws AesopCollectionException ;
	public abstract ArrayList getLeafMembers(AesopEntityComparator aec) throws AesopCollectionException ;
	public abstract ArrayList getLeafOwners(AesopEntityComparator aec) throws AesopCollectionException ;
	public abstract boolean isOwner(AesopEntity aec) throws AesopCollectionException ;
	public abstract boolean isMember(AesopEntity aec) throws AesopCollectionException ;
	/**
	 * The list is an untyped ArrayList, so implementations must cast its elements themselves.
	 */
	public abstract void addMembers(ArrayList al) throws AesopCollectionException ;
	public abstract void addOwners(ArrayList al) throws AesopCollectionException ;
	public abstract void removeMembers(ArrayList al) throws AesopCollectionException ;
	public abstract void removeOwners(ArrayList al) throws AesopCollectionException ;
}
