package com.vmware.o11n.service.purge;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A basic {@link IStatistics} implementation that holds a map of optional
 * child tasks.
 */
public class CompositeStatistics implements IStatistics {

    /**
     * Keyed by task name, so adding a second child with the same name replaces the first one.
     */
    private Map<String, IStatistics> childTasks = new HashMap<String, IStatistics>();
    private String name;
    private String description;
    private long timeInMilis;
    private long itemsProcessed;

    /**
     * Parent task information. Used to create a fully qualified name of the task
     */
    private IStatistics parent;

    /**
     * Create task with a name only and a blank description
     *
     * @param name
     *            name of the task
     */
    public CompositeStatistics(String name) {
        this(name, null);
    }

    /**
     * Create task with a name and a description
     *
     * @param name
     *            name of the task
     * @param description
     *            description of the task
     */
    public CompositeStatistics(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setTimeInMilis(long time) {
        this.timeInMilis = time;
    }

    @Override
    public long getTimeInMilis() {
        return timeInMilis;
    }

    @Override
    public void setItemsProcessed(long itemsCount) {
        this.itemsProcessed = itemsCount;
    }

    @Override
    public long getProcessedItemsCount() {
        return itemsProcessed;
    }

    /**
     * Increase items processed count with some number
     *
     * @param count
     *            number to add to current items count
     */
    @Override
    public void incProcessedItemsCount(long count) {
        itemsProcessed += count;
    }

    @Override
    public long getChildTasksCount() {
        return childTasks.size();
    }

    /**
     * Sets the back-link before storing, so the child's qualified name already includes this task.
     */
    @Override
    public void addChildTask(IStatistics task) {
        task.setParent(this);
        childTasks.put(task.getName(), task);
    }

    @Override
    public void setParent(IStatistics parent) {
        this.parent = parent;
    }

    @Override
    public IStatistics getParent() {
        return this.parent;
    }

    /**
     * Retrieve child task by name.
     * @param taskName name of the task
     * @return child task with the provided name or <code>NULL</code> if not found.
     */
    @Override
    public IStatistics getChildTask(String taskName) {
        return childTasks.get(taskName);
    }

    @Override
    public String prettyPrint() {
        // Children are printed in HashMap order, which is not the order they were added.
        String EOL = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append(EOL);
        sb.append("--------------------------------------------------------------------------").append(EOL);
        sb.append(" ").append(name);
        sb.append(" total time (millis) = ").append(timeInMilis).append(EOL);
        sb.append(" items processed  = ").append(itemsProcessed).append(EOL);
        sb.append("--------------------------------------------------------------------------").append(EOL);
        // Columns are left-aligned and padded to 9, 30 and 100 characters; longer values are not
        // cut and push the next column right.
        sb.append(String.format("%1$-9s %2$-30s %3$-100s", "ms", "Task name", "Description")).append(EOL);
        sb.append("--------------------------------------------------------------------------").append(EOL);
        for (String key : childTasks.keySet()) {
            IStatistics task = childTasks.get(key);
            sb.append(String.format("%1$-9s %2$-30s %3$-100s", task.getTimeInMilis(), task.getName(), task.getDescription())).append(EOL);
        }
        return sb.toString();
    }

    /**
     * Get a list chain describing the object's context chain. The root object in the
     * chain is always the first element on the list and the current object is the last one.
     */
    @Override
    public List<String> getQualifiedName() {
        // Walks parent links up to the root. For a child "Delete Log Events" under "Purge Log
        // Events" this gives [Purge Log Events, Delete Log Events].
        LinkedList<String> qName = new LinkedList<String>();
        IStatistics parent = getParent();
        while (parent != null) {
            qName.addFirst(parent.getName());
            parent = parent.getParent();
        }

        qName.addLast(this.name);
        return qName;
    }
}
