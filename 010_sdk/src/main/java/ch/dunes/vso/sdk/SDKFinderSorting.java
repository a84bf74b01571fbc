/*
 * Pairs a property name with a sort direction, stored as +1 for ascending and -1 for descending.
 */
package ch.dunes.vso.sdk;

public class SDKFinderSorting
{
  public static final String ASCENDING = "ascending";
  public static final String DESCENDING = "descending";

  private int sortOrder;
  private String sortPropertyName;

  public SDKFinderSorting()
  {
  }

  public SDKFinderSorting(String name, String order)
  {
    setSortPropertyName(name);
    setSortOrder(order);
  }

  public String getSortPropertyName()
  {
    return sortPropertyName;
  }

  public void setSortPropertyName(String name)
  {
    this.sortPropertyName = name;
  }

  /**
   * Before any order is set the value is 0, which is reported as descending.
   */
  public String getSortOrder()
  {
    if (sortOrder > 0)
    {
      return ASCENDING;
    }

    return DESCENDING;
  }

  public void setSortOrder(String order)
  {
    // Letter case is ignored; any other text, including null, is rejected with
    // IllegalArgumentException.
    if (ASCENDING.equalsIgnoreCase(order))
    {
      this.sortOrder = +1;
    }
    else if (DESCENDING.equalsIgnoreCase(order))
    {
      this.sortOrder = -1;
    }
    else
    {
      throw new IllegalArgumentException("Unknown sort order : " + order);
    }
  }

  public int getSortOrderValue()
  {
    return sortOrder;
  }
}
