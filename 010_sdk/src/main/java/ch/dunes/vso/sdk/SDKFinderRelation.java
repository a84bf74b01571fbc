/*
 * Describes a named, typed relation from a finder to other elements, with a display name, a
 * description flag and a cardinality that starts as to-many.
 */
package ch.dunes.vso.sdk;

public class SDKFinderRelation
{
  /**
   * The two cardinality codes are plain ints, so code that compares values must use these
   * constants and not the strings from setCardinalityAsString.
   */
  public static final int CARDINALITY_TO_ONE = 1;
  public static final int CARDINALITY_TO_MANY = 0;

  private String relationName;
  private String relationType;
  private String displayName;
  private boolean showInDescription;
  private int cardinality = CARDINALITY_TO_MANY;

  public SDKFinderRelation(String name, String type)
  {
    this.relationName = name;
    this.relationType = type;
  }

  /**
   * @return Returns the relationName.
   */
  public String getName()
  {
    return relationName;
  }

  /**
   * @return Returns the relationType.
   */
  public String getType()
  {
    return relationType;
  }

  /**
   * @return Returns the displayName.
   */
  public String getDisplayName()
  {
    return displayName;
  }

  /**
   * @param displayName The displayName to set.
   */
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  /**
   * @return Returns the showInDescription.
   */
  public boolean isShowInDescription()
  {
    return showInDescription;
  }

  /**
   * @param showInDescription The showInDescription to set.
   */
  public void setShowInDescription(boolean showInDescription)
  {
    this.showInDescription = showInDescription;
  }

  public int getCardinality()
  {
    return cardinality;
  }

  /**
   * The raw code is stored without being checked against the two constants.
   */
  public void setCardinality(int cardinality)
  {
    this.cardinality = cardinality;
  }

  public void setCardinalityAsString(String value)
  {
    // Only 'to-one', in any letter case, selects to-one; any other text, including null or a
    // misspelling, falls back to to-many with no error.
    if ("to-one".equalsIgnoreCase(value))
    {
      this.cardinality = CARDINALITY_TO_ONE;
    }
    else
    {
      this.cardinality = CARDINALITY_TO_MANY;
    }
  }
}
