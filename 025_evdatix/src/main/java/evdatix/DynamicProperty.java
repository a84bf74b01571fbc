package evdatix;

/**
 * A named property of a dynamic data object: name and value.
 */
@data
public class DynamicProperty {
   /**
    * Property name; val holds a value of any type.
    */
   String name;
   Any    val;
}
