/*
 * Parses a method pattern, a name optionally followed by comma-separated type codes in
 * parentheses, and picks a matching public Java method from a class or from a wrapped script
 * object. The constructor splits the pattern into the Java name and an argument-code array. The
 * two find methods collect public methods, and findMethod keeps the first one in the array that
 * isMatching accepts and whose static modifier agrees with the prototype flag. In strict mode
 * isMatching may fill args from a @ScriptingFunction's parameters, so one call's state carries
 * into later calls.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.ScriptingAttribute;
import ch.dunes.vso.sdk.api.ScriptingFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

import org.mozilla.javascript.Scriptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * By convention the method to be called is indicated by its name, then
 * optionally its signature. For example:
 * 
 * <pre>
 *   {name}({comma:TYPE})
 * </pre>
 * 
 * Without a signature, the first method matching the name is used.
 */
public class DynamicWrapperTranslator {
	protected static Logger log = LoggerFactory
			.getLogger(DynamicWrapperTranslator.class);

	/**
	 * Null means no signature was given, so any same-named method matches; an empty array comes
	 * from "()" and matches only methods with no parameters.
	 */
	private String[] args;

	private String javaName;

	private String preferedResult;

	private boolean isStrict = false;

	private boolean hasSignature = false;

	public DynamicWrapperTranslator(String pattern, String preferedResult,
			boolean isStrict) {
		this.isStrict = isStrict;
		parseSignature(pattern);
		// Fixed from the pattern alone, so when strict mode later fills args this stays false and
		// each later strict match on a @ScriptingFunction rebuilds args again.
		hasSignature = (args != null);
		this.preferedResult = preferedResult;
	}

	public String getJavaName() {
		return javaName;
	}

	public boolean isMatching(Method m) {
		if (m.getName().equals(getJavaName())) {
			boolean isScriptingFunction = (m
					.getAnnotation(ScriptingFunction.class) != null);
			// In strict mode a @ScriptingFunction's own parameter types overwrite args when the
			// pattern gives no signature. The overwrite persists for later calls on
			// this translator.
			if (isStrict && isScriptingFunction && !hasSignature) {
				/*
				 * in strict mode the signature is taken from the parameters
				 * of the scripting function
				 */
				Class<?>[] paramTypes = m.getParameterTypes();
				if (paramTypes != null) {
					args = new String[paramTypes.length];
					for (int i = 0; i < paramTypes.length; i++)
						if (paramTypes[i] != null) {
							args[i] = getTypeStrCode(paramTypes[i]);
						}

				}
			}
			// Strict mode rejects a method that has neither @ScriptingFunction nor
			// @ScriptingAttribute, even when its name and signature fit.
			if (isStrict
					&& !(isScriptingFunction)
					&& m.getAnnotation(ScriptingAttribute.class) == null) {
				return false;
			}
			if (args == null)
				return true;
			else
				return isMatchingSignature(m);
		}
		return false;
	}

	private boolean isMatchingSignature(Method m) {
		Class<?>[] clazz = m.getParameterTypes();
		if (clazz.length == args.length) {
			for (int i = 0; i < clazz.length; i++) {
				if (!isMatchingType(args[i], clazz[i]))
					return false;
			}
		} else
			return false;
		return true;
	}

	/**
	 * A code matches by full class name, simple name or a one-letter prefix. For an int parameter,
	 * "int", "i" and "integer" all match. An Integer parameter is not assignable from int.class,
	 * so it falls to the object branch and needs a code starting with o or O.
	 */
	private boolean isMatchingType(String str, Class<?> type) {
		if (type.getName().equals(str))
			return true;
		if (type.getSimpleName().equals(str))
			return true;

		// add specific tests
		if (type.isAssignableFrom(int.class)) {
			if (str.startsWith("i"))
				return true;
		} else if (type.isAssignableFrom(short.class)) {
			if (str.startsWith("s"))
				return true;
		} else if (type.isAssignableFrom(long.class)) {
			if (str.startsWith("l"))
				return true;
		} else if (type.isAssignableFrom(float.class)) {
			if (str.startsWith("f"))
				return true;
		} else if (type.isAssignableFrom(double.class)) {
			if (str.startsWith("d"))
				return true;
		} else if (type.isAssignableFrom(boolean.class)) {
			if (str.startsWith("b"))
				return true;
		} else if (type.isAssignableFrom(byte.class)) {
			// Byte uses "h" because "b" is already taken by boolean.
			if (str.startsWith("h"))
				return true;
		} else if (type.isAssignableFrom(char.class)) {
			if (str.startsWith("c"))
				return true;
		}
		// otherwise formatted as an Object
		else {
			if (str.startsWith("o") || str.startsWith("O"))
				return true;
		}
		return false;
	}

