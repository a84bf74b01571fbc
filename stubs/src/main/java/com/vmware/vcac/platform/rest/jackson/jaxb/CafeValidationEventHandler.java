// Stand-in for the automation platform's JAXB validation handler: warnings are logged and skipped, errors stop unmarshalling.
package com.vmware.vcac.platform.rest.jackson.jaxb;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JAXB validation handler of the REST clients.
 */
public class CafeValidationEventHandler implements ValidationEventHandler {

    private static final Logger logger = LoggerFactory.getLogger(CafeValidationEventHandler.class);

    @Override
    public boolean handleEvent(ValidationEvent event) {
        if (event.getSeverity() == ValidationEvent.WARNING) {
            logger.warn("JAXB validation warning: {}", event.getMessage());
            return true;
        }
        logger.error("JAXB validation error: {}", event.getMessage());
        return false;
    }
}
