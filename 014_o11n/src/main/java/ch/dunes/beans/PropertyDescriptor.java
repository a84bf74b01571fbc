package ch.dunes.beans;

import java.lang.reflect.Method;

/**
 * A bean property of a class, found by name; its getter is looked up when asked for ("getX", or "isX" for
 * flags).
 */
public class PropertyDescriptor {

    private final String name;
    private final Class<?> beanClass;

    public PropertyDescriptor(String name, Class<?> beanClass) {
        this.name = name;
        this.beanClass = beanClass;
    }

    /**
     * The public getter of the property.
     */
    public Method getReadMethod() throws NoSuchMethodException {
        if (name == null || name.length() == 0) {
            throw new NoSuchMethodException("No property name given for " + beanClass.getName());
        }
        // Only the first letter is raised, so 'active' looks for getActive and then isActive.
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            return beanClass.getMethod("get" + suffix);
        } catch (NoSuchMethodException e) {
            // This is tried only when no public getter exists. An isX getter of another type is
            // refused, and the get lookup's exception is thrown.
            Method isGetter = beanClass.getMethod("is" + suffix);
            Class<?> type = isGetter.getReturnType();
            if (type == boolean.class || type == Boolean.class) {
                return isGetter;
            }
            throw e;
        }
    }
}
