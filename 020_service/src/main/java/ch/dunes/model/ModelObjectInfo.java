package ch.dunes.model;

import java.lang.reflect.Method;

import ch.dunes.model.type.TypeConverter;

/**
 * Gives the names of objects for display.
 */
public class ModelObjectInfo {

    private static final ModelObjectInfo SHARED = new ModelObjectInfo();

    public static ModelObjectInfo getSharedInfo() {
        return SHARED;
    }

    /**
     * The display name of the object ({@code getDisplayName()} or {@code getName()} when it has
     * one), or else its display value.
     */
    public String getDisplayableName(Object object) {
        if (object == null) {
            return "";
        }
        // getDisplayName is tried before getName; a null result moves on to the next name, then to
        // the display value.
        for (String methodName : new String[] { "getDisplayName", "getName" }) {
            try {
                Method m = object.getClass().getMethod(methodName);
                if (m.getParameterTypes().length == 0) {
                    Object name = m.invoke(object);
                    if (name != null) {
                        return name.toString();
                    }
                }
            } catch (NoSuchMethodException e) {
                // try the next way
            } catch (Exception e) {
                // Any failure other than a missing method ends the search and falls back to the
                // display value.
                break;
            }
        }
        return TypeConverter.getSharedConverter().toDisplayValue(object);
    }
}
