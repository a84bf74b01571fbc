/*
 * Describes a structured object data type whose type id is always COMPLEX, passing its component
 * type, component id, class id, type filter and label to ObjectDataType and reading them back
 * through its getters.
 */
package com.vmware.vcac.platform.content.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "complexType")
public class ComplexDataType extends ObjectDataType {
    private static final long serialVersionUID = 1L;
    
    /**
     * No-argument constructor for XML binding; with access type NONE only annotated members are
     * bound, and this class annotates none of its own.
     */
    protected ComplexDataType() {
    }
    
    public ComplexDataType(String classId) {
        super(classId);
    }

    public ComplexDataType(String componentTypeId, String componentId,
            String classId, String typeFilter, String label) {
        super(componentTypeId, componentId, classId, typeFilter, label);
    }

    @Override
    public final DataTypeId getTypeId() {
        return DataTypeId.COMPLEX;
    }
    
    @Override
    public String toString() {
        return "ComplexDataType" +
                "[componentTypeId=" + getComponentTypeId()
                + ", componentId=" + getComponentId()
                + ", classId=" + getClassId()
                + ", typeFilter=" + getTypeFilter()
                + ", label=" + getLabel()
                + "]";
    }
}
