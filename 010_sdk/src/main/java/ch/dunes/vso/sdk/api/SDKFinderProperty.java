package ch.dunes.vso.sdk.api;

import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;

import java.io.Serializable;

/**
 * A property a finder shows for its objects: read either through a bean property or a property-accessor
 * expression.
 */
public class SDKFinderProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeName;
    private String displayName;
    private String description;
    private String beanProperty;
    private String propertyAccessor;
    private String possibleResultType;
    private boolean hidden;
    /**
     * Properties are shown in columns and descriptions unless told otherwise. hidden starts false.
     */
    private boolean showInColumn = true;
    private boolean showInDescription = true;
    /**
     * The field is transient and is not serialized. After deserialization it is compiled again on
     * the first getPropertyAccessorTree call.
     */
    private transient Object propertyAccessorTree;

    public SDKFinderProperty() {
    }

    public SDKFinderProperty(String attributeName, String displayName, String beanProperty, String propertyAccessor) {
        this.attributeName = attributeName;
        this.displayName = displayName;
        this.beanProperty = beanProperty;
        this.propertyAccessor = propertyAccessor;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBeanProperty() {
        return beanProperty;
    }

    public void setBeanProperty(String beanProperty) {
        this.beanProperty = beanProperty;
    }

    public String getPropertyAccessor() {
        return propertyAccessor;
    }

    public void setPropertyAccessor(String propertyAccessor) {
        this.propertyAccessor = propertyAccessor;
        // Drops the compiled form, so the next getPropertyAccessorTree compiles the new
        // expression.
        this.propertyAccessorTree = null;
    }

    /**
     * The compiled property-accessor expression, or null when there is none or it does not compile.
     */
    public Object getPropertyAccessorTree() {
        // Null or empty expressions are never compiled. A failed compile leaves the cache null, so
        // compiling is tried again on every call.
        if (propertyAccessorTree == null && propertyAccessor != null && propertyAccessor.length() > 0) {
            try {
                propertyAccessorTree = Reflector.compileExpression(propertyAccessor);
            } catch (ReflectorException e) {
                propertyAccessorTree = null;
            }
        }
        return propertyAccessorTree;
    }

    public String getPossibleResultType() {
        return possibleResultType;
    }

    public void setPossibleResultType(String possibleResultType) {
        this.possibleResultType = possibleResultType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isShowInColumn() {
        return showInColumn;
    }

    public void setShowInColumn(boolean showInColumn) {
        this.showInColumn = showInColumn;
    }

    public boolean isShowInDescription() {
        return showInDescription;
    }

    public void setShowInDescription(boolean showInDescription) {
        this.showInDescription = showInDescription;
    }
}
