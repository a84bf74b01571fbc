package com.vmware.vcac.designer.rest.stubs;

import com.vmware.vcac.platform.data.Serviceable;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for csResourceType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="csResourceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}id" minOccurs="0"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="vcoType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tenantId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="providerId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="detailsForm" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;extension base="{}FormScenario">
 *                 &lt;sequence>
 *                 &lt;/sequence>
 *               &lt;/extension>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="externalTypeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="externalTypeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{}mappingWorkflowId" minOccurs="0"/>
 *         &lt;element ref="{}mappingWorkflow" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="builtIn" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "csResourceType", propOrder = { "id", "name", "description", "vcoType", "tenantId",
        "providerId", "detailsForm", "externalTypeId", "externalTypeName", "mappingWorkflowId",
        "mappingWorkflow" })
@XmlRootElement(name = "CSResourceType")
public class CsResourceType implements Serializable, Serviceable {

    private static final long serialVersionUID = 1L;

    // Element order on the wire follows the propOrder list rather than the order of these fields.
    protected String id;
    protected String name;
    protected String description;
    protected String vcoType;
    protected String tenantId;
    protected String providerId;
    protected FormScenario detailsForm;
    protected String externalTypeId;
    protected String externalTypeName;
    protected String mappingWorkflowId;
    protected Workflow mappingWorkflow;
    // Written as an XML attribute rather than an element. Being a boxed type, null means the
    // attribute is absent.
    @XmlAttribute(name = "builtIn")
    protected Boolean builtIn;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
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
     * Gets the value of the vcoType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVcoType() {
        return vcoType;
    }

    /**
     * Sets the value of the vcoType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVcoType(String value) {
        this.vcoType = value;
    }

    /**
     * Gets the value of the tenantId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * Sets the value of the tenantId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTenantId(String value) {
        this.tenantId = value;
    }

    /**
     * Gets the value of the providerId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * Sets the value of the providerId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProviderId(String value) {
        this.providerId = value;
    }

    /**
     * Gets the value of the detailsForm property.
     * 
     * @return
     *     possible object is
     *     {@link FormScenario }
     *     
     */
    public FormScenario getDetailsForm() {
        return detailsForm;
    }

    /**
     * Sets the value of the detailsForm property.
     * 
     * @param value
     *     allowed object is
     *     {@link FormScenario }
     *     
     */
    public void setDetailsForm(FormScenario value) {
        this.detailsForm = value;
    }

    /**
     * Gets the value of the externalTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalTypeId() {
        return externalTypeId;
    }

    /**
     * Sets the value of the externalTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalTypeId(String value) {
        this.externalTypeId = value;
    }

    /**
     * Gets the value of the externalTypeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExternalTypeName() {
        return externalTypeName;
    }

    /**
     * Sets the value of the externalTypeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExternalTypeName(String value) {
        this.externalTypeName = value;
    }

    /**
     * Gets the value of the mappingWorkflowId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMappingWorkflowId() {
        return mappingWorkflowId;
    }

    /**
     * Sets the value of the mappingWorkflowId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMappingWorkflowId(String value) {
        this.mappingWorkflowId = value;
    }

    /**
     * Gets the value of the mappingWorkflow property.
     * 
     * @return
     *     possible object is
     *     {@link Workflow }
     *     
     */
    public Workflow getMappingWorkflow() {
        return mappingWorkflow;
    }

    /**
     * Sets the value of the mappingWorkflow property.
     * 
     * @param value
     *     allowed object is
     *     {@link Workflow }
     *     
     */
    public void setMappingWorkflow(Workflow value) {
        this.mappingWorkflow = value;
    }

    /**
     * Gets the value of the builtIn property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isBuiltIn() {
        return builtIn;
    }

    /**
     * Sets the value of the builtIn property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setBuiltIn(Boolean value) {
        this.builtIn = value;
    }
}