	/**
	 * Produces the same one-letter codes that isMatchingType tests as prefixes, so codes built
	 * here always match the parameter types they came from.
	 */
	private String getTypeStrCode(Class<?> type) {
		if (type.isAssignableFrom(int.class)) {
			return "i";
		} else if (type.isAssignableFrom(short.class)) {
			return "s";
		} else if (type.isAssignableFrom(long.class)) {
			return "l";
		} else if (type.isAssignableFrom(float.class)) {
			return "f";
		} else if (type.isAssignableFrom(double.class)) {
			return "d";
		} else if (type.isAssignableFrom(boolean.class)) {
			return "b";
		} else if (type.isAssignableFrom(byte.class)) {
			return "h";
		} else if (type.isAssignableFrom(char.class)) {
			return "c";
		}
		return "o";
	}

	/**
	 * Given "foo(i, String)", javaName becomes "foo" and args becomes ["i","String"] after
	 * trimming; "foo()" gives an empty array; "foo" leaves args null. A '(' with no ')' also
	 * leaves args null, and only the text up to the first ')' is read.
	 */
	private void parseSignature(String pattern) {
		int index = pattern.indexOf('(');
		if (pattern.indexOf('(') == -1) {
			javaName = pattern;
		} else {
			javaName = pattern.substring(0, index);
			int end = pattern.indexOf(')');
			if (end != -1) {
				String array = pattern.substring(index + 1, end);
				if (array.length() > 0) {
					StringTokenizer tokenizer = new StringTokenizer(array, ",");
					args = new String[tokenizer.countTokens()];
					int i = 0;
					while (tokenizer.hasMoreTokens()) {
						args[i] = tokenizer.nextToken().trim();
						i++;
					}
				} else {
					args = new String[0];
				}
			}
		}
	}

	/**
	 * Find a matching Java method.
	 */
	public Method findMethodForClass(Class<?> javaClass, boolean prototype) {

		Method[] methods = javaClass.getMethods();
		return findMethod(methods, prototype);
	}

	public Method findMethodForScritable(Scriptable thisObj) {
		// Only a DynamicWrapper says whether it holds an object or a class, so other scriptables
		// cannot be resolved.
		if (!(thisObj instanceof DynamicWrapper)) {
			throw new RuntimeException(
					"Cannot find method for a non Wrapped Object!");
		}
		Class<?> javaClass = null;
		DynamicWrapper wrapper = (DynamicWrapper) thisObj;
		// The object's runtime class is searched in preference to the wrapped class, so methods
		// declared only on a subclass are found.
		if (wrapper.getJavaObject() != null) {
			javaClass = wrapper.getJavaObject().getClass();
		} else {
			javaClass = wrapper.getWrappedClass();
		}
		Method[] methods = javaClass.getMethods();
		return findMethod(methods, wrapper.isPrototype());
	}

	private Method findMethod(Method[] methods, boolean prototype) {

		Method result = null;
		for (Method method : methods) {
			int mod = method.getModifiers();
			if (Modifier.isPublic(mod) && this.isMatching(method)) {
				if (prototype) {
					if (Modifier.isStatic(mod)) {
						result = method;
						break;
					}
				} else {
					if (!Modifier.isStatic(mod)) {
						result = method;
						break;
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			if (result != null)
				log.debug("SDK Matching method: " + this.getDescription());
			else
				log.debug("SDK Can't find a matching method: "
						+ this.getDescription());
		}
		return result;
	}

	/**
	 * Builds text such as "foo(i,String)"; without args it shows "foo()", the same as an explicit
	 * empty signature.
	 */
	public String getDescription() {
		StringBuffer buffer = new StringBuffer(getJavaName() + "(");
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				buffer.append(arg);
				if (i < (args.length - 1)) {
					buffer.append(",");
				}
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

	public String getPreferedResultType() {
		return this.preferedResult;
	}
}
