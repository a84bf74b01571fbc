// Stand-in for the automation platform's XML converter of resource collections (Resources/PagedResources) through JAXB.
package com.vmware.vcac.platform.rest.client.support;

import org.springframework.http.converter.xml.MarshallingHttpMessageConverter;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

import com.vmware.vcac.platform.rest.data.Resources;

/**
 * Reads and writes {@link Resources} (and subclasses) as XML with the given marshaller.
 */
public class ResourceSupportHttpMessageConverter extends MarshallingHttpMessageConverter {

    public ResourceSupportHttpMessageConverter(Jaxb2Marshaller marshaller) {
        super(marshaller);
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return Resources.class.isAssignableFrom(clazz);
    }
}
