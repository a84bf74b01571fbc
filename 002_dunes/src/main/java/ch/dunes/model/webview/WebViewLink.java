package ch.dunes.model.webview;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;

import java.io.Serializable;

/**
 * An attribute of a web view: a name, a type and a value in its string form.
 */
public class WebViewLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String type;

    private final String stringValue;

    /**
     * The value stays as written in the links XML; fetchValue converts it again on each call.
     */
    public WebViewLink(String name, String type, String stringValue) {
        this.name = name;
        this.type = type;
        this.stringValue = stringValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * The value converted to an object of its type.
     */
    public Object fetchValue(IObjectFactory factory, ConvertorContext context) throws ConvertorException {
        try {
            // A ConvertorException from the conversion passes through unchanged.
            return TypeConverter.getSharedConverter().toObject(type, stringValue, factory, context);
        } catch (UnsupportedTypeException e) {
            // An unknown type becomes a ConvertorException naming both the type and the attribute.
            throw new ConvertorException("Unsupported type '" + type + "' for web view attribute '" + name + "'", e);
        }
    }
}
