/*
 * Carries the per-element updates sent back for a form, as a message that JAXB and Jackson can
 * serialize. The root holds a list of ElementUpdateEntry objects. Each entry names an element by
 * id and carries its allowed values and a map of facet values. The list is created on first
 * access, so the add and lookup methods also work on a response built with the no-argument
 * constructor or given a null list.
 */
package com.vmware.vcac.platform.content.forms.comms;

import com.vmware.vcac.platform.content.facets.Constraint;
import com.vmware.vcac.platform.content.facets.FacetValueMap;
import com.vmware.vcac.platform.content.fields.PermissibleValue;
import com.vmware.vcac.platform.content.literals.Literal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonProperty;

@XmlRootElement(name = "formUpdateResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class ElementMetadataResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * In XML this is a wrapper of elementUpdate elements and in JSON an elementUpdates property,
     * with annotations for both the org.codehaus and com.fasterxml Jackson packages.
     */
    @XmlElement(name = "elementUpdate", type=ElementUpdateEntry.class)
    @XmlElementWrapper
    @JsonProperty("elementUpdates")
    @com.fasterxml.jackson.annotation.JsonProperty("elementUpdates")    
    protected List<ElementUpdateEntry> elementUpdates;
    
    public ElementMetadataResponse() {
        super();
    }
    
    public ElementMetadataResponse(List<ElementUpdateEntry> elementUpdates) {
        super();
        setElementUpdates(elementUpdates);
    }
    
    /**
     * Replaces a null list with an empty ArrayList on demand, so callers never get null and
     * additions persist in the stored list.
     */
    public List<ElementUpdateEntry> getElementUpdates() {
        if (elementUpdates == null) {
            elementUpdates = new ArrayList<ElementUpdateEntry>();
        }
        return elementUpdates;
    }
    
    /**
     * Stores the given list reference; a null value is turned into an empty list by the getter
     * later.
     */
    public void setElementUpdates(List<ElementUpdateEntry> value) {
        this.elementUpdates = value;
    }
    
    public void addElementUpdateEntry(ElementUpdateEntry value) {
        getElementUpdates().add(value);
    }
    
    public void addElementUpdateEntry(String id, List<PermissibleValue> permissibleValues, FacetValueMap facets) {
         getElementUpdates().add(new ElementUpdateEntry(id, permissibleValues, facets));
    }
    
    /**
     * Scans in list order and returns the first entry whose id equals the given one, or null when
     * none does; with duplicate ids only the first is found.
     */
    public ElementUpdateEntry getElementUpdateEntry(String id) {
        for (ElementUpdateEntry e: getElementUpdates()) {
            if (e.getId().equals(id)) {
                return e;
            }
        }
        return null;
    }
    
    @XmlType(name = "updateElementEntry")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ElementUpdateEntry implements Serializable {
        private static final long serialVersionUID = 1L;  
     
        /**
         * Written as a required XML attribute and used as the key by getElementUpdateEntry.
         */
        @XmlAttribute(required=true)
        protected String id;
        
        /**
         * In XML each permissible value appears as a value element inside a wrapper.
         */
        @XmlElement(name = "value", type = PermissibleValue.class)
        @XmlElementWrapper
        @JsonProperty("permissibleValues")
        @com.fasterxml.jackson.annotation.JsonProperty("permissibleValues")
        protected List<PermissibleValue> permissibleValues;

        /**
         * nillable lets a null facet map be written as an explicit nil element instead of being
         * omitted.
         */
        @XmlElement(nillable = true)
        protected FacetValueMap facetValues;
        
        public ElementUpdateEntry() {
            // Both shorter constructors delegate to the three-argument one, leaving the fields
            // they don't set null.
            this(null);
        }
        
        public ElementUpdateEntry(String id) {
            this(id, null, null);
        }
        
        public ElementUpdateEntry(String id, List<PermissibleValue> permissibleValues, FacetValueMap facets) {
            this.id = id;
            this.permissibleValues = permissibleValues;
            this.facetValues = facets;
        }

        public String getId() {
            return this.id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public List<PermissibleValue> getPermissibleValues() {
            return this.permissibleValues;
        }
        
        public void setPermissibleValues(List<PermissibleValue> permissibleValues) {
            this.permissibleValues = permissibleValues;
        }
        
        public FacetValueMap getFacetValues() {
           return this.facetValues;
        }
        
        public void setFacetValues(FacetValueMap value) {
             this.facetValues = value;
        }
        
        /**
         * Wraps the plain class-to-literal map in a new FacetValueMap, replacing any earlier facet
         * values.
         */
        public void setFacetValuesAsMap(Map<Class<? extends Constraint>, Literal> value) {
            this.facetValues = new FacetValueMap(value);
        }
    }
}
