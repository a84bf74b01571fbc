package evdatix;

/**
 * Root of the managed object types.
 */
@managed
public interface ManagedObject {
}
