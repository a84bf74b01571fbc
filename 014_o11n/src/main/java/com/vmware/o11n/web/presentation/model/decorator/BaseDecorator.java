/*
 * Shared base for decorators that evaluate one qualifier and pass the result to a hook. from
 * stores the qualifier and returns this, so calls can be chained. apply evaluates the qualifier
 * against the current attribute values in the remote convertor context, then calls doApplyValue,
 * which subclasses override. from must run before apply, because apply reads the stored qualifier.
 */
package com.vmware.o11n.web.presentation.model.decorator;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.PresentationElement;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlType(name = "baseDecorator")
@XmlAccessorType(value = XmlAccessType.FIELD)
public abstract class BaseDecorator
    implements IDecorator {

    @XmlTransient
    protected final Logger log = LoggerFactory.getLogger(getClass());

    @XmlTransient
    private TypeQualifierValue qualifier;

    @Override
    public IDecorator from(final TypeQualifierValue value) {
        this.qualifier = value;
        return this;
    }

    public void apply(final PresentationElement element,
                      final IVSOFactoryClient factoryClient,
                      final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {
        Object value = null;
        try {
            // If from never ran, qualifier is null, and the resulting NullPointerException is
            // wrapped by the generic catch below.
            value = qualifier.getValue(factoryClient, currentValues, false,
                    ConvertorContext.REMOTE_CONTEXT);
            doApplyValue(element, value, currentValues);
        } catch (ValueConvertionException e) {
            // A value that can't be converted is only logged at debug level, and apply then
            // returns normally without passing on the error.
            if (log.isDebugEnabled()) {
                log.debug("Can't evaluate decorator value:", e);
            }
        } catch (Exception e) {
            // Any other failure, including exceptions thrown from doApplyValue, becomes a
            // ConvertorException that carries the element's identifier.
            throw new ConvertorException(
                    "Error evaluating qualifier value for element with id: "
                            + element.getIdentifier(), e);
        }
    }

    /**
     * do apply value
     * 
     * @param element element
     * @param value value
     * @param currentValues currentValues
     * @throws UnsupportedTypeException UnsupportedTypeException
     * @throws ConvertorException ConvertorException
     */
    protected void doApplyValue(final PresentationElement element,
                                final Object value, final Map<String, Attribute> currentValues)
            throws UnsupportedTypeException, ConvertorException {

    }

    /**
     * getter.
     * 
     * @return value
     */
    protected TypeQualifierValue getQualifier() {
        return qualifier;
    }
}
