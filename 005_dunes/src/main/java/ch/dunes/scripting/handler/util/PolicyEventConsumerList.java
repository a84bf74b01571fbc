package ch.dunes.scripting.handler.util;

/**
 * TODO
 */
public class PolicyEventConsumerList {
}
