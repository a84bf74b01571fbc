package ch.dunes.scripting.jsmodel;

import ch.dunes.model.resource.ResourceElementCategory;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * A resource folder as seen by scripts.
 */
public class JSResourceElementCategory extends ScriptableObject implements Wrapper {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_NAME = "ResourceElementCategory";

    /**
     * Null on the prototype built by the no-argument constructor; every getter then returns null.
     */
    private ResourceElementCategory source;

    /** Used by Rhino to build the prototype. */
    public JSResourceElementCategory() {
        super();
    }

    /**
     * Package-private, so script instances are made within this package.
     */
    JSResourceElementCategory(ResourceElementCategory source) {
        this.source = source;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Object unwrap() {
        return source;
    }

    public String jsGet_id() {
        return source != null ? source.getId() : null;
    }

    public String jsGet_name() {
        return source != null ? source.getName() : null;
    }

    public String jsGet_description() {
        return source != null ? source.getDescription() : null;
    }

    public String jsGet_path() {
        return source != null ? source.getPath() : null;
    }

}
