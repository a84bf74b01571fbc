package ch.dunes.vso.configuration.web.commons.plugin.config;

import java.io.Serializable;

/**
 * An action a plug-in asks for when it is installed, read from its descriptor: a type and the
 * name of what it applies to.
 */
public class InstallationAction implements Serializable {

    private static final long serialVersionUID = 3146570389915302713L;

    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // This gives "type:name". A field never set prints as "null".
        return type + ":" + name;
    }
}
