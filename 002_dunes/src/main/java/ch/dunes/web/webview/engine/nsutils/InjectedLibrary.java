package ch.dunes.web.webview.engine.nsutils;

/**
 * A component library added to another library by configuration: the library with the
 * specification path target gets the library at source under the id.
 */
public class InjectedLibrary {

    /**
     * All three values stay null until set; the object is filled only through its setters.
     */
    private String id;

    private String source;

    private String target;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
