package com.vmware.o11n.service.cluster;

/**
 * Source of the current server time.
 */
public interface ITimeService {

    /**
     * Returned as a long. This interface does not fix its unit.
     */
    long getCurrentTime();
}
