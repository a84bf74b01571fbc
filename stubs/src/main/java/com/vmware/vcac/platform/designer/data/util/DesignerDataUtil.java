// Stand-in for the automation platform's designer helpers.
package com.vmware.vcac.platform.designer.data.util;

import java.util.EnumSet;

import com.vmware.vcac.platform.content.schema.DisplayAdvice;

/**
 * Designer helpers.
 */
public final class DesignerDataUtil {

    private static final EnumSet<DisplayAdvice> DYNAMIC_VALUE_ADVICES = EnumSet.of(DisplayAdvice.DROPDOWN,
            DisplayAdvice.LIST, DisplayAdvice.SEARCHER, DisplayAdvice.TREE, DisplayAdvice.RADIO_GROUP,
            DisplayAdvice.CHECKBOX_GROUP);

    private DesignerDataUtil() {
    }

    /** True when a field shown this way picks from a (dynamic) list of values. */
    public static boolean supportsDynamicValues(DisplayAdvice displayAdvice) {
        return displayAdvice != null && DYNAMIC_VALUE_ADVICES.contains(displayAdvice);
    }
}
