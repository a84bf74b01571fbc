import java.lang.annotation.Annotation;
import java.util.ArrayList;

/**
 * Model of the types of an evdatix interface definition, as read from the annotated Java
 * declarations: a type reference ({@link TypeId}, array, optional, link flags and, for data,
 * managed and enum types, the referenced {@link Object}), and the declared objects with their
 * properties, methods and parameters. The emitters generate client code from it.
 */
public class EvdatixType {

    /**
     * Kind of a type reference.
     */
    public enum TypeId {
        BOOLEAN,
        BYTE,
        SHORT,
        INT,
        LONG,
        FLOAT,
        DOUBLE,
        STRING,
        TYPENAME,
        METHODNAME,
        PROPPATH,
        ANY,
        DATA,
        MANAGED,
        ENUM,
        DATETIME,
        URI,
        BINARY,
        VOID
    }

    private final TypeId typeId;
    private final Object object;
    private final boolean array;
    private final boolean optional;
    private final boolean link;
    private final boolean linkable;

    /**
     * @param typeId the kind of type
     * @param object the referenced object for DATA, MANAGED and ENUM (null for an unqualified
     *            managed object reference); null for the other kinds
     * @param array true for an array of the type
     * @param optional true when the value may be unset
     * @param link true when the value is the key of another object
     * @param linkable true when other values may link to this one
     */
    public EvdatixType(TypeId typeId, Object object, boolean array, boolean optional, boolean link, boolean linkable) {
        this.typeId = typeId;
        this.object = object;
        this.array = array;
        this.optional = optional;
        this.link = link;
        this.linkable = linkable;
    }

    public EvdatixType(TypeId typeId) {
        this(typeId, null, false, false, false, false);
    }

