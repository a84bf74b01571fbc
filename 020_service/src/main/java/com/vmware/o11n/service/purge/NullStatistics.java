/*
 * A do-nothing IStatistics that PurgeSessionAdaptor.purge returns in place of real figures:
 * setters and adders discard their input, counters read 0, names read "Not available", and it has
 * no parent or child tasks.
 */
package com.vmware.o11n.service.purge;

import java.util.Arrays;
import java.util.List;

public class NullStatistics implements IStatistics {

	/**
	 * The single shared instance; the private constructor prevents creating others.
	 */
	public static final NullStatistics NULL_TASK_INFO = new NullStatistics();

	private NullStatistics() {
		// only the shared NULL_TASK_INFO instance is used
	}

	@Override
	public String getName() {
		return "Not available";
	}

	@Override
	public List<String> getQualifiedName() {
		// A one-element list, the same shape CompositeStatistics gives a root task with no parent;
		// Arrays.asList makes it fixed-size, so adding to it throws.
		return Arrays.asList(new String[]{"Not available"});
	}

	@Override
	public String getDescription() {
		return "Not available";
	}

	@Override
	public void setTimeInMilis(long time) {
		// intentionally blank
	}

	@Override
	public long getTimeInMilis() {
		return 0;
	}

	@Override
	public void setItemsProcessed(long itemsCount) {
		// intentionally blank
	}

	@Override
	public long getProcessedItemsCount() {
		return 0;
	}

	@Override
	public void incProcessedItemsCount(long count) {
		// intentionally blank
	}

	@Override
	public long getChildTasksCount() {
		return 0;
	}

	@Override
	public void addChildTask(IStatistics task) {
		// intentionally blank
	}

	@Override
	public IStatistics getChildTask(String taskName) {
		// Returns null for any name, as CompositeStatistics does for an unknown child name.
		return null;
	}

	@Override
	public IStatistics getParent() {
		return null;
	}

	@Override
	public void setParent(IStatistics parent) {
		// intentionally blank
	}

	@Override
	public String prettyPrint() {
		return "Info not available";
	}
}
