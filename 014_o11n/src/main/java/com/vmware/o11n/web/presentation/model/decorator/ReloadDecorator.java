/*
 * A client-side decorator that never evaluates its qualifier: apply is a no-op, and any two
 * instances compare equal.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;

import com.vmware.o11n.web.presentation.model.PresentationElement;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "refreshOnChangeDecorator")
@XmlAccessorType(XmlAccessType.FIELD)
public class ReloadDecorator
    extends BaseDecorator implements ClientDecorator {

    @Override
    public void apply(final PresentationElement element, final IVSOFactoryClient factoryClient,
                      final Map<String, Attribute> currentValues) {
        // empty implementation
    }

    @Override
    public boolean equals(final Object obj) {
        // Needs an exact class match, so every ReloadDecorator equals every other one whatever its
        // qualifier, while a subclass instance does not.
        return (obj != null) && obj.getClass().equals(ReloadDecorator.class);
    }
}
