import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import evdatix.DataObject;
import evdatix.ManagedObject;

public class CsStubEmitter extends EvdatixEmitter
{
   public static final String ROOT_NAMESAPCE =
      "VirtualInfrastructure";

   public static final String MANAGED_OBJECT_ROOT_TYPENAME  =
      "ManagedObject";

   public static final String DATA_OBJECT_ROOT_TYPENAME = "DataObject";

   public static final String ARRAY_OBJECT_ROOT_TYPENAME = "ArrayObject";

   private static final String ASYNC_METHOD_CALLBACK_TYPENAME =
      "MethodInvocationReturnHandler";

   private static final String ASYNC_PROPERTY_CALLBACK_TYPENAME =
      "PropertyInvocationReturnHandler";

   private static final String ASYNC_METHOD_RETURN_TYPENAME =
      "MethodInvocation";

   private static final String ASYNC_PROPERTY_RETURN_TYPENAME =
      "PropertyInvocation";

   public static final String ARRAY_TYPENAME_SUFFIX = "Array";

   public static final String CS_BINARY_TYPENAME = "Binary";

   enum ArrayTypenameFlag
   {
      False,
      True,
   }

   enum NameQualification
   {
      Qualified,
      Unqualified
   }

   enum InvocationMode
   {
      Blocking,
      Async
   }

   enum ReflectedTypenameFlag
   {
      False,
      True,
   }

   private static final String FILENAME_SEPARATOR =
                                 System.getProperty("file.separator");

   // Stack of classes currently being emitted
   private LinkedList<EvdatixType.Object> mClassesBeingEmitted;
   // Key = class, Value = emitted C# type name that was generated
   private HashMap<EvdatixType.Object, String> mTypesEmitted;
   private ArrayList<EvdatixType.Object>  mEmittedList;

   private String _namemapDirPath = "";
   private String _mapClassName;
   private String _filename;
   private Filer _filer;
   private String mCurrentNamespace;
   private String _emitVerisionInfo;
   private Messager _messager;
   private String _configFile;
   private ClientConfig _clientConfig = new ClientConfig();
   private ArrayList<CsSubEmitter> _subEmitter =
                            new ArrayList<CsSubEmitter>();

   CsStubEmitter(Filer filer, AnnotationProcessorEnvironment env,
                 String filename)
      throws java.io.IOException
   {
      super(filer);
      _filename = filename;
      _filer = filer;
      _messager = env.getMessager();

      _subEmitter = new ArrayList<CsSubEmitter>();
      _subEmitter.add(new CsNameMapEmitter(this, _filer, "NameMap"));
      _subEmitter.add(new CsSoapMapEmitter(this, _filer, "SoapMap"));
      _subEmitter.add(new CsReflectorEmitter(this, _filer, "ReflectorMap"));
   }

   public void setOptions(Map<String, String> options)
   {
      for (String key : options.keySet()) {
         if (key.equals("type-support-dir")) {
            _namemapDirPath = options.get(key);
            if (_namemapDirPath.length() > 0) {
               _namemapDirPath += FILENAME_SEPARATOR;
            }
         }
      }

      String versionInfo = options.get("emit-versioninfo");
      if (versionInfo != null) {
         _emitVerisionInfo = versionInfo;
      }

      _configFile = options.get("configfile");
      if (_configFile != null) {
         _clientConfig = ClientConfig.fromFile(_configFile);
      }
   }

   public void emitObjects(ArrayList<EvdatixType.Object> objects)
   {
      mEmittedList = new ArrayList<EvdatixType.Object>();

      // Begin C# output
      beginFile(_filename);

      // Setup filename info only after beginFile
      initSupportFileName();

      // File header
      emitFileHeader();

      for (EvdatixType.Object obj : objects) {
         emitBeginNamespace(obj);
         emitObject(obj);
         emitEndNamespace();
      }

      emitLine();
      endFile();

      if (_emitVerisionInfo != null) {
         try {
            CsVersionEmitter ver =
               new CsVersionEmitter(this, _filer, _emitVerisionInfo);
            _subEmitter.add(ver);
         } catch (java.io.IOException ex) {
            System.err.print(ex.toString());
         }
      }

      for (CsSubEmitter emitter : _subEmitter) {
         emitter.setMapClassName(_mapClassName);
         emitter.setVersionInfo(getVersionInfo());
         emitter.emitObjects(mEmittedList);
      }
   }

   private void
   initSupportFileName()
   {
      String[] filenameSeparators = { FILENAME_SEPARATOR, "/" };

      // .... Get just the filename short of any directories
      String unqualifiedFilename =
         EmitterUtils.lastWord(_filename, filenameSeparators);

      // .... Derive the support class name by trimming the file extension
      //      and then by discarding any non-alphanumeric characters:
      _mapClassName =
         EmitterUtils.removeLastWord(unqualifiedFilename, ".").
            replaceAll("[^a-zA-Z_0-9]", "");
   }

   private String
   GetSupportFileName(String suffix)
   {
      return _namemapDirPath + _mapClassName + "." + suffix + ".cs";
   }

   void
   emitBeginNamespace(EvdatixType.Object obj)
   {
      mCurrentNamespace = csharpNamespaced(obj.getNamespace());

      // Begin namespace
      emitLine("namespace ",          mCurrentNamespace);
      emitLine("{");
      indent();
   }

   void
   emitEndNamespace()
   {
      // End namespace
      unindent();
      emitLine("} // namespace ", mCurrentNamespace);
      emitLine();

      mCurrentNamespace = "";
   }

   // Take in a string abc, and produce a string Abc
   public static String
   csharpNamespaced(String name)
   {
      if (name == null) {
         return null;
      }

      char chars[] = name.toCharArray();
      if (chars.length > 0) {
         chars[0] = Character.toUpperCase(chars[0]);
      }

      // For nested types, which specify their containers on their names,
      // uppercase the container specifiers
      for (int i = 1; i < chars.length - 1; i++) {
         // Skipping the last character, as it doesn't make sense
         // to have a lowercase nested class name
         if ((chars[i] == '.') || (chars[i] == '+')) {
            chars[i + 1] = Character.toUpperCase(chars[i + 1]);
         }
      }

      name = String.valueOf(chars);
      return name;
   }

   private void
   emitObject(EvdatixType.Object obj)
   {
      String csName =
         csharpTypeName(obj, NameQualification.Qualified,
                        ArrayTypenameFlag.False, ReflectedTypenameFlag.True);
      mTypesEmitted.put(obj, csName);
      mEmittedList.add(obj);

      if (obj instanceof EvdatixType.ManagedObject) {
         emitManagedObject((EvdatixType.ManagedObject)obj);
      } else if (obj instanceof EvdatixType.DataObject) {
         emitDataObject((EvdatixType.DataObject)obj);
      } else if (obj instanceof EvdatixType.Enum) {
         emitEnum((EvdatixType.Enum)obj);
      } else {
         throw new RuntimeException("Unexpected object type");
      }

      emitArrayObject(obj);
   }

