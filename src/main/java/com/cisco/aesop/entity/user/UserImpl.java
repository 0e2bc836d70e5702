/*
 * Base for user entities. It forwards the DN and source to AesopEntity and supplies default
 * behaviour for every user property: the inherited commonName from getCommonName, null from the
 * other string getters, 0 for the access time, and no action in each setter and generator. A
 * subclass overrides only the members it backs with real storage. Anything left alone reads as
 * null and accepts writes without effect.
 */
package com.cisco.aesop.entity.user;

import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.AesopEntityException;

import java.util.HashMap;

public abstract class UserImpl extends AesopEntity implements AesopConstants {

    // Creates a new instance of UserImpl
    protected UserImpl(String dn, int source) {
        // Both arguments go straight to AesopEntity; nothing is stored here.
        super(dn, source);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getCommonName() {
        // commonName is inherited, not declared here, so its value comes from AesopEntity or a
        // subclass.
        return commonName;
    }
    
    public String getGivenName() {
        // null means the property is not kept here, so callers must handle null from each such
        // getter.
        return null;
    }
    
    public String getDisplayName() {
        return null;
    }
    
    public String getSurName() {
        return null;
    }
    
    public String getPrimaryExtention() {
        return null;
    }
    
    public String getPrimaryE164Number() {
        return null;
    }
    
    public String getPassword() {
        return null;
    }
    
    public String getPin() {
        return null;
    }
    
    public String getKeyPadMapping() {
        return null;
    }
    
    public String getLocationId() {
        return null;
    }
    
    public String getPreferredLanguage() {
        return null;
    }
    
    /**
     * 0 is the default when no access time is kept.
     */
    public long getLastAccessedTime() {
        return 0;
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void setCommonName(String value) throws AesopEntityException {
    }
    
    /**
     * Empty setters throw nothing and change nothing, so a caller gets no sign that the value was
     * not stored.
     */
    public void setGivenName(String value) throws AesopEntityException {
    }
    
    public void setDisplayName(String value) throws AesopEntityException {
    }
    
    public void setSurName(String value) throws AesopEntityException {
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void setPrimaryExtension(String primaryExtension)
            throws AesopEntityException {
    }
    
    public void setPassword(String psswd) throws AesopEntityException {
    }
    
    /**
     * Does nothing unless overridden.
     */
    public void setPasswordInitial() throws AesopEntityException {
    }
    
    public void setPin(String pin) throws AesopEntityException {
    }
    
    public void setPreferredLanguage(String lang) throws AesopEntityException {
    }
    
    public void setPrimaryE164Number(String value) throws AesopEntityException {
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void setSpokenName(byte[] value) throws AesopEntityException {
    }
    
    public void setLocationId(String value) throws AesopEntityException {
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void setAttributes(HashMap value) throws AesopEntityException {
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void setDescription(String value) throws AesopEntityException {
    }
    
    public void setLastAccessedTime() throws AesopEntityException {
        
    }
    
    /**
     * length is ignored here and no password is produced.
     */
    public void generatePassword(int length) throws AesopEntityException
    {
        
    }
    
    /**
     * length is ignored here and no PIN is produced.
     */
    public void generatePin(int length) throws AesopEntityException
    {
        
    }

}
