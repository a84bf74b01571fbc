package ch.dunes.vso.sdk;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.dunes.EncryptedString;
import ch.dunes.scripting.jsmodel.Definitions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a strategy for javascript dynamic access to Java
 * object.
 */
public class DynamicWrapperHelper {
	protected static Logger log = LoggerFactory
			.getLogger(DynamicWrapperHelper.class);

	/**
	 * Sentinel returned by dynamicGet when nothing matched, so callers can tell "not found" apart
	 * from a getter that returned null. Compare it by identity.
	 */
	public static Object NOT_FOUND_OBJECT = new Object() {
	};

	/**
	 * A convenient method to convert a java object to a JS object, as the script definitions do
	 * (plug-in objects as the wrappers of their scripting objects).
	 * 
	 * @param scope
	 *            parent scope
	 * @param o
	 *            java object
	 * @return javascript object
	 */
	public static Object javaToJS(Scriptable scope, Object o) {
		Object result = o;
		if (result instanceof Scriptable) {
			return result;
		}
		if (result instanceof Undefined) {
			return result;
		}
		return Definitions.newScriptableObject(scope, result);
	}

	/**
	 * Removes the Java wrappers (Scriptable) if the object is a script item.
	 * 
	 * @param o
	 *            either a script item or java
	 * @return the java object
	 */
	public static Object unwrapJavaObject(Object o) {
		// Script items are converted twice. The first call strips the scriptable wrapper, and the
		// second converts whatever it yielded.
		if (o instanceof IdScriptableObject) {
			o = Definitions.toJavaObject(o);
		}
		return Definitions.toJavaObject(o);
	}