   private void
   emitArrayObject(EvdatixType.Object obj)
   {
      String csTypeName = csharpTypeName(obj, NameQualification.Unqualified);
      String csArrTypeName =
         csharpTypeName(obj, NameQualification.Unqualified,
                        ArrayTypenameFlag.True);

      String classDefnModifier = csharpClassDefnModifier(obj);

      emitLine("[Serializable]");
      emitLine("public ", classDefnModifier, "class ", csArrTypeName,
               " : ", ARRAY_OBJECT_ROOT_TYPENAME);
      emitLine("{");
      indent();

      // Constructors
      emitLine("public ", csArrTypeName, "() {}");
      emitLine("public ", csArrTypeName, "(int capacity): base(capacity) {}");
      emitLine("public ", csArrTypeName, "(", csTypeName, "[] c): base(c) {}");
      emitLine("public static implicit operator ", csArrTypeName,
                   "(", csTypeName, "[] rhs) { ",
                      "return new ", csArrTypeName, "(rhs); }");

      emitLine("public ", csTypeName, " this[int index] {");
         indent();
         emitLine("get { return (", csTypeName, ")GetElement(index); }");
         unindent();
         emitLine("}");

      // Helper functions
      // For lists, we need to override the append/ insert functions but with
      // the correctly typed values
      emitLine("public void Append(", csTypeName, " item) {");
         indent();
         emitLine("base.Append(item);");
         unindent();
         emitLine("}");

      emitLine("public void Insert(int index, ", csTypeName, " val) {");
         indent();
         emitLine("base.Insert(index, val);");
         unindent();
         emitLine("}");

      emitLine("public void Remove(", csTypeName, " item) {");
         indent();
         emitLine("base.Remove(item);");
         unindent();
         emitLine("}");

      unindent();

      emitLine("} // class ", csArrTypeName);
   }

   private void
   emitFileHeader()
   {
      mClassesBeingEmitted = new LinkedList<EvdatixType.Object>();
      mTypesEmitted        = new HashMap<EvdatixType.Object, String>();

      emitLine();
      emitLine("/******* WARNING - AUTO GENERATED CODE - DO NOT EDIT ********/");
      emitLine();

      // Namespace/ Imports
      // List of required namespaces might vary, but start by emitting
      // a standard list
      emitLine("using System;");
      emitLine("using System.Collections;");
      emitLine("using ", ROOT_NAMESAPCE, ";");
      emitLine("using System.Xml.Serialization;");
      emitLine("using System.Runtime.Serialization;");
      emitLine();
   }

   private void
   emitClassHeader(EvdatixType.Object obj, String interfaces)
   {
      mClassesBeingEmitted.addLast(obj);

      String name         = csharpTypeName(obj, NameQualification.Unqualified);
      EvdatixType.Object baseObj   = obj.getBaseObject();
      String factoryMethodModifier = "";
      String classDefnModifier =
         csharpClassDefnModifier(obj);
      String baseName = csharpTypeName(baseObj);

      if (!isBuiltin(baseObj)) {
         factoryMethodModifier = "new ";
      }

      emitLine("[Serializable, EvdatixVersion(", qq(obj.getVersion().getName()),
               ")]");
      emitPartial("public ", classDefnModifier, "partial class ",
                  name, " : ", baseName);

      if (interfaces != null) {
         emitPartial(", ", interfaces);
      }

      // End of class header
      emitLine(" {");
      indent();

      if (obj instanceof EvdatixType.DataObject && !obj.isFault()) {
         emitLine("public static ", factoryMethodModifier,
                  name, " NewInstance() {");
         indent();
         emitLine("return (", name, ")New(typeof(", name, "));");
         unindent();
         emitLine("}");
         emitLine();
      }
   }

   private void
   emitClassFooter(EvdatixType.Object obj)
   {
      String name = csharpTypeName(obj, NameQualification.Unqualified);

      if (obj instanceof EvdatixType.ManagedObject) {
         emitLine("protected internal ", name, "() {}");
      } else if (obj.isFault()) {
         emitLine("protected internal ", name, "() {}");
         emitLine("/// <remarks>");
         emitLine("/// Warning, this contructor is for prototyping only.");
         emitLine("/// </remarks>");
         emitLine("public ", name, "(string message) : base(message) {}");
         emitLine("protected ", name,
                  "(string message, Exception inner) : base(message, inner) {}");
         emitLine("protected ", name,
                  "(SerializationInfo info, StreamingContext context): base(info, context) {}");
      }

      unindent();

      // End of class
      emitLine("} // class ", name);
      emitLine();

      // Pop for an easy reference to the encompassing class, just like
      // we do while emitting a class:
      mClassesBeingEmitted.removeLast();
   }

   private void
   emitManagedObject(EvdatixType.ManagedObject obj)
   {
      emitClassHeader(obj, null);

      for (EvdatixType.Object nestedObj : obj.getNestedList()) {
         emitObject(nestedObj);
      }


      // Emit properties
      for (EvdatixType.Property property : obj.getPropertyList()) {
         // Emit the blocking and the async accessor methods
         emitManagedPropertyAccessors((EvdatixType.ManagedProperty)property,
                                      obj, InvocationMode.Blocking);

         emitManagedPropertyAccessors((EvdatixType.ManagedProperty)property,
                                      obj, InvocationMode.Async);
      }

      // Emit member functions
      for (EvdatixType.Method method : obj.getMethodList()) {
         // The overloaded methods for dealing with optionality
         // of arguments get emitted right here:
         emitMethod(method, obj, InvocationMode.Blocking);
         emitMethod(method, obj, InvocationMode.Async);
      }

      emitClassFooter(obj);
   }

   private void
   emitManagedPropertyAccessors(EvdatixType.ManagedProperty prop,
                                EvdatixType.Object obj,
                                InvocationMode mode)
   {
      obj.getQualifiedEvdatixType();
      String csOwnerTypeName = mTypesEmitted.get(obj);


      EvdatixType propType    = prop.getType();
      // Important not to follow up on object type for property type,
      // just try the best to get a system or enum type, and if all else
      // fails, use its type-name
      String typeName = csharpTypeName(propType);
      boolean isReadonly    = prop.isReadonly();
      String  privId        = prop.getPrivilegeId();
      boolean async         = mode == InvocationMode.Async;
      String  asyncDeclParam =
                 async ? ASYNC_PROPERTY_CALLBACK_TYPENAME + " h" : "";
      String  asyncCallParam = async ? "h, " : "";
      String  invokeReturn   = async ? "return " : "object ret = ";
      String  returnTypeName = async ? ASYNC_PROPERTY_RETURN_TYPENAME : typeName;
      String  annotation = "[PropertyAccessor(" + qq(prop.getName()) + ")" +
                           (privId != null ?
                            ", RequiresPrivilege(" + qq(privId) + ")" : "") +
                           (propType.isOptional() ? ", Optional" : "") +
                           (async ? ", Async" : "") +
                           "]";

      String evdatixMethodName = prop.getAccessor().getName();
      String csMethodName    = csharpMethodIdentifier(evdatixMethodName);

      // .... Getter
      emitLine(annotation);
      emitLine("public ", returnTypeName, " ", csMethodName, "(",
               asyncDeclParam, ") {");

      indent();

      String csPropName = propertyIdentifier(obj, prop);

      emitLine(invokeReturn, "InvokePropertyGet(",
               asyncCallParam, "VmomiSupport.MetaTypes." +
               csOwnerTypeName.replace('+', '.') +
               ".PropertyPath." + csPropName + ");");

      if (!async) {
         emitLine("return (", typeName, ")ret;");
      }
      unindent();
      emitLine("}");

      emitLine();

      if (!isReadonly) {
         // .... Setter
         evdatixMethodName = prop.getMutator().getName();
         csMethodName    = csharpMethodIdentifier(evdatixMethodName);

         if (async) {
            asyncDeclParam = ", " + asyncDeclParam;
         } else {
            invokeReturn = "";
            returnTypeName = "void";
         }

         emitLine(annotation);
         emitLine("public ", returnTypeName, " ", csMethodName, "(",
                  typeName, " ", prop.getName(), asyncDeclParam, ") {");
         indent();
         emitLine("object[] parameters = new object[] { ",
                  prop.getName(), " };");

         emitLine(invokeReturn, "InvokeMethod(",
                  asyncCallParam, qq(csMethodName),
                  ", parameters);");
         unindent();
         emitLine("}");

         emitLine();
      }
   }

