/*
 * Logger that discards every message; Logger.getLogger returns one while no LogFactory has been
 * set, so callers can log without checking for null.
 */
package com.vmware.licensecheck;

/**
 * NULL Logger that outputs nothing.
 */
class NullLogger extends Logger {
    public NullLogger() {
    }
    
    @Override
    public void trace(Object... message) {};
    
    @Override
    public void debug(Object... message) {};
    
    @Override
    public void error(Object... message) {};
    
    @Override
    public void info(Object... message) {};
    
    @Override
    public void warn(Object... message) {};
    
    @Override
    public void fatal(Object... message) {};
}
