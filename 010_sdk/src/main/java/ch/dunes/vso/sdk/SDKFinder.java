package ch.dunes.vso.sdk;

import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;
import ch.dunes.reflection.ReflectorNullException;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.NoSuchPropertyException;
import ch.dunes.vso.sdk.api.HasChildrenResult;
import ch.dunes.vso.sdk.api.SDKFinderProperty;
import ch.dunes.vso.sdk.policy.SDKFinderEvent;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One finder of a plug-in: a type of object the plug-in finds through its datasource, with its id accessor,
 * properties, relations, inventory children and events (all declared in the plug-in descriptor).
 */
public class SDKFinder {
    private static final Logger log = LoggerFactory.getLogger(SDKFinder.class);

    /**
     * Shared empty argument array for the no-argument bean getters called in readProperty.
     */
    protected static final Object[] noArgs = new Object[0];

    private final SDKModuleDescription module;
    private final String type;
    protected SDKDatasource datasource;
    protected String idAccessor;
    protected Object idAccessorTree;
    /**
     * Declaration order is kept, and getAttributes and convertToResult produce attributes in this
     * order.
     */
    protected List<SDKFinderProperty> m_finderProperties = new ArrayList<SDKFinderProperty>();
    private final List<SDKFinderRelation> finderRelations = new ArrayList<SDKFinderRelation>();
    private final List<SDKFinderEvent> finderEvents = new ArrayList<SDKFinderEvent>();
    /**
     * Must stay mutable: the descriptor reader adds relation-link names to the list returned by
     * the getter.
     */
    private List<String> inventoryChildren = new ArrayList<String>();
    private String linkedScriptClass;
    private String description;
    private String imagePath;
    private boolean hidden;

    public SDKFinder(SDKModuleDescription module, String type) {
        this.module = module;
        this.type = type;
    }

    public SDKFinder(SDKModuleDescription module, String type, SDKDatasource datasource) {
        this(module, type);
        this.datasource = datasource;
    }

    public SDKModuleDescription getModule() {
        return module;
    }

    public String getType() {
        return type;
    }

    /**
     * The type with its plug-in name: "module:type".
     */
    public String getFullType() {
        // For example, module "vc" and type "VM" give "vc:VM".
        return module.getModuleName() + ":" + type;
    }

    public SDKDatasource getDatasource() {
        return datasource;
    }

    public void setDatasource(SDKDatasource datasource) {
        this.datasource = datasource;
    }

    public String getIdAccessor() {
        return idAccessor;
    }

    /**
     * Sets the expression that reads the id of an object, and compiles it.
     */
    public void setIdAccessor(String idAccessor) {
        this.idAccessor = idAccessor;
        // Cleared first, so an empty or uncompilable accessor leaves no stale tree from an earlier
        // value.
        this.idAccessorTree = null;
        if (idAccessor != null && idAccessor.length() > 0) {
            try {
                // A failed compile is only logged. The finder still converts FinderResult and
                // IPropertyBean objects, but refuses other objects.
                this.idAccessorTree = Reflector.compileExpression(idAccessor);
            } catch (ReflectorException e) {
                log.warn("Finder '" + getFullType() + "' : unable to compile id accessor '" + idAccessor + "' : "
                        + e.getMessage());
            }
        }
    }

    public String getLinkedScriptClass() {
        return linkedScriptClass;
    }

