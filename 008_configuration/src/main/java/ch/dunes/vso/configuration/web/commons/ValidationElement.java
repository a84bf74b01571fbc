/*
 * Holds one validation message as a type code, a title and a description. Ordering is by type
 * code, ascending, so errors (-2) sort before warnings (-1), successes (1) and info (10).
 */
package ch.dunes.vso.configuration.web.commons;

public class ValidationElement
  implements Comparable<Object>
{
  public static final int TYPE_SUCCESS = 1;
  public static final int TYPE_INFO = 10;
  public static final int TYPE_WARNING = -1;
  public static final int TYPE_ERROR = -2;
  private int type;
  private String title;
  private String description;

  public ValidationElement(int type)
  {
    this.type = type;
  }

  public String getDescription() {
    return this.description; }

  public void setDescription(String description) {
    this.description = description; }

  public String getTitle() {
    return this.title; }

  public void setTitle(String title) {
    this.title = title; }

  public int getType() {
    return this.type; }

  public void setType(int type) {
    this.type = type; }

  @Override
  public int compareTo(Object o)
  {
    // Subtraction of type codes; the argument must be a ValidationElement or the cast throws.
    // Example: error against info gives -2 - 10 = -12, so the error sorts first.
    return getType() - ((ValidationElement)o).getType();
  }

  @Override
  public String toString()
  {
    StringBuilder ret = new StringBuilder();
    ret.append("type: ");
    // Codes outside the four constants are printed as numbers, so type 5 gives "type: 5".
    switch (this.type) {
    case -2:
      ret.append("error");
      break;
    case -1:
      ret.append("warning");
      break;
    case 1:
      ret.append("success");
      break;
    case 10:
      ret.append("info");
      break;
    default:
      ret.append(this.type);
    }

    ret.append(", title: ").append(this.title).append(", description: ").append(this.description);
    return ret.toString();
  }
}
