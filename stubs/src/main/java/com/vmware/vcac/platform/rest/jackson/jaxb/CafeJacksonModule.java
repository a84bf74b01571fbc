// Stand-in for the automation platform's Jackson module: JSON mapping that honours the JAXB annotations of the REST data classes.
package com.vmware.vcac.platform.rest.jackson.jaxb;

import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

/**
 * Makes Jackson read the JAXB annotations (alongside its own) of the REST data classes.
 */
public class CafeJacksonModule extends JaxbAnnotationModule {

    private static final long serialVersionUID = 1L;

    public CafeJacksonModule() {
        super();
        setPriority(Priority.SECONDARY);
    }

    @Override
    public String getModuleName() {
        return "CafeJacksonModule";
    }
}