	/**
	 * Dynamically tries to find a match for a getter in java.
	 * 
	 * @param wrapper
	 *            wrapper of the java object or class
	 * @param name
	 *            name of the property
	 * @param preferedResultType
	 *            preferred result type, "boolean" also tries the is prefix
	 * @return The value of the getter, or NOT_FOUND_OBJECT
	 * @see #dynamicHas(DynamicWrapper, String)
	 */
	public static Object dynamicGet(DynamicWrapper wrapper, String name,
			String preferedResultType) {

		Object result = null;

		boolean found = false;

		// A null javaObject means only the class is known. Lookups then go through javaClass, and
		// only static members can succeed in prototype mode.
		Class javaClass = wrapper.getWrappedClass();
		Object javaObject = wrapper.getJavaObject();
		boolean isPrototype = wrapper.isPrototype();

		if ((name == null) || name.length() == 0) {
			return null;
		}

		// try to make sure that we have a get method matching the property
		if (!found) {
			String methName = "get" + Character.toUpperCase(name.charAt(0))
					+ name.substring(1);

			try {
				Method method = null;
				if (javaObject != null)
					method = javaObject.getClass().getMethod(methName,
							(Class[]) null);
				else
					method = javaClass.getMethod(methName, (Class[]) null);
				int mod = method.getModifiers();
				// Prototype wrappers see only public static members, and instance wrappers see
				// only public non-static ones. A member of the wrong kind counts as not found.
				if (isPrototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						result = method.invoke(null, (Object[]) null);
						found = true;
					}
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						result = method.invoke(javaObject, (Object[]) null);
						found = true;
					}
				}
			} catch (SecurityException e1) {
				found = false;
			} catch (NoSuchMethodException e1) {
				found = false;
			} catch (IllegalAccessException e1) {
				found = false;
			} catch (InvocationTargetException e1) {
				// An exception thrown by the getter itself is swallowed and treated as not found,
				// so the lookup moves on to fields and "is" getters.
				found = false;
			}
		}

		// we may trying to access a property
		// directly, without get method convention.
		if (!found) {
			try {
				// javaClass.getField runs even when an instance exists, so a field missing from
				// the wrapped class aborts the lookup before the runtime class is tried.
				Field field = javaClass.getField(name);
				if (javaObject != null)
					field = javaObject.getClass().getField(name);
				int mod = field.getModifiers();
				if (isPrototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						result = field.get(null);
						found = true;
					}
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						result = field.get(javaObject);
						found = true;
					}
				}
			} catch (SecurityException e) {
				found = false;
			} catch (NoSuchFieldException e) {
				found = false;
			} catch (IllegalArgumentException e) {
				found = false;
			} catch (IllegalAccessException e) {
				found = false;
			}

		}

		// trying for a boolean getter which are prefixed by is
		if (!found) {
			// "is" getters are tried only when the caller asks for a boolean, so without that hint
			// a property backed only by isX() is not found.
			if (preferedResultType != null
					&& preferedResultType.equalsIgnoreCase("boolean")) {
				String methName = "is" + Character.toUpperCase(name.charAt(0))
						+ name.substring(1);
				try {
					Method method = javaClass
							.getMethod(methName, (Class[]) null);
					if (javaObject != null)
						method = javaObject.getClass().getMethod(methName,
								(Class[]) null);
					int mod = method.getModifiers();
					if (isPrototype) {
						if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
							result = method.invoke(null, (Object[]) null);
							found = true;
						}
					} else {
						if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
							result = method.invoke(javaObject, (Object[]) null);
							found = true;
						}
					}
				} catch (SecurityException e1) {
					found = false;
				} catch (IllegalArgumentException e1) {
					found = false;
				} catch (NoSuchMethodException e1) {
					found = false;
				} catch (IllegalAccessException e1) {
					found = false;
				} catch (InvocationTargetException e1) {
					found = false;
				}
			}
		}

		if (!found) {
			return NOT_FOUND_OBJECT;
		} else {

			return result;
		}

	}

	/**
	 * Property names come from public no-arg getX() accessors of the wrapped class plus its public
	 * fields, sorted and de-duplicated. For example, getURL() yields "uRL" because only the fourth
	 * character is lowered.
	 */
	public static String[] dynamicIds(DynamicWrapper wrapper) {
		Vector<String> keys = new Vector<String>();

		Class javaClass = wrapper.getWrappedClass();

		Method[] methods = javaClass.getMethods();
		for (Method method : methods) {
			if (Modifier.isPublic(method.getModifiers())) {
				String name = method.getName();
				// getClass and getFactory are never exposed as properties.
				if (!("getClass".equals(name)) && !("getFactory".equals(name))) {
					// is it an accessor public method
					if (name.length() > 3 && name.startsWith("get")
							&& method.getParameterTypes().length == 0) {
						if (Character.isUpperCase(name.charAt(3))) {
							String key = null;
							if (name.length() > 4)
								key = Character.toLowerCase(name.charAt(3))
										+ name.substring(4);
							else
								key = Character
										.toLowerCase(name.charAt(3)) + "";
							keys.add(key);
						}
					}
				}
			}
		}

		Field[] fields = javaClass.getFields();
		for (Field field : fields) {
			if (Modifier.isPublic(field.getModifiers())) {
				String name = field.getName();
				if (!keys.contains(name))
					keys.add(name);
			}
		}

		Collections.sort(keys);
		String[] arr = new String[keys.size()];
		arr = keys.toArray(arr);
		return arr;
	}

	/**
	 * Dynamically tries to find a match for a getter in java.
	 * 
	 * @param wrapper
	 *            wrapper of the java object or class
	 * @param name
	 *            name of the property
	 * @see #dynamicGet(DynamicWrapper, String, String)
	 */
	public static boolean dynamicHas(DynamicWrapper wrapper, String name) {
		boolean found = false;

		Class javaClass = wrapper.getWrappedClass();
		Object javaObject = wrapper.getJavaObject();
		boolean isPrototype = wrapper.isPrototype();

		if ((name == null) || name.length() == 0) {
			return false;
		}

		// try to make sure that we have a get method matching the property
		if (!found) {
			String methName = "get" + Character.toUpperCase(name.charAt(0))
					+ name.substring(1);
			try {
				// The getter must exist on javaClass before the runtime class is consulted, so
				// getters found only on a subclass are not seen.
				Method method = javaClass.getMethod(methName, (Class[]) null);
				if (javaObject != null)
					method = javaObject.getClass().getMethod(methName,
							(Class[]) null);
				int mod = method.getModifiers();
				if (isPrototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod))
						found = true;
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod))
						found = true;
				}
			} catch (SecurityException e1) {
				found = false;
			} catch (IllegalArgumentException e1) {
				found = false;
			} catch (NoSuchMethodException e1) {
				found = false;
			}
		}

		// we may trying to access a property
		// directly, without get method convention.
		if (!found) {
			try {
				Field field = javaClass.getField(name);
				if (javaObject != null)
					field = javaObject.getClass().getField(name);
				int mod = field.getModifiers();
				if (isPrototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod))
						found = true;
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod))
						found = true;
				}
			} catch (SecurityException e) {
				found = false;
			} catch (NoSuchFieldException e) {
				found = false;
			} catch (IllegalArgumentException e) {
				found = false;
			}
		}

		return found;

	}

	/**
	 * Dynamically tries to find a match for a setters in java.
	 */
	public static boolean dynamicSet(DynamicWrapper wrapper, String name,
			Object setValue, String jsPropertyName) {
		boolean found = false;

		Class javaClass = wrapper.getWrappedClass();
		Object javaObject = wrapper.getJavaObject();
		boolean isPrototype = wrapper.isPrototype();

		// "constructor" is never set
		if (name != null && name.equalsIgnoreCase("constructor")) {
			return false;
		}

		if ((name == null) || name.length() == 0) {
			return false;
		}

		// try to make sure that we have a set method matching the property
		if (!found) {
			try {
				Method method = null;
				if (javaObject != null)
					method = findSetterMethodName(javaObject.getClass(), name);
				else
					method = findSetterMethodName(javaClass, name);
				int mod = method.getModifiers();

				// findSetterMethodName returns only one-argument methods, so index 0 always
				// exists.
				Class desiredType = method.getParameterTypes()[0];
				// The suffix on the JS name overrides the setter's declared parameter type, so a
				// setter taking Object can still receive a primitive int, long or float.
				if (jsPropertyName.endsWith("_IntValue"))
					desiredType = Integer.TYPE;
				else if (jsPropertyName.endsWith("_LongValue"))
					desiredType = Long.TYPE;
				else if (jsPropertyName.endsWith("_FloatValue"))
					desiredType = Float.TYPE;
				Object realSetValue = convertArgument(setValue, desiredType);
				Object[] args = new Object[] { realSetValue };

				if (isPrototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						method.invoke(null, args);
						found = true;
					}
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						method.invoke(javaObject, args);
						found = true;
					}
				}
			} catch (SecurityException e1) {
				found = false;
			} catch (NoSuchMethodException e1) {
				found = false;
			} catch (IllegalAccessException e1) {
				found = false;
			} catch (InvocationTargetException e1) {
				// A setter that throws is reported as not found, and a public field of the same
				// name is then tried.
				found = false;
			}
		}

		// we may trying to access a property
		// directly, without set method convention.
		if (!found) {
			try {
				Field field = javaClass.getField(name);
				if (javaObject != null)
					field = javaObject.getClass().getField(name);
				int mod = field.getModifiers();
				if (isPrototype) {
					if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						Object realSetValue = convertArgument(setValue, field
								.getType());
						field.set(null, realSetValue);
						found = true;
					}
				} else {
					if (!Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
						Object realSetValue = convertArgument(setValue, field
								.getType());
						field.set(javaObject, realSetValue);
						found = true;
					}
				}

			} catch (SecurityException e) {
				found = false;
			} catch (NoSuchFieldException e) {
				found = false;
			} catch (IllegalAccessException e) {
				found = false;
			}

		}

		if (!found) {
			return false;
		} else {
			return true;
		}

	}

	public static Method findSetterMethodName(Class clazz, String name)
			throws NoSuchMethodException {
		String methName = "set" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		// The first public one-argument setX found wins. With overloads, which one that is depends
		// on the order of getMethods.
		Method[] ms = clazz.getMethods();
		for (int i = 0; i < ms.length; i++) {
			Method method = ms[i];
			if (method.getName().equals(methName)) {
				// We check if the method has one arg
				if (method.getParameterTypes().length == 1)
					return method;
			}
		}
		throw (new NoSuchMethodException(methName));
	}

	public static Method findGetterMethodName(Class clazz, String name)
			throws NoSuchMethodException {
		String methName = "get" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		Method[] ms = clazz.getMethods();
		for (int i = 0; i < ms.length; i++) {
			Method method = ms[i];
			if (method.getName().equals(methName)) {
				// We check if the method has no arg
				if (method.getParameterTypes().length == 0)
					return method;
			}
		}
		// Trying is prefix
		methName = "is" + Character.toUpperCase(name.charAt(0))
				+ name.substring(1);
		ms = clazz.getMethods();
		for (int i = 0; i < ms.length; i++) {
			Method method = ms[i];
			if (method.getName().equals(methName)) {
				// We check if the method has no arg
				if (method.getParameterTypes().length == 0)
					return method;
			}
		}
		throw (new NoSuchMethodException(methName));
	}

	public static Object convertArgument(Object source, Class desired) {

		// General conversion for Scriptable->Java types
		if (source != null) {
			// Rhino wrappers are unwrapped first, so every later test sees the underlying Java
			// object.
			if (source instanceof Wrapper) {
				Object wrapped = ((Wrapper) source).unwrap();
				return convertArgument(wrapped, desired);
			}
			
			// A JS array assigned to an Object slot becomes Object[], so the Java side receives an
			// array rather than the native wrapper.
			if (desired.equals(java.lang.Object.class)
					&& (source instanceof NativeArray)) {
				return Context.jsToJava(source, Object[].class);
			}

			// Direct assignable types
			if (desired.isAssignableFrom(source.getClass())) {
				// CharSequence values such as Rhino cons-strings are flattened to a String, even
				// when the desired type would accept the sequence itself.
				if (source instanceof CharSequence)
					return source.toString();
				else
					return source;
			}

			if (desired == String.class) {

				if (source instanceof Float) {
					Float number = (Float) source;
					// Math.round(Float) returns an int, so whole floats above the int range fail
					// this test and fall through to toString(), e.g. 3.0f gives "3" but 3.0e10f
					// gives "3.0E10".
					if (Math.round(number) == number) {
						return (Long.valueOf(number.longValue()).toString());
					}
					else
						log
								.debug("Desired class: 'String' - source class: 'Float' -> round failed");
				} else if (source instanceof Double) {
					Double number = (Double) source;
					// Math.round(Double) returns a long, so whole doubles within the long range
					// print without a decimal part, e.g. 42.0 gives "42" while 42.5 gives "42.5".
					if (Math.round(number) == number) {
						return (Long.valueOf(number.longValue()).toString());
					}
					else
						log.debug("Desired class: 'String' - source class: 'Double' -> round failed");
				}

				return (source.toString());
			}

			else if (desired == Integer.class || desired == Integer.TYPE) {

				try {

					// Parsing through Double accepts decimal text and truncates toward zero, e.g.
					// "3.9" gives 3. Out-of-range values clamp to Integer.MAX_VALUE or MIN_VALUE,
					// and unparseable text gives 0.
					return new Integer(new Double(source.toString())
							.intValue());

				} catch (Exception ex) {
					log.debug("Desired class: 'Integer' - source class: '"
							+ source.getClass().getName()
							+ "' -> 0 will be return");
					return new Integer(0);
				}
			}
			
			else if (desired==EncryptedString.class) {
				try {
					// The source is first turned into a String by the String branch above, so
					// numbers like 5.0 arrive as "5".
					return (new EncryptedString((String)convertArgument(source, String.class)));
				} catch (Exception ex) {
					log.debug("Desired class: 'EncryptedString' - source class: '"
							+ source.getClass().getName()
							+ "' -> empty will be returned");
					return (new EncryptedString(""));
				}
			}

			else if (desired == Long.class || desired == Long.TYPE) {

				try {

					return new Double(source.toString()).longValue();

				} catch (Exception ex) {
					log.debug("Desired class: 'Long' - source class: '"
							+ source.getClass().getName()
							+ "' -> 0 will be return");
					return new Long(0L);
				}
			}

			else if (desired == Double.class || desired == Double.TYPE) {

				try {

					return new Double(source.toString()).doubleValue();

				} catch (Exception ex) {
					log.debug("Desired class: 'Double' - source class: '"
							+ source.getClass().getName()
							+ "' -> NaN will be return");
					return new Double(Double.NaN);
				}
			}

			else if (desired == Float.class || desired == Float.TYPE) {

				try {
					return new Double(source.toString()).floatValue();
				} catch (Exception ex) {
					log.debug("Desired class: 'Float' - source class: '"
							+ source.getClass().getName()
							+ "' -> NaN will be return");
					return new Float(Float.NaN);
				}
			}

			else if (desired == Short.class || desired == Short.TYPE) {

				try {
					// The double goes through an int before narrowing to short, so out-of-range
					// values wrap rather than clamp, e.g. 70000 gives 4464.
					return new Double(source.toString()).shortValue();
				} catch (Exception ex) {
					log.debug("Desired class: 'Short' - source class: '"
							+ source.getClass().getName()
							+ "' -> 0 will be return");
					return new Short((short) 0);
				}
			}

			else if (desired == Byte.class || desired == Byte.TYPE) {

				try {
					// As with Short, the value narrows through int and wraps, e.g. 300 gives 44.
					return new Double(source.toString()).byteValue();
				} catch (Exception ex) {
					log.debug("Desired class: 'Byte' - source class: '"
							+ source.getClass().getName()
							+ "' -> 0 will be return");
					return Byte.valueOf("0");
				}
			}

			else if (desired == Boolean.class || desired == Boolean.TYPE) {

				try {
					// numeric values are true when positive, otherwise parse
					// the text as a boolean
					try {
						// Only strictly positive numbers are true, so "0" and "-1" give false.
						// Text that is not a number falls back to parseBoolean, where only "true"
						// in any case gives true.
						double d = new Double(source.toString());
						return d > 0.0;
					} catch (Exception e) {
						IgnoredException.ignore(e);
						return Boolean.parseBoolean(source.toString());
					}
				} catch (Exception ex) {
					log.debug("Desired class: 'Boolean' - source class: '"
							+ source.getClass().getName()
							+ "' -> false will be return");
					return Boolean.FALSE;
				}
			}

			else if (Calendar.class.isAssignableFrom(desired)) {
				Object ret = Context.jsToJava(source, ScriptRuntime.DateClass);
				Calendar cal = Calendar.getInstance();
				cal.setTime((Date) ret);
				return cal;
			} else if (Timestamp.class.isAssignableFrom(desired)) {
				Object ret = Context.jsToJava(source, ScriptRuntime.DateClass);
				return new java.sql.Timestamp((((Date) ret).getTime()));
			} else if (java.sql.Date.class.isAssignableFrom(desired)) {
				Object ret = Context.jsToJava(source, ScriptRuntime.DateClass);
				return new java.sql.Date((((Date) ret).getTime()));
			} else if (Date.class.isAssignableFrom(desired)) {
				return Context.jsToJava(source, ScriptRuntime.DateClass);
			} else if (Map.class.isAssignableFrom(desired)
					&& source instanceof NativeObject) {
				Map mapToReturn = null;
				try {
					// This instantiates the declared map type through its no-arg constructor.
					// Interfaces, abstract types or inaccessible constructors leave the map null,
					// and a HashMap is used instead.
					mapToReturn = (Map) desired.newInstance();
				} catch (InstantiationException e) {
					log.debug(e.getMessage(), e);
				} catch (IllegalAccessException e) {
					log.debug(e.getMessage(), e);
				}

				if (mapToReturn == null)
					mapToReturn = new HashMap();

				// iterate in nativeObject
				NativeObject nObject = (NativeObject) source;
				Object[] ids = nObject.getAllIds();
				for (Object object : ids) {
					String key = object.toString();
					// A property holding null is stored as a null value, which the fallback map
					// accepts but a declared Hashtable type rejects.
					Object value = nObject.get(key, null);
					Object val = convertArgument(value, Object.class);
					mapToReturn.put(object.toString(), val);
				}
				return mapToReturn;
			}

			// default conversion, left to Rhino
			else {
				return Context.jsToJava(source, desired);
			}

		}
		// Else we generate an default value.
		else {
			// With a null source, primitive targets get a zero or false value, since reflection
			// cannot pass null to a primitive parameter. Wrapper and object types get null.
			if (desired == Integer.TYPE)
				return new Integer(0);
			else if (desired == Long.TYPE)
				return new Long(0);
			else if (desired == Double.TYPE)
				return new Double(0);
			else if (desired == Float.TYPE)
				return new Float(0.0f);
			else if (desired == Short.TYPE)
				return new Short((short) 0);
			else if (desired == Byte.TYPE)
				return new Byte((byte) 0);
			else if (desired == Character.TYPE)
				return new Character((char) 0);
			else if (desired == Boolean.TYPE)
				return Boolean.FALSE;
		}

		return null;
	}

}
