package com.vmware.vcac.catalog.rest.stubs;

import com.vmware.vcac.platform.content.literals.LiteralMap;
import com.vmware.vcac.platform.data.Serviceable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents resources provided by a supported resource provider.
 * 
 *                      A ResourceType defines properties
 *                     of a given type of resource. It specifies the schema for
 *                     providing resource data and actions. In particular, it will
 *                     provide additional information necessary to display the
 *                     resource's field values within a table view. A ResourceType
 *                     is typically registered and owned by a provider which
 *                     handles the provisioning and administration of associated
 *                     resources. A provider may support any number of resource
 *                     types. For each resource type, there can be any number of
 *                     associated resource actions that can be performed upon a
 *                     resource.
 *                 
 * 
 * <p>Java class for providerResource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="providerResource"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="serviceable"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="catalogItemId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="catalogItemRequestId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="costs" type="resourceCosts" minOccurs="0"/&gt;
 *         &lt;element name="data" type="literalMap" minOccurs="0"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="lease" type="resourceLease" minOccurs="0"/&gt;
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="organization" type="catalogOrganizationReference" minOccurs="0"/&gt;
 *         &lt;element name="owners" type="catalogPrincipal" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="parentResourceId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="resourceTypeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "providerResource", propOrder = {"catalogItemId", "catalogItemRequestId", "costs", "data", "description", "id", "lease", "name", "organization", "owners", "parentResourceId", "resourceTypeId"})
@XmlRootElement(name = "providerResource")
public class ProviderResource
implements Serializable, Serviceable
{

    // Fixed serialization version. Changing it breaks deserialization of instances serialized with
    // the current value.
    private final static long serialVersionUID = 1L;
    // With FIELD access these fields, not the accessors, are what JAXB binds. Renaming one changes
    // the XML element name and must match the propOrder list above.
    protected String catalogItemId;
    protected String catalogItemRequestId;
    // Every element of this type is optional, so any of these fields may be null after
    // unmarshalling.
    protected ResourceCosts costs;
    protected LiteralMap data;
    protected String description;
    protected String id;
    protected ResourceLease lease;
    protected String name;
    protected CatalogOrganizationReference organization;
    // Left null until first read. It stays null when no owners element was present and getOwners()
    // was never called.
    protected List<CatalogPrincipal> owners;
    protected String parentResourceId;
    protected String resourceTypeId;

    /**
     * Gets the value of the catalogItemId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatalogItemId() {
        // May be null, because the schema marks this element as optional.
        return catalogItemId;
    }

    /**
     * Sets the value of the catalogItemId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatalogItemId(String value) {
        this.catalogItemId = value;
    }

    /**
     * Gets the value of the catalogItemRequestId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatalogItemRequestId() {
        return catalogItemRequestId;
    }

    /**
     * Sets the value of the catalogItemRequestId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatalogItemRequestId(String value) {
        this.catalogItemRequestId = value;
    }

    /**
     * Gets the value of the costs property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceCosts }
     *     
     */
    public ResourceCosts getCosts() {
        return costs;
    }

    /**
     * Sets the value of the costs property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceCosts }
     *     
     */
    public void setCosts(ResourceCosts value) {
        this.costs = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link LiteralMap }
     *     
     */
    public LiteralMap getData() {
        // Returns the stored map itself, so changes made through it are visible in this object.
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link LiteralMap }
     *     
     */
    public void setData(LiteralMap value) {
        this.data = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        // Plain string id. Nothing here checks its format or that it is non-null.
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the lease property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceLease }
     *     
     */
    public ResourceLease getLease() {
        return lease;
    }

    /**
     * Sets the value of the lease property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceLease }
     *     
     */
    public void setLease(ResourceLease value) {
        this.lease = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the organization property.
     * 
     * @return
     *     possible object is
     *     {@link CatalogOrganizationReference }
     *     
     */
    public CatalogOrganizationReference getOrganization() {
        return organization;
    }

    /**
     * Sets the value of the organization property.
     * 
     * @param value
     *     allowed object is
     *     {@link CatalogOrganizationReference }
     *     
     */
    public void setOrganization(CatalogOrganizationReference value) {
        this.organization = value;
    }

    /**
     * Gets the value of the owners property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the owners property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOwners().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CatalogPrincipal }
     * 
     * 
     */
    public List<CatalogPrincipal> getOwners() {
        // Lazily creates the list so callers never receive null. The same list is returned on
        // every later call.
        if (owners == null) {
            // Once created, the list stays attached even if it is empty. It is therefore no longer
            // null when the object is marshalled again.
            owners = new ArrayList<CatalogPrincipal>();
        }
        // This is the live list and there is no setter. Owners are added or removed through this
        // reference only.
        return this.owners;
    }

    /**
     * Gets the value of the parentResourceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentResourceId() {
        // Null means no parent id was supplied. This class does not check the value against any
        // other resource.
        return parentResourceId;
    }

    /**
     * Sets the value of the parentResourceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentResourceId(String value) {
        this.parentResourceId = value;
    }

    /**
     * Gets the value of the resourceTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResourceTypeId() {
        // Only the id of the type is stored here, not the type object itself.
        return resourceTypeId;
    }

    /**
     * Sets the value of the resourceTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResourceTypeId(String value) {
        this.resourceTypeId = value;
    }

}
