package com.cisco.aesop.rest.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps objects for a fixed time after they were admitted. Expired entries are dropped on the next
 * call; an entry that implements CacheCleanupIntf is cleaned up when it is dropped.
 */
public class ExpiringCache {

    public static final long DEFAULT_TIMEOUT = 5 * 60 * 1000L;

    private final long timeout;
    private final HashMap entries = new HashMap();

    public ExpiringCache() {
        this(DEFAULT_TIMEOUT);
    }

    public ExpiringCache(long timeout) {
        this.timeout = timeout;
    }

    public synchronized void admit(Object key, Object value) {
        expire();
        Object[] old = (Object[]) entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis() + timeout) });
        if (old != null && old[0] != value && old[0] instanceof CacheCleanupIntf) {
            ((CacheCleanupIntf) old[0]).cleanup();
        }
    }

    public synchronized Object recover(Object key) {
        expire();
        Object[] entry = (Object[]) entries.get(key);
        return entry == null ? null : entry[0];
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Object[] entry = (Object[]) ((Map.Entry) it.next()).getValue();
            if (((Long) entry[1]).longValue() <= now) {
                it.remove();
                if (entry[0] instanceof CacheCleanupIntf) {
                    ((CacheCleanupIntf) entry[0]).cleanup();
                }
            }
        }
    }
}
