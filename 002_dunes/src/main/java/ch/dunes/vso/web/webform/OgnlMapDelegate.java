package ch.dunes.vso.web.webform;

import java.util.Map;

/**
 * Supplies the variable map that OGNL expressions in webform elements are evaluated against.
 */
public interface OgnlMapDelegate {

    /**
     * Returns the given OGNL map.
     * 
     * @return The OGNL map
     */
    Map<String, Object> getOgnlMap();

}
