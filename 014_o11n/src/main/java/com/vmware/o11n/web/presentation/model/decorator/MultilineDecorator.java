/*
 * A client-side decorator whose apply does nothing. Its qualifier is stored but never evaluated,
 * and the element is left unchanged.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;

import com.vmware.o11n.web.presentation.model.PresentationElement;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "multilineDecorator")
@XmlAccessorType(XmlAccessType.FIELD)
public class MultilineDecorator
    extends BaseDecorator implements ClientDecorator {

    /**
     * Replaces the base apply entirely, so doApplyValue is never reached and no convertor
     * exception can arise.
     */
    @Override
    public void apply(final PresentationElement element, final IVSOFactoryClient factoryClient,
                      final Map<String, Attribute> currentValues) {
        // empty implementation
    }
}
