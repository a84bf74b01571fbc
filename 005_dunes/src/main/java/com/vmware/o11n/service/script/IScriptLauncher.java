package com.vmware.o11n.service.script;

/**
 * TODO
 */
public interface IScriptLauncher {
}
