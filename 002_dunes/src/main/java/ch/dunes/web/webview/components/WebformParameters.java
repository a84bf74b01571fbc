/*
 * Supplies template helpers that show the parameters of a webform's active step. It picks the step
 * to show and builds CSS class names from each parameter's validity and name. It reports whether
 * the step has any mandatory parameter and whether a parameter is presented as a drop-down through
 * its select-as type qualifier. The validation error flag is a required bound parameter that can
 * also be set back, and pageBeginRender does nothing.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.vso.web.webform.WebformStep;
import ch.dunes.web.webview.WebviewComponent;

import java.util.Date;
import java.util.Vector;

import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebformParameters extends WebviewComponent implements PageBeginRenderListener {

	private static final Logger log = LoggerFactory.getLogger(WebformParameters.class);
	
  @Parameter(name = "webform", required = true)
  public abstract Webform getWebform();

  @Parameter(name = "validationError", required = true)
  public abstract boolean isValidationError();

  public abstract void setValidationError(boolean validationError);

  public void pageBeginRender(PageEvent event) {

  }

  /**
   * A webform with no steps yields a new empty WebformStep, so the template still gets a step;
   * otherwise the step at getActiveStepIndex is returned without a range check, so an index
   * outside the list throws.
   */
  public WebformStep getActiveStep () {
    if (getWebform().getSteps().isEmpty()) {
      return new WebformStep();
    }
    return getWebform().getSteps().get(getWebform().getActiveStepIndex());
	}

  public boolean hasValidationError() {
    return isValidationError();
  }

	public String getDescriptionClass (WebformParameter parameter){
		if (!parameter.isValid()) {
			return "paramDescriptionNotValid";
		}
		else {
			return "";
		}
	}
	
	/**
	 * Example: suffix "param" and an invalid parameter named "host" give "paramBox paramError
	 * param_host"; the valid one gives "paramBox param_host".
	 */
	public String getDomClass (WebformParameter parameter, String suffixe){
		String className = suffixe+"Box";
		if (!parameter.isValid()) {
			className += " "+suffixe+"Error";
		}
		className += " "+suffixe+"_"+parameter.getName();
		return className;		
	}

	/**
	 * Stops at the first mandatory parameter; a step with no parameters gives false.
	 */
	public boolean isContainsMandatoryParametersForActivStep (){
		for (WebformParameter parameter : getActiveStep().getParameters()) {
			if (parameter.isMandatory()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only TQSDKSelectAs qualifiers are read, in Remote convertor mode, and compared to
	 * "drop-down" ignoring case; a conversion failure is logged at debug and the scan goes on, and
	 * a null qualifier vector gives false.
	 */
	public boolean isDropDown (WebformParameter parameter) {
		Vector<TypeQualifierValue> qualifier = parameter.getTypeQualifierValues();
		
		if (qualifier != null) {
			for (TypeQualifierValue typeQualifierValue : qualifier) {
				
				if (typeQualifierValue.getTypeQualifier() instanceof TQSDKSelectAs) {
					try {
						String showAs = (String)typeQualifierValue.getValue(null, null, false, new ConvertorContext(ConvertorContext.Mode.Remote));						
						if( "drop-down".equalsIgnoreCase(showAs)){
							return true;
						}						
					} catch (ValueConvertionException e) {
						log.debug("Error when trying to get the qualifier value"+ e.getMessage());
					}						
					
				}
				
			}
		}
		return false;
	}
	
	
	/**
	 * Read fresh on each call, as milliseconds since the epoch.
	 */
	public long getTimeCode(){
		Date timeCode = new Date();
		return timeCode.getTime();
	}

}
