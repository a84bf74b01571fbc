package evdatix.reflect;

import evdatix.constants;
import evdatix.data;
import evdatix.internal;
import evdatix.managed;
import evdatix.optional;
import evdatix.privilege;
import evdatix.reflect.version.version1;
import evdatix.wsdlName;

/**
 * The DynamicTypeManager provides information on the VMOMI type system.
 */
@wsdlName("InternalDynamicTypeManager")
@version1
@internal
@managed
public interface DynamicTypeManager {
   /**
    * Information on an Annotation, or an instance of the Annotation class.
    */
   @wsdlName("DynamicTypeMgrAnnotation")
   @version1
   @internal
   @data
   public class Annotation {
      /** Annotation's name. */
      String name;
      /** Annotation's string parameter list (typically empty) */
      @optional
      String[] parameter;
   }

   /**
    * Information on a Property, or an instance of the Property class.
    */
   @wsdlName("DynamicTypeMgrPropertyTypeInfo")
   @version1
   @internal
   @data
   public class PropertyTypeInfo {
      /** Property's name. */
      String name;
      /** Version of this property. */
      String version;
      /** Property type name. */
      String type;
      /** Privilege name required for read access on this property. */
      @optional
      String privId;
      /** Message id format for error messages. */
      @optional
      String msgIdFormat;
      /** Annotations on the property. */
      @optional
      Annotation[] annotation;

      /** Constants defining the annotation type on a property. */
      @version1
      @internal
      @constants
      public enum AnnotationType {
         /**
          * Property annotation kinds; properties allow four, while parameters and methods each
          * allow only one.
          */
         optional,
         readonly,
         linkable,
         link
      }
   }

   /**
    * Information on a MethodParameter, or an instance of the MethodParameter
    * class.
    */
   @wsdlName("DynamicTypeMgrParamTypeInfo")
   @version1
   @internal
   @data
   public class ParamTypeInfo {
      /** Parameter's name. */
      String name;
      /** Version of this parameter. */
      String version;
      /** Parameter type name. */
      String type;
      /** Privilege name required for write access on this parameter. */
      @optional
      String privId;
      /** Annotations on the parameter. */
      @optional
      Annotation[] annotation;

      /** Constants defining the annotation type on a parameter. */
      @version1
      @internal
      @constants
      public enum AnnotationType {
         /**
          * Only optional applies to parameters, unlike properties, which also allow readonly,
          * linkable and link.
          */
         optional
      }
   }

   /**
    * Information on a Method, ie an instance of the Method class.
    */
   @wsdlName("DynamicTypeMgrMethodTypeInfo")
   @version1
   @internal
   @data
   public class MethodTypeInfo {
      /** the method's name. */
      String name;
      /** the method's wsdl name */
      String wsdlName;
      /** Version of this method. */
      String version;
      /** Method's parameter list. */
      @optional
      ParamTypeInfo[] paramTypeInfo;
      /** Method's returnValue. */
      @optional
      ParamTypeInfo returnTypeInfo;

      /** Method's faults */
      @optional
      String[] fault;

      /** Privilege name required on the method. */
      @optional
      String privId;
      /** Annotations on the method. */
      @optional
      Annotation[] annotation;

      /** Constants defining the annotation type on a method. */
      @version1
      @internal
      @constants
      public enum AnnotationType {
         /**
          * Methods allow only internal, the sole kind not shared with properties or parameters.
          */
         internal
      }
   }

   /**
    * Information on a ManagedType, ie the defining element for a ManagedObject.
    */
   @wsdlName("DynamicTypeMgrManagedTypeInfo")
   @version1
   @internal
   @data
   public class ManagedTypeInfo {
      /** ExtendedManagedObject's name. */
      String name;
      /**
       * ExtendedManagedObject's wsdlName.
       */
      String wsdlName;
      /**
       * ExtendedManagedObject's api version.
       */
      String version;
      /**
       * Names of super-objects in the ExtendedManagedObject inheritance
       * hierarchy.
       */
      @optional
      String[] base;
      /**
       * List of ExtendedManagedObject properties.
       */
      @optional
      PropertyTypeInfo[] property;
      /**
       * Methods available on the ExtendedManagedObject
       */
      @optional
      MethodTypeInfo[] method;
      /** Annotations on the ExtendedManagedObject. */
      @optional
      Annotation[] annotation;
   }

