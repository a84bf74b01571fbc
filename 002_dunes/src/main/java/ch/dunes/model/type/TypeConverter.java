package ch.dunes.model.type;

import ch.dunes.model.IObjectConvertor;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.authorization.AuthorizationElementHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.EncryptedString;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;
import ch.dunes.model.fileattachment.MimeAttachment;
import ch.dunes.model.fileattachment.MimeAttachmentConverter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared registry of the convertors of each type name. It converts values between their string
 * form (as stored in workflow attributes and parameters) and their object form, finds the type
 * name that fits an object, and gives display texts.
 */
public class TypeConverter {

    private static final Logger log = LoggerFactory.getLogger(TypeConverter.class);

    /**
     * Marks an attribute whose value is empty; it stands for null where null has another meaning.
     */
    public static class NullObject implements Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public String toString() {
            return "";
        }

        @Override
        public boolean equals(Object obj) {
            // All NullObject instances are equal with the same hash, so a copy made by
            // deserialization still equals NULL_OBJECT.
            return obj instanceof NullObject;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    /**
     * Shared marker; tests should use instanceof NullObject or equals, since copies may not be
     * this instance.
     */
    public static final NullObject NULL_OBJECT = new NullObject();

    /**
     * Names the type of the objects of a mapped class.
     */
    public static class Finder {

        private final String typeName;

        public Finder(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Element convertor that reads and writes each value through the shared converter by its type
     * name.
     */
    public static class SharedObjectConvertor implements IObjectConvertor {

        @Override
        public String toTypedString(Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException {
            // Objects of no known type get "Any", whose convertor then refuses to write them.
            String type = getSharedConverter().getBestMatchingTypeForObjectSafe(obj);
            return Type.toTypedStringRepresentation(type, toString(type, obj, cxt));
        }

        @Override
        public String toString(String type, Object obj, ConvertorContext cxt) throws ConvertorException, UnsupportedTypeException {
            StringBuffer buffer = new StringBuffer();
            getSharedConverter().toString(buffer, type, obj, cxt);
            return buffer.toString();
        }

        @Override
        public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext cxt) throws ConvertorException,
                NumberFormatException, UnsupportedTypeException {
            return getSharedConverter().toObject(type, value, factory, cxt);
        }
    }

    /**
     * Year through milliseconds, then the zone as a numeric offset such as "+0100", so stored
     * dates keep millisecond precision and their offset.
     */
    static final String DATE_FORMAT = "yyyyMMddHHmmssSSSZ";

    /**
     * Built at class load with only the built-in convertors; registrations on it affect every user
     * of getSharedConverter.
     */
    private static final TypeConverter SHARED = new TypeConverter();

    /**
     * Keys are lower case, so type lookups ignore case. Values are Convertor instances, or a Class
     * that getConvertor replaces with an instance on first use.
     */
    private final Map<String, Object> convertors = new ConcurrentHashMap<String, Object>();

    /**
     * Insertion order is kept, and getBestMatchingTypeForClass takes the first assignable entry,
     * so a superclass registered before a subclass hides it. Every access holds its lock, as
     * LinkedHashMap is not thread-safe.
     */
    private final Map<Class<?>, Finder> typeMappings = new LinkedHashMap<Class<?>, Finder>();

    public static TypeConverter getSharedConverter() {
        return SHARED;
    }

    public TypeConverter() {
        // One instance serves the four string-like names, which toObject checks by class to keep
        // empty strings.
        Convertor string = new StringConvertor();
        registerConvertor("string", string);
        registerConvertor("text", string);
        registerConvertor("path", string);
        registerConvertor("regexp", string);
        registerConvertor("number", new NumberConvertor());
        registerConvertor("boolean", new BooleanConvertor());
        registerConvertor("date", new DateConvertor());
        registerConvertor("securestring", new SecureStringConvertor());
        registerConvertor("encryptedstring", new EncryptedStringConvertor());
        registerConvertor("properties", new PropertiesConvertor());
        // Inner class bound to this converter, so nested Any values use its convertors and
        // mappings.
        registerConvertor("any", new AnyConvertor());
        registerConvertor("mimeattachment", new MimeAttachmentConverter());
    }

    private void registerConvertor(String type, Convertor convertor) {
        convertors.put(type.toLowerCase(), convertor);
    }

    /**
     * Registers the convertor class of a type; the class is instantiated with its no-argument
     * constructor when the type is first converted.
     */
    public void registerConvertor(String type, Class<?> convertorClass) {
        // Replaces any convertor already under that name.
        convertors.put(type.toLowerCase(), convertorClass);
    }

    /**
     * Objects of the given class (and its subclasses) get the type name of the finder.
     */
    public void registerTypeMapping(Finder finder, Class<?> clazz) {
        synchronized (typeMappings) {
            // Registering a class again replaces its finder but keeps its first place in the
            // order.
            typeMappings.put(clazz, finder);
        }
    }

    /**
     * The convertor of a type; arrays and composite types have their own.
     */
    public Convertor getConvertor(String type) throws UnsupportedTypeException {
        if (type == null) {
            // The exception carries a null type name.
            throw new UnsupportedTypeException(null);
        }
        if (Type.isArray(type)) {
            String element = Type.getElementType(type);
            // A new ArrayConvertor on each call; an element type of "Any", in any case, is passed
            // as null.
            return new ArrayConvertor(new SharedObjectConvertor(), "Any".equalsIgnoreCase(element) ? null : element);
        }
        if (Type.isCompositeType(type)) {
            // All composite types share the properties convertor; their field types are not
            // checked here.
            return (Convertor) convertors.get("properties");
        }
        Object found = convertors.get(type.toLowerCase());
        // Concurrent first uses may each build an instance; the map keeps the last one put.
        if (found instanceof Class) {
            Class<?> clazz = (Class<?>) found;
            // A class that is not a Convertor is reported as an unsupported type rather than
            // failing on a cast.
            if (!Convertor.class.isAssignableFrom(clazz)) {
                throw new UnsupportedTypeException(type);
            }
            try {
                Convertor instance = (Convertor) clazz.newInstance();
                convertors.put(type.toLowerCase(), instance);
                return instance;
            } catch (Exception e) {
                // The class stays registered, so the next call tries to build it again.
                log.error("Unable to create convertor " + clazz.getName() + " for type " + type, e);
                throw new UnsupportedTypeException(type);
            }
        }
        if (found == null) {
            // Unknown names are not rejected: they are taken as inventory object types, read by
            // URI.
            return new DunesObjectConvertor(type);
        }
        return (Convertor) found;
    }

    public Object toObject(String type, String value, IObjectFactory factory) throws ConvertorException, UnsupportedTypeException {
        // A fresh context each call, so cycle checks start empty.
        return toObject(type, value, factory, new ConvertorContext());
    }

    /**
     * Reads a value of the given type; an empty or missing value gives NULL_OBJECT.
     */
    public Object toObject(String type, String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException,
            UnsupportedTypeException {
        Convertor convertor = getConvertor(type);
        // Only string-like types keep an empty string as a value: "" as a number gives
        // NULL_OBJECT, not a parse error.
        if (value == null || (value.length() == 0 && !(convertor instanceof StringConvertor) && !(convertor instanceof SecureStringConvertor))) {
            return NULL_OBJECT;
        }
        Object ret = convertor.toObject(value, factory, context == null ? new ConvertorContext() : context);
        // Callers never get null from here; a null result becomes NULL_OBJECT.
        return ret == null ? NULL_OBJECT : ret;
    }

    /**
     * The string form of value as the given type; null or NULL_OBJECT gives "".
     */
    public String toString(String type, Object value) throws ConvertorException, UnsupportedTypeException {
        StringBuffer buffer = new StringBuffer();
        toString(buffer, type, value, new ConvertorContext());
        return buffer.toString();
    }

    /**
     * Appends the string form of value as the given type; null or NULL_OBJECT writes nothing.
     */
    public void toString(StringBuffer buffer, String type, Object value, ConvertorContext context) throws ConvertorException,
            UnsupportedTypeException {
        // Tested before the convertor is looked up, so a null value writes nothing even with a
        // null or unknown type.
        if (value == null || value instanceof NullObject) {
            return;
        }
        getConvertor(type).toString(buffer, value, context == null ? new ConvertorContext() : context);
    }

    /**
     * Convertor of the inventory objects (workflows, actions, resources... and plug-in objects):
     * the string form is the object URI, and the object is read through the factory.
     */
    private static class DunesObjectConvertor implements Convertor {

        private final String type;

        DunesObjectConvertor(String type) {
            this.type = type;
        }

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
            URI uri;
            try {
                uri = new URI(value);
            } catch (MalformedURIException e) {
                throw new ConvertorException("Not an object URI for type " + type + " : " + value, e);
            }
            // A type named in the URI wins over the type asked for, which is used only when the
            // URI names none.
            String objectType = uri.getDunesObjectName() != null ? uri.getDunesObjectName() : type;
            String id = uri.getId();
            // Only a server-side factory can resolve objects.
            if (!(factory instanceof IVSOFactory)) {
                throw new ConvertorException("No server factory to read " + objectType + " '" + id + "'");
            }
            IVSOFactory vsoFactory = (IVSOFactory) factory;
            try {
                Object found;
                if (Type.isPluginType(objectType)) {
                    // Checked before the lookup and only when the context asks for it, so a
                    // refused object is never fetched.
                    if (context != null && context.isAuthorizedOnly()
                            && !AuthorizationElementHelper.isAuthorized(vsoFactory, objectType, id)) {
                        throw new NotAuthorizedConvertionException("User is not authorized to use object of type '" + objectType
                                + "' , with id '" + id + "'");
                    }
                    found = vsoFactory.findForId(objectType, id, context);
                } else if (vsoFactory instanceof IVSOFactoryClient) {
                    // A client factory looks the object up by id directly.
                    found = ((IVSOFactoryClient) vsoFactory).findDunesObjectForId(objectType, id);
                } else {
                    // Otherwise every object of the type is scanned and the first with an equal id
                    // wins; a null id finds nothing.
                    found = null;
                    Collection<IModelObject> all = vsoFactory.findAll(objectType);
                    if (all != null) {
                        for (IModelObject object : all) {
                            if (id != null && id.equals(object.getId())) {
                                found = object;
                                break;
                            }
                        }
                    }
                }
                // An object that is not found keeps its string, so it is written back unchanged.
                return found == null ? new NotFoundObject(objectType, value) : found;
            } catch (ConvertorException e) {
                // Rethrown as it is, so a NotAuthorizedConvertionException keeps its type instead
                // of being wrapped below.
                throw e;
            } catch (Exception e) {
                throw new ConvertorException("Unable to read " + objectType + " '" + id + "' : " + e.getMessage(), e);
            }
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
            if (value instanceof NotFoundObject) {
                buffer.append(((NotFoundObject) value).getOriginalStringRepresentation());
                return;
            }
            try {
                buffer.append(URIGenerator.toUri(value).toString());
            } catch (Exception e) {
                throw new ConvertorException("Unable to write the URI of " + value + " as " + type + " : " + e.getMessage(), e);
            }
        }
    }

    /**
     * Type name for objects of the given class, or null when no type fits.
     */
    public String getBestMatchingTypeForClass(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        synchronized (typeMappings) {
            // The first registered class or interface that the class extends or implements wins.
            for (Map.Entry<Class<?>, Finder> e : typeMappings.entrySet()) {
                if (e.getKey().isAssignableFrom(clazz)) {
                    return e.getValue().getTypeName();
                }
            }
        }
        // Built-in types come after the mappings, so a mapping can override them.
        if (String.class.isAssignableFrom(clazz)) {
            return "string";
        }
        if (Number.class.isAssignableFrom(clazz)) {
            return "number";
        }
        if (Boolean.class.isAssignableFrom(clazz)) {
            return "boolean";
        }
        if (Date.class.isAssignableFrom(clazz)) {
            // Names here are mixed case; convertor lookups lower-case them.
            return "Date";
        }
        if (EncryptedString.class.isAssignableFrom(clazz)) {
            return "EncryptedString";
        }
        if (MimeAttachment.class.isAssignableFrom(clazz)) {
            return "MimeAttachment";
        }
        if (Map.class.isAssignableFrom(clazz)) {
            return "Properties";
        }
        // Java arrays and collections both give "Array" with no element type.
        if (clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
            return "Array";
        }
        // Unmapped model classes fall back to their simple class name.
        if (DunesObject.class.isAssignableFrom(clazz)) {
            return clazz.getSimpleName();
        }
        return null;
    }

    private boolean hasTypeMapping(Class<?> clazz) {
        synchronized (typeMappings) {
            for (Class<?> mapped : typeMappings.keySet()) {
                if (mapped.isAssignableFrom(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getBestMatchingTypeForObject(Object object) {
        if (object == null || object instanceof NullObject) {
            return null;
        }
        if (object instanceof NotFoundObject) {
            return ((NotFoundObject) object).getType();
        }
        // A FinderResult names its own type.
        if (object instanceof FinderResult) {
            return ((FinderResult) object).getType();
        }
        // A DunesObject names itself unless a mapping covers its class; then the mapping wins.
        if (object instanceof DunesObject && !hasTypeMapping(object.getClass())) {
            return ((DunesObject) object).getDunesObjectName();
        }
        return getBestMatchingTypeForClass(object.getClass());
    }

    /**
     * Like getBestMatchingTypeForObject, but "Any" when no type fits.
     */
    public String getBestMatchingTypeForObjectSafe(Object object) {
        String type = getBestMatchingTypeForObject(object);
        return type == null ? "Any" : type;
    }

    /**
     * Text shown to a user for a value.
     */
    public String toDisplayValue(Object value) {
        if (value == null || value instanceof NullObject) {
            return "";
        }
        if (value instanceof Date) {
            // A new formatter each call, as SimpleDateFormat is not thread-safe; this display
            // pattern differs from the stored DATE_FORMAT.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Object[] || value instanceof Collection) {
            return new ArrayConvertor().toDisplayValue(value);
        }
        if (value instanceof Double) {
            double d = ((Double) value).doubleValue();
            // Whole doubles show without ".0": 3.0 shows "3", while 2.5 falls through. NaN never
            // equals itself, so it falls through too.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return Long.toString((long) d);
            }
        }
        String type = getBestMatchingTypeForObject(value);
        if (type != null) {
            // Only a registered instance that is Displayable is asked, e.g. a Map shows as
            // "Properties"; a type still registered as a Class is not.
            Object convertor = convertors.get(type.toLowerCase());
            if (convertor instanceof Displayable) {
                return ((Displayable) convertor).toDisplayValue(value);
            }
        }
        return value.toString();
    }

    private static class StringConvertor implements Convertor {

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) {
            return value;
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) {
            // The value is never null here, as TypeConverter.toString returns early on null.
            buffer.append(value.toString());
        }
    }

    private static class NumberConvertor implements Convertor {

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
            try {
                // Spaces around the number are allowed, and every number reads as a Double: "42"
                // gives 42.0.
                return Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new ConvertorException("Not a number : " + value, e);
            }
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
            if (value instanceof Number) {
                // Written with Double.toString, so 42 writes "42.0" and 1e7 writes "1.0E7".
                buffer.append(Double.toString(((Number) value).doubleValue()));
            } else {
                try {
                    // Other values are parsed and written again, so the string "7" writes "7.0".
                    buffer.append(Double.toString(Double.parseDouble(value.toString().trim())));
                } catch (NumberFormatException e) {
                    throw new ConvertorException("Not a number : " + value, e);
                }
            }
        }
    }

    private static class BooleanConvertor implements Convertor {

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) {
            // Only "true", in any case, reads as true; "yes" reads as false.
            return Boolean.valueOf(value.trim());
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) {
            // Written in normal form: "TRUE" writes "true".
            buffer.append(Boolean.valueOf(value.toString().trim()).toString());
        }
    }

    /**
     * Dates are written with the pattern DATE_FORMAT; a plain number is read as milliseconds.
     */
    private static class DateConvertor implements Convertor {

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
            String v = value.trim();
            try {
                // A new formatter each call, as SimpleDateFormat is not thread-safe.
                return new SimpleDateFormat(DATE_FORMAT).parse(v);
            } catch (ParseException e) {
                try {
                    // A string the pattern can not read is tried as milliseconds since the epoch.
                    return new Date(Long.parseLong(v));
                } catch (NumberFormatException nfe) {
                    // The cause is the pattern error, not the number error.
                    throw new ConvertorException("Not a date : " + value, e);
                }
            }
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
            // Only Date values are written; numbers and strings are not turned into dates.
            if (!(value instanceof Date)) {
                throw new ConvertorException("Not a date : " + value);
            }
            buffer.append(new SimpleDateFormat(DATE_FORMAT).format((Date) value));
        }
    }

    /**
     * EncryptedString values are kept in their encrypted form, which is their string form.
     */
    private static class EncryptedStringConvertor implements Convertor {

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) {
            // Nothing is decrypted: the stored string is kept in an EncryptedString as it is.
            return new EncryptedString(value);
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) {
            if (value instanceof EncryptedString) {
                buffer.append(((EncryptedString) value).getValue());
            } else {
                // Other values are written by their toString as they are.
                buffer.append(value.toString());
            }
        }
    }

    /**
     * A value of type Any carries its real type: "#type#value#".
     */
    private class AnyConvertor implements Convertor {

        @Override
        public Object toObject(String value, IObjectFactory factory, ConvertorContext context) throws ConvertorException {
            Type.TypeValueHolder holder = Type.fromTypedStringRepresentation(value);
            // A string not in the typed form is kept as a plain string.
            if (holder == null) {
                return value;
            }
            try {
                // Read through the outer toObject, so "#number#1.0#" gives 1.0, and an empty value
                // of a non-string type gives NULL_OBJECT.
                return TypeConverter.this.toObject(holder.type, holder.value, factory, context);
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unknown type : " + e.getType(), e);
            }
        }

        @Override
        public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException {
            String type = getBestMatchingTypeForObject(value);
            // Writing as "any" would call this convertor again without end, so it is refused like
            // an unknown type.
            if (type == null || "any".equalsIgnoreCase(type)) {
                throw new ConvertorException("No type found for object of class " + value.getClass().getName());
            }
            StringBuffer inner = new StringBuffer();
            try {
                // The same context is passed on, so cycle checks cover nested values.
                TypeConverter.this.toString(inner, type, value, context);
            } catch (UnsupportedTypeException e) {
                throw new ConvertorException("Unknown type : " + e.getType(), e);
            }
            // A Double 1.0 is written as "#number#1.0#".
            buffer.append(Type.toTypedStringRepresentation(type, inner.toString()));
        }
    }
}