   private void
   validateMethodParamVersions(EvdatixType.Method method)
   {
      // This excludes the API in question from this check
      if (method.getQualifiedName().
          equals("vim.Folder.addStandaloneHost")) {
         return;
      }

      ArrayList<EvdatixType.Parameter> params = method.getParameterList();
      Class<? extends Annotation> lastVersion = method.getVersion();

      for (EvdatixType.Parameter param : params) {
         Class<? extends Annotation> version = param.getVersion();

         // Versions across parameters are expected to be in ascending, predecessor order
         if (version != lastVersion &&
             !getVersionInfo().isAncestor(version, lastVersion)) {
            String errorMessage = "Invalid Parameter ordering for method "
               + method.getQualifiedName() +
                        " on parameter " + param.getName() +
                        " its version is " + version.getName() +
                        " its predecessor's version is " + lastVersion.getName();
            _messager.printError(errorMessage);
            break;
         }
         lastVersion = version;
      }
   }

   private void
   insertVersion(ArrayList<Class<? extends Annotation>> list,
                 Class<? extends Annotation> version)
   {
      boolean found = false;
      for (int i = 0; i < list.size(); ++i) {
         Class<? extends Annotation> vPos = list.get(i);
         if (vPos == version) {
            found = true;
            break;
         } else if (getVersionInfo().isAncestor(vPos, version)) {
            list.add(i, version);
            found = true;
            break;
         }
      }
      if (!found) {
         list.add(version);
      }
   }

   private void
   emitMethod(EvdatixType.Method method, EvdatixType.Object obj,
              InvocationMode mode)
   {
      boolean      async            = mode == InvocationMode.Async;
      boolean      task             = method.isTask();
      String evdatixMethodName = method.getName();
      String csMethodName    = csharpMethodIdentifier(evdatixMethodName);
      String returnTypeName  = "";
      String csOwnerTypeName = mTypesEmitted.get(obj);

      EvdatixType returnType     =
         task ? EvdatixType.Method.taskReturnType() : method.getReturnType();
      // Returned MethodInvocation is generic, does not have type
      // information, so unlike properties, we do not need to
      // dig into that
      returnTypeName = async ? ASYNC_METHOD_RETURN_TYPENAME :
                               csharpTypeName(returnType);
      boolean returnIsVoid   = returnType.isVoid();

      if (!async) {
         validateMethodParamVersions(method);
      }

      String asyncHandlerParamName = "h";

      // One overload is emitted per distinct version. To build them:
      //   a. Iterate through parameters.
      //   b. Iterate through versions and for each parameter add it to the
      //      overload's params if the param has the same or an ancestor
      //      version, otherwise pass null for it in the forwarding call.
      ArrayList<ArrayList<String>> oParams         =
         new ArrayList<ArrayList<String>>();
      ArrayList<ArrayList<String>> oParamNames     =
         new ArrayList<ArrayList<String>>();

      ArrayList<String>            annotations =
         new ArrayList<String>();

      ArrayList<Class<? extends Annotation>>  oVersions =
         new ArrayList<Class<? extends Annotation>>();

      // Add the method version first in the table.
      // This ensures that method overload for the calls
      // preserves the method version.

      oVersions.add(method.getVersion());
      ArrayList<EvdatixType.Parameter> paramList = method.getParameterList();
      int pIndex;
      for (EvdatixType.Parameter param : paramList) {
         Class<? extends Annotation> version = param.getVersion();
         insertVersion(oVersions, version);
      }
      for (Class<? extends Annotation> version : oVersions) {
         oParamNames.add(new ArrayList<String>());
         oParams.add(new ArrayList<String>());
      }

      for (pIndex = 0; pIndex < paramList.size(); pIndex ++) {
         EvdatixType.Parameter param = paramList.get(pIndex);
         Class<? extends Annotation> version = param.getVersion();
         EvdatixType           paramType = param.getType();
         // Care about optionality
         String        privId    = param.getPrivilegeId();
         String        annotation = "";
         String        paramName = csharpParamIdentifier(param);

         if (paramType.isOptional()) {
            annotations.add("Optional");
         }

         if (privId != null) {
            annotations.add("RequiresPrivilege(" + qq(privId) + ")");
         }

         if (annotations.size() > 0) {
            annotation = "[" + join(annotations, ", ") + "] ";
         }


         annotations.clear();

         String sParam = annotation +
            csharpTypeName(paramType) + " " + paramName;

         // Iterate over the overloads; the param belongs only to those
         // of its own or a later version.
         for (int i = 0; i < oVersions.size(); ++i) {
            Class<? extends Annotation> vPos = oVersions.get(i);
            if ((vPos == version) ||
                (getVersionInfo().isAncestor(vPos, version))) {
               oParamNames.get(i).add(paramName);
               oParams.get(i).add(sParam);
            } else {
               // If this is last parameter and this is not callback
               // then for calling params add (type)null so
               // that method resolution is not ambiguous.
               if (async || (pIndex != paramList.size() - 1)) {
                  oParamNames.get(i).add("null");
               } else {
                  oParamNames.get(i).add("(" + csharpTypeName(paramType) + ")null");
               }
            }
         }
      }

      // For each overloading instance ... (needed to for each overload, at call
      // site, to specify that version of the method, when the param list contains
      // arguments of different version)
      Class<? extends Annotation> methodVersion = method.getVersion();
      String                      privId        = method.getPrivilegeId();
      boolean                     differentVersion = false;

      if (obj.getVersion() != methodVersion) {
            differentVersion = true;
      }

      int overload;
      for (overload = 0; overload < oVersions.size(); ++ overload) {
         Class<? extends Annotation> version     = oVersions.get(overload);
         ArrayList<String>           params      = oParams.get(overload);
         ArrayList<String>           paramNames  = oParamNames.get(overload);
         int                         paramCount  = params.size();


         if (async) {
            params.add(ASYNC_METHOD_CALLBACK_TYPENAME +
                       " " + asyncHandlerParamName);
         }

         //
         // Emit the Evdatix version, requires privilege, and async annotations.
         //
         if (privId != null) {
            annotations.add("RequiresPrivilege(" + qq(privId) + ")");
         }

         if (async) {
            annotations.add("Async");
         }

         if (oVersions.size() > 1) {
            emitLine("// Overloaded: " + version.getName());
         }

         // Only the overload taking all parameters carries the method
         // version, when it differs from the object's version
         if (differentVersion && (paramCount == paramList.size())) {
            annotations.add("EvdatixVersion(" + qq(methodVersion.getName()) + ")");
         }

         if (annotations.size() > 0) {
            emitLine("[", join(annotations, ", "), "]");
         }

         // Signature
         emitLine("public ",
                  returnTypeName, " ", csMethodName, "(",
                  join(params, ", "), ") {");

         indent();

         if (paramCount == paramList.size()) {
            // The overload taking all parameters calls InvokeMethod directly,
            // passing the callback along in the async case:
            String asyncCallParam = async ? asyncHandlerParamName + ", " : "";

            emitLine("object[] parameters = new object[] { ",
                     join(paramNames, ", "), " };");

            String methodReturn = "";

            if (async) {
               methodReturn = "return ";
            } else if (!returnIsVoid) {
               methodReturn = "object ret = ";
            }

            emitLine(methodReturn, "InvokeMethod(",
                     asyncCallParam,
                     "VmomiSupport.MetaTypes." +
                     csOwnerTypeName.replace('+', '.') +
                     "." + csMethodName,
                     ", parameters);");

            if ( !returnIsVoid && !async) {
               emitLine("return (" , returnTypeName, ")ret;");
            }
         } else {
            // For the more complicated case of emitting an overloaded function
            // with more parameters than their variations, forward to the actual,
            // relative call to the function with more number of arguments, but
            // call it with the combination of actual objects provided and the
            // default values of the non-overloaded parameters:
            String methodReturn = "";

            if (async) {
               methodReturn = "return ";
               paramNames.add(asyncHandlerParamName);
            } else if (!returnIsVoid) {
               methodReturn = "return ";
            }
            emitLine(methodReturn, csMethodName + "(",
                     join(paramNames, ", "), ");");
         }


         unindent();

         // End of signature
         emitLine("}");
         emitLine();

         annotations.clear();
      }
   }