   /**
    * Type information for an enumeration; value may be absent, so readers must not assume any
    * constant names.
    */
   @wsdlName("DynamicTypeEnumTypeInfo")
   @version1
   @internal
   @data
   public class EnumTypeInfo {
      /** EnumTypeInfo's name. */
      String name;
      /**
       * EnumTypeInfo's wsdlName.
       */
      String wsdlName;
      /**
       * EnumTypeInfo's api version.
       */
      String version;
      /**
       * List of enum values.
       */
      @optional
      String[] value;
      /** Annotations on the EnumTypeInfo. */
      @optional
      Annotation[] annotation;
   }

    /**
     * Result of queryTypeInfo; every array is optional, so a query matching nothing may return
     * none of them.
     */
    @wsdlName("DynamicTypeMgrAllTypeInfo")
    @version1
    @internal
    @data
    public class AllTypeInfo {
       /**
        * Managed, enum and data type entries arrive in separate arrays rather than one mixed list.
        */
       @optional
       ManagedTypeInfo[] managedTypeInfo;
       @optional
       EnumTypeInfo[]    enumTypeInfo;
       /**
        * DataTypeInfo is declared later in this interface; nested type order does not matter in
        * Java.
        */
       @optional
       DataTypeInfo[]    dataTypeInfo;
   }

   /**
    * Element returned by queryMoInstances, whose result is itself optional and may be absent.
    */
   @wsdlName("DynamicTypeMgrMoInstance")
   @version1
   @internal
   @data
   public class MoInstance {
      /**
       * Both fields are required, unlike most fields here, so every instance carries an id and a
       * type.
       */
      String  id;
      /**
       * The managed object's type name, kept apart from its id.
       */
      String  moType;
   }

   /** Base class representing mo/type filter spec's */
   @wsdlName("DynamicTypeMgrFilterSpec")
   @version1
   @internal
   @data
   public class FilterSpec {
   }

   /** Type filter spec (substring of qname) */
   @wsdlName("DynamicTypeMgrTypeFilterSpec")
   @version1
   @internal
   @data
   public class TypeFilterSpec extends FilterSpec {
      /**
       * Optional, so a TypeFilterSpec may be sent with no substring set.
       */
      @optional
      String typeSubstr;
   }

   /** Moref filter spec (id, substring of qname) */
   @wsdlName("DynamicTypeMgrMoFilterSpec")
   @version1
   @internal
   @data
   public class MoFilterSpec extends FilterSpec {
      /**
       * Both criteria are optional; either, both or neither may be set on a spec.
       */
      @optional
      String id;
      @optional
      String typeSubstr;
   }

   /** Information on a DataType. */
    @wsdlName("DynamicTypeMgrDataTypeInfo")
    @version1
    @internal
    @data
    public class DataTypeInfo {
       /** The data object name. */
       String name;
       /**
        * The data object's wsdlName.
        */
       String wsdlName;
       /**
        * The data object's api version.
        */
       String version;
       /**
        * Names of super-types in the data object inheritance hierarchy.
        */
       @optional
       String[] base;
       /**
        * Properties of the data object.
        */
       @optional
       PropertyTypeInfo[] property;
       /** Annotations on the data object. */
       @optional
       Annotation[] annotation;
    }

    /**
     * Query for type information.
     * @param filterSpec refined properties of the requested types
     * @return AllTypeInfo the matching type information
     */
    @privilege("System.Read")
    @wsdlName("DynamicTypeMgrQueryTypeInfo")
    @version1
    AllTypeInfo queryTypeInfo(@optional FilterSpec filterSpec);

    /**
     * Filter the set of managed objects of certain types
     * @param filterSpec refined properties of the requested objects
     * @return MoInstance[] the matching managed object instances
     */
    @privilege("System.Read")
    @wsdlName("DynamicTypeMgrQueryMoInstances")
    @version1
    @optional
    MoInstance[] queryMoInstances(@optional FilterSpec filterSpec);
}
