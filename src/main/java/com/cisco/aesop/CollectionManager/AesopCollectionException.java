/*
 * Carries an error code and message for collection failures, and optionally the entities the
 * failure concerns or the underlying cause. Every constructor passes the code and message up to
 * AesopEntityException, and only the three-argument list constructor records entities.
 */
package com.cisco.aesop.CollectionManager;

import com.cisco.aesop.entity.AesopEntityException;

import java.util.ArrayList;

/**
 * AesopCollectionException provides information about an error in a collection operation,
 * optionally with the entities involved.
 * @ingroup ACM
 */
public class AesopCollectionException extends AesopEntityException {

	/**
	 * Stays null unless the list constructor was used, so callers of getEntities must handle null.
	 */
	private ArrayList entities = null;

	public AesopCollectionException(int errCode) {
		super(errCode);
	}

	public AesopCollectionException(int errCode, String message) {
		super(errCode, message);
	}

	public AesopCollectionException(int errCode, String message, ArrayList entities) {

		super(errCode, message);
		// Stores the caller's list reference as given rather than a copy of it.
		this.entities = entities;
	}

	public AesopCollectionException(int errCode, String message, Throwable rootCause) {
	
		super(errCode, message, rootCause);
	}

	/**
	 * Only forwards to the superclass and adds no behaviour.
	 */
	public int getErrorCode() {
    
		return super.getErrorCode();
	}

	public ArrayList getEntities() {
    
		return entities;
	}
}