   private void
   emitDataObject(EvdatixType.DataObject obj)
   {
      String interfaces = null;

      if (obj.hasKey()) {
         interfaces = "Identifiable";
      }

      emitClassHeader(obj, interfaces);

      for (EvdatixType.Object nestedObj : obj.getNestedList()) {
         emitObject(nestedObj);
      }

      // Emit the data properties
      emitDataProperties(obj);

      emitClassFooter(obj);
   }

   private void
   emitDataProperties(EvdatixType.DataObject obj)
   {
      Class<? extends Annotation> objVersion = obj.getVersion();

      for (EvdatixType.Property prop : obj.getPropertyList()) {
         EvdatixType propType = prop.getType();
         String name        = propertyIdentifier(obj, prop);
         String fieldName   = "m" + name;
         String typeName    = csharpTypeName(propType);

         ArrayList<String> annotations = new ArrayList<String>();

         Class<? extends Annotation> version = prop.getVersion();

         annotations.add("FilteredAs(" + qq(prop.getName()) + ")");

         if (propType.isOptional()) {
            annotations.add("Optional");
         }

         if (propType.isLink()) {
            annotations.add("Link");
         }

         if (propType.isLinkable()) {
            annotations.add("Linkable");
         }

         if (version != objVersion) {
            annotations.add("EvdatixVersion(" + qq(version.getName()) + ")");
         }

         emitLine("[", join(annotations, ", "), "]");

         if (prop.isReadonly()) {
            emitLine("/// <remarks>");
            emitLine("/// Warning, this property is a readonly property in evdatix.");
            emitLine("/// </remarks>");
         }

         emitLine("public ", typeName, " ", name, " {");
         indent();
         emitLine("get { return ", fieldName, "; }");
         emitLine("set { ", fieldName, " = value; }");
         unindent();
         emitLine("}");
         emitLine();
      }

      for (EvdatixType.Property prop : obj.getPropertyList()) {
         EvdatixType propType = prop.getType();
         String           typeName  =  csharpTypeName(propType);
         String           defaultAssgn = csharpDefaultValue(propType);
         String           fieldName = "m" + propertyIdentifier(obj, prop);

         if (defaultAssgn.length() > 0) { //need a few spaces
            defaultAssgn = " = " + defaultAssgn;
         }
         emitLine("protected ", typeName, " ", fieldName, defaultAssgn, ";");
      }
   }

   private ArrayList<String>
   getSortedEnumValues(EvdatixType.Enum obj)
   {
      String qualifiedTypeName = csharpTypeName(obj, NameQualification.Qualified);
      ArrayList<String> values = obj.getValueList();
      ArrayList<Class<? extends Annotation>> versions = obj.getValueVersionList();
      ArrayList<Class<? extends Annotation>> vSorted =
                     new ArrayList<Class<? extends Annotation>>();
      Class<? extends Annotation> ver5 = getVersionInfo().getVersion("vim.version.version5");
      Class<? extends Annotation> target = getVersionInfo().getTargetVersion();

      int n = values.size();

      //First insert the values in version order
      //
      for (int i = 0; i < n; ++i) {
         Class<? extends Annotation> ver = versions.get(i);
         if (!getVersionInfo().isAncestor(ver, ver5) || ver == ver5) {
            versions.set(i, null);  //get rid of internal 1.0/2.0 etc
         }
      }
      for (Class<? extends Annotation> v : versions) {
         insertVersion(vSorted, v);
      }

      //for each version (sorted), emit values in order from that
      //version
      //
      ClientConfig.EnumInsert insertSet = _clientConfig.getEnumInsert(qualifiedTypeName);
      ArrayList<String> sortedValues = new ArrayList<String>();
      for (Class<? extends Annotation> v : vSorted) {
         for (int i = 0; i < n; ++i) {
            if ((v == versions.get(i)) &&
                ((v == null) || getVersionInfo().isAncestor(target, v))) {
               String val = values.get(i);
               if (insertSet == null || !insertSet.hasValue(val)) {
                    sortedValues.add(val);
                    if (insertSet != null) {
                        // support multiple values to be inserted after this value.
                        String valAfter = val;
                        while (valAfter != null) {
                            valAfter = insertSet.get(valAfter);
                            if (valAfter != null) {
                                sortedValues.add(valAfter);
                            }
                        }
                    }
               }
            }
         }
      }

      return sortedValues;
   }

   private void
   emitEnum(EvdatixType.Enum obj)
   {
      String  typeName   = csharpTypeName(obj);
      emitLine("public enum ", typeName, " {");
      indent();

      ArrayList<String> sortedValues = getSortedEnumValues(obj);
      for (int i = 0; i < sortedValues.size(); ++i) {
         sortedValues.set(i, capitalize(sortedValues.get(i)));
      }
      emitList(sortedValues, ", ", true);
      emitLine();

      // End of enum
      unindent();
      emitLine("}");
      emitLine();
   }

   public static String
   csharpDefaultValue(EvdatixType t)
   {
      if (t.isArray() || t.isOptional()) {
         return "null";
      }

      switch (t.getTypeId()) {
      case BOOLEAN:   return "false";
      case STRING:    return qq("");

      case TYPENAME:
      case METHODNAME:
      case PROPPATH:
      case ANY:
      case DATA:
      case MANAGED:   return "null";

      // b/c we've transformed references to these enums into the nullable value types
      // when optional, this code will be executed iff (if-and-only-if) we have a required
      // enum value -- so 0 is a fine default for the nullable types:
      case ENUM:      return "0";

      case DATETIME:
         return "DateTime.Now";

      case BYTE:
      case SHORT:
      case INT:
      case LONG:      return "-1";

      case FLOAT:     return "0.0F";
      case DOUBLE:    return "0.0";

      case URI:
      case BINARY:
      case VOID:
         return "";
      }

      return "";
   }


   public static String
   propertyIdentifier(EvdatixType.Object propProvider,
                      EvdatixType.Property prop)
   {
      boolean adornTheName = false;
      String name = capitalize(prop.getName());

      // Fault classes derive from System.Exception, so avoid clashing
      // with its members.
      if (propProvider.isFault() &&
          (name.equals("HelpLink") ||
           name.equals("InnerException") ||
           name.equals("Message") ||
           name.equals("Source") ||
           name.equals("StackTrace") ||
           name.equals("TargetSite") ||
           name.equals("Data")))
      {
         adornTheName = true;
      } else if (EmitterUtils.containsNestedTypeOfName(propProvider, name)) {
         // Got to be excluded from properties b/c of the C# class member name
         // clashing rules
         adornTheName = true;
      }

      else if (name.equals(csharpTypeName(propProvider, NameQualification.Unqualified))) {
         adornTheName = true;
      }

      if (adornTheName) {
         name = name + "_";
      }

      return name;
   }

   private static String
   csharpParamIdentifier(EvdatixType.Parameter param)
   {
      String name = param.getName();

      if (name.equals("params") || name.equals("in")) {
         name = name + "_";
      }

      return name;
   }

   public static String
   csharpMethodIdentifier(String name)
   {
      name = capitalize(name);

      // From object
      if (name.equals("GetType") ||
          name.equals("ToString") ||
          name.equals("Equals") ||
          name.equals("GetHashCode"))
      {
         name = name + "_";
      }

      return name;
   }

   private static String
   csharpClassDefnModifier(EvdatixType.Object obj)
   {
      String classDefnModifier = "";

      // Are we a class that is shadowing the name of one of our parents?
      if (EmitterUtils.conflictingContainerNestedType(obj) != null) {
         classDefnModifier += "new ";
      }

      return classDefnModifier;
   }

