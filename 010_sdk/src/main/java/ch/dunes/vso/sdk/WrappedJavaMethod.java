/*
 * A Rhino function that stands for a Java method of a plugin object. On each call it asks the
 * translator for the Method that matches thisObj and converts the script arguments to the
 * parameter types. It fills missing trailing parameters with defaults and finds the Java receiver
 * by walking the prototype chain. It then invokes the method under the wrapper's class loader and
 * converts the result back to a script value. Failures are turned into script runtime errors that
 * name the wrapper, the class and the method.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.api.PluginOperationException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a java method in javascript
 * 
 */
public class WrappedJavaMethod extends BaseFunction
{
  protected static Logger log = LoggerFactory.getLogger(WrappedJavaMethod.class);
  /**
   * Supplies the wrapper name used in error messages and the class loader that calls run under.
   */
  private IWrapperFactory m_factory;
  private String methodName;
  /**
   * Chooses the concrete Method for the object a call is made on.
   */
  private DynamicWrapperTranslator m_translator;
  private DynamicWrapper owner;


  public WrappedJavaMethod(IWrapperFactory factory, DynamicWrapperTranslator translator, String name, DynamicWrapper owner)
  {
    m_translator = translator;
    m_factory = factory;
    methodName = name;
    this.owner = owner;
  }

  /**
   * Performs the same lookup as call but invokes nothing.
   */
  public boolean methodExists(Scriptable thisObj)
  {
    Method matchingMethod = m_translator.findMethodForScritable(thisObj);
    if (matchingMethod == null) 
    {
      return false;
    }
    return true;
  }

