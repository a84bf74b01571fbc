// Stand-in for the automation platform's one-way transformation callback.
package com.vmware.vcac.platform.util;

/**
 * Transforms a source value into a target value.
 */
public interface Transformation<S, T> {

    T transform(S source);
}
