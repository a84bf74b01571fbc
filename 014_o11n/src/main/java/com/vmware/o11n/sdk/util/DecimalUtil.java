/*
 * Returns a new default-locale DecimalFormat on every call, never a shared instance.
 */
package com.vmware.o11n.sdk.util;

import java.text.DecimalFormat;

public class DecimalUtil {
    public static DecimalFormat newDecimalFormat() {
        return new DecimalFormat();
    }
}
