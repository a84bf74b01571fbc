package com.vmware.o11n.service.purge;

import java.util.List;

import org.apache.commons.lang.time.StopWatch;

/**
 * Wraps an IStatistics and records StopWatch time into it. All other calls pass through to the
 * wrapped object.
 */
public class StopWatchTaskInfoDecorator implements IStatistics {

    private IStatistics taskInfo;
    /**
     * A StopWatch can only be started once without reset, so each decorator times one start/stop
     * interval.
     */
    private StopWatch watch = new StopWatch();

    /**
     * a decorator of {@link IStatistics} that also provide an instance of {@link StopWatch} to measure interval
     * between events
     *
     * @param taskInfo task information
     */
    public StopWatchTaskInfoDecorator(IStatistics taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public String getName() {
        return taskInfo.getName();
    }

    @Override
    public String getDescription() {
        return taskInfo.getDescription();
    }

    @Override
    public void setTimeInMilis(long time) {
        // setting the value basically is redundant since stopwatch will be used
        // to set the appropriate value. But there is nothing to prevent someone
        // to use it otherwise - thus overwriting the stopwatch result
        taskInfo.setTimeInMilis(time);
    }

    @Override
    public long getTimeInMilis() {
        return taskInfo.getTimeInMilis();
    }

    @Override
    public void setItemsProcessed(long itemsCount) {
        taskInfo.setItemsProcessed(itemsCount);
    }

    @Override
    public long getChildTasksCount() {
        return taskInfo.getChildTasksCount();
    }

    @Override
    public void addChildTask(IStatistics task) {
        taskInfo.addChildTask(task);
    }

    @Override
    public long getProcessedItemsCount() {
        return taskInfo.getProcessedItemsCount();
    }

    public void start() {
        watch.start();
    }

    /**
     * stop time measuring
     */
    public void stop() {
        watch.stop();
        // Writes elapsed milliseconds into the wrapped statistics, overwriting any earlier value.
        this.setTimeInMilis(watch.getTime());
    }

    /**
     * suspend time measuring
     */
    public void suspend() {
        watch.suspend();
    }

    /**
     * continue time measuring
     */
    public void resume() {
        watch.resume();
    }

    @Override
    public String prettyPrint() {
        return taskInfo.prettyPrint();
    }

    @Override
    public IStatistics getChildTask(String taskName) {
        return taskInfo.getChildTask(taskName);
    }

    @Override
    public void incProcessedItemsCount(long count) {
        taskInfo.incProcessedItemsCount(count);
    }

    @Override
    public List<String> getQualifiedName() {
        // Parent links live in the wrapped object, so a child's qualified name goes through the
        // wrapped parent's names.
        return taskInfo.getQualifiedName();
    }

    @Override
    public IStatistics getParent() {
        return taskInfo.getParent();
    }

    @Override
    public void setParent(IStatistics parent) {
        taskInfo.setParent(parent);
    }
}
