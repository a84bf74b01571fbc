package com.vmware.o11n.sdk.queryservice;

/**
 * Abstract base class for query result item filter predicate object.
 * This class standardizes the way context information is used in such objects.
 *
 * @param <T> the type of objects that this Predicate can evaluate.
 * @param <U> The type of the data object that provide context to this filter.
 */
public abstract class BaseQueryResultItemValidator<T, U> implements IQueryResultItemValidator<T> {

	/**
	 * Holds the context information.
	 */
	protected final U context;

	/**
	 * Provides context information to this item validator.
	 * 
	 * @param context The data which provide the context for this validator.
	 */
	public BaseQueryResultItemValidator(U context) {
		// The context is fixed at construction; subclasses read it in validate() but cannot
		// replace it.
		this.context = context;
	}
}
