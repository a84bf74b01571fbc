package evdatix;

/**
 * The type of a property or parameter that may hold a value of any type.
 */
public class Any {
}
