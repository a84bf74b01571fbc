/*
 * Chooses how a field's selection is shown: tree, list or drop-down. from takes the mode from the
 * qualifier's content, and doApplyValue takes it from the evaluated value. Both fall back to the
 * type qualifier's default content when their input isn't usable. A separately attached SDK object
 * is what getValue returns.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.SDKObject;
import com.vmware.o11n.web.presentation.model.PresentationElement;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "chooserDecorator")
public class SelectDecorator
    extends BaseDecorator implements ClientDecorator, ValueDecorator {

    public static final String SELECT_AS_TREE = "tree";

    public static final String SELECT_AS_LIST = "list";

    public static final String SELECT_AS_DROPDOWN = "drop-down";

    /**
     * Serialized as the type attribute. It starts as list until from or doApplyValue replaces it.
     */
    @XmlAttribute(name = "type")
    private String type = SELECT_AS_LIST;

    /**
     * Only setSdkObject sets this, so getValue returns null until then.
     */
    @XmlElement(name = "sdk-object")
    private SDKObject object;

    @Override
    public IDecorator from(final TypeQualifierValue value) {
        // Must run first, because getDefaultValue reads the qualifier that super.from stores.
        super.from(value);
        String s = value.getContentValue();
        // Blank content falls back to the default. Any other content is stored as it is, even if
        // it is none of the three modes.
        if (StringUtil.isBlank(s)) {
            s = getDefaultValue();
        }
        this.type = s;
        return this;
    }

    @Override
    protected void doApplyValue(final PresentationElement element, final Object value,
                                final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        // we don't validate for element instance
        if (SELECT_AS_TREE.equals(value)
                || SELECT_AS_LIST.equals(value) || SELECT_AS_DROPDOWN.equals(value)) {
            // Only an exact, case-sensitive match of a constant is kept. "Tree", null or a
            // non-string value gets the default instead.
            setType((String) value);
        } else {
            setType(getDefaultValue());
        }
    }

    private String getDefaultValue() {
        // Needs a stored qualifier. It asks the type qualifier for a fresh default value and takes
        // that value's content.
        TypeQualifierValue defaultValue = getQualifier().getTypeQualifier().createDefaultValue();
        return defaultValue.getContentValue();
    }

    /**
     * @return value
     */
    protected String getType() {
        return type;
    }

    /**
     * Setter method.
     * 
     * @param val value
     */
    public void setType(final String val) {
        this.type = val;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SelectDecorator [type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }

    /**
     * setter.
     * 
     * @param sdkObject object
     */
    public void setSdkObject(final SDKObject sdkObject) {
        this.object = sdkObject;
    }

    @Override
    public Value getValue() {
        return object;
    }
}
