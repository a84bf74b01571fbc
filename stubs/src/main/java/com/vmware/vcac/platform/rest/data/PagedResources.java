// Stand-in for the automation platform's paged REST collection (content plus page metadata).
package com.vmware.vcac.platform.rest.data;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One page of REST resources with its position in the whole result.
 */
@XmlRootElement(name = "pagedResources")
@XmlAccessorType(XmlAccessType.FIELD)
public class PagedResources<T> extends Resources<T> {

    private long size;
    private long totalElements;
    private long totalPages;
    private long number;

    public PagedResources() {
    }

    public PagedResources(Collection<T> content, long size, long number, long totalElements) {
        super(content);
        this.size = size;
        this.number = number;
        this.totalElements = totalElements;
        this.totalPages = size > 0 ? (totalElements + size - 1) / size : 1;
    }

    public long getSize() {
        return size;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public long getTotalPages() {
        return totalPages;
    }

    public long getNumber() {
        return number;
    }
}