    public TypeId getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }

    public boolean isArray() {
        return array;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isLink() {
        return link;
    }

    public boolean isLinkable() {
        return linkable;
    }

    public boolean isEnum() {
        return typeId == TypeId.ENUM;
    }

    public boolean isVoid() {
        return typeId == TypeId.VOID;
    }

    /**
     * A declared type: data object, managed object or enum, possibly nested in another one.
     */
    public abstract static class Object {

        private final String namespace;
        private final String className;
        private final String wsdlName;
        private final Class<? extends Annotation> version;
        private Object container;
        private Object baseObject;
        private final ArrayList<Object> nestedList = new ArrayList<Object>();
        private final ArrayList<Property> propertyList = new ArrayList<Property>();

        /**
         * @param namespace the package of the declaration, for example "vim"
         * @param className the simple name of the declaration
         * @param wsdlName the name in the WSDL
         * @param version the version annotation the type appeared in
         */
        protected Object(String namespace, String className, String wsdlName, Class<? extends Annotation> version) {
            this.namespace = namespace;
            this.className = className;
            this.wsdlName = wsdlName;
            this.version = version;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getClassName() {
            return className;
        }

        public String getWsdlName() {
            return wsdlName;
        }

        public Class<? extends Annotation> getVersion() {
            return version;
        }

        /**
         * @return the qualified Java name: package, containers and class name, separated by dots
         */
        public String getQualifiedEvdatixType() {
            StringBuilder name = new StringBuilder();
            if (namespace != null && namespace.length() > 0) {
                name.append(namespace).append('.');
            }
            for (String containerName : getContainerNameList()) {
                name.append(containerName).append('.');
            }
            return name.append(className).toString();
        }

        /**
         * @return the type this one is declared in, or null for a top-level type
         */
        public Object getContainer() {
            return container;
        }

        /**
         * @return the class names of the containers, outermost first
         */
        public ArrayList<String> getContainerNameList() {
            ArrayList<String> names = new ArrayList<String>();
            for (Object c = container; c != null; c = c.container) {
                names.add(0, c.className);
            }
            return names;
        }

        /**
         * @return the supertype (the root data or managed object for a type without an explicit
         *         one); null only for the roots and for enums
         */
        public Object getBaseObject() {
            return baseObject;
        }

        public void setBaseObject(Object baseObject) {
            this.baseObject = baseObject;
        }

        public ArrayList<Object> getNestedList() {
            return nestedList;
        }

        /**
         * Declares a type nested in this one.
         */
        public void addNested(Object nested) {
            nested.container = this;
            nestedList.add(nested);
        }

        public ArrayList<Property> getPropertyList() {
            return propertyList;
        }

        public void addProperty(Property property) {
            propertyList.add(property);
        }

        /**
         * @return true for the fault types (data objects thrown by methods)
         */
        public boolean isFault() {
            return false;
        }

        /**
         * @return true when the type has a property named "key" identifying its instances
         */
        public boolean hasKey() {
            for (Property property : propertyList) {
                if ("key".equals(property.getName())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return getQualifiedEvdatixType();
        }
    }

    /**
     * A data object type: a structure of properties. Faults are data objects too.
     */
    public static class DataObject extends Object {

        private final boolean fault;

        public DataObject(String namespace, String className, String wsdlName, Class<? extends Annotation> version,
                          boolean fault) {
            super(namespace, className, wsdlName, version);
            this.fault = fault;
        }

        /**
         * @return true when the type is declared as a fault or extends one
         */
        @Override
        public boolean isFault() {
            return fault || (getBaseObject() != null && getBaseObject().isFault());
        }
    }

    /**
     * A managed object type: properties read and written through accessor methods, and methods.
     */
    public static class ManagedObject extends Object {

        private final ArrayList<Method> methodList = new ArrayList<Method>();

        public ManagedObject(String namespace, String className, String wsdlName, Class<? extends Annotation> version) {
            super(namespace, className, wsdlName, version);
        }

        public ArrayList<Method> getMethodList() {
            return methodList;
        }

        public void addMethod(Method method) {
            method.setOwner(this);
            methodList.add(method);
        }
    }

    /**
     * An enumerated type: its values and the version each value appeared in.
     */
    public static class Enum extends Object {

        private final ArrayList<String> valueList = new ArrayList<String>();
        private final ArrayList<Class<? extends Annotation>> valueVersionList =
            new ArrayList<Class<? extends Annotation>>();

        public Enum(String namespace, String className, String wsdlName, Class<? extends Annotation> version) {
            super(namespace, className, wsdlName, version);
        }

        public void addValue(String value, Class<? extends Annotation> version) {
            valueList.add(value);
            valueVersionList.add(version);
        }

        /**
         * @return a copy of the values, in declaration order
         */
        public ArrayList<String> getValueList() {
            return new ArrayList<String>(valueList);
        }

        /**
         * @return a copy of the value versions, in the order of {@link #getValueList()}
         */
        public ArrayList<Class<? extends Annotation>> getValueVersionList() {
            return new ArrayList<Class<? extends Annotation>>(valueVersionList);
        }
    }

    /**
     * A property of a data or managed object.
     */
    public static class Property {

        private final String name;
        private final EvdatixType type;
        private final Class<? extends Annotation> version;
        private final boolean readonly;
        private final String privilegeId;

        public Property(String name, EvdatixType type, Class<? extends Annotation> version, boolean readonly,
                        String privilegeId) {
            this.name = name;
            this.type = type;
            this.version = version;
            this.readonly = readonly;
            this.privilegeId = privilegeId;
        }

        public String getName() {
            return name;
        }

        public EvdatixType getType() {
            return type;
        }

        public Class<? extends Annotation> getVersion() {
            return version;
        }

        public boolean isReadonly() {
            return readonly;
        }

        /**
         * @return the privilege needed to read the property, or null
         */
        public String getPrivilegeId() {
            return privilegeId;
        }
    }

    /**
     * A property of a managed object, with its accessor and (unless read-only) mutator method.
     */
    public static class ManagedProperty extends Property {

        private final Method accessor;
        private final Method mutator;

        public ManagedProperty(String name, EvdatixType type, Class<? extends Annotation> version,
                               String privilegeId, Method accessor, Method mutator) {
            super(name, type, version, mutator == null, privilegeId);
            this.accessor = accessor;
            this.mutator = mutator;
        }

        public Method getAccessor() {
            return accessor;
        }

        /**
         * @return the mutator, null for a read-only property
         */
        public Method getMutator() {
            return mutator;
        }
    }

    /**
     * A method of a managed object.
     */
    public static class Method {

        private static Object taskObject;

        private final String name;
        private final String wsdlName;
        private final Class<? extends Annotation> version;
        private final EvdatixType returnType;
        private final boolean task;
        private final String privilegeId;
        private final ArrayList<Parameter> parameterList = new ArrayList<Parameter>();
        private Object owner;

        /**
         * @param task true when the method runs as a task: it then returns the task object
         *            instead of its result
         */
        public Method(String name, String wsdlName, Class<? extends Annotation> version, EvdatixType returnType,
                      boolean task, String privilegeId) {
            this.name = name;
            this.wsdlName = wsdlName;
            this.version = version;
            this.returnType = returnType;
            this.task = task;
            this.privilegeId = privilegeId;
        }

        /**
         * Sets the managed object type task methods return (see {@link #taskReturnType()}).
         */
        public static void setTaskObject(Object task) {
            taskObject = task;
        }

        /**
         * @return the type returned by task methods: a reference to the task managed object,
         *         or to any managed object when no task type was set
         */
        public static EvdatixType taskReturnType() {
            return new EvdatixType(TypeId.MANAGED, taskObject, false, false, false, false);
        }

        void setOwner(Object owner) {
            this.owner = owner;
        }

        public String getName() {
            return name;
        }

        public String getWsdlName() {
            return wsdlName;
        }

        /**
         * @return the owner's qualified name and the method name, for example
         *         "vim.Folder.addStandaloneHost"
         */
        public String getQualifiedName() {
            return owner == null ? name : owner.getQualifiedEvdatixType() + "." + name;
        }

        public Class<? extends Annotation> getVersion() {
            return version;
        }

        public boolean isTask() {
            return task;
        }

        public EvdatixType getReturnType() {
            return returnType;
        }

        public ArrayList<Parameter> getParameterList() {
            return parameterList;
        }

        public void addParameter(Parameter parameter) {
            parameterList.add(parameter);
        }

        public String getPrivilegeId() {
            return privilegeId;
        }
    }

    /**
     * A parameter of a method.
     */
    public static class Parameter {

        private final String name;
        private final EvdatixType type;
        private final Class<? extends Annotation> version;
        private final String privilegeId;

        public Parameter(String name, EvdatixType type, Class<? extends Annotation> version, String privilegeId) {
            this.name = name;
            this.type = type;
            this.version = version;
            this.privilegeId = privilegeId;
        }

        public String getName() {
            return name;
        }

        public EvdatixType getType() {
            return type;
        }

        public Class<? extends Annotation> getVersion() {
            return version;
        }

        /**
         * @return the privilege needed on the object passed, or null
         */
        public String getPrivilegeId() {
            return privilegeId;
        }
    }
}
