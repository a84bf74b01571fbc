package com.vmware.o11n.sdk.queryservice;

/**
 * Interface containing only functionality for item filtering.
 *
 * @param <T> the type of objects that this Predicate can evaluate.
 */
public interface IQueryResultItemValidator<T> {

	/**
	 * Use the specified parameter to perform a test that returns true or false.
	 *
	 * @param object the input object which will be evaluated by this predicate.
	 * @return true if the item should be filtered.
	 */
	public boolean validate(final T object);
}