    public void setLinkedScriptClass(String linkedScriptClass) {
        this.linkedScriptClass = linkedScriptClass;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void addFinderProperty(SDKFinderProperty property) {
        m_finderProperties.add(property);
    }

    public Collection<SDKFinderRelation> getFinderRelations() {
        return finderRelations;
    }

    public void addFinderRelation(SDKFinderRelation relation) {
        finderRelations.add(relation);
    }

    public SDKFinderRelation getFinderRelation(String name) {
        for (SDKFinderRelation relation : finderRelations) {
            if (relation.getName().equals(name)) {
                return relation;
            }
        }
        return null;
    }

    public Collection<SDKFinderEvent> getFinderEvents() {
        return finderEvents;
    }

    public void addFinderEvent(SDKFinderEvent event) {
        finderEvents.add(event);
    }

    public List<String> getInventoryChildren() {
        return inventoryChildren;
    }

    public void setInventoryChildren(List<String> inventoryChildren) {
        this.inventoryChildren = inventoryChildren;
    }

    /**
     * True when this finder serves the given type.
     */
    public boolean acceptsType(String templateType) {
        // Exact, case-sensitive match on the type without the module prefix.
        return type.equals(templateType);
    }

    /**
     * The finder for the given type: this one, or a sub-type finder for dynamic types.
     */
    public SDKFinder getByType(String templateType) {
        return this;
    }

    /**
     * The attributes shown for the objects of this finder (the visible declared properties).
     */
    public FinderAttribute[] getAttributes() {
        List<FinderAttribute> result = new ArrayList<FinderAttribute>();
        for (SDKFinderProperty property : m_finderProperties) {
            // Hidden properties are left out here, but convertToResult still reads them.
            if (property.isHidden()) {
                continue;
            }
            FinderAttribute attribute = new FinderAttribute();
            attribute.setName(property.getAttributeName());
            attribute.setDisplayName(property.getDisplayName());
            attribute.setDescription(property.getDescription());
            attribute.setShowInDescription(property.isShowInDescription());
            attribute.setShowInTable(property.isShowInColumn());
            // Attribute type is always 0 here.
            attribute.setType(0);
            if (property.getPossibleResultType() != null) {
                // A linked type is turned into "module:type" when this module has a finder for it.
                // Otherwise it is kept as declared.
                SDKFinder finder = module.getFinderWithType(property.getPossibleResultType());
                attribute.setPossibleResultType(finder != null ? finder.getFullType() : property.getPossibleResultType());
            }
            result.add(attribute);
        }
        // Gives an empty array, never null, when no property is visible.
        return result.toArray(new FinderAttribute[result.size()]);
    }

    /**
     * The object with the given id, found by the plug-in factory of the session.
     */
    public Object findForId(SDKSession session, String id, ConvertorContext context) throws SDKFinderException {
        // The plug-in factory is called as find(type, id) with the datasource's find timeout.
        return invoke(session, "find", new Class[] { String.class, String.class }, new Object[] { type, id },
                datasource.getFindTimeout());
    }

    /**
     * The plug-in object with the given id.
     */
    public Object fetchObject(SDKSession session, String id) throws SDKFinderException {
        return invoke(session, "find", new Class[] { String.class, String.class }, new Object[] { type, id },
                datasource.getFindTimeout());
    }

    /**
     * The objects of this type matching the query (plug-in defined; null or empty for all).
     */
    public List<?> findAll(SDKSession session, String query) throws SDKFinderException {
        // The plug-in must return a List here; anything else fails the cast with
        // ClassCastException.
        return (List<?>) invoke(session, "findAll", new Class[] { String.class, String.class },
                new Object[] { type, query }, datasource.getFindAllTimeout());
    }

    /**
     * The objects related to one object of this type through the named relation.
     */
    public List<?> findRelation(SDKSession session, String parentId, String relationName) throws SDKFinderException {
        return (List<?>) invoke(session, "findRelation", new Class[] { String.class, String.class, String.class },
                new Object[] { type, parentId, relationName }, datasource.getFetchRelationTimeout());
    }

    public HasChildrenResult hasChildrenInRelation(SDKSession session, String parentId, String relationName)
            throws SDKFinderException {
        return (HasChildrenResult) invoke(session, "hasChildrenInRelation",
                new Class[] { String.class, String.class, String.class }, new Object[] { type, parentId, relationName },
                datasource.getHasChildrenInRelationTimeout());
    }

    private Object invoke(SDKSession session, String method, Class<?>[] params, Object[] args, long timeout)
            throws SDKFinderException {
        // Null when the finder named a datasource not declared before it in the descriptor, or a
        // datasource name unknown at run time.
        if (datasource == null) {
            throw new SDKFinderException("Finder '" + getFullType() + "' has no datasource");
        }
        SDKDatasourceInvoker invoker = datasource.getDatasourceInvoker(session);
        // The session has no invoker for this datasource.
        if (invoker == null) {
            throw new SDKFinderException("No plug-in session '" + session.getId() + "' for finder '" + getFullType() + "'");
        }
        return invoker.invoke(method, params, args, timeout);
    }

    /**
     * The finder result (type, id and declared properties) of a plug-in object.
     */
    public FinderResult convertToResult(Object obj) throws SDKFinderException {
        // Null in, null out.
        if (obj == null) {
            return null;
        }
        // A result built by the plug-in itself is returned as is, without checking its type or id.
        if (obj instanceof FinderResult) {
            return (FinderResult) obj;
        }
        if (obj instanceof IPropertyBean) {
            IPropertyBean bean = (IPropertyBean) obj;
            try {
                // For beans the id accessor is used as a plain property name, not as the compiled
                // expression.
                Object id = bean.getProperty(idAccessor);
                if (id == null) {
                    throw new SDKFinderException("Finder '" + getFullType() + "' : id '" + idAccessor + "' is null for '" + obj + "'");
                }
                FinderResult result = new FinderResult(getFullType(), id.toString());
                for (String key : bean.getProperties().keySet()) {
                    Object value = bean.getProperties().get(key);
                    // Set values are skipped and null values become "". The reflective path below
                    // leaves null values out instead.
                    if (!(value instanceof Set<?>)) {
                        result.put(key, value != null ? value.toString() : "");
                    }
                }
                return result;
            } catch (NoSuchPropertyException e) {
                throw new SDKFinderException("Finder '" + getFullType() + "' : no id property '" + idAccessor + "' on '" + obj + "'");
            }
        }
        // Plain Java objects need the compiled accessor; see setIdAccessor.
        if (idAccessorTree == null) {
            throw new SDKFinderException("Finder '" + getFullType() + "' : no usable id accessor '" + idAccessor + "'");
        }
        Object id;
        try {
            id = Reflector.invokeExpressionOnTarget(idAccessorTree, obj);
        } catch (ReflectorException e) {
            throw new SDKFinderException("Finder '" + getFullType() + "' : unable to read id '" + idAccessor + "' of '" + obj
                    + "' : " + e.getMessage());
        }
        // A null id is an error rather than becoming the string "null".
        if (id == null) {
            throw new SDKFinderException("Finder '" + getFullType() + "' : id '" + idAccessor + "' is null for '" + obj + "'");
        }
        FinderResult result = new FinderResult(getFullType(), id.toString());
        for (SDKFinderProperty property : m_finderProperties) {
            Object value = readProperty(obj, property);
            // Null values are left out of the result.
            if (value != null) {
                result.put(property.getAttributeName(), value.toString());
            }
        }
        return result;
    }

    private Object readProperty(Object obj, SDKFinderProperty property) throws SDKFinderException {
        String beanProperty = property.getBeanProperty();
        // A non-empty bean-property takes precedence over property-accessor.
        if (beanProperty != null && beanProperty.length() > 0) {
            try {
                BeanInfo beanInfo = Introspector.getBeanInfo(obj.getClass());
                for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
                    // Needs an exact name match and a getter; write-only properties do not count.
                    if (descriptor.getName().equals(beanProperty) && descriptor.getReadMethod() != null) {
                        return descriptor.getReadMethod().invoke(obj, noArgs);
                    }
                }
            } catch (Exception e) {
                throw new SDKFinderException("Finder '" + getFullType() + "' : unable to read property '" + beanProperty
                        + "' : " + e.getMessage());
            }
            // Reached only when no readable property has that name.
            throw new SDKFinderException("Finder '" + getFullType() + "' : no getter for property '" + beanProperty + "'");
        }
        Object tree = property.getPropertyAccessorTree();
        if (tree == null) {
            throw new SDKFinderException("Finder '" + getFullType() + "' : no 'property-bean' or usable 'property-accessor' for '"
                    + property.getAttributeName() + "'");
        }
        try {
            return Reflector.invokeExpressionOnTarget(tree, obj);
        } catch (ReflectorNullException e) {
            return null;
        } catch (ReflectorException e) {
            throw new SDKFinderException("Finder '" + getFullType() + "' : unable to invoke '" + property.getPropertyAccessor()
                    + "' : " + e.getMessage());
        }
    }
}
