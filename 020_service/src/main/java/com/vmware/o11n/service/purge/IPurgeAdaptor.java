package com.vmware.o11n.service.purge;

/**
 * A purge job: removes old data and reports what it did.
 */
public interface IPurgeAdaptor {

    /**
     * Runs the purge; null when nothing was run.
     */
    IStatistics purge() throws Exception;
}
