package com.vmware.o11n.service.purge;

import java.util.List;

/**
 * A node of the purge statistics tree.
 */
public interface IStatistics {

    String getName();

    String getDescription();

    void setTimeInMilis(long time);

    long getTimeInMilis();

    /**
     * setItemsProcessed replaces the count, while incProcessedItemsCount adds to it.
     */
    void setItemsProcessed(long itemsCount);

    long getProcessedItemsCount();

    void incProcessedItemsCount(long count);

    long getChildTasksCount();

    /**
     * Adding a child and setting its parent are separate calls, so one does not imply the other.
     */
    void addChildTask(IStatistics task);

    void setParent(IStatistics parent);

    IStatistics getParent();

    IStatistics getChildTask(String taskName);

    String prettyPrint();

    List<String> getQualifiedName();
}
