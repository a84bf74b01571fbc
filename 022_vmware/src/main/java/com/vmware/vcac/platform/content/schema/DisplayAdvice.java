/*
 * Lists the ways a field can be shown, each pairing a string id with the multiplicities it
 * supports; a static map built from all constants lets fromId resolve an id back to its constant.
 */
package com.vmware.vcac.platform.content.schema;

import java.util.HashMap;
import java.util.Map;

public enum DisplayAdvice {
    TEXTBOX("textbox", MultiplicitySupport.SINGLE_AND_MULTI),
    HYPERLINK("hyperlink", MultiplicitySupport.SINGLE_AND_MULTI),
    EMAIL("email", MultiplicitySupport.SINGLE_AND_MULTI),
    /**
     * Multiplicity differs per advice: TEXTAREA, CHECKBOX and the other SINGLE_ONLY entries take
     * one value, while CHECKBOX_GROUP and DATA_TABLE are MULTI_ONLY.
     */
    TEXTAREA("textarea", MultiplicitySupport.SINGLE_ONLY),
    DATE_TIME_PICKER("datetimepicker", MultiplicitySupport.SINGLE_AND_MULTI),
    CHECKBOX("checkbox", MultiplicitySupport.SINGLE_ONLY),
    YES_NO("yesno", MultiplicitySupport.SINGLE_ONLY),
    CHECKBOX_GROUP("checkboxgroup", MultiplicitySupport.MULTI_ONLY),
    RADIO_GROUP("radiogroup", MultiplicitySupport.SINGLE_ONLY),
    DROPDOWN("dropdown", MultiplicitySupport.SINGLE_ONLY),
    LIST("list", MultiplicitySupport.SINGLE_ONLY),
    SEARCHER("searcher", MultiplicitySupport.SINGLE_AND_MULTI),
    TREE("tree", MultiplicitySupport.SINGLE_AND_MULTI),
    SLIDER("slider", MultiplicitySupport.SINGLE_ONLY),
    DATA_TABLE("dataTable", MultiplicitySupport.MULTI_ONLY);
    
    private static final Map<String, DisplayAdvice> ADVICE_BY_ID;
    
    static {
        ADVICE_BY_ID = new HashMap<>();
        for (DisplayAdvice advice : values()) {
            ADVICE_BY_ID.put(advice.getId(), advice);
        }
    }
    
    /**
     * Case-sensitive lookup: fromId("dataTable") returns DATA_TABLE but "datatable" has no entry;
     * an unknown or null id gets null back from the map and so throws IllegalArgumentException.
     */
    public static DisplayAdvice fromId(String id) {
        DisplayAdvice result = ADVICE_BY_ID.get(id);
        if (result != null) {
            return result;
        } else {
            throw new IllegalArgumentException("Invalid Display Advice Id: " + id);
        }
    }
    
    private String _id;
    private MultiplicitySupport _multiplicitySupport;
    
    private DisplayAdvice(String id, MultiplicitySupport multiplicitySupport) {
        _id = id;
        _multiplicitySupport = multiplicitySupport;
    }
    
    public String getId() {
        return _id;
    }
    
    public MultiplicitySupport getMultiplicitySupport() {
        return _multiplicitySupport;
    }
}
