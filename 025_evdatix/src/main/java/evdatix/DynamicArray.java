/*
 * Data type carrying an array of values of any type, plus an optional type name.
 */
package evdatix;

@data
public class DynamicArray {
   @optional
   String      dynamicType;
   public Any[] val;
}
