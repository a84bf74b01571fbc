/*
 * Abstract logger whose subclasses emit messages at six severities, with a process-wide factory
 * and level filter kept in static fields. getLogger asks the factory set by setLogFactory, or
 * returns a new NullLogger when none is set, so the factory should be installed before loggers are
 * fetched.
 */
package com.vmware.licensecheck;

public abstract class Logger {

	/**
	 * log levels
	 */
	public static enum Level {
		ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF,
	}
	/**
	 * Static, so setLevel on any instance changes the filtering for every logger.
	 */
	private static Level filterLevel = Level.INFO;
	private static LogFactory FACTORY;
    
	abstract public void trace(Object... message);
	
    abstract public void debug(Object... message);
    
    abstract public void info(Object... message);

    abstract public void warn(Object... message);
        
    abstract public void error(Object... message);

    abstract public void fatal(Object... message);

    public static void setLogFactory(LogFactory factory) {
    	FACTORY = factory;
    }
        
    public static Logger getLogger(Class<?> clazz) {
    	if (FACTORY == null) {
    		return (new NullLogger());
    	}
    	return (FACTORY.getLogger(clazz));
    }
    
    public void setLevel(Level level) {
    	filterLevel = level;
    }
    
    /**
     * True when level is at or after the filter in enum order: with the default INFO, WARN passes
     * and DEBUG does not.
     */
    protected boolean isOutputLevel(Level level) {
    	if (level.compareTo(filterLevel) >= 0) {
    		return(true);
    	}
    	return(false);
    }
 
}
