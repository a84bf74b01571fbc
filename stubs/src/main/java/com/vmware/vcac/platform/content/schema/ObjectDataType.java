// Stand-in for the automation platform's data type of objects of a component's class.
package com.vmware.vcac.platform.content.schema;

import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * Data type of objects of a class provided by a component.
 */
public abstract class ObjectDataType extends DataType {

    private static final long serialVersionUID = 1L;

    protected String componentTypeId;
    protected String componentId;
    protected String classId;
    protected String typeFilter;
    protected String label;

    protected ObjectDataType() {
    }

    public ObjectDataType(String classId) {
        this.classId = classId;
    }

    public ObjectDataType(String componentTypeId, String componentId, String classId, String typeFilter,
            String label) {
        this.componentTypeId = componentTypeId;
        this.componentId = componentId;
        this.classId = classId;
        this.typeFilter = typeFilter;
        this.label = label;
    }

    @Override
    public abstract DataTypeId getTypeId();

    public String getComponentTypeId() {
        return componentTypeId;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getClassId() {
        return classId;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ObjectDataType other = (ObjectDataType) obj;
        return ObjectUtil.equalObjects(componentTypeId, other.componentTypeId)
                && ObjectUtil.equalObjects(componentId, other.componentId)
                && ObjectUtil.equalObjects(classId, other.classId)
                && ObjectUtil.equalObjects(typeFilter, other.typeFilter);
    }

    @Override
    public int hashCode() {
        return classId == null ? 0 : classId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[classId=" + classId + ", typeFilter=" + typeFilter + "]";
    }
}
