package ch.dunes.model.webview;

import java.io.Serializable;

/**
 * A library of web view components brought by a plug-in: the prefix under which its components
 * are used, and the path of its library specification.
 */
public class WebviewComponentsLibrary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String prefix;

    private final String specificationPath;

    /**
     * Immutable once built; prefix and path are stored as given, null included.
     */
    public WebviewComponentsLibrary(String prefix, String specificationPath) {
        this.prefix = prefix;
        this.specificationPath = specificationPath;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSpecificationPath() {
        return specificationPath;
    }
}
