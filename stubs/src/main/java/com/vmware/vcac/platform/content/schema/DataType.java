// Stand-in for the automation platform's data type of form fields (an XML-mappable base class).
package com.vmware.vcac.platform.content.schema;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The data type of a field.
 */
@XmlTransient
@XmlSeeAlso({ ComplexDataType.class })
public abstract class DataType implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract DataTypeId getTypeId();
}
