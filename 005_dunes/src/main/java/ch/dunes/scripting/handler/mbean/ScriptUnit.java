/*
 * Holds one piece of script work: the source, its input properties and the names of the values to
 * export afterwards. A context worker thread calls executeScript, which imports the inputs into
 * the scripting object, runs the script, reads back the outputs and records any exception.
 * Finished is signalled through the volatile state and the locker monitor, and waitForFinished
 * blocks the submitting thread until then. The caller then reads hasError, getErrorMessage and
 * getOutputs. When a function name is given, the script is wrapped so its return value lands in
 * _retVal.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.scripting.common.ScriptProperty;
import ch.dunes.scripting.server.script.MainScriptingObject;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.AttributesConverterHelper;

import java.util.Vector;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptUnit {
	public enum State { idle, running, finished };
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Volatile because the submitting thread polls it without taking this unit's monitor.
	 */
	private volatile State state = State.idle;
	
	private String script;
	private ScriptProperty[] args;
	private String[] desiredReturn;

	private ScriptProperty[] out;
	private String identifier;
	/**
	 * Every exception from a run is kept here rather than thrown to the worker thread.
	 */
	private Exception error;
	
	private String functionName = null;
	private String actionFullName = null;
	
	private Object locker = new Object();
	
	public ScriptUnit(IUserToken user, String script, ScriptProperty[] args, String[] desiredReturn) {
		this.script = script;
		this.desiredReturn = desiredReturn;
		this.args = args;
		// A null argument array becomes empty, so later loops over args need no null check.
		if (args == null) this.args = new ScriptProperty[0];
	}

	public ScriptUnit(IUserToken user, String script, ScriptProperty[] args, String[] desiredReturn, String functionName, String actionFullName) {
		this(user, script, args, desiredReturn);
		this.functionName = functionName;
		// Runs after the delegated constructor so args is never null here. Example: function "f",
		// args a and b, body "return a+b;" gives "function f(a, b) {\nreturn a+b;\n}\n_retVal =
		// f(a, b);\n".
		if(functionName != null) this.script = buildFunctionScript();
		this.actionFullName = actionFullName;
	}

	public synchronized void executeScript(MainScriptingObject main, IObjectFactory factory) {
		String[] toClean = null;
		try {
			state = State.running;
			if ( main == null )
				throw new NullPointerException( "Main scripting object cannot be null" );

            if(actionFullName != null) {
                // push action name to logging service
                main.pushAdditionalLogInfo(actionFullName);
            }
			
			// The names returned here are deleted from the scope in the finally block, so inputs
			// don't leak into later units on the same context.
			toClean = populateInputs(main, factory);
			
			main.executeScript(script, identifier);
			out = populateOutputs(main, desiredReturn);
			
		} catch (Exception ex) {			
			error = ex;
		} finally {
			// Finished is signalled before the deletions below, so the waiting caller may resume
			// while this thread still cleans up.
			synchronized (locker) {
				state = State.finished;
				locker.notifyAll();
			}
			
			if (toClean != null) {
				for (String string : toClean) {
					main.delete( string );
				}
			}
			
			if(isFunction()) {
				log.debug("--Deleting '" + functionName + "' from context");
				main.delete(functionName);
			}
		}
	}

	
	/**
	 * Only names that exist as properties of the scripting object are exported; absent names are
	 * skipped silently. Results keep the order of desiredReturn, and a null list gives an empty
	 * array.
	 */
	private ScriptProperty[] populateOutputs(MainScriptingObject main, String[] desiredReturn) throws ConvertorException, UnsupportedTypeException {
		Vector<ScriptProperty> results = new Vector<ScriptProperty>();
		if (desiredReturn != null) {
				
			for (String desired : desiredReturn) {
				if ( ScriptableObject.hasProperty( main, desired) ) {
					Object other = ScriptableObject.getProperty( main, desired );
					
					if(other instanceof Undefined) log.warn(String.format("Execution of action %s returned a javascript 'undefined' value. Perhaps a return statement is missing in this action? Will be converted to null.", actionFullName));
					
					Object converted = AttributesConverterHelper.convertFromScripting( other, new ConvertorContext() );
					ScriptProperty sp = ScriptProperty.createScriptProperty(desired, converted);
					results.add(sp);
				}
			}
		}
				
		ScriptProperty[] ret = new ScriptProperty[results.size()];
		return results.toArray(ret);
	}

	
	/**
	 * Arguments with a null name are skipped. A non-null string value is converted to an object
	 * using its declared type and the factory, and a null value sets the property to null. Returns
	 * the names it set.
	 */
	private String[] populateInputs(MainScriptingObject main, IObjectFactory factory) throws ConvertorException, UnsupportedTypeException {
		if (args == null)
			return new String[0];
		Vector<String> changed = new Vector<String>();
		for (ScriptProperty sp : args) {
			if ( sp.getName() != null ) {
				String sValue = sp.getValue();
				if ( sValue != null) {
					Object value = TypeConverter.getSharedConverter().toObject( sp.getType(), sValue, factory );
					main.setExternalProperty( sp.getName(), value );
				}
				else
					main.setProperty( sp.getName(), null );

				changed.add( sp.getName() );
			}
		}
		
		String[] ret = new String[changed.size()];
		return changed.toArray(ret);
	}
	
	
	public boolean isIdle() {
		return state == State.idle;
	}
	
	public boolean isFinished() {
		return state == State.finished;
	}
	
	/**
	 * Waits in 3 s slices, so a notify that fires between the isFinished check and wait delays the
	 * caller by at most about 3 s.
	 */
	public void waitForFinished() throws InterruptedException {
		while( ! isFinished() ) {
			synchronized (locker) {
				locker.wait(3000);
			}
		}
	}
	
	public ScriptProperty[] getOutputs() {
		return out;
	}
	
	public boolean hasError() {
		return error != null;
	}
	
	public String getErrorMessage() {
		if (error != null && error.getMessage() != null) {
			return error.getMessage();
		}
		return "Unknown error";
	}
	
	
	public boolean isFunction() {
		return functionName != null;
	}
	
	
	private String buildFunctionScript() {
	    
        String paramsList = buildParamsList();
        StringBuffer functionString = new StringBuffer("function " + functionName + "(");
        functionString.append(paramsList);
        functionString.append(") {\n");
        functionString.append(script);
        functionString.append("\n}\n");
        functionString.append("_retVal = " + functionName + "(");
        functionString.append(paramsList);
        functionString.append(");\n");
        
	    return functionString.toString();
	}//buildFunctionScript

	
	/**
	 * Joins the argument names with ", ", e.g. a, b, c gives "a, b, c"; no arguments give an empty
	 * string.
	 */
	private String buildParamsList() {
	    StringBuffer paramsList = new StringBuffer();
	    
	    for (int ii=0; ii < args.length; ii++) {
	        
	        if (args != null && args.length > 0) {
	            
	               //building the comma-separated parameters list of the function
	                paramsList.append(args[ii].getName());
	                if (ii < (args.length-1))
	                    paramsList.append(", ");
	        }
	    }
	    
	    return paramsList.toString();
	}//buildParamsList
	
}
