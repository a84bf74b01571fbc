/*
 * Declares an empty class with no fields or methods.
 */
package ch.dunes.scripting.server.script;

public class PolicyScriptContext
{
}
