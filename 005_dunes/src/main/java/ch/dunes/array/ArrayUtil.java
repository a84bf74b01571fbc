package ch.dunes.array;

/**
 * TODO
 */
public class ArrayUtil {
}
