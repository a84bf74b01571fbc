/*
 * Persists XML content under a composite key made of an object id string and a version string, in
 * the vmo_versionhistorycontent table. The nested ContentId is the embedded primary key. It is
 * either passed to the constructor or set through setCompositeId before the entity is stored.
 */
package com.vmware.o11n.service.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "vmo_versionhistorycontent")
public class VmoVersionhistorycontent {

    /**
     * Embedded composite key. JPA requires such key classes to be Serializable and to compare by
     * value through equals and hashCode.
     */
    @Embeddable
    public static class ContentId implements Serializable {
        public String dunesObjectId;
        public String version;

        /**
         * No-argument constructor for JPA, leaving both key parts null.
         */
        public ContentId() {
            this(null, null);
        }

        public ContentId(final String dunesObjectId, final String version) {
            this.dunesObjectId = dunesObjectId;
            this.version = version;
        }

        @Override
        public int hashCode() {
            // Hashes every non-transient field by reflection, so keys with the same id and version
            // get the same hash.
            return HashCodeBuilder.reflectionHashCode(this);
        }

        @Override
        public boolean equals(final Object obj) {
            // Compares both fields by reflection: keys ("a","1") and ("a","1") are equal, while
            // ("a","1") and ("a","2") are not.
            return EqualsBuilder.reflectionEquals(this, obj);
        }
    }

    public VmoVersionhistorycontent(final ContentId id) {
        this.compositeId = id;
    }

    public VmoVersionhistorycontent() {
    }

    @EmbeddedId
    private ContentId compositeId;

    /**
     * Marks the content as required for bean validation.
     */
    @NotNull
    private String xmlContent;

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(final String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public void setCompositeId(final ContentId id) {
        this.compositeId = id;
    }

    public ContentId getCompositeId() {
        return compositeId;
    }

}
