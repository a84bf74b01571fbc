// Stand-in for the automation platform's data type contract of form fields.
package com.vmware.vcac.platform.content.schema;

/**
 * The data type of a field.
 */
public interface DataType {

    DataTypeId getTypeId();
}
