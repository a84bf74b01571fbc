package com.vmware.o11n.web.presentation.model.constraint;

import ch.dunes.model.Attribute;

import com.vmware.o11n.web.presentation.model.Field;

import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A server-side check written as an OGNL expression over the values of the presentation; it is not sent to
 * clients.
 */
@XmlTransient
public class OgnlConstraint extends SimpleConstraint {

    /**
     * The expression is evaluated when the field is validated; nothing is kept from the evaluation here.
     */
    @Override
    protected void doApplyValue(Field field, Object value, Map<String, Attribute> currentValues) {
    }
}
