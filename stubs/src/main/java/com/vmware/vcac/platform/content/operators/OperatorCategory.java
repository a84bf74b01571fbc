// Stand-in for the automation platform's operator categories of data types.
package com.vmware.vcac.platform.content.operators;

import java.util.EnumSet;

/**
 * Kinds of operators a data type supports.
 */
public enum OperatorCategory {
    EQUALITY, COMPARISON, STRING_MATCH;

    /** No operators beyond the default ones. */
    public static final EnumSet<OperatorCategory> NONE = EnumSet.noneOf(OperatorCategory.class);

    /** Operators every data type supports. */
    public static final EnumSet<OperatorCategory> DEFAULT = EnumSet.of(EQUALITY);
}