   private static boolean
   containsPropertyOfName (EvdatixType.Object obj, String name)
   {
      if (obj == null) {
         return false;
      }

      for (EvdatixType.Property prop : obj.getPropertyList()) {
         if (name.equals(propertyIdentifier(obj, prop))) {
            return true;
         }
      }
      return containsPropertyOfName(obj.getBaseObject(), name);
   }

   private static boolean
   classNameConflictsWithSomeInheritedContainerMember (EvdatixType.Object obj)
   {
      EvdatixType.Object container = obj.getContainer();
      EvdatixType.Object containerBase = (container == null) ? null : container.getBaseObject();
      return containsPropertyOfName(containerBase, obj.getClassName());
   }


   public static String
   qualifyOnlyAsNecessary(String typeName,
                          EvdatixType.Object obj,
                          String enclosingNamespace,
                          EvdatixType.Object enclosingClass)
   {
      // Ensure the required level of qualification when inside of a
      // container class.
      if (((enclosingClass != null) && (obj.getContainer() == enclosingClass))) {
         typeName = EmitterUtils.lastWord(typeName, ".");
      } else {
         typeName =
            EmitterUtils.relativePath(enclosingNamespace, typeName, ".");
      }
      return typeName;
   }

   public static String
   csharpTypeName(EvdatixType.Object obj,
                  NameQualification qualType,
                  ArrayTypenameFlag arrayNameFlag,
                  ReflectedTypenameFlag reflectedNameFlag)
   {
      String typeName     = "";

      String evdatixTypeName = obj.getQualifiedEvdatixType();

      if (evdatixTypeName.equals(ManagedObject.class.getName())) {
         typeName = MANAGED_OBJECT_ROOT_TYPENAME;
      } else if (evdatixTypeName.equals(DataObject.class.getName())) {
         typeName = DATA_OBJECT_ROOT_TYPENAME;
      } else if (isBuiltin(obj)) {
         // The non Array versions of the types will compile down
         // to C# value types:
         typeName = obj.getClassName();
      } else {
         switch (qualType) {
         case Unqualified:
            typeName = capitalize(obj.getClassName());
            break;

         case Qualified:
            // qualified names
            String targetNamespace = obj.getNamespace();

            typeName +=
               ((targetNamespace.length() > 0) ?
                targetNamespace + "." : "");

            String nestedClassResolver =
               (reflectedNameFlag == ReflectedTypenameFlag.True) ?
                  "+" : ".";

            typeName +=
               ((obj.getContainer() != null) ?
                  join(obj.getContainerNameList(), nestedClassResolver) +
                     nestedClassResolver :
                  "");

            typeName += obj.getClassName();

            // Namespaces and containers are capitalized in the emitted
            // stubs, so any reference to them must be capitalized too:
            typeName = csharpNamespaced(typeName);
            break;
         }
      }

      // For classes that have inherited members of same name, then they
      // shadow it, but at the call site, they need to specially disambiguate
      // the name:
      if (classNameConflictsWithSomeInheritedContainerMember(obj)) {
         typeName += "_";
      }

      if (arrayNameFlag == ArrayTypenameFlag.True) {
         typeName += ARRAY_TYPENAME_SUFFIX;
      }

      return typeName;
   }

   public static String
   systemTypeName(EvdatixType t, boolean optionalFlag)
   {
      if (t.isEnum()) {
         return null;
      }

      boolean isValueType = false;
      String  typeName;

      switch (t.getTypeId()) {
         case BOOLEAN:    typeName = "bool";       isValueType = true;  break;
         case BYTE:       typeName = "sbyte";      isValueType = true;  break;
         case SHORT:      typeName = "short";      isValueType = true;  break;
         case INT:        typeName = "int";        isValueType = true;  break;
         case LONG:       typeName = "long";       isValueType = true;  break;

         case FLOAT:      typeName = "float";      isValueType = true;  break;
         case DOUBLE:     typeName = "double";     isValueType = true;  break;

         case STRING:     typeName = "string";                          break;

         case TYPENAME:   typeName = "Type";                            break;
         case METHODNAME: typeName = "MethodName";                      break;
         case PROPPATH:   typeName = "PropertyPath";                    break;
         case ANY:        typeName = "object";                          break;

         case MANAGED:
            // When unqualified mo ref, can refer to evdatix.ManagedObject
            if (t.getObject() == null) {
               return MANAGED_OBJECT_ROOT_TYPENAME;
            }
            // else Fall-through

         case DATA:
         case ENUM:
            return null;

         case DATETIME:   typeName = "DateTime";   isValueType = true;  break;
         case URI:        typeName = "Uri";                             break;
         case BINARY:     typeName = CS_BINARY_TYPENAME;                break;

         case VOID:       typeName = "void"; break;

         default: return null;
      }

      if (isValueType && t.isOptional() && !t.isArray() && optionalFlag) {
         typeName += "?";
      }

      return typeName;
   }

   private String
   csharpTypeName(EvdatixType t, ArrayTypenameFlag arrayNameFlag)
   {
      String typeName     = null;

      if (t.isArray() && (arrayNameFlag == ArrayTypenameFlag.True)) {
         typeName = capitalize(csharpTypeName(t, ArrayTypenameFlag.False));
         typeName += ARRAY_TYPENAME_SUFFIX;
         return typeName;
      }

      typeName = systemTypeName(t, true);

      if (typeName == null) {
         typeName = csharpTypeName(t.getObject()); // Get the possibly qualified name

         // C# explanation: "Nullable types: A nullable type can only be created if the underlying type is a value type."
         if (t.isEnum() && t.isOptional() && !t.isArray()) {
            typeName += "?";
         }
      }

      return typeName;
   }

   private String
   csharpTypeName(EvdatixType.Object obj)
   {
      String typeName =
         csharpTypeName(obj, NameQualification.Qualified, ArrayTypenameFlag.False);

      // Qualify the name only as far as needed relative to the class
      // currently being emitted and the current namespace.
      EvdatixType.Object enclosingClass =
              (mClassesBeingEmitted.size() > 0) ?
                 mClassesBeingEmitted.getLast() : null;

      return qualifyOnlyAsNecessary(typeName, obj,
                                 mCurrentNamespace, enclosingClass);
   }

   public static String
   csharpTypeName(EvdatixType.Object obj, NameQualification qualType,
                  ArrayTypenameFlag arrayNameFlag)
   {
      return csharpTypeName(obj, qualType, arrayNameFlag, ReflectedTypenameFlag.False);
   }

   public static String
   csharpTypeName(EvdatixType.Object obj, NameQualification qualType)
   {
      return csharpTypeName(obj, qualType, ArrayTypenameFlag.False,
                            ReflectedTypenameFlag.False);
   }

   // Type name does not start with "vim.", e.g., can automatically
   // be a Type such as ComputingResourceSummary or HostSystem
   static String
   arrayTypeName(String typeName)
   {
      typeName = capitalize(typeName);
      typeName += ARRAY_TYPENAME_SUFFIX;
      return typeName;
   }

   public
   static String
   getCsharpTypeName(EvdatixType t,
                     ArrayTypenameFlag arrayNameFlag,
                     ReflectedTypenameFlag reflectedNameFlag)
   {
      EvdatixType.Object obj = t.getObject();
      String       typeName = null;

      if (!t.isArray()) {
         arrayNameFlag = ArrayTypenameFlag.False;
      }

      if (obj != null) {
         typeName = csharpTypeName(obj, NameQualification.Qualified, arrayNameFlag,
                                reflectedNameFlag);
      } else {
         typeName = systemTypeName(t, !t.isArray() /* skipping the optionality
                                                      of array, as they are reference
                                                      types */);

         if (arrayNameFlag == ArrayTypenameFlag.True) {
            typeName = ROOT_NAMESAPCE + "." + capitalize(typeName) + ARRAY_TYPENAME_SUFFIX;
         }
      }

      return typeName;
   }

   private String
   csharpTypeName(EvdatixType t)
   {
      return csharpTypeName(t, ArrayTypenameFlag.True);
   }


