/*
 * Single callback that clears a cache, taking no arguments and returning nothing.
 */
package com.cisco.aesop.rest.cache;

public interface CacheCleanupIntf
{
   public void cleanup();

}
