package com.vmware.vcac.catalog.rest.stubs;

import com.vmware.vcac.platform.content.tables.TableView;
import com.vmware.vcac.platform.data.Serviceable;
import com.vmware.vcac.platform.rest.data.AbstractIdentifiableResource;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a specific kind of resource. This is the root aggregate of a
 *                     resource type. The ResourceType defines properties of a given
 *                     type of resource. It specifies the schema for providing
 *                     resource data and actions. In particular, it will provide
 *                     additional information necessary to display the resource's
 *                     field values within a table view. A ResourceType is typically
 *                     registered and owned by a provider which handles the
 *                     provisioning and administration of associated resources. A
 *                     provider may support any number of resource types. For each
 *                     resource type, there can be any number of associated resource
 *                     actions that can be performed upon a resource. See the
 *                     ResourceAction class for more details.
 * 
 *                 
 * 
 * <p>Java class for resourceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="resourceType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="abstractIdentifiableResource"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="callbacks" type="resourceCallbackSupport" minOccurs="0"/&gt;
 *         &lt;element name="costFeatures" type="resourceCostFeatures" minOccurs="0"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="forms" type="resourceForms" minOccurs="0"/&gt;
 *         &lt;element name="iconId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="listView" type="tableView"/&gt;
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="organization" type="catalogOrganizationReference" minOccurs="0"/&gt;
 *         &lt;element name="parentTypeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="pluralizedName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="primary" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="providerTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="schema" type="schemaInfo" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceType", propOrder = {"callbacks", "costFeatures", "description", "forms", "iconId", "id", "listView", "name", "organization", "parentTypeId", "pluralizedName", "primary", "providerTypeId", "schema"})
@XmlRootElement(name = "resourceType")
public class ResourceType
extends AbstractIdentifiableResource<String>
implements Serializable, Serviceable
{

    // Fixed serialization version. Changing it breaks deserialization of instances serialized with
    // the current value.
    private final static long serialVersionUID = 1L;
    // With FIELD access these fields are bound to XML in the propOrder listed above. Adding or
    // renaming one needs a matching propOrder entry.
    protected ResourceCallbackSupport callbacks;
    protected ResourceCostFeatures costFeatures;
    protected String description;
    protected ResourceForms forms;
    protected String iconId;
    // Backs the overridden getId and setId below, so the id lives in this field of the subclass.
    protected String id;
    // The schema marks this element as required, but the field may still be null until it is set.
    protected TableView listView;
    protected String name;
    protected CatalogOrganizationReference organization;
    protected String parentTypeId;
    protected String pluralizedName;
    // A primitive, so an absent primary element leaves it false. A missing value cannot be told
    // apart from an explicit false.
    protected boolean primary;
    protected String providerTypeId;
    protected SchemaInfo schema;

    /**
     * Gets the value of the callbacks property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceCallbackSupport }
     *     
     */
    public ResourceCallbackSupport getCallbacks() {
        return callbacks;
    }

    /**
     * Sets the value of the callbacks property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceCallbackSupport }
     *     
     */
    public void setCallbacks(ResourceCallbackSupport value) {
        this.callbacks = value;
    }

    /**
     * Gets the value of the costFeatures property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceCostFeatures }
     *     
     */
    public ResourceCostFeatures getCostFeatures() {
        return costFeatures;
    }

    /**
     * Sets the value of the costFeatures property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceCostFeatures }
     *     
     */
    public void setCostFeatures(ResourceCostFeatures value) {
        this.costFeatures = value;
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
     * Gets the value of the forms property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceForms }
     *     
     */
    public ResourceForms getForms() {
        return forms;
    }

    /**
     * Sets the value of the forms property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceForms }
     *     
     */
    public void setForms(ResourceForms value) {
        this.forms = value;
    }

    /**
     * Gets the value of the iconId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIconId() {
        return iconId;
    }

    /**
     * Sets the value of the iconId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIconId(String value) {
        this.iconId = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getId() {
        // Overrides the inherited accessor to read this class's own id field.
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
    @Override
    public void setId(String value) {
        // Overrides the inherited setter to write this class's own id field. Callers of the base
        // type therefore reach this field.
        this.id = value;
    }

    /**
     * Gets the value of the listView property.
     * 
     * @return
     *     possible object is
     *     {@link TableView }
     *     
     */
    public TableView getListView() {
        // May be null even though the schema requires listView.
        return listView;
    }

    /**
     * Sets the value of the listView property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableView }
     *     
     */
    public void setListView(TableView value) {
        this.listView = value;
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
     * Gets the value of the parentTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParentTypeId() {
        return parentTypeId;
    }

    /**
     * Sets the value of the parentTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParentTypeId(String value) {
        this.parentTypeId = value;
    }

    /**
     * Gets the value of the pluralizedName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPluralizedName() {
        // Separate from name and never derived from it. It is whatever value was set or
        // unmarshalled.
        return pluralizedName;
    }

    /**
     * Sets the value of the pluralizedName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPluralizedName(String value) {
        this.pluralizedName = value;
    }

    /**
     * Gets the value of the primary property.
     * 
     */
    public boolean isPrimary() {
        // False when the element was absent, because of the primitive default.
        return primary;
    }

    /**
     * Sets the value of the primary property.
     * 
     */
    public void setPrimary(boolean value) {
        // Assigns directly. There is no way to restore an "unset" state.
        this.primary = value;
    }

    /**
     * Gets the value of the providerTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProviderTypeId() {
        return providerTypeId;
    }

    /**
     * Sets the value of the providerTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProviderTypeId(String value) {
        // Accepts null even though the schema requires this element.
        this.providerTypeId = value;
    }

    /**
     * Gets the value of the schema property.
     * 
     * @return
     *     possible object is
     *     {@link SchemaInfo }
     *     
     */
    public SchemaInfo getSchema() {
        // Optional. It is null when the schema element is absent.
        return schema;
    }

    /**
     * Sets the value of the schema property.
     * 
     * @param value
     *     allowed object is
     *     {@link SchemaInfo }
     *     
     */
    public void setSchema(SchemaInfo value) {
        this.schema = value;
    }

}
