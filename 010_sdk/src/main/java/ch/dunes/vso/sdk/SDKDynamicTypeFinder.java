/*
 * Represents one subtype of a dynamic finder and gets its metadata from the datasource's plugin
 * adaptor when that adaptor implements IDynamicFinder: the id accessor, and the property list from
 * which attributes are built. The constructor copies the parent's datasource, inventory children
 * and relations, so the parent must be configured first. Attributes and properties are cached in
 * fields once a lookup succeeds. convertToResult turns plugin objects into FinderResults typed
 * module:finderType:objectType. It takes the id and each declared property from an existing result
 * or a property bean, or else by reflection through getters, declared fields and accessor
 * expressions.
 */
package ch.dunes.vso.sdk;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.reflection.Reflector;
import ch.dunes.reflection.ReflectorException;
import ch.dunes.reflection.ReflectorNullException;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.NoSuchPropertyException;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.sdk.api.IDynamicFinder;
import ch.dunes.vso.sdk.api.SDKFinderProperty;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SDKDynamicTypeFinder extends SDKFinder
{
  protected static final Logger log = LoggerFactory.getLogger(SDKDynamicTypeFinder.class);

  /**
   * Parent dynamic-types finder, read in the constructor and used as the source of attributes when
   * the adaptor supplies no properties.
   */
  private SDKDynamicTypesFinder parent;
  /**
   * Filled by the first getProperties call that gets a non-null answer, whichever subtype that
   * call names.
   */
  protected SDKFinderProperty[] sdkFinderProperties;

  /**
   * Stays null until getAttributes completes a build, so a failed build is tried again on the next
   * call.
   */
  protected FinderAttribute[] finderAttributes;

  public SDKDynamicTypeFinder(SDKDynamicTypesFinder pParent, final SDKModuleDescription module, String subType)
  {
    super(module, subType);

    this.parent = pParent;

    // The datasource must be in place before any metadata lookup, because every lookup reaches the
    // plugin adaptor through it.
    setDatasource(parent.getDatasource());
    setInventoryChildren(parent.getInventoryChildren());

    // Each relation declared on the parent is also added to this subtype finder.
    Iterator<SDKFinderRelation> loFinderRelationsIter = parent.getFinderRelations().iterator();

    while (loFinderRelationsIter.hasNext())
    {
      addFinderRelation(loFinderRelationsIter.next());
    }
  }

  @Override
  public String getIdAccessor()
  {
    try
    {
      // Resolved lazily from the adaptor for this finder's own type; an adaptor that is not an
      // IDynamicFinder yields null.
      if (idAccessor == null)
      {
        setIdAccessor(_getIdAccessor(getType()));
      }

      return idAccessor;
    }
    catch (SDKFinderException e)
    {
      // Failures are logged and turned into a null return instead of being thrown.
      log.error("getIdAccessor() --> ", e);
    }

    return null;
  }

  public SDKFinderProperty[] getProperties(String subType)
  {
    try
    {
      // The cache ignores subType: once it is filled, a later call with a different subtype gets
      // the same array.
      if (sdkFinderProperties == null)
      {
        sdkFinderProperties = _getProperties(subType);
      }

      return sdkFinderProperties;
    }
    catch (SDKFinderException e)
    {
      log.error("getProperties() --> ", e);
    }

    return null;
  }

  @Override
  public FinderAttribute[] getAttributes()
  {
    if (finderAttributes != null)
    {
      return finderAttributes;
    }

    try
    {
      Vector<FinderAttribute> attributes = new Vector<FinderAttribute>();
      // This lookup bypasses the sdkFinderProperties cache, and the local variable shadows that
      // field.
      SDKFinderProperty[] sdkFinderProperties = _getProperties(getType());

      // A null list means the adaptor is not an IDynamicFinder or had nothing for this type, so
      // the parent's attributes are used and cached.
      if (sdkFinderProperties == null)
      {
        finderAttributes = parent.getAttributes();

        return finderAttributes;
      }

      for (SDKFinderProperty property : sdkFinderProperties)
      {
        boolean xmlPropertyHidden = false;

        // A statically declared property with the same attribute name can hide the dynamic one;
        // when several match, the last match decides.
        for (SDKFinderProperty xmlProperty : m_finderProperties)
        {
          if (property.getAttributeName().equals(xmlProperty.getAttributeName()))
          {
            xmlPropertyHidden = xmlProperty.isHidden();
          }
        }

        if (xmlPropertyHidden == false)
        {
          FinderAttribute finderAtt = new FinderAttribute();
          finderAtt.setName(property.getAttributeName());
          finderAtt.setDisplayName(StringUtil.toTitleCase(property.getDisplayName()));
          finderAtt.setDescription(property.getDescription());
          finderAtt.setShowInDescription(property.isShowInDescription());
          finderAtt.setShowInTable(property.isShowInColumn());
          finderAtt.setType(0);

          // A possible result type that names a finder of this module is replaced by that finder's
          // full type; otherwise the raw value is kept.
          if (property.getPossibleResultType() != null)
          {
            SDKFinder finder = getModule().getFinderWithType(property.getPossibleResultType());

            if (finder != null)
            {
              finderAtt.setPossibleResultType(finder.getFullType());
            }
            else
            {
              finderAtt.setPossibleResultType(property.getPossibleResultType());
            }
          }

          attributes.add(finderAtt);
        }
      }

      finderAttributes = new FinderAttribute[attributes.size()];
      attributes.toArray(finderAttributes);
    }
    catch (SDKFinderException e)
    {
      // On failure the cache is left as it was, so null is returned if nothing was built before.
      log.error("getAttributes() --> ", e);
    }

    return finderAttributes;
  }

  @Override
  public FinderResult convertToResult(Object obj) throws SDKFinderException
  {
    if (obj == null)
    {
      return null;
    }

    // An existing FinderResult is re-typed under this finder and keeps its id and properties. For
    // example, module 'm', finder type 'T' and result type 'Host' give 'm:T:Host'.
    if (obj instanceof FinderResult)
    {
      FinderResult other = (FinderResult) obj;

      String fullType = getModule().getModuleName() + ":"
          + getType() + ":"
          + other.getType();

      FinderResult result = new FinderResult(fullType, other.getId());
      result.getProperties().putAll(other.getProperties());

      return result;
    }

    // A property bean supplies its id through the property named by getIdAccessor; a missing or
    // null id is an error.
    if (obj instanceof IPropertyBean)
    {
      IPropertyBean propertyBean = (IPropertyBean) obj;

      String fullType = getModule().getModuleName() + ":"
          + getType() + ":"
          + propertyBean.getType();

      FinderResult result;

      try
      {
        Object id = propertyBean.getProperty(getIdAccessor());

        if (id == null)
        {
          String error = "convertToResult() --> Finder '" + getFullType() + "' property ID '" + getIdAccessor()
              + "' is null for the IPropertyBean '" + propertyBean + "'";
          log.warn(error);
          throw new SDKFinderException(error);
        }

        result = new FinderResult(fullType, id.toString());
      }
      catch (NoSuchPropertyException e)
      {
        String error = "convertToResult() --> Finder '" + getFullType() + "' unable to find the ID property '"
            + getIdAccessor() + "' for the IPropertyBean '" + propertyBean + "'";
        log.warn(error);
        throw new SDKFinderException(error);
      }

      for (String key : propertyBean.getProperties().keySet())
      {
        Object value = propertyBean.getProperties().get(key);

        // Set values are skipped, null values are stored as empty strings, and everything else is
        // stored as its toString text.
        if (!(value instanceof Set<?>))
          result.getProperties().setProperty(key, (value != null) ? value.toString() : "");
      }

      return result;
    }

    // Any other object is read by reflection. Every exception in this block, including the
    // SDKFinderExceptions thrown inside it, reaches the final handler and is rethrown as a new
    // SDKFinderException with an 'unexpected error' message.
    try
    {
      String fullType = getModule().getModuleName() + ":"
          + getType() + ":"
          + obj.getClass().getSimpleName();

      BeanInfo beanInfo = Introspector.getBeanInfo(obj.getClass());

      Object id = null;

      try
      {
        // The id comes from the compiled expression held in idAccessorTree; without that
        // expression no id can be derived.
        if (idAccessorTree == null)
        {
          String error = "convertToResult() --> Finder '" + getFullType() + "' id '" + getIdAccessor()
              + "', unable to compile the expression";
          log.warn(error);
          throw new SDKFinderException(error);
        }

        id = Reflector.invokeExpressionOnTarget(idAccessorTree, obj);

        if (id == null)
        {
          String error = "convertToResult() --> Finder '" + getFullType() + "' id '" + getIdAccessor()
              + "' is null for the Finder object '" + obj + "'";
          log.warn(error);
          throw new SDKFinderException(error);
        }
      }
      catch (ReflectorException e)
      {
        String error = "convertToResult() --> Finder '" + getFullType() + "' unable to invoke expression '"
            + getIdAccessor() + "' on Finder object '" + obj + "', reason '" + e.getMessage() + "'";
        log.warn(error);
        throw new SDKFinderException(error);
      }

      FinderResult loFinderResult = new FinderResult(fullType, id.toString());
      SDKFinderProperty[] sdkFinderProperties = getProperties(getType());

      for (int j = 0; j < sdkFinderProperties.length; j++)
      {
        SDKFinderProperty finderProperty = sdkFinderProperties[j];
        String beanProperty = finderProperty.getBeanProperty();
        String propertyAccessor = finderProperty.getPropertyAccessor();

        boolean found = false;

        Object returned = null;

        // A non-empty bean-property name takes precedence over a property accessor, and a property
        // with neither is an error.
        if ((beanProperty != null) && (!beanProperty.equals("")))
        {
          PropertyDescriptor[] pDescs = beanInfo.getPropertyDescriptors();

          // The scan stops at the first descriptor with this name that has a read method; a name
          // match without a getter falls through to the field lookup.
          for (int i = 0; (i < pDescs.length) && (!found); i++)
          {
            PropertyDescriptor pDesc = pDescs[i];

            if (pDesc.getName().equals(beanProperty))
            {
              if (pDesc.getReadMethod() != null)
              {
                found = true;

                try
                {
                  returned = pDesc.getReadMethod().invoke(obj, noArgs);
                }
                catch (Exception e)
                {
                  String error = "convertToResult() --> Finder '" + getFullType()
                      + "' : unable to invoke read method : '" + beanProperty + "'";
                  log.warn(error);
                  throw new SDKFinderException(error);
                }
              }
            }
          }

          if (!found)
          {
            try
            {
              // getDeclaredField sees only fields declared on the object's own class, and
              // field.get throws for a field that is not accessible, which is reported as an
              // error.
              Field field = obj.getClass().getDeclaredField(beanProperty);

              if (field != null)
              {
                found = true;

                try
                {
                  returned = field.get(obj);
                }
                catch (Exception e)
                {
                  String error = "convertToResult() --> Finder '" + getFullType() + "' : unable to get field : '"
                      + beanProperty + "'";
                  log.warn(error);
                  throw new SDKFinderException(error);
                }
              }
            }
            catch (NoSuchFieldException e)
            {
              // A missing field is not an error here; the found check below reports it.
              IgnoredException.ignore(e);
            }
          }

          if (!found)
          {
            String error = "convertToResult() --> Finder '" + getFullType()
                + "' : unable to find a getter method/attribute for property : '" + beanProperty + "'";
            log.warn(error);
            throw new SDKFinderException(error);
          }
        }
        else
        {
          if ((propertyAccessor != null) && (!propertyAccessor.equals("")))
          {
            try
            {
              Object propertyAccessorTree = finderProperty.getPropertyAccessorTree();

              if (propertyAccessorTree == null)
              {
                String error = "convertToResult() --> Finder '" + getFullType() + "' property-accessor '"
                    + propertyAccessor + "', unable to compile the expression";
                log.warn(error);
                throw new SDKFinderException(error);
              }

              returned = Reflector.invokeExpressionOnTarget(propertyAccessorTree, obj);
            }
            catch (ReflectorException e)
            {
              // A ReflectorNullException is treated as a null value, so the property is left out;
              // any other reflector error aborts the conversion.
              if ((e instanceof ReflectorNullException) == false)
              {
                String error = "convertToResult() --> Finder '" + getFullType() + "' : unable to invoke '"
                    + propertyAccessor + "'";
                log.warn(error);
                throw new SDKFinderException(error);
              }

              returned = null;
            }
          }
          else
          {
            String error = "convertToResult() --> Finder '" + getFullType()
                + "' : no 'property-bean' or 'property-accessor' defined for finder property name : "
                + finderProperty.getAttributeName();
            log.warn(error);
            throw new SDKFinderException(error);
          }
        }

        // Null values are not stored, so the result has no key for them.
        if (returned != null)
        {
          String value = returned.toString();
          String key = finderProperty.getAttributeName();

          loFinderResult.put(key, value);
        }
      }

      return loFinderResult;
    }
    catch (Exception e)
    {
      String error = "convertToResult() --> Finder '" + getFullType() + "' : unexpected error '" + e + "'";
      log.warn(error, e);
      throw new SDKFinderException(error);
    }
  }

  private String _getIdAccessor(String subType) throws SDKFinderException
  {
    try
    {
      if ((datasource.getPluginAdaptor() instanceof IDynamicFinder) == false)
      {
        return null;
      }

      return ((IDynamicFinder) datasource.getPluginAdaptor()).getIdAccessor(subType);
    }
    catch (Exception ex)
    {
      // Any adaptor failure, including runtime exceptions, is wrapped with this finder's type and
      // the cause's text.
      throw new SDKFinderException("Unable to execute 'getIdAccessor' for type : " + getType() + " : " + ex);
    }
  }

  private SDKFinderProperty[] _getProperties(String subType) throws SDKFinderException
  {
    try
    {
      if ((datasource.getPluginAdaptor() instanceof IDynamicFinder) == false)
      {
        return null;
      }

      List<SDKFinderProperty> result = ((IDynamicFinder) datasource.getPluginAdaptor()).getProperties(subType);

      // A non-dynamic adaptor and a null list both yield null, which getAttributes takes as the
      // signal to use the parent's attributes.
      if (result == null)
      {
        return null;
      }

      return result.toArray(new SDKFinderProperty[result.size()]);
    }
    catch (Exception ex)
    {
      throw new SDKFinderException("Unable to execute 'getProperties' for type : " + getType() + " : " + ex);
    }
  }
}
