package com.vmware.o11n.service.event;

import org.springframework.context.ApplicationEvent;

/**
 * The plug-in installation has run; the source tells whether it succeeded.
 */
public class PluginsInstalledEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * The flag itself is the event source, so isInstalled can read it back from getSource.
     */
    public PluginsInstalledEvent(boolean installed) {
        super(Boolean.valueOf(installed));
    }

    public boolean isInstalled() {
        // Only the constructor above sets the source, so it is always a Boolean here.
        return ((Boolean) getSource()).booleanValue();
    }
}
