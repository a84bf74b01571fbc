/*
 * Wraps one form parameter as an Attribute whose string value is the editor's state, and adds form
 * naming, input conversion, validation and default handling on top of a presentation parameter.
 * Raw request strings enter through convertAndSetEditorValue, which converts them and stores them
 * through setEditorValue while keeping the prior string for change detection. getEditorValue fills
 * an unset value from a default-value or data-binding qualifier, and validateEditorValue runs the
 * presentation's validators and keeps the first problem's messages. Mandatory status and the
 * predefined enumeration are computed lazily and cached, and updateDependentParameters clears
 * those caches and values on dependent elements when this parameter changes.
 */
package ch.dunes.vso.web.webform;

import ch.dunes.model.Attribute;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.authorization.AuthorizationElementHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationHelper;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.SecureStringConvertor;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQAuthorizedOnly;
import ch.dunes.model.type.qualifier.TQDataBinding;
import ch.dunes.model.type.qualifier.TQDefaultValue;
import ch.dunes.model.type.qualifier.TQGenericEnumeration;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQVisibleEditor;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.UtilDate;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebformParameter extends WebformElement {
    private static final Logger log = LoggerFactory.getLogger(WebformParameter.class);

    /**
     * Delimiter that convertAndSetEditorValue splits array input on; it is passed to String.split,
     * so it is read as a regular expression.
     */
    public static String STRING_VALUES_SEPARATOR = "STRING_VALUES_SEPARATOR_FOR_URL";
    protected String simpleMessageInvalidUserInput;
    protected String complexMessageInvalidUserInput;
    protected boolean valid=true;
    /**
     * A null value means not yet computed; isMandatory fills it and reinitializeMandatority clears
     * it.
     */
    protected Boolean mandatory = null;
    protected boolean resetable = true;
    protected Attribute attribute;
    /**
     * Elements whose ognl qualifiers, title or description may reference this parameter; this must
     * be set before updateDependentParameters runs.
     */
    protected Vector<PresentationElement> dependentElements  = null;

    private boolean fireOnChange = false;
    /**
     * String value held before the latest setEditorValue, so callers can compare the old input
     * with the new one.
     */
    private String previousStringValue;
    protected boolean hasDefaultValueQualifier=false;
    protected boolean hasPredefinedEnumeration=false;
    /**
     * Cache for getPredefinedEnumeration; null means it must be rebuilt.
     */
    protected Object[] predefiniedEnumeration=null;

    public boolean isFireOnChange() {
        return fireOnChange;
    }


    public boolean hasDefaultValueQualifier(){
        return hasDefaultValueQualifier;
    }

    public boolean hasPredefinedEnumeration(){
        return hasPredefinedEnumeration;
    }


    public void setFireOnChange(boolean value){
        this.fireOnChange=value;
    }

    protected Attribute getAttribute() {
        return attribute;
    }

    public String getStringValue() {
        return attribute.getStringValue();
    }


    /**
     * Converts the stored string through the factory; a ConvertorException is logged and yields
     * null.
     */
    public Object getObjectValue() {
        try {
            return attribute.getValue(factory);
        } catch (ConvertorException e) {
            log.error("Conversion error", e);
            return null;
        }
    }


    /**
     * Every write also resets previousStringValue to the new string; setEditorValue works around
     * this to keep the old one.
     */
    private void setAttributeValue(Object value){
        try {
            attribute.setValue(value);
        } catch (ConvertorException e) {
            log.error("Error when setting attribute value (att: "+attribute.getName()+")", e);
        }
        initializePreviousStringValue();
    }

    /**
     * The string value is read before writing and put back into previousStringValue afterwards,
     * because setAttributeValue overwrites it with the new value. A null input is stored as
     * TypeConverter.NULL_OBJECT.
     */
    public void setEditorValue(Object val){
        if (val == null)
            val = TypeConverter.NULL_OBJECT;
        String myLocalPreviousStringValue = attribute.getStringValue();
        setAttributeValue(val);
        previousStringValue = myLocalPreviousStringValue;        
    }

    public String getPreviousStringValue(){
        return previousStringValue;
    }

    public void initializePreviousStringValue() {
        previousStringValue = getStringValue();
    }

    /**
     * Non-resetable parameters keep their value; otherwise the value is cleared to null and any
     * earlier validation failure is dropped.
     */
    public void resetEditorValue(){
        if (resetable){
            setAttributeValue(null);
            setValid(true);
        }
    }

    public boolean isResetable() {
        return resetable;
    }

    public void setResetable(boolean value){
        resetable = value;
    }

    public String getComplexMessageInvalidUserInput(){
        return complexMessageInvalidUserInput;
    }

    public void setSimpleMessageInvalidUserInput(String message){
        this.simpleMessageInvalidUserInput=message;
    }

    public String getSimpleMessageInvalidUserInput(){
        return simpleMessageInvalidUserInput;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean value){
        valid = value;
    }

    /**
     * Evaluates the first TQMandatory qualifier with the current ognl map and caches the result;
     * with no such qualifier it caches false. Without a presentation element it returns false
     * without caching, so a later call tries again. If evaluating a TQMandatory qualifier throws,
     * the value falls back to false and the loop goes on to any later TQMandatory qualifier.
     */
    public boolean isMandatory(){
        if (mandatory==null) {
            if (presentationElement==null)
                return false;

            TypeQualifierValue[] qualifiers = presentationElement.getTypeQualifierValuesAsArray();
            mandatory = false;
            for(TypeQualifierValue qual : qualifiers) {
                if (qual.getTypeQualifier() instanceof TQMandatory) {
                    try {
                        mandatory = qual.getBooleanValue(factory, getOgnlMap());
                        break;
                    } catch (Exception ex) {
                        log.error("Unable to determine if the parameter '"+getName()+"' is mandatory");
                        mandatory = false;
                    }
                }
            }
        }
        return mandatory;
    }


    public void setDependentElements(Vector<PresentationElement> dependentElements) {
        this.dependentElements = dependentElements;
    }

    public WebformParameter(String name, String type) {
        attribute = new Attribute(name, type, null);
    }

    /**
     * Records at build time whether any qualifier can supply a default (TQDefaultValue or
     * TQDataBinding) or a fixed choice list (TQGenericEnumeration or TQAuthorizedOnly);
     * qualifierValues comes from WebformElement.
     */
    public WebformParameter(PresentationParameter presentationParameter, OgnlMapDelegate ognlMapDelegate , IVSOFactoryClient factory) {
        super(presentationParameter, ognlMapDelegate, factory);
        attribute = new Attribute(presentationParameter.getParameterName(), presentationParameter.getParameter().getType(), null);

        if (qualifierValues!=null) {
            for (TypeQualifierValue tqv : getTypeQualifierValues()) {
                TypeQualifier qual = tqv.getTypeQualifier();

                if (qual instanceof TQDefaultValue || (qual instanceof TQDataBinding)) hasDefaultValueQualifier = true;
                else if (qual instanceof TQGenericEnumeration || (qual instanceof TQAuthorizedOnly)) hasPredefinedEnumeration = true;
            }
        }
    }
    public PresentationParameter getPresentationParameter() {
        return (PresentationParameter)presentationElement;
    }

    public String getType() {
        return attribute.getType();
    }

    public void setType(String type) {
        attribute.setType(type);
    }

    public void setName(String name) {
        attribute.setName(name);
    }


    /**
     * Prefers the presentation parameter's name over the attribute's, so for a presentation-backed
     * parameter setName does not change what this returns.
     */
    public String getName() {
        if (getPresentationParameter()!=null)
            return getPresentationParameter().getParameterName();
        else
            return attribute.getName();
    }

    /**
     * Prefix for the form field names of presentation-backed parameters; deductNameFromFormName
     * strips exactly this many characters.
     */
    private static String formPrefix="wfpfw_";
    /**
     * For example, a presentation parameter named SizeY gives "wfpfw_SizeY", while a parameter
     * built from a name and type gives its bare attribute name.
     */
    public String getFormName() {
        if (getPresentationParameter()!=null)
            return formPrefix+getName();
        else
            return attribute.getName();
    }

    /**
     * Millisecond timestamp fixed the first time a form id is built, so the ids of this object
     * stay the same across calls.
     */
    private long timecode = 0;

    public String getFormId(String prefix) {
        if (timecode == 0) {
            // make a time code only one time
            timecode = new Date().getTime();
        }
        // ex: tooltip_SizeY_987654
        return prefix + "_" + getName()+"_"+timecode;
    }

    /**
     * Uses the timecode as it stands; before getFormId or getFormIdWithoutPrefix has run it is 0,
     * giving for example ChooserFieldId_mypar_0.
     */
    public String getSelectableFormId() {
        // ex: ChooserFieldId_mypar_987654
        return "ChooserFieldId" + "_" + getName()+"_"+timecode;
    }

    public String getFormIdWithoutPrefix() {
        if (timecode == 0) {
            // make a time code only one time
            timecode = new Date().getTime();
        }

        // ex: SizeY_987654
        return getName() + "_"+timecode;
    }


    /**
     * Takes the second underscore-separated token as the parameter name, so "tooltip_SizeY_987654"
     * gives "wfpfw_SizeY"; a null id or one without an underscore gives null.
     */
    public static String deductFormNameFromFormId(String formId) {
        if (formId == null)
            return null;
        String[] arr = formId.split("_");
        if (arr.length > 1)
            return formPrefix+arr[1];
        else
            return null;
    }

    /**
     * Reverses the prefixing in getFormName, so "wfpfw_SizeY" gives "SizeY"; an input shorter than
     * the prefix makes substring throw.
     */
    public static String deductNameFromFormName(String formName) {
        return formName.substring(formPrefix.length());
    }


    /**
     * Falls back from the presentation description to the parameter's own description and then to
     * the parameter name, and formats and trims the first non-empty one. If both descriptions are
     * empty, a parameter named SizeY yields its formatted name. Requires a presentation parameter.
     */
    @Override
    public String getTitle() {
        PresentationParameter pp=getPresentationParameter();
        String desc = pp.getDescription();
        if (desc==null || desc.length()==0)
            desc = pp.getParameter().getDescription();

        if (desc==null || desc.length()==0)
            desc = pp.getParameterName();
        if (desc != null) {


            desc=formatDescriptionText(desc);

            desc = desc.trim();
        } else
            desc = "";
        return desc;
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Checks only the mandatory rule against the stored string: it is false when the parameter is
     * mandatory and the value is null or the "__NULL__" marker.
     */
    public boolean validMandatory() {
        if (isMandatory() && (attribute.getStringValue() == null || "__NULL__".equals(attribute.getStringValue()))) {
            return false;
        }
        return true;
    }
    
    /**
     * @param validateMandatory is true if mandatory qualifier is taken into account in the validation
     */
    public boolean validateEditorValue(boolean validateMandatory){
        // An optional parameter that holds the null marker skips the validators entirely.
        if (!isMandatory() && "__NULL__".equals(attribute.getStringValue())) {
            return true;
        }
        String simpleMessage="";
        String complexMessage="";
        boolean isValid = true;
        // The validators receive the converted object value, which is null if the stored string
        // could not be converted.
        Collection<ParameterValidationProblem> probs = getPresentationParameter().validate(getObjectValue(), factory, getOgnlMap());
        if (probs!=null && probs.size()>0) {
            isValid=false;
            // only the first problem is reported
            Iterator<ParameterValidationProblem> it = probs.iterator();
            if (it.hasNext()) {
                ParameterValidationProblem prob = it.next();
                // if true, we don't display the message for mandatory Qualifier
                if (!validateMandatory && prob.getQualifierName().equalsIgnoreCase("mandatory")) {
                    // When mandatory checks are suppressed and the first problem comes from the
                    // mandatory qualifier, the value counts as valid and both messages are
                    // cleared, even if other problems follow.
                    isValid=true;
                    simpleMessageInvalidUserInput="";
                    complexMessageInvalidUserInput="";
                    return isValid;
                }
                // Because only one problem is read, the "<br>" joins never fire and each message
                // holds a single description.
                if (simpleMessage.length()>0) simpleMessage=simpleMessage+"<br>";
                simpleMessage=simpleMessage+prob.getSimpleDescription();
                if (complexMessage.length()>0) complexMessage=complexMessage+"<br>";
                complexMessage=complexMessage+prob.getComplexDescription();
            }
        }
        // The messages are overwritten on every run, so a valid result leaves them empty.
        simpleMessageInvalidUserInput=simpleMessage;
        complexMessageInvalidUserInput = complexMessage;
        return isValid;
    }

    /**
     * True for any type outside the ten core names listed, compared ignoring case; "Boolean" gives
     * false and an unlisted name such as "MyType" gives true.
     */
    public boolean isTypeFromPluggin(){
        String type = getType();
        if (!type.equalsIgnoreCase("boolean")
                && !type.equalsIgnoreCase("Date")
                && !type.equalsIgnoreCase("number")
                && !type.equalsIgnoreCase("path")
                && !type.equalsIgnoreCase("SecureString")
                && !type.equalsIgnoreCase("string")
                && !type.equalsIgnoreCase("Array/")
                && !type.equalsIgnoreCase("Array")
                && !type.equalsIgnoreCase("Any")
                && !type.equalsIgnoreCase("pojo") ) return true;
        return false;
    }

    /**
     * Set to false by convert when input cannot be converted; convertAndSetEditorValue resets it
     * to true at the start of each call.
     */
    protected boolean conversionOk = true;
    public boolean isConversionOk(){
        return conversionOk;
    }
    public void setConversionOk(boolean value){
        conversionOk = value;
    }

  
    /**
     * Converts one raw string to an object of the current type, recording a failure in
     * conversionOk and simpleMessageInvalidUserInput instead of throwing.
     */
    private Object convert(String value){
        Object o =null;
        String type = getType();
        if (type.equalsIgnoreCase("number")) {

            // Non-numeric input for a number flags the failure but still goes on to the generic
            // conversion below, which may replace the message.
            if (value != null && !value.trim().equals("") && !UtilDate.isNumber(value)) {
                conversionOk = false;
                setSimpleMessageInvalidUserInput("'" + value + "' is not a valid number.");
            }
        } else if (type.equalsIgnoreCase("SecureString") && value != null){
            // SecureString input is passed through SecureStringConvertor into a buffer, and the
            // generic conversion below works on that result.
            StringBuffer buffer = new StringBuffer();
            (new SecureStringConvertor()).toString(buffer, value , null);                
            value = buffer.toString();
        }

        if (type.equalsIgnoreCase("Date")) {
            // Date input is read as epoch milliseconds, so "0" gives the epoch; a non-numeric
            // string throws NumberFormatException out of this method.
            o = new Date(Long.parseLong(value));
        } else {
            // All other types go through StringRepresentation in remote mode; either conversion
            // exception sets the message and the flag and leaves the result null.
            StringRepresentation sr = StringRepresentation.getFromUrlParameterOrStringValue(type, value, factory);
            try {
                o = sr.fetchObjectValue(factory,new ConvertorContext(ConvertorContext.Mode.Remote));
            } catch (UnsupportedTypeException e) {
                log.error("Unsupported error when trying to convert string to '"+type+"' value. (parameter name: "+getPresentationParameter().getParameterName()+")", e);
                simpleMessageInvalidUserInput = "Error: This value cannot be converted in the type '"+type+"'.";
                conversionOk = false;
            } catch (ConvertorException e) {
                log.warn("Error when trying to convert string to '"+type+"' value. (parameter name: "+getPresentationParameter().getParameterName()+")", e);
                simpleMessageInvalidUserInput = "'"+value+"' is not of type '"+type+"'.";
                conversionOk = false;
            }
        }    
        return o;
    }
    
    /**
     * Turns a raw form string into the stored value. Blank input is stored as "" for string
     * parameters and as the null marker for all other types.
     */
    public void convertAndSetEditorValue(String value) {
        conversionOk = true;
        Object o = null;

        if (StringUtil.isBlank(value)) {
            if (getType().equalsIgnoreCase("string"))
                setEditorValue("");
            else
                setEditorValue(null);
            return;
        }

        //Special treatment for arrays
        boolean isArray = false;
        String orgiginalType = null;
        // For a type such as "Array/number", the attribute type is switched to "number" while each
        // element is converted and is restored before storing, so convert sees the element type.
        // For example, "1", the separator and "2" give an Object[] of two converted numbers.
        if (getType().startsWith("Array/")){
            isArray = true;
            orgiginalType = getType();
            setType(orgiginalType.substring("Array/".length(), orgiginalType.length()));
            
        }
        if (!isArray){
            o = convert(value);
        } else {            
            if (!StringUtil.isBlank(value)) {
                String[] values = value.split(STRING_VALUES_SEPARATOR);

                Object[] objects = new Object[values.length];

                for (int i=0; i < values.length; i++){
                    objects[i] = convert(values[i]);
                }               
                o = objects;
            } else {
                o = TypeConverter.NULL_OBJECT;
            }
        }
        //End of treatment

        if(isArray) setType(orgiginalType);
        // The value is stored even after a failed conversion: a failed single value is null and
        // becomes the null marker, and a failed array element stays null. Callers check
        // isConversionOk.
        setEditorValue(o);        
    }



    /**
     * Applies the default lazily whenever the string value is null or "__NULL__", then returns the
     * converted object; WebformStep.initializeEditorValues calls this for every parameter.
     */
    public Object getEditorValue(){
        String value = getStringValue();

        if (notInitializedInWebComponent(value)){
            setAttributeValue(getDefaultValue());
        }

        return getObjectValue();
    }


    /**
     * Unlike getEditorValue, this applies only a qualifier default, without the per-type fallbacks
     * of getDefaultValue, and only when the value is unset.
     */
    public void setDefaultValueFromQualifier(){
        String value = getStringValue();

        if (isStringValueNull(value)){
            setAttributeValue(getDefaultValueFromQualifier());
        }
    }

    /**
     * Uses the first TQDefaultValue or TQDataBinding qualifier in order and ignores later ones; an
     * evaluation error is logged and yields null.
     */
    private Object getDefaultValueFromQualifier(){
        Object defaultValue = null;
        if (getTypeQualifierValues()!=null) {
            for (TypeQualifierValue tqv : getTypeQualifierValues()) {
                if (tqv.getTypeQualifier() instanceof TQDefaultValue) {
                    try {
                        defaultValue = tqv.getValue(factory, getOgnlMap(), false, new ConvertorContext(ConvertorContext.Mode.Remote));
                    } catch (Exception e) {
                        String msg = "Check the Default value of parameter '"+getName()+"' in the presentation. " + e.getMessage();
                        log.warn(msg);
                        defaultValue = null;
                    }
                    break;
                } else if (tqv.getTypeQualifier() instanceof TQDataBinding) {
                    // For data binding only ValueConvertionException is caught here; other
                    // exceptions propagate to the caller.
                    try {
                        defaultValue = tqv.getValue(factory, getOgnlMap(), false, new ConvertorContext(ConvertorContext.Mode.Remote));
                    } catch (ValueConvertionException e) {                        
                        String msg = "Check the Data binding value of parameter '"+getName()+"' in the presentation. " + e.getMessage();
                        log.warn(msg);
                        defaultValue = null;
                    }
                    break;
                 }
            }
        }
        return defaultValue;
    }

    /**
     * With no qualifier default, booleans default to false, dates to null and strings to "", while
     * other types keep TypeConverter.NULL_OBJECT. A boolean whose qualifier yields an empty string
     * is also set to false.
     */
    private Object getDefaultValue(){
        Object defaultValue = getDefaultValueFromQualifier();

        if (defaultValue == null)
            defaultValue = TypeConverter.NULL_OBJECT;
        String type = getType();
        if (defaultValue == TypeConverter.NULL_OBJECT || (type.equalsIgnoreCase("boolean") && defaultValue instanceof String && ((String)defaultValue).length()==0) ) {
            if (type.equalsIgnoreCase("boolean")) {
                defaultValue = new Boolean(false);
            } else if (type.equalsIgnoreCase("Date")) {
                defaultValue = null;
            } else if (type.equalsIgnoreCase("string")) {
                defaultValue = "";
            }
        }

        return defaultValue;
    }
    /**
     * Builds the list once and caches it until reinitializePredefinedEnumeration runs; without an
     * enumeration qualifier it returns a new empty array.
     */
    public Object[] getPredefinedEnumeration(){
        if (!hasPredefinedEnumeration())
            return new Object[0];

        if (predefiniedEnumeration == null) {
            // Every matching qualifier is evaluated and a later one replaces what an earlier one
            // produced, except that a failed TQAuthorizedOnly lookup leaves the earlier result.
            for (TypeQualifierValue tqv : getTypeQualifierValues()) {
                TypeQualifier qual = tqv.getTypeQualifier();
                if (qual instanceof TQGenericEnumeration) {
                    Object o=null;
                    try {
                        o=tqv.getValue(factory, getOgnlMap(), false, new ConvertorContext(ConvertorContext.Mode.Remote));
                    } catch (Exception e) {
                        log.error("Error for TQGenericEnumeration: "+e);
                    }
                    if (o!=null) {
                        // An array is used as it is, a Collection is copied into an array, and any
                        // other single object becomes a one-element array.
                        if (o instanceof Object[])
                            predefiniedEnumeration=(Object[])o;
                        else if (o instanceof Collection) {
                            predefiniedEnumeration=((Collection)o).toArray();
                        } else {
                            predefiniedEnumeration=new Object[]{o};
                        }
                    } else {
                        predefiniedEnumeration = null;
                    }
                } else if (qual instanceof TQAuthorizedOnly) {
                    try {
                        predefiniedEnumeration  = AuthorizationElementHelper.findAllForCurrentUserAndType(factory, getType(), ConvertorContext.REMOTE_CONTEXT);
                    } catch (Exception ex) {
                        log.error("Error for TQAuthorizedOnly: "+ex);
                    }
                }
            }
            // An empty array is cached instead of null, so a lookup with no result is not repeated
            // on each call.
            if (predefiniedEnumeration==null)
                predefiniedEnumeration = new Object[0];
        }

        return  predefiniedEnumeration;
    }

    /**
     * If the given parameter p has a reference to the WEBFORM parameter this, reinitialize this feature
     *   - VisibleEditor
     *   - NotVisibleEditor
     *   - Mandatory
     *   - DefaultValue
     * @param p the presentation parameter to check
     */
    private void updateDependentParameter(Webform webform, PresentationElement p){
        log.debug("   for parameter: "+p.getTitle());
        WebformElement el = webform.getWebformElement(p);

        for(TypeQualifierValue tqv : el.getTypeQualifierValues()) {
            // Only ognl-valued, non-validator qualifiers whose content mentions this parameter's
            // name are refreshed.
            if (tqv.getKind()!=null && tqv.getKind().equals("ognl") && !tqv.getTypeQualifier().isValidator()) {
                if (PresentationHelper.containsReference(tqv.getContentValue(), getName())) {


                    TypeQualifier qual = tqv.getTypeQualifier();

                    if (qual instanceof TQVisibleEditor || (qual instanceof TQNotVisibleEditor)) {
                        log.debug("      reinitialize visibility");
                        el.reinitializeVisibility();

                        // For an element that is not a parameter, visibility is the only thing to
                        // refresh, so the loop stops at the first visibility qualifier that
                        // matches.
                        if (!(el instanceof WebformParameter))
                            break;
                    }

                    if (el instanceof WebformParameter) {
                        WebformParameter wp = (WebformParameter) el;
                        if (qual instanceof TQMandatory) {
                            log.debug("      reinitialize mandatority");
                            wp.reinitializeMandatority();
                        }
                        if ((wp != null && qual instanceof TQDefaultValue) || (qual instanceof TQDataBinding)) {
                            log.debug("      reinitialize value");
                            // Clearing the value makes the next getEditorValue evaluate the
                            // default or data binding again with the new ognl values.
                            wp.setAttributeValue(null);
                        }

                        if (qual instanceof TQGenericEnumeration || (qual instanceof TQAuthorizedOnly)){
                            log.debug("      reinitialize predefined enum");
                            wp.reinitializePredefinedEnumeration();
                        }
                    }
                }
            }
        }

        // Title and description are checked apart from the qualifiers, using the raw text of p.
        if (PresentationHelper.containsReference(p.getDescription(), getName()))
            el.reinitializeDescriptionValue();

        if (PresentationHelper.containsReference(p.getTitle(), getName())) 
            el.reinitializeTitleValue();

    }



       /**
        * All the dependant parameter need to be updated: ApplyTo, default value, mandatory
        */
        public void updateDependentParameters(Webform webform){
            // Requires setDependentElements to have been called with a non-null vector.
            if (log.isDebugEnabled() && dependentElements.size()>0) {
                log.debug("Update dependent parameters for: "+getName());
            }
            for(PresentationElement p: dependentElements){
                updateDependentParameter(webform, p);
            }
        }

        /**
         * Makes the next isMandatory call evaluate its qualifier again.
         */
        public void reinitializeMandatority(){
            mandatory = null;
        }

        public void reinitializePredefinedEnumeration(){
            predefiniedEnumeration = null;
        }

        @Override
        public String toString(){
            return "<webformparameter name=\""+getName()+"\" value=\""+getStringValue()+"\"/>";
        }


        /**
         * Both helpers treat null and the "__NULL__" marker as unset.
         */
        private boolean notInitializedInWebComponent(String value){        
            return isStringValueNull(value);
        }

        private boolean isStringValueNull(String stringValue){
            return (stringValue == null) || ("__NULL__".equals(stringValue));
        }
}
