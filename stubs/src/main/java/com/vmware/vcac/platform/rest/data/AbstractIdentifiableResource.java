// Stand-in for the automation platform's base of REST resources that carry an id.
package com.vmware.vcac.platform.rest.data;

import javax.xml.bind.annotation.XmlTransient;

/**
 * A REST resource with an id; subclasses keep the id in their own field.
 */
@XmlTransient
public abstract class AbstractIdentifiableResource<T> {

    public AbstractIdentifiableResource() {
    }

    public abstract T getId();

    public abstract void setId(T id);
}
