package ch.dunes.model.pkg.impexp;

import java.io.Serializable;

/**
 * What a package file on the server holds, read without importing it: name, description and file path.
 */
public class PackageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * "" rather than null when the descriptor lacks the attribute.
     */
    private final String name;
    private final String description;
    /**
     * The path as passed to getPacakgeInfo.
     */
    private final String filePath;

    public PackageInfo(String name, String description, String filePath) {
        this.name = name;
        this.description = description;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFilePath() {
        return filePath;
    }
}