   static abstract class CsSubEmitter extends EvdatixEmitter
   {
      protected String       _suffix = null;
      private CsStubEmitter  _csEmitter = null;
      protected String       _mapClassName = null;

      CsSubEmitter(CsStubEmitter csEmitter,
                   Filer filer, String suffix)
         throws java.io.IOException
      {
         super(filer);
         _csEmitter = csEmitter;
         _suffix = suffix;
      }

      public String getFileName()
      {
         return _csEmitter.GetSupportFileName(_suffix);
      }

      protected String getTypeName(EvdatixType.Object obj)
      {
         return _csEmitter.mTypesEmitted.get(obj);
      }

      public void setMapClassName(String name)
      {
         _mapClassName = name;
      }

      public String GetNamemapDirPath()
      {
         return _csEmitter._namemapDirPath;
      }

      public ArrayList<String>
      getSortedEnumValues(EvdatixType.Enum obj)
      {
        return _csEmitter.getSortedEnumValues(obj);
      }
   }


   static class CsSoapMapEmitter extends CsSubEmitter
   {
      private static final String MAP_NAMESPACE_NAME = "VISoap.Support";

      CsSoapMapEmitter(CsStubEmitter csEmitter, Filer filer, String suffix)
         throws java.io.IOException
      {
         super(csEmitter, filer, suffix);
      }

      public void emitObjects(ArrayList<EvdatixType.Object> allObjects)
      {
         beginFile(getFileName());
         emitFileHeader();

         beginSoapToCsMap();

         String className = "SoapNameMap" + _mapClassName;

         emitLine("public class ", className, " : ISoapMappingInitializer {");
         indent();
         emitLine();

         emitLine("public static ISoapMappingInitializer Instance = new ", className, "();");
         emitLine();
         emitLine("public Assembly EvdatixAssembly { get { return GetType().Assembly; } }");
         
         emitLine();
         emitLine("public void FillNameMap(ISoapNameMap map) {");
         indent();

         // .... Initialize namemap entries from allObjects
         for (EvdatixType.Object obj : allObjects) {
            emitObject(obj);
         }

         unindent();
         emitLine("} // ApplyNameMap");

         emitLine();
         emitLine("public void FillMethodMap(ISoapMethodMap map) {");
         indent();

         for (EvdatixType.Object obj : allObjects) {
            emitMethods(obj);
         }

         unindent();
         emitLine("} // ApplyNameMap");

         unindent();
         emitLine("} // ", className);
         emitLine();

         endSoapToCsMap();
         emitFileFooter();
         endFile();
      }


      private void
      emitFileHeader()
      {
         emitLine();
         emitLine("/******* WARNING - AUTO GENERATED CODE - DO NOT EDIT ********/");
         emitLine();

         // Namespace/ Imports
         emitLine("using System;");
         emitLine("using VirtualInfrastructure.Utils;");
         emitLine("using VirtualInfrastructure.Soap.Interfaces;");
         emitLine("using VI = ", ROOT_NAMESAPCE, ";");
         emitLine("using System.Reflection;");
         emitLine();

         emitLine("namespace ", MAP_NAMESPACE_NAME, " {");
      }

      private void
      beginSoapToCsMap()
      {
      }

      private void
      endSoapToCsMap()
      {
      }

      private void
      emitFileFooter()
      {
         // ... End of namespace
         emitLine("} // ", MAP_NAMESPACE_NAME);
      }

      private void
      emitObject(EvdatixType.Object obj)
      {
         String csName =
               csharpTypeName(obj, NameQualification.Qualified,
                              ArrayTypenameFlag.False, ReflectedTypenameFlag.False);
         String soapType = obj.getWsdlName();

         if (obj == null) {
            return;
         }

         if (obj instanceof EvdatixType.DataObject ||
             obj instanceof EvdatixType.Enum ||
             obj instanceof EvdatixType.ManagedObject) {
            emitLine("map.AddTypeMap(typeof(", csName, "), \"", soapType, "\");");
         }
      }

      private void
      emitMethods(EvdatixType.Object obj)
      {
         if (obj instanceof EvdatixType.ManagedObject) {
            EvdatixType.ManagedObject managedObject = (EvdatixType.ManagedObject)obj;
            for (EvdatixType.Method method : managedObject.getMethodList()) {
               emitManagedMethod(method, managedObject);
            }
         }
      }

      private void
      emitManagedMethod(EvdatixType.Method method, EvdatixType.Object obj)
      {
         String evdatixMethodName = method.getName();
         String csMethodName    = csharpMethodIdentifier(evdatixMethodName);
         String csOwnerTypeName = getTypeName(obj);
         String wsdlName = method.getWsdlName();

         emitLine("map.AddMethod(", qq(csOwnerTypeName + "." +
                                  csMethodName), ", ", qq(wsdlName),
                  ");");
      }
   }

   static class CsNameMapEmitter extends CsSubEmitter
   {
      private static final String MAP_NAMESPACE_NAME =
                                     "VmomiSupport.NamemapSetters";
      private static final String MAP_INITIALIZER_NAME =
                                     "PopulateCsToEvdatixMaps";

      CsNameMapEmitter(CsStubEmitter csEmitter, Filer filer, String suffix)
         throws java.io.IOException
      {
         super(csEmitter, filer, suffix);
      }

      public void emitObjects(ArrayList<EvdatixType.Object> allObjects)
      {
         beginFile(getFileName());
         emitFileHeader();

         beginCsToEvdatixMap();
         // .... Initialize namemap entries from allObjects
         for (EvdatixType.Object obj : allObjects) {
            emitObject(obj);
         }

         endCsToEvdatixMap();
         emitFileFooter();
         endFile();
      }

      private void
      emitObject(EvdatixType.Object obj)
      {
         String csName = getTypeName(obj);
         emitLine("types[", qq(csName), "] = ", qq(obj.getQualifiedEvdatixType()), ";");

         if (obj instanceof EvdatixType.ManagedObject) {
            emitManagedObject((EvdatixType.ManagedObject)obj);
         } else if (obj instanceof EvdatixType.DataObject) {
            // noop
         } else if (obj instanceof EvdatixType.Enum) {
            emitEnum((EvdatixType.Enum)obj);
         } else {
            throw new RuntimeException("Unexpected object type");
         }
      }

      private void
      emitFileHeader()
      {
         emitLine();
         emitLine("/******* WARNING - AUTO GENERATED CODE - DO NOT EDIT ********/");
         emitLine();

         // Namespace/ Imports
         emitLine("using ", ROOT_NAMESAPCE, ".Utils;");
         emitLine();

         emitLine("namespace ", MAP_NAMESPACE_NAME, " {");

         emitLine("public class ", _mapClassName);
         emitLine("{");
         indent();
      }

      private void
      beginCsToEvdatixMap()
      {
         // Emit namemap initializer method
         emitLine("public static void ", MAP_INITIALIZER_NAME,
                  "(String2String types, String2String methods, String2StringArray enums) {");

         indent();
      }

      private void
      endCsToEvdatixMap()
      {
         unindent();
         emitLine("} // ", MAP_INITIALIZER_NAME);
      }

      private void
      emitFileFooter()
      {
         unindent();
         emitLine("} // ", _mapClassName); // end of cs to evdatix class
         emitLine();

         unindent();
         emitLine("} // ", MAP_NAMESPACE_NAME);
      }

      //
      // .... Namemap stuff.
      //
      private void
      emitManagedObject(EvdatixType.ManagedObject obj)
      {
         // Emit properties
         for (EvdatixType.Property property : obj.getPropertyList()) {
            emitManagedPropertyAccessors((EvdatixType.ManagedProperty)property,
                                         obj);
         }

         // Emit member functions
         for (EvdatixType.Method method : obj.getMethodList()) {
            emitMethod(method, obj);
         }
      }

