/*
 * Data type holding an optional type name and an optional array of dynamic properties.
 */
package evdatix;

@data
public class DynamicData {
   @optional
   String dynamicType;
   @optional
   public DynamicProperty[] dynamicProperty;
}
