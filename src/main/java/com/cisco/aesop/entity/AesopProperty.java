package com.cisco.aesop.entity;

/**
 * Wrapper for get property.
 */
public interface AesopProperty
{
    /**
     * Looks up key. What an unknown key returns is left to implementations.
     */
    public Object getProperty(String key);
}