      private void
      emitManagedPropertyAccessors(EvdatixType.ManagedProperty prop,
                                   EvdatixType.Object obj)
      {
         String evdatixOwnerTypeName =  obj.getQualifiedEvdatixType();
         String csOwnerTypeName = getTypeName(obj);

         boolean isReadonly    = prop.isReadonly();

         String evdatixMethodName = prop.getAccessor().getName();
         String csMethodName    = csharpMethodIdentifier(evdatixMethodName);

         if (!csMethodName.equals(evdatixMethodName)) {
            emitLine("methods[" + qq(csOwnerTypeName + "." + csMethodName) +
                     "] = " + qq(evdatixOwnerTypeName + "." + evdatixMethodName) + ";");
         }

         if (!isReadonly) {
            // .... Setter
            evdatixMethodName = prop.getMutator().getName();
            csMethodName = csharpMethodIdentifier(evdatixMethodName);

            if (!csMethodName.equals(evdatixMethodName)) {
               emitLine("methods[" + qq(csOwnerTypeName + "." + csMethodName) +
                        "] = " + qq(evdatixOwnerTypeName + "." + evdatixMethodName) + ";");
            }
         }
      }

      private void
      emitMethod(EvdatixType.Method method, EvdatixType.Object obj)
      {
         String evdatixMethodName = method.getName();
         String csOwnerTypeName = getTypeName(obj);
         String csMethodName    = csharpMethodIdentifier(evdatixMethodName);
         String evdatixOwnerTypeName = obj.getQualifiedEvdatixType();

         if (!EmitterUtils.uncapitalize(csMethodName).equals(evdatixMethodName)) {
            emitLine("methods[" + qq(csOwnerTypeName + "." + csMethodName) +
                     "] = " + qq(evdatixOwnerTypeName + "." + evdatixMethodName) + ";");
         }
      }

      private void
      emitEnum(EvdatixType.Enum obj)
      {
         String csReflectedName = getTypeName(obj);
         ArrayList<String> values = getSortedEnumValues(obj);

         emitLine("enums[" + qq(csReflectedName) + "] = new string[] { " +
                  qq(join(values, qq(", "))) + " };");
      }
   }

   static class CsReflectorEmitter extends CsSubEmitter
   {
      private static final String MAP_NAMESPACE_NAME =
                                     "VmomiSupport.Reflection";

      CsReflectorEmitter(CsStubEmitter csEmitter, Filer filer, String suffix)
         throws java.io.IOException
      {
         super(csEmitter, filer, suffix);
      }

      public void emitObjects(ArrayList<EvdatixType.Object> allObjects)
      {
         beginFile(getFileName());
         emitFileHeader();

         emitLine("public class ReflectorMap" + _mapClassName +
                    " : IReflectorDefinition {");
         indent();
         emitLine("private ReflectorMap" + _mapClassName + "() {}");
         emitLine();
         emitLine("public static readonly IReflectorDefinition Instance = " +
                  "new ReflectorMap" + _mapClassName + "();");
         emitLine();
         emitLine("public void Define(IReflector r) {");
         indent();

         int objId = 0;
         for (EvdatixType.Object obj : allObjects) {
            objId++;

            String typeId = Integer.toString(objId);
            emitLine("Define", typeId, "(r);");
         }

         unindent();
         emitLine("}");

         objId = 0;
         for (EvdatixType.Object obj : allObjects) {
            objId++;

            String typeId = Integer.toString(objId);
            String objTypeName =
               csharpTypeName(obj, NameQualification.Qualified,
                              ArrayTypenameFlag.False);

            emitLine("#region Define ", objTypeName);
            emitLine();
            emitLine("private static void Define", typeId, "(IReflector r) {");
            indent();

            reflectorEmitObject(obj, objTypeName, typeId);

            // .... Emit constructors ....

            reflectorEmitObjectConstructor(obj, objTypeName, typeId);
            reflectorEmitArrayConstructor(obj, typeId);

            unindent();
            emitLine("}");
            emitLine();

            reflectorEmitObjectAccessors(obj, objTypeName, typeId);
            reflectorEmitObjectConstructorMethod(obj, objTypeName, typeId);
            reflectorEmitArrayConstructorMethod(obj, typeId);

            emitLine();
            emitLine("#endregion // Define ", objTypeName);
         }

         unindent();
         emitLine("}"); // class ReflectorMap

         emitFileFooter();
         endFile();
      }

      private void
      emitFileHeader()
      {
         emitLine();
         emitLine("/******* WARNING - AUTO GENERATED CODE - DO NOT EDIT ********/");
         emitLine();

         // Namespace/ Imports
         emitLine("using System;");
         emitLine("using System.Collections;");
         emitLine("using System.Collections.Generic;");
         emitLine("using ", ROOT_NAMESAPCE, ";");
         emitLine("using System.Xml.Serialization;");
         emitLine("using VirtualInfrastructure.Utils;");
         emitLine();

         emitLine("namespace ", MAP_NAMESPACE_NAME, " {");
      }

      private void
      emitFileFooter()
      {
         unindent();

         // End of namespace
         emitLine("} // ", MAP_NAMESPACE_NAME);
      }

      // .... Based on CsStubEmitter constructs: ....

      private void
      reflectorEmitObject(EvdatixType.Object obj, String objTypeName, String typeId)
      {
         if (obj instanceof EvdatixType.DataObject) {
            reflectorEmitDataProperties((EvdatixType.DataObject)obj, objTypeName, typeId);
         }   // No properties to do anything with for ManagedObject or array objects
      }

      private void
      reflectorEmitObjectAccessors(EvdatixType.Object obj, String objectTypeName, String typeId)
      {
         if (obj instanceof EvdatixType.DataObject) {
            reflectorEmitDataPropertiesAccessors((EvdatixType.DataObject)obj, objectTypeName, typeId);
         }   // No properties to do anything with for ManagedObject or array objects
      }

      private void
      reflectorEmitArrayConstructor(EvdatixType.Object obj, String typeId)
      {
         if (obj instanceof EvdatixType.DataObject ||
             obj instanceof EvdatixType.ManagedObject ||
             obj instanceof EvdatixType.Enum) {
            String objTypeName =
               csharpTypeName(obj, NameQualification.Qualified,
                              ArrayTypenameFlag.True);

            emitLine("r.AddArrayConstructor(");
            emitLine("  typeof(", objTypeName, "), ");
            emitLine("  CreateArrayOf", typeId);
            emitLine(");");
         }
      }


      private void
      reflectorEmitArrayConstructorMethod(EvdatixType.Object obj, String typeId)
      {
         if (obj instanceof EvdatixType.DataObject ||
             obj instanceof EvdatixType.ManagedObject ||
             obj instanceof EvdatixType.Enum) {
            String objTypeName =
               csharpTypeName(obj, NameQualification.Qualified,
                              ArrayTypenameFlag.True);

            emitLine("private static object CreateArrayOf", typeId,
                     "(int capacity)");
            emitLine("{ return new ", objTypeName, "(capacity); }");
         }
      }

      private void
      reflectorEmitDataProperties(EvdatixType.DataObject obj,
                                  String objTypeName,
                                  String typeId)
      {
         ArrayList<EvdatixType.Property> props = obj.getPropertyList();

         if (props.size() == 0) {
            return;
         }

         emitLine("ReflectorFieldInfo field = null;");
         emitLine("List<ReflectorFieldInfo> fields = null;");
         emitLine("Type type = typeof(", objTypeName, ");");

         emitLine("fields = new List<ReflectorFieldInfo>(",
                  Integer.toString(props.size()), ");");

         for (EvdatixType.Property prop : props) {
            // How it is called on the wire
            String wsdlName  = prop.getName();
            String name      = propertyIdentifier(obj, prop);
            String methodName = typeId + "__" + name;

         emitLine("field = new ReflectorFieldInfo(", qq(wsdlName),
            ", Get", methodName, ", Set", methodName, ");");
         emitLine("fields.Add(field);");
         }

         emitLine("r.AddFields(type, fields);");
      }

