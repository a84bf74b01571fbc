package ch.dunes.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates accessor expressions such as "getVm().getName()" or "config.name" on an object: a chain of
 * no-argument method calls and properties (getter, is-getter or public field) separated by dots.
 */
public class Reflector {

    private Reflector() {
    }

    /**
     * Compiles an expression into its steps; the result is given back to invokeExpressionOnTarget.
     */
    public static Object compileExpression(String expression) throws ReflectorException {
        if (expression == null || expression.trim().length() == 0) {
            throw new ReflectorException("Empty expression");
        }
        List<String> steps = new ArrayList<String>();
        for (String part : expression.trim().split("\\.")) {
            String step = part.trim();
            if (step.length() == 0) {
                throw new ReflectorException("Invalid expression '" + expression + "'");
            }
            if (step.endsWith("()")) {
                step = step.substring(0, step.length() - 2);
                if (!isIdentifier(step)) {
                    throw new ReflectorException("Invalid method '" + part + "' in expression '" + expression + "'");
                }
                steps.add(step + "()");
            } else {
                if (!isIdentifier(step)) {
                    throw new ReflectorException("Invalid property '" + part + "' in expression '" + expression + "'");
                }
                steps.add(step);
            }
        }
        return steps.toArray(new String[steps.size()]);
    }

    /**
     * Runs a compiled expression (or a plain expression string) on the target and returns the last value.
     */
    public static Object invokeExpressionOnTarget(Object expressionTree, Object target) throws ReflectorException {
        String[] steps;
        // A plain string is compiled again on every call.
        if (expressionTree instanceof String[]) {
            steps = (String[]) expressionTree;
        } else if (expressionTree instanceof String) {
            steps = (String[]) compileExpression((String) expressionTree);
        } else {
            throw new ReflectorException("Not a compiled expression : " + expressionTree);
        }
        // With no steps, the target itself is returned.
        Object current = target;
        for (int i = 0; i < steps.length; i++) {
            // A null in the middle of the chain throws ReflectorNullException; a null final value
            // is returned as is.
            if (current == null) {
                throw new ReflectorNullException("Null value before step '" + steps[i] + "'");
            }
            current = invokeStep(steps[i], current);
        }
        return current;
    }

    private static Object invokeStep(String step, Object target) throws ReflectorException {
        Class<?> clazz = target.getClass();
        try {
            if (step.endsWith("()")) {
                // Public no-argument methods only, inherited ones included.
                Method m = clazz.getMethod(step.substring(0, step.length() - 2));
                return invoke(m, target);
            }
            // "name" tries getName(), then isName(), then a public field "name" with its case as
            // written.
            String suffix = Character.toUpperCase(step.charAt(0)) + step.substring(1);
            Method m = findMethod(clazz, "get" + suffix);
            if (m == null) {
                m = findMethod(clazz, "is" + suffix);
            }
            if (m != null) {
                return invoke(m, target);
            }
            Field f = clazz.getField(step);
            return f.get(target);
        } catch (NoSuchMethodException e) {
            throw new ReflectorException("No method '" + step + "' on " + clazz.getName(), e);
        } catch (NoSuchFieldException e) {
            throw new ReflectorException("No property '" + step + "' on " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new ReflectorException("Cannot access '" + step + "' on " + clazz.getName(), e);
        }
    }

    private static Method findMethod(Class<?> clazz, String name) {
        try {
            return clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invoke(Method m, Object target) throws ReflectorException {
        try {
            // Lets public methods declared in non-public classes be called.
            if (!m.isAccessible()) {
                m.setAccessible(true);
            }
            return m.invoke(target);
        } catch (IllegalAccessException e) {
            throw new ReflectorException("Cannot access '" + m.getName() + "'", e);
        } catch (InvocationTargetException e) {
            // The exception thrown by the called method becomes the cause.
            Throwable cause = e.getTargetException();
            throw new ReflectorException("'" + m.getName() + "' failed : " + cause, cause);
        }
    }

    /**
     * Java identifier rules; keywords pass.
     */
    private static boolean isIdentifier(String s) {
        if (s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0))) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            if (!Character.isJavaIdentifierPart(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
