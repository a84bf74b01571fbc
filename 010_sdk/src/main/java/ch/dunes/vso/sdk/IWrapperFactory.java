package ch.dunes.vso.sdk;

import org.mozilla.javascript.Scriptable;

/**
 * Interface used to wrap / unwrap POJO to SDK objects
 *
 */
public interface IWrapperFactory {
    /**
     * Wraps a plain object for the given script scope under the named class.
     */
    public Object wrapObject(Object o, Scriptable scope, String className);

    /**
     * Return null in default (no unwrapping to do).
     *
     * @param o, object to unwrap
     */
    public Object unwrapObject(Object o);

    public ClassLoader getWrapperClassLoader();

    public String getWrapperName();
}
