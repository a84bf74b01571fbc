package ch.dunes.workflow.engine.mbean;

/**
 * TODO
 */
public class AttributesConverterHelper {
}
