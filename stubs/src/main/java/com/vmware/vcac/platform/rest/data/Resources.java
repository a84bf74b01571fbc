// Stand-in for the automation platform's REST collection wrapper (a list of content items).
package com.vmware.vcac.platform.rest.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A collection of REST resources.
 */
@XmlRootElement(name = "resources")
@XmlAccessorType(XmlAccessType.FIELD)
public class Resources<T> implements Iterable<T> {

    @XmlAnyElement(lax = true)
    private List<T> content = new ArrayList<T>();

    public Resources() {
    }

    public Resources(Collection<T> content) {
        if (content != null) {
            this.content.addAll(content);
        }
    }

    public List<T> getContent() {
        return content;
    }

    @Override
    public Iterator<T> iterator() {
        return content.iterator();
    }
}