  @Override
  public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) throws JavaScriptException
  {
    Object result = null;

    // Resolved on every call from thisObj, so the same function object can serve different wrapped
    // classes.
    Method matchingMethod = m_translator.findMethodForScritable(thisObj);

    if (matchingMethod == null)
    {
        String message = String.format( "Method not found : sdk-function : %s:%s.%s", m_factory.getWrapperName(), ((DynamicWrapper)thisObj).getClassName(), m_translator.getDescription());
        throw new EvaluatorException(message);
    }

    Object javaObject = null;

    ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
    // The context class loader is swapped for the duration of the call; the finally block restores
    // the caller's loader even when the call fails.
    Thread.currentThread().setContextClassLoader(m_factory.getWrapperClassLoader());

    try
    {
      if (args.length > matchingMethod.getParameterTypes().length)
      { 
          // too many arguments: don't check, don't complain.
      }
      // The array is sized to the method's parameters, so extra script arguments are never read
      // and are silently dropped.
      Object[] newArgs = new Object[matchingMethod.getParameterTypes().length];
      Class<?>[] argTypes = matchingMethod.getParameterTypes();
      for (int i = 0; i < newArgs.length; i++)
      {
        if (i < args.length)
        {
          newArgs[i] = DynamicWrapperHelper.convertArgument(args[i], argTypes[i]);
        }
        else {
          // Missing trailing parameters get defaults: an empty array, zero or false for
          // primitives, and null otherwise. For example, a method f(String, int, String[]) called
          // with one argument receives the converted string, 0 and an empty String[].
          Class<?> optionalParameterType = matchingMethod.getParameterTypes()[i];
          if (optionalParameterType.isArray())
          {
            
            // creating an empty array
            newArgs[i] = Array.newInstance(optionalParameterType.getComponentType(), 0);
          }
          else if (optionalParameterType.isPrimitive())
          {
            // missing primitive arguments get their default value
            if (optionalParameterType == byte.class)  { newArgs[i] = (byte)  0;}
            else if (optionalParameterType == short.class) { newArgs[i] = (short) 0;}
            else if (optionalParameterType == int.class) { newArgs[i] = 0;}
            else if (optionalParameterType == long.class) { newArgs[i] = (long)0;}
            else if (optionalParameterType == float.class) { newArgs[i] = (float)0;}
            else if (optionalParameterType == double.class) { newArgs[i] = (double)0;}
            else if (optionalParameterType == char.class) { newArgs[i] = (char)0;}
            else if (optionalParameterType == boolean.class) { newArgs[i] = false;}
          }
          else
          {
            newArgs[i] = null;
          }
        }
      }
      // For an instance method, the prototype chain is searched from thisObj for a Wrapper whose
      // unwrapped object is an instance of the declaring class; reaching the end of the chain
      // reports the method as not found.
      if (!Modifier.isStatic(matchingMethod.getModifiers())) 
      {
          Scriptable o = thisObj;
          Class<?> c = matchingMethod.getDeclaringClass();
          for (;;) 
          {
              if (o == null) 
              {
                  String message = String.format( "Method not found : sdk-function : %s/%s/%s", m_factory.getWrapperName(), ((DynamicWrapper)thisObj).getClassName(), getFunctionName());
                  throw new EvaluatorException(message.toString());
              }
              if (o instanceof Wrapper) 
              {
                  javaObject = ((Wrapper)o).unwrap();
                  if (c.isInstance(javaObject)) 
                  {
                      break;
                  }
              }
              o = o.getPrototype();
          }
      } 
      else 
      {
          javaObject = null; // don't need an object for a static method
      }
      log.debug("Calling method : {}", matchingMethod);
      matchingMethod.setAccessible(true); // yes, call methods which are not public, of nonpublic classes
      result = matchingMethod.invoke(javaObject, newArgs);
      
      if (result != null)
      {
        log.debug("Pre-Result : {} - {}", result.getClass(), result);
      }
      else
      {
        log.debug("Pre-Result : NULL");
      }
      // The Java result is converted into a script value before it is returned.
      result =  DynamicWrapperHelper.javaToJS(scope,result);
      log.debug("Post-Result : {}", result);
    } 
    catch (WrappedException ex) 
    {
      String message = String.format("VSO-SDK Module error : %s\n sdk-function : %s/%s/%s\n", ex.getMessage() , m_factory.getWrapperName(), ((DynamicWrapper)thisObj).getClassName(), getFunctionName());
      throw Context.reportRuntimeError(message.toString());
    } 
    catch (EvaluatorException ex) 
    {
      // Rethrown as is, so the "Method not found" message keeps its text.
      throw ex;
    } 
    catch (InvocationTargetException ex)
    {
      log.debug("Invocation exception during '{}' call on object '{}'" , matchingMethod, javaObject , ex);
      // The exception thrown by the plugin method supplies the message; when that message is
      // empty, its toString is used instead.
      Throwable nat = ex.getTargetException();
      String message = nat.getMessage();
      if(message == null || message.length() == 0){
        throw Context.reportRuntimeError(nat.toString());
      }
      throw Context.reportRuntimeError(message);
    } 
    catch (IllegalArgumentException ex)
    {
      // Method.invoke throws this when an argument does not fit its parameter type, or when the
      // receiver is not an instance of the declaring class.
      String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
      String message = String.format("Unable to call java method name '%s.%s()', reason: %s", matchingMethod.getDeclaringClass().getName(), matchingMethod.getName(), exceptionMessage);
      throw Context.reportRuntimeError(message);
    }
    catch (PluginOperationException ex)
    {
        // The plugin's message is passed on without further context.
        String message = ex.getMessage();
        throw Context.reportRuntimeError(message);
    }
    
    catch (Exception ex)
    {
        String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
        String message = String.format("Plugin error in calling java method name '%s.%s()', reason: %s", matchingMethod.getDeclaringClass().getName(), matchingMethod.getName(), exceptionMessage);
        throw Context.reportRuntimeError(message);
}
    finally
    {
      Thread.currentThread().setContextClassLoader(oldClassLoader);
    }

    return result;
}

  /**
   * Throws for every type hint, so a script that uses this function as a primitive value, for
   * example in string concatenation, gets a "property not found" error.
   */
  @Override
  public Object getDefaultValue(java.lang.Class<?> typeHint)
  {
    throw new EvaluatorException("Property named '" + methodName + "' not found for object : " + owner.getClassName());
  }
}
