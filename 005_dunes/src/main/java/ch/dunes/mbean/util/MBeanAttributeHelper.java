package ch.dunes.mbean.util;

/**
 * TODO
 */
public class MBeanAttributeHelper {
}
