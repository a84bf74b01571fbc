package ch.dunes.vso.sdk.conf;

import java.io.Serializable;

/**
 * A problem (or a note) found while checking a plug-in's configuration.
 */
public class ConfigurationError implements Serializable {

    private static final long serialVersionUID = -6019832251464391012L;

    /**
     * How serious the problem is.
     */
    public enum Severity {
        Error, Warning, Info
    }

    /**
     * These are public fields set directly. A null description makes toString give only "Warning:
     * title".
     */
    public Severity severity;
    public String title;
    public String description;

    public ConfigurationError(Severity severity, String title, String description) {
        this.severity = severity;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        return severity + ": " + title + (description != null ? " - " + description : "");
    }
}
