/*
 * Root element service-descriptors wrapping ServiceDescriptor entries, each written as a service
 * element in insertion order. The list starts empty rather than null, so add works at once;
 * setDescriptors swaps in the caller's list as is, and add then needs that list to be non-null.
 */
package com.vmware.o11n.web.common.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "service-descriptors")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceDescriptorList {

    public ServiceDescriptorList() {
    }

    @XmlElement(name = "service")
    private List<ServiceDescriptor> descriptors = new ArrayList<ServiceDescriptor>();

    public void add(ServiceDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    public List<ServiceDescriptor> getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(List<ServiceDescriptor> descriptors) {
        this.descriptors = descriptors;
    }
}
