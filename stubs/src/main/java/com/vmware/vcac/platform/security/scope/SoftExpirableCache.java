// Stand-in for the automation platform's soft-referenced cache whose entries expire and ask for background refresh.
package com.vmware.vcac.platform.security.scope;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of values held through soft references. An entry older than the time to live is dropped;
 * an entry older than the refresh interval is still returned but reports once that it is due
 * for refresh.
 */
public class SoftExpirableCache<T> {

    private final long timeToLiveMillis;
    private final long refreshIntervalMillis;
    private final Map<String, ExpirableValueWrapper<T>> entries = new ConcurrentHashMap<String, ExpirableValueWrapper<T>>();

    public SoftExpirableCache(long timeToLiveMillis, long refreshIntervalMillis) {
        this.timeToLiveMillis = timeToLiveMillis;
        this.refreshIntervalMillis = refreshIntervalMillis;
    }

    public void put(String key, T value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, new ExpirableValueWrapper<T>(value, refreshIntervalMillis));
        }
    }

    /**
     * The live entry for the key, or null when it is missing, expired or collected.
     */
    public ExpirableValueWrapper<T> get(String key) {
        if (key == null) {
            return null;
        }
        ExpirableValueWrapper<T> wrapper = entries.get(key);
        if (wrapper == null) {
            return null;
        }
        if (wrapper.isExpired(timeToLiveMillis) || wrapper.get() == null) {
            entries.remove(key);
            return null;
        }
        return wrapper;
    }

    public void cleanUpExpired() {
        Iterator<ExpirableValueWrapper<T>> iterator = entries.values().iterator();
        while (iterator.hasNext()) {
            ExpirableValueWrapper<T> wrapper = iterator.next();
            if (wrapper.isExpired(timeToLiveMillis) || wrapper.get() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * A cached value with its creation and last refresh times.
     */
    public static class ExpirableValueWrapper<T> {
        private final SoftReference<T> value;
        private final long createdTime;
        private final long refreshIntervalMillis;
        private long lastRefreshedTime;

        ExpirableValueWrapper(T value, long refreshIntervalMillis) {
            this.value = new SoftReference<T>(value);
            this.createdTime = System.currentTimeMillis();
            this.lastRefreshedTime = createdTime;
            this.refreshIntervalMillis = refreshIntervalMillis;
        }

        public T get() {
            return value.get();
        }

        /**
         * True (once per interval) when the refresh interval has passed; the refresh time is then moved to now.
         */
        public synchronized boolean updateLastRefreshedTimeIfForRefresh() {
            long now = System.currentTimeMillis();
            if (now - lastRefreshedTime >= refreshIntervalMillis) {
                lastRefreshedTime = now;
                return true;
            }
            return false;
        }

        boolean isExpired(long timeToLiveMillis) {
            return System.currentTimeMillis() - createdTime > timeToLiveMillis;
        }
    }
}
