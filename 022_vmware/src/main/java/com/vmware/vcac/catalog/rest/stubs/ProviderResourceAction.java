package com.vmware.vcac.catalog.rest.stubs;

import com.vmware.vcac.platform.content.criteria.Clause;
import com.vmware.vcac.platform.data.Serviceable;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents an action that can be performed against
 *                     resources (instances) associated with a given resource type.
 *                     Actions for a particular resource type will not necessarily
 *                     be provided by the provider that provides the resource
 *                     itself.
 * 
 *                     Resource Actions are typically displayed by client applications
 *                     as individual buttons for each action the end user can
 *                     perform on a given resource. They can be performed
 *                     immediately (e.g. a start or stop command) or they can present
 *                     some dialog prompts to the user (e.g. a scale operation may
 *                     require a sliding number). Arguments collected from user
 *                     input can then be used by the action when invoked. Actions
 *                     can execute asynchronously — responding to user input on a
 *                     completed async action is handled in same way as a
 *                     ResourceOperation elsewhere within appworks. The specific
 *                     implementation for a ResourceAction is provided with its
 *                     associated provider. See the ResourceActionProvider
 *                     interface for more details.
 * 
 *                     One or more forms may be defined to allow collecting user
 *                     input. The forms may optionally be dynamically generated
 *                     based upon a particular resource instance (contained within
 *                     the resourceActionFormContext parameter when retrieving those
 *                     forms).
 * 
 * 
 * <p>Java class for providerResourceAction complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="providerResourceAction"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="serviceable"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="iconId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="providerTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="targetResourceTypeId" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="targetCriteria" type="clause" minOccurs="0"/&gt;
 *         &lt;element name="organization" type="catalogOrganizationReference" minOccurs="0"/&gt;
 *         &lt;element name="forms" type="resourceActionForms" minOccurs="0"/&gt;
 *         &lt;element name="appearsAfterOperationId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "providerResourceAction", propOrder = {"id", "name", "description", "iconId", "providerTypeId", "targetResourceTypeId", "targetCriteria", "organization", "forms", "appearsAfterOperationId"})
@XmlRootElement(name = "providerResourceAction")
public class ProviderResourceAction
implements Serializable, Serviceable
{

    // Fixed serialization version. Changing it breaks deserialization of instances serialized with
    // the current value.
    private final static long serialVersionUID = 1L;
    // required = true affects the generated schema and the XML binding only. Nothing in this class
    // rejects a null id.
    @XmlElement(required = true)
    protected String id;
    // Required by the schema, but still null until it is set or unmarshalled.
    @XmlElement(required = true)
    protected String name;
    // Optional. It is null when the element is absent.
    protected String description;
    protected String iconId;
    // A required element. It identifies the provider type by id only.
    @XmlElement(required = true)
    protected String providerTypeId;
    // Required. It names the resource type whose instances this action targets, by id only.
    @XmlElement(required = true)
    protected String targetResourceTypeId;
    // Optional criteria narrowing which target resources qualify. Null means no criteria were
    // given.
    protected Clause targetCriteria;
    protected CatalogOrganizationReference organization;
    // Optional. Null means no forms element was supplied.
    protected ResourceActionForms forms;
    // Optional id of an operation. It is stored as given with no checks here.
    protected String appearsAfterOperationId;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        // Non-null only if it was set or unmarshalled. The required flag does not enforce this at
        // runtime.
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
     * Gets the value of the targetResourceTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetResourceTypeId() {
        return targetResourceTypeId;
    }

    /**
     * Sets the value of the targetResourceTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetResourceTypeId(String value) {
        // Accepts any value, including null. Requiredness is declared only in the annotation
        // above.
        this.targetResourceTypeId = value;
    }

    /**
     * Gets the value of the targetCriteria property.
     * 
     * @return
     *     possible object is
     *     {@link Clause }
     *     
     */
    public Clause getTargetCriteria() {
        return targetCriteria;
    }

    /**
     * Sets the value of the targetCriteria property.
     * 
     * @param value
     *     allowed object is
     *     {@link Clause }
     *     
     */
    public void setTargetCriteria(Clause value) {
        // Stores the clause reference as passed.
        this.targetCriteria = value;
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
     * Gets the value of the forms property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceActionForms }
     *     
     */
    public ResourceActionForms getForms() {
        return forms;
    }

    /**
     * Sets the value of the forms property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceActionForms }
     *     
     */
    public void setForms(ResourceActionForms value) {
        // Stores the forms reference as passed.
        this.forms = value;
    }

    /**
     * Gets the value of the appearsAfterOperationId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppearsAfterOperationId() {
        return appearsAfterOperationId;
    }

    /**
     * Sets the value of the appearsAfterOperationId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppearsAfterOperationId(String value) {
        this.appearsAfterOperationId = value;
    }

}
