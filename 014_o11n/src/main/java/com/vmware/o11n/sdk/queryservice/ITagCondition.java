package com.vmware.o11n.sdk.queryservice;

/**
 * The TagCondition class is used within an {@link ITagQuery} to determine a part of the query parameters.
 * 
 */
public interface ITagCondition {

    /**
     * Define if the condition is a global condition or the condition belongs to a specific simple type. If global is set
     * to false {@link #getTag()} contains the type used with the condition key separated by a {@code .} sign.
     * (e.g. {@code dateCreated} with type {@code com.example.Person} would be {@code com.example:Person.dateCreated}).
     *
     * @return true if the tag condition is not tied to a type; false if a type is associated with the tag condition.
     *
     * see {@link ITagQuery#getSimpleType()}
     */
	public boolean isGlobal();
	
	/**
	 * Tag used to query. If type is set to ISimpleTagQuery the tag contains only the tag 
	 * key. Otherwise the simple type of the tag is added in front of the tag key. (e.g. dateCreated with type 
	 * com.example.Person would result into Person.dateCreated for the getTags() method).
	 * @return tag of interest for this condition.
	 */
	public String getTag();
	
	/**
	 * The value of the tag.
	 * @return value of the tag.
	 */
	public String getValue();
}