      private void
      reflectorEmitDataPropertiesAccessors(EvdatixType.DataObject obj,
                                           String objTypeName,
                                           String typeId)
      {
         ArrayList<EvdatixType.Property> props = obj.getPropertyList();

         if (props.size() == 0) {
            return;
         }

         for (EvdatixType.Property prop : props) {
            EvdatixType    propType = prop.getType();
            String       name     = propertyIdentifier(obj, prop);
            String       typeName =
                            getCsharpTypeName(propType, ArrayTypenameFlag.True,
                                              ReflectedTypenameFlag.False);
            String       methodName = typeId + "__" + name;

         // Getter
         emitLine("private static object Get", methodName, "(object src)");
         emitLine("{ return ((", objTypeName, ")src).", name, "; }");

         // Setter
         emitLine("private static void Set", methodName,
                  "(object dst, object fieldValue)");

         emitLine("{ ((", objTypeName, ")dst).", name, " = (", typeName,
                  ")fieldValue; }");
         }
      }

      private void
      reflectorEmitObjectConstructor(EvdatixType.Object obj, String objTypeName, String typeId)
      {
         if (obj instanceof EvdatixType.DataObject ||
             obj instanceof EvdatixType.ManagedObject) {
            emitLine("r.AddConstructor(");
               emitLine("  typeof(", objTypeName, "), ");
               emitLine("  Create", typeId);
            emitLine(");");
         }
      }

      private void
      reflectorEmitObjectConstructorMethod(EvdatixType.Object obj,
                                           String objTypeName,
                                           String typeId)
      {
         if (obj instanceof EvdatixType.DataObject ||
             obj instanceof EvdatixType.ManagedObject) {
            // Something like this but without any disambiguation because
            // of the inner class case and the inherited member name clash:
            //
            // private static object Create1() { return new vim.MoRef(); }
            emitLine("private static object Create", typeId, "()");
            emitLine(" { return new ", objTypeName, "(); }");
         }
      }

   }

   static class CsVersionEmitter extends CsSubEmitter
   {
      private static final String MAP_NAMESPACE_NAME =
                                     "VISoap.Support";
      CsVersionEmitter(CsStubEmitter csEmitter, Filer filer, String fileName)
         throws java.io.IOException
      {
         super(csEmitter, filer, fileName);
      }

      public void emitObjects(ArrayList<EvdatixType.Object> allObjects)
      {
         String fileName =  GetNamemapDirPath();
         fileName += _suffix + ".cs";
         beginFile(fileName);

         emitLine();
         emitLine("/******* WARNING - AUTO GENERATED CODE - DO NOT EDIT ********/");
         emitLine();

         // Namespace/ Imports
         emitLine("using System;");
         emitLine();
         emitLine("namespace ", MAP_NAMESPACE_NAME, " {");

         indent();

         String className = _suffix;
         VersionUtil versionUtil = getVersionInfo();
         Class<? extends Annotation> targetVersion =
            versionUtil.getTargetVersion();
         String serviceId = versionUtil.getWsdlName(targetVersion);
         String versionId = versionUtil.getVersionId(targetVersion);

         emitLine("public class ", className, " {");

         indent();

         emitLine("public const string SoapServiceId = \"", serviceId, "\";");
         emitLine("public const string SoapVersionId = \"", versionId, "\";");

         unindent();

         emitLine("} // ", className);

         unindent();

         emitLine("} // ", MAP_NAMESPACE_NAME);

         endFile();
      }
   }

   public static class ClientConfig
   {
      // enumName to [key->value] mapping.
      // key is a 'insert after' value, value is a new enum value that
      // should be inserted after the 'insert after' value.
      private HashMap<String, EnumInsert> _enumInsert =
         new HashMap<String, EnumInsert>();

      private Element serialize(Document doc)
      {
         Element config = doc.createElement("ClientConfig");

         for (Map.Entry<String, EnumInsert> insert : _enumInsert.entrySet()) {
            Element enumItem = doc.createElement("EnumInsert");
            enumItem.setAttribute("enumName", insert.getKey());
            config.appendChild(enumItem);
            insert.getValue().serialize(doc, enumItem);
         }
         return config;
      }

      static ClientConfig fromNode(Node root)
      {
         ClientConfig config = new ClientConfig();
         NodeList nodes = root.getChildNodes();

         for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            String nodeName = node.getNodeName();

            if ("EnumInsert".equals(nodeName)) {
               Element elm = (Element)node;
               String enumName = elm.getAttribute("enumName");
               EnumInsert enumInsert = EnumInsert.fromNode(elm);
               config._enumInsert.put(enumName, enumInsert);
            } else {
               // ignore
            }
         }

         return config;
      }

      public void toXmlFile(String xmlFile)
      {
         try {
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = fact.newDocumentBuilder();
            Document doc = builder.newDocument();

            doc.appendChild(serialize(doc));

            DOMSource domSource = new DOMSource(doc);
            Source source = (Source)domSource;
            FileWriter stringWriter = new FileWriter(xmlFile);
            Result result = new StreamResult(stringWriter);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, result);

         } catch (IOException e) {
            e.printStackTrace();
         } catch (ParserConfigurationException e) {
            e.printStackTrace();
         } catch (TransformerConfigurationException e) {
            e.printStackTrace();
         } catch (TransformerException e) {
           e.printStackTrace();
         }
      }

      public static ClientConfig fromFile(String xmlFile)
      {
         try {
            DocumentBuilderFactory fact =
               DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fact.setExpandEntityReferences(false);
            DocumentBuilder builder = fact.newDocumentBuilder();
            Document doc = builder.parse(xmlFile);

            Element root = doc.getDocumentElement();

            return ClientConfig.fromNode(root);
         } catch (ParserConfigurationException e) {
            e.printStackTrace();
         } catch (SAXException e) {
           e.printStackTrace();
         } catch (IOException e) {
           e.printStackTrace();
         }

         return new ClientConfig();
      }

      public static class EnumInsert
      {
         private HashMap<String, String> _insertValueAfter =
                        new HashMap<String, String>();
         private HashSet<String> _values = new HashSet<String>();

         public void add(String insertAfter, String value)
         {
            _insertValueAfter.put(insertAfter, value);
            _values.add(value);
         }
         public String get(String insertAfter)
         {
            return _insertValueAfter.get(insertAfter);
         }
         public Boolean hasValue(String value)
         {
            return _values.contains(value);
         }
         void serialize(Document doc, Element node)
         {
            for (Map.Entry<String, String> insert : _insertValueAfter.entrySet()) {
               Element enumValue = doc.createElement("EnumValue");
               enumValue.setAttribute("insertAfter", insert.getKey());
               enumValue.setAttribute("value", insert.getValue());
               node.appendChild(enumValue);
            }
         }
         static EnumInsert fromNode(Node node)
         {
            EnumInsert insert = new EnumInsert();
            NodeList nodes = node.getChildNodes();

            for (int i = 0; i < nodes.getLength(); ++i)
            {
               Node childNode = nodes.item(i);
               if ("EnumValue".equals(childNode.getNodeName())) {
                  Element elm = (Element)childNode;
                  String insertAfter = elm.getAttribute("insertAfter");
                  String value = elm.getAttribute("value");
                  insert.add(insertAfter, value);
               }
            }
            return insert;
         }
      }

      public void addEnumValue(String enumName, String insertAfter, String value)
      {
         EnumInsert enumInsert = _enumInsert.get(enumName);
         if (enumInsert == null) {
            enumInsert = new EnumInsert();
            _enumInsert.put(enumName, enumInsert);
         }
         enumInsert.add(insertAfter, value);
      }

      public EnumInsert getEnumInsert(String enumName)
      {
         return _enumInsert.get(enumName);
      }
   }
}
