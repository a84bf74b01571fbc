package com.vmware.o11n.service.repository.support;

import com.vmware.o11n.service.ModelAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class representation of a query result.
 *
 * @param <T>  the type of expected results.
 */
public class QueryResult<T extends ModelAware<?>> implements Serializable{

  /**
   * Changing this breaks deserialization of instances serialized with the current value.
   */
  private static final long serialVersionUID = 2L;

  // The total number of results.
  private long totalCount;

  // The limited number of results per page.
  private int maxCount;

  // The list of result's elements.
  private final List<T> elements = new ArrayList<>();

  /**
   * Default constructor.
   */
  public QueryResult() {
    // Nothing.
  }

  /**
   * QueryResult with elements.
   *
   * @param elements       the list of elements
   * @param totalCount the total query count
   */
  public QueryResult(List<T> elements, long totalCount) {
    setElements(elements);
    setTotalCount(totalCount);
  }

  /**
   * QueryResult with elements and max allowed page size.
   *
   * @param elements       the list of elements
   * @param totalCount the total query count
   * @param maxCount limited number of elements per result page
   */
  public QueryResult(List<T> elements, long totalCount, int maxCount) {
    setElements(elements);
    setTotalCount(totalCount);
    setMaxCount(maxCount);
  }

  /**
   * Adds an element to query result.
   *
   * @param element the element to add
   */
  public void addElement(T element) {
    // Add, remove and setElements all lock on the list itself, so their changes do not interleave.
    synchronized (elements) {
      elements.add(element);
    }
  }

  /**
   * Removes an element from the query result.
   *
   * @param element the element to remove
   */
  public void removeElement(T element) {
    synchronized (elements) {
      elements.remove(element);
    }
  }

  /**
   * Sets the number of results per page.
   * 
   * @param limitCount number of elements per page
   */
  public void setMaxCount(int limitCount) {
    this.maxCount = limitCount;
  }

  /**
   * Returns the number of results per page.
   * 
   * @return number of elements per page
   */
  public int getMaxCount() {
    return maxCount;
  }

  /**
   * Returns the total query count.
   *
   * @return  the total count of expected query result
   */
  public long getTotalCount() {
    return totalCount;
  }

  /**
   * Sets the total count of query result.
   *
   * @param totalCount the total count
   */
  public void setTotalCount(long totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * Returns the list of query result.
   *
   * @return the list of query result
   */
  public List<T> getElements() {
    // This is the internal list, not a copy. Callers that change it bypass the locking above.
    return elements;
  }

  /**
   * Sets the list of elements to the result.
   *
   * @param elements the list of element
   */
  public void setElements(List<T> elements) {
    synchronized (this.elements) {
      // Returning early also covers passing getElements() back in. Without it, clear() would empty
      // the source before addAll copies it.
      if (this.elements.equals(elements)) {
        return;
      }
      //noinspection ConstantConditions
      this.elements.clear();
      // A null argument leaves the result empty.
      if (elements != null) {
        this.elements.addAll(elements);
      }
    }
  }

  public boolean isPartialResult(){
    // A total count of -1 means the total is unknown, and such a result is always treated as
    // partial.
    if (totalCount == -1){
      return true;
    }

    int listSize = 0;
    listSize = elements.size();

    // For example, totalCount 50 with 20 elements held is partial.
    return totalCount > listSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("<QueryResult ");
    sb.append("results='");
    for (Object e : elements) {
      sb.append(e.toString() + ", ");
    }
    sb.append("' >");
    return sb.toString();
  }
}
