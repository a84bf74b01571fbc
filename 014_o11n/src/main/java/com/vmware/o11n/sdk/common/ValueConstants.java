/*
 * Holds the no-limit result count both as an int and as a hexadecimal string.
 */
package com.vmware.o11n.sdk.common;

public interface ValueConstants {
    static final int MAXRESULT_NOLIMIT = Integer.MAX_VALUE;
    static final String MAXRESULT_NOLIMIT_STR = "0x7fffffff";
}
