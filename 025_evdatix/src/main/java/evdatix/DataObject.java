package evdatix;

/**
 * Root of the data object types.
 */
@data
public class DataObject {
}
