/*
 * DynamicWrapper exposes Java objects to Rhino scripts as script objects whose property reads,
 * writes and lookups go to the wrapped Java object. defineWrapper registers a prototype wrapper
 * under a script name; that prototype holds the Java class, the factory and a table mapping script
 * names to Java member names. Instances come from construct or the static createInstance, share
 * the prototype's class and factory, and take the prototype as their Rhino prototype so that name
 * lookups reach its mapping table. Each property access first asks an IPropertyBean, then
 * DynamicWrapperHelper's dynamic accessors, and finally falls back to a WrappedJavaMethod. All of
 * this runs under a per-wrapper lock.
 */
package ch.dunes.vso.sdk;

import ch.dunes.log.IgnoredException;
import ch.dunes.scripting.common.ISDKObject;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.NoSuchPropertyException;
import ch.dunes.util.ObjectCompare;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays both roles: when isPrototype is set it acts as the script-visible class, and otherwise it
 * acts as one wrapped Java instance.
 */
public class DynamicWrapper extends ScriptableObject implements
    Function, Wrapper, ISDKObject {
  
  private static final Logger log = LoggerFactory
      .getLogger(DynamicWrapper.class);
  
  /**
   * Copied from the prototype into every instance. A factory that is an SDKModuleDescription makes
   * get serve _finderResultAttribute, and getPluginName reports this factory's name.
   */
  private IWrapperFactory m_factory;
  private String m_scriptingName;
  private Scriptable m_prototype;
  /**
   * Filled only on prototype wrappers, because addMapping on an instance forwards to its
   * prototype. Values are DynamicWrapperTranslator objects keyed by script name.
   */
  private Properties m_mapping = new Properties();
  /**
   * Stays null on prototypes. On instances it is set by createInstance(Object[]) or by
   * setJavaObject.
   */
  private Object javaObject;
  private Class<?> javaClass;
  private boolean isPrototype = false;
  /**
   * Monitor for the get, has and put paths, so one wrapper's property accesses do not interleave.
   */
  private final Object locking = new Object();
  /**
   * Used only when a name has no mapping and getLocalName builds a fallback translator.
   */
  private boolean m_strict;
  
  /*
   * Generic factory, used to define DynamicWrapper object prototypes
   */
  public static DynamicWrapper defineWrapper(Scriptable scope, String name,
      Class<?> clazz, IWrapperFactory factory) {
    DynamicWrapper dObject = new DynamicWrapper(name);
    dObject.isPrototype = true;
    dObject.javaClass = clazz;
    dObject.m_factory = factory;
    try {
      // Registration failures are swallowed, so the wrapper is returned even when it was not put
      // into the scope.
      definePrototype(scope, dObject, true);
    }
    catch (Exception e) {
      IgnoredException.ignore(e);
    }
    return dObject;
  }
  
  public static void undefineWrapper(Scriptable scope, String name) {
    try {
      // Removes the name from the scope; any exception is ignored.
      undefinePrototype(scope, name);
    }
    catch (Exception e) {
      IgnoredException.ignore(e);
    }
  }
  
  /*
   * Private Constructor
   */
  private DynamicWrapper(String name) {
    this.m_scriptingName = name;
  }
  
  public String getClassName() {
    return this.m_scriptingName;
  }
  
  public String getTypeOf() {
    return "function";
  }
  
  // get prop
  public Object get(String inputName, Scriptable start) {
    Context.getCurrentContext();
    DynamicWrapperTranslator signature = getLocalName(inputName);
    Object result = null;
    boolean found = false;
    synchronized (this.locking) {
      // Property beans get the first chance; a NoSuchPropertyException leaves found false and
      // moves on to the reflective path.
      if (this.javaObject instanceof IPropertyBean) {
        try {
          result = ((IPropertyBean) this.javaObject).getProperty(inputName);
          found = true;
        }
        catch (NoSuchPropertyException e) {
          found = false;
        }
      }
      // Only wrappers whose factory is an SDKModuleDescription serve this name, and the returned
      // method object skips the javaToJS conversion below.
      if (!found && "_finderResultAttribute".equals(inputName)
          && this.m_factory instanceof SDKModuleDescription) {
        return new ToFinderResultAttributeMethod(this);
      }
      if (!found) {
        // Reads through the mapped Java name, hinting the preferred result type; NOT_FOUND_OBJECT
        // is the sentinel for "no such field or getter".
        result = DynamicWrapperHelper.dynamicGet(this, signature.getJavaName(),
            signature.getPreferedResultType());
        if (result == DynamicWrapperHelper.NOT_FOUND_OBJECT) {
          // findMatchingMethod always returns a new object, so methodExists is the check that
          // decides whether the name resolves to a callable method.
          WrappedJavaMethod njm = findMatchingMethod(signature, start,
              inputName);
          if (njm != null) {
            if (njm.methodExists(this)) {
              result = njm;
              found = true;
            } else {
              log.warn("Property '{}' not found on object: {}", inputName,
                  this.getClassName());
            }
          }
        }
        else {
          found = true;
        }
      }
    }
    if (found == false) {
      // Rhino's NOT_FOUND makes the script see undefined; found values are converted to script
      // values outside the lock.
      return Scriptable.NOT_FOUND;
    }
    return DynamicWrapperHelper.javaToJS(this, result);
  }
  
  public WrappedJavaMethod findMatchingMethod(DynamicWrapperTranslator sign,
      Scriptable start, String scriptingName) {
    // A new method wrapper is built on every lookup, with this wrapper as its parent scope.
    WrappedJavaMethod njm = new WrappedJavaMethod(this.m_factory, sign, scriptingName, this);
    njm.setParentScope(this);
    return njm;
  }
  
  // getElem
  public Object get(int index, Scriptable start) {
    // Indexed reads are not supported and yield null.
    return null;
  }
  
  // hasProp
  public boolean has(String inputName, Scriptable start) {
    DynamicWrapperTranslator signature = getLocalName(inputName);
    if (signature == null) {
      return false;
    }
    boolean result = false;
    synchronized (this.locking) {
      // For property beans the bean alone answers, with no fallback to fields or methods, unlike
      // get.
      if (this.javaObject instanceof IPropertyBean) {
        try {
          ((IPropertyBean) this.javaObject).getProperty(inputName);
          return true;
        }
        catch (NoSuchPropertyException e) {
          return false;
        }
      }
      // This name is reported present for any wrapper that is not a property bean, whatever its
      // factory.
      if ("_finderResultAttribute".equals(inputName)) {
        return true;
      }
      result = DynamicWrapperHelper.dynamicHas(this, signature.getJavaName());
      if (result == false) {
        // Since findMatchingMethod never returns null, any name that reaches this point is
        // reported present.
        WrappedJavaMethod njm = findMatchingMethod(signature, start, inputName);
        if (njm != null) {
          result = true;
        }
      }
      return result;
    }
  }
  
  // has(elem)
  public boolean has(int index, Scriptable start) {
    return false;
  }
  
  // setProp
  public void put(String inputName, Scriptable start, Object value) {
    DynamicWrapperTranslator signature = getLocalName(inputName);
    boolean found = false;
    synchronized (this.locking) {
      if (this.javaObject instanceof IPropertyBean) {
        try {
          // Script values are converted to Java values before the bean sees them.
          value = Definitions.toJavaObject(value);
          ((IPropertyBean) this.javaObject).setProperty(inputName, value);
          found = true;
        }
        catch (NoSuchPropertyException e) {
          found = false;
        }
      }
      if (found == false) {
        try {
          // Returns whether a field or setter accepted the value.
          found = DynamicWrapperHelper.dynamicSet(this, signature.getJavaName(),
              value, inputName);
        }
        catch (SecurityException e) {
          found = false;
        }
        catch (IllegalArgumentException e) {
          // The message lists class, Java member, value and the value's class; the original
          // exception is not attached as the cause.
          throw new IllegalArgumentException(
              "setter value type mismatch "
                  + this.getClassName()
                  + "."
                  + signature.getJavaName()
                  + " = "
                  + value
                  + " ["
                  + (value != null ? value.getClass() : null)
                  + "] ");
        }
      }
    }
    // definePrototype writes "constructor" through this put, and no Java member normally takes it,
    // so without this exemption defining a prototype would throw.
    if (inputName.equals("constructor") == false) {
      if (found == false) {
        throw new EvaluatorException("Property or method '" + inputName
            + "' not found on object " + this.getClassName());
      }
    }
  }
  
  // setElem
  public void put(int index, Scriptable start, Object value) {
  }
  
  // delProp
  public void delete(String name) {
  }
  
  // del(elem)
  public void delete(int index) {
  }
  
  // getPrototype
  public Scriptable getPrototype() {
    return m_prototype;
  }
  
  // setPrototyp
  public void setPrototype(Scriptable prototype) {
    m_prototype = prototype;
  }
  
  // getParent
  public Scriptable getParentScope() {
    return super.getParentScope();
  }
  
  // setParent
  public void setParentScope(Scriptable parent) {
    super.setParentScope(parent);
  }
  
  // getIDs
  public Object[] getIds() {
    return DynamicWrapperHelper.dynamicIds(this);
  }
  
  // defaultValue
  public Object getDefaultValue(java.lang.Class<?> hint) {
    // String and null hints both give the description text; any other hint, such as Number, yields
    // null.
    if (hint == String.class) {
      return _description();
    }
    else if (hint == null) {
      return _description();
    }
    return null;
  }
  
  private String _description() {
    return "DynamicWrapper " + (isPrototype ? "(Class)" : "(Instance)")
        + " : [" + m_scriptingName + "]-[" + javaClass + "] -- VALUE : "
        + javaObject;
  }
  
  // hasInstance
  public boolean hasInstance(Scriptable instance) {
    // A script instanceof check succeeds when the instance's prototype is a wrapper with the same
    // script name, so instances from either creation path match.
    if (instance.getPrototype() instanceof DynamicWrapper) {
      DynamicWrapper otherProto = (DynamicWrapper) instance.getPrototype();
      String otherName = otherProto.getClassName();
      String thisName = this.getClassName();
      if (otherName.equals(thisName)) {
        return true;
      }
    }
    return super.hasInstance(instance);
  }
  
  // call
  public Object call(Context cx, Scriptable scope, Scriptable thisObj,
      Object[] args) throws JavaScriptException {
    // Calling the wrapper as a plain function does nothing and returns null.
    return null;
  }
  
  // construct
  public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
    try {
      // Each reflective failure is logged at debug level and turned into a script
      // EvaluatorException; the illegal-argument case leaves out the underlying message.
      DynamicWrapper object = createInstance(args);
      return object;
    }
    catch (InstantiationException e) {
      log.debug("construct-ERROR", e);
      throw new EvaluatorException("Unable to create object : "
          + this.m_scriptingName + " : " + e.getMessage());
    }
    catch (IllegalAccessException e) {
      log.debug("construct-ERROR", e);
      throw new EvaluatorException("Unable to create object : "
          + this.m_scriptingName + " : " + e.getMessage());
    }
    catch (SecurityException e) {
      log.debug("construct-ERROR", e);
      throw new EvaluatorException("Unable to create object : "
          + this.m_scriptingName + " : " + e.getMessage());
    }
    catch (IllegalArgumentException e) {
      log.debug("construct-ERROR", e);
      throw new EvaluatorException("Unable to create object, illegal arguments : "
          + this.m_scriptingName);
    }
    catch (InvocationTargetException e) {
      log.debug("construct-ERROR", e);
      throw new EvaluatorException("Unable to create object : "
          + this.m_scriptingName + " : " + e.getMessage());
    }
  }
  
  @SuppressWarnings("unused")
  public static void definePrototype(Scriptable scope, Scriptable proto,
      boolean sealed) throws IllegalAccessException, InstantiationException,
      InvocationTargetException {
    // Chains the prototype to Object.prototype, adds a self-referencing constructor, registers it
    // in the scope under its class name and sets the scope as its parent.
    proto.setPrototype(ScriptableObject.getObjectPrototype(scope));
    proto.put("constructor", scope, proto);
    String className = proto.getClassName();
    scope.put(className, scope, proto);
    proto.setParentScope(scope);
  }
  
  public static void undefinePrototype(Scriptable scope, String name)
      throws IllegalAccessException, InstantiationException,
      InvocationTargetException {
    scope.delete(name);
  }
  
  private DynamicWrapper createInstance(Object[] args)
      throws InstantiationException, SecurityException,
      IllegalArgumentException, IllegalAccessException,
      InvocationTargetException {
    DynamicWrapper object = new DynamicWrapper(this.m_scriptingName);
    object.javaClass = this.javaClass;
    object.javaObject = null;
    object.m_factory = this.m_factory;
    // The instance's parent scope is its prototype wrapper, unlike the static createInstance,
    // which uses the caller's scope.
    object.setParentScope(this);
    // Runtime classes of the arguments, with null entries for null arguments; they are used only
    // for the jsConstructor lookup. With no arguments params stays null, which getMethod treats as
    // a lookup with no parameters.
    Class<?>[] params = null;
    if ((args != null) && (args.length > 0)) {
      params = new Class[args.length];
      for (int i = 0; i < args.length; ++i) {
        Object arg = args[i];
        if (arg != null) {
          params[i] = arg.getClass();
        }
        else {
          params[i] = null;
        }
      }
    }
    // Only public constructors are considered, filtered by arity: for two arguments only
    // two-parameter constructors remain.
    Constructor<?>[] constructs = this.javaClass.getConstructors();
    List<Constructor<?>> goodOnes = new ArrayList<Constructor<?>>();
    int needed = 0;
    if (args != null) {
      needed = args.length;
    }
    // matches the arguments count
    for (Constructor<?> constructor : constructs) {
      if (constructor.getParameterTypes().length == needed) {
        goodOnes.add(constructor);
      }
    }
    boolean found = false;
    // LOOP NEEDED since All Methods of the Constructors needs to be tested if
    // they can be fed with the Given Parameters
    for (Constructor<?> goodOne : goodOnes) {
      Object[] realArgs = null;
      // With zero arguments realArgs stays null, which newInstance accepts for a no-arg
      // constructor.
      if (needed > 0) {
        realArgs = new Object[needed];
        try {
          // since goodOne's arguments will exactly match the needed count..
          for (int i = 0; i < needed; ++i) {
            Class<?> desired = goodOne.getParameterTypes()[i];
            Object arg = args[i];
            realArgs[i] = DynamicWrapperHelper.convertArgument(arg, desired);
          }
        }
        catch (Exception e) {
          log.debug("Unable to convert argument for constructor. Continue with the next one...", e);
          // A conversion failure only skips this candidate; an exception thrown by newInstance
          // itself is not caught and ends construction.
          continue; // continue with the next goodOne..
        }
      }
      object.javaObject = goodOne.newInstance(realArgs);
      if (object.javaObject != null) {
        found = true;
        break;
      }
    }
    if (found == false) {
      // If no constructor fitted, the no-arg constructor is used, which throws
      // InstantiationException when the class has none.
      object.javaObject = this.javaClass.newInstance();
    }
    
    // fall back to a "jsConstructor" method
    if (found == false) {
      try {
        // The script arguments are handed to a jsConstructor method on the default-built object;
        // if there is no such method the object stays default-constructed.
        Method m = this.javaClass.getMethod("jsConstructor", params);
        m.invoke(object.javaObject, args);
        found = true;
      }
      catch (NoSuchMethodException e) {
        IgnoredException.ignore(e);
      }
    }
    // Linking to this prototype is what lets getLocalName and addMapping on the instance reach the
    // mapping table.
    object.setPrototype(this);
    return object;
  }
  
  /**
   * Add a mapping to a local member of the javaClass.
   * 
   * @param scriptName
   *          The name of the local scripting name of the member
   * @param className
   *          The name of the java member
   */
  public void addMapping(String scriptName, String className,
      String preferedResult) {
    DynamicWrapper wraper = this;
    // The first mapping for a script name wins; later duplicates are logged and dropped. Mapped
    // translators are never strict.
    if (wraper.isPrototype) {
      if (this.m_mapping.get(scriptName) == null) {
        this.m_mapping.put(scriptName, new DynamicWrapperTranslator(className,
            preferedResult, false));
      }
      else {
        log.error("DynamicWrapper.addMapping in SDK added a method or attribute with the same name twice: {}", scriptName);
      }
    }
    else {
      ((DynamicWrapper) this.getPrototype()).addMapping(scriptName, className,
          preferedResult);
    }
  }
  
  private DynamicWrapperTranslator getLocalName(String scriptName) {
    DynamicWrapper wraper = this;
    DynamicWrapperTranslator result = null;
    if (wraper.isPrototype) {
      result = (DynamicWrapperTranslator) this.m_mapping.get(scriptName);
    }
    else {
      // Assumes an instance's prototype is a DynamicWrapper. The prototype always returns a
      // non-null translator, building the fallback itself, so for instances the prototype's strict
      // flag applies, not the instance's.
      result = ((DynamicWrapper) this.getPrototype()).getLocalName(scriptName);
    }
    if (result == null) {
      // An unmapped name maps to itself: script name "foo" becomes Java name "foo" with no
      // preferred result type.
      result = new DynamicWrapperTranslator(scriptName, null, this.isStrict());
    }
    return result;
  }
  
  // WRAPPER / FUNCTION
  public Object unwrap() {
    return javaObject;
  }
  
  public void setJavaObject(Object original) {
    javaObject = original;
  }
  
  public Object getJavaObject() {
    return javaObject;
  }
  
  public void setStrict(boolean b) {
    m_strict = b;
  }
  
  public boolean isStrict() {
    return m_strict;
  }
  
  public Class<?> getWrappedClass() {
    return javaClass;
  }
  
  public boolean isPrototype() {
    return isPrototype;
  }
  
  protected Object equivalentValues(Object value) {
    if (value instanceof DynamicWrapper) {
      DynamicWrapper other = (DynamicWrapper) value;
      // Two prototypes are equal when their own prototypes are equal. Two instances are equal when
      // their wrapped Java objects are equal. A prototype never equals an instance.
      if (this.isPrototype()) {
        return other.isPrototype()
            && ObjectCompare.equals(this.getPrototype(), other.getPrototype());
      }
      else {
        return (other.isPrototype() == false)
            && ObjectCompare.equals(this.getJavaObject(),
                other.getJavaObject());
      }
    }
    return super.equivalentValues(value);
  }
  
  public static DynamicWrapper createInstance(Scriptable scope, String typeName) {
    // Looks the type up in the top-level scope; the new instance has no Java object until
    // setJavaObject is called, and a name that is not a wrapper gives null.
    Scriptable root = ScriptableObject.getTopLevelScope(scope);
    Object obj = ScriptableObject.getProperty(root, typeName);
    if (obj instanceof DynamicWrapper) {
      DynamicWrapper dw = (DynamicWrapper) obj;
      DynamicWrapper result = new DynamicWrapper(typeName);
      result.javaClass = dw.javaClass;
      result.isPrototype = false;
      result.m_factory = dw.m_factory;
      result.setParentScope(scope);
      result.setPrototype(dw);
      return result;
    }
    return null;
  }
  
  public String toString() {
    return super.toString() + " / " + _description();
  }
  
  public String getPluginName() {
    // Wrappers without a factory report "Server".
    if (m_factory != null) {
      return m_factory.getWrapperName();
    } else {
      return "Server";
    }
  }
  
  protected IWrapperFactory getWrappedFactory() {
    return m_factory;
  }
}
