/*
 * Renders a parameter editor as one of three HTML controls. A parameter with a predefined
 * enumeration gets a select, a "Text" type or a TQTextInput qualifier gets a textarea, and any
 * other type gets a single-line input. The single-line input uses the password type for secure
 * strings. getValue turns the parameter's value into display text. It blanks array types, decodes
 * secure strings and applies a TQNumberFormat pattern to numbers. The "__NULL__" marker and null
 * values always become an empty string. If the parameter fires on change, the rendered control is
 * connected to the parent widget's updateStep.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.SecureStringConvertor;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQNumberFormat;
import ch.dunes.model.type.qualifier.TQTextInput;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorText2 extends EditorParameterComponent {
    static private final Logger log = LoggerFactory.getLogger(EditorText2.class);

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (this.isPredefinedAnswers()) {
            // create html select to choose one of the predefined choices.
            writer.begin("div");
            writer.attribute("class", this.getDivCssClass());

            writer.begin("select");
            writer.attribute("name", this.getParameter().getFormName());
            writer.attribute("id", this.getParameter().getFormId("ChooserFieldId"));
            writer.attribute("class", "normal");

            // The model supplies the choices from the parameter; the hint and separator options
            // rendered first carry empty values.
            PredefinedAnswersModel model = new PredefinedAnswersModel(this.getParameter());

            /* Hint line */
            writer.begin("option");
            writer.attribute("value", "");
            writer.print("Select...");
            writer.end();

            writer.begin("option");
            writer.attribute("value", "");
            writer.print("---------");
            writer.end();

            for (int i = 0; i < model.getOptionCount(); i++) {
                writer.begin("option");
                String v = model.getValue(i);

                writer.attribute("value", v);
                // The choice whose value equals the current display value from getValue is marked
                // selected.
                if (v.equals(this.getValue())) {
                    writer.attribute("selected", "selected");
                }
                writer.print(model.getLabel(i));
                writer.end();
            }

            // Two ends are needed here, first the select and then the wrapping div.
            writer.end(); // end select
            writer.end();
            // when the editor's value is changed, reload the hidden divs for
            // the next steps
            if (this.getParameter().isFireOnChange())
                this.connectUpdateStepEvent(writer, this.getParameter().getFormId("ChooserFieldId"), "onchange");

        } else {
        	
        	boolean isMultiLine = isMultiLine();

        	/*
        	 * If the text is multiline, need to use the textarea HTML tag 
        	 */
        	if (isMultiLine) {
        		writer.begin("textarea");
                writer.attribute("rows", "5");
                writer.attribute("cols", "39");
                // "multiline" is a custom css class used to handle CR LF in the front-end form
                writer.attribute("class", this.getValidCssClass() + " multiline");
            } else {
            	writer.begin("input");
                writer.attribute("class", this.getValidCssClass());
                writer.attribute("size", "40");
                writer.attribute("type", getInputType());
                writer.attribute("value", getValue());
                // Array-typed inputs also get a keypress handler calling enterClick.
                if (this.getParameter().getType().startsWith("Array/")) {
                    writer.attribute("id", "editorText");
                    writer.attribute("onkeypress", "enterClick(event);");
                }
            }

            // Name and id are written for either tag, so they come after the branch and before the
            // tag is closed.
            writer.attribute("name", this.getParameter().getFormName());
            writer.attribute("id", this.getParameter().getFormId("ChooserFieldId"));

            /*
			 * If the text is multiline, need to also print the multiline text between the
			 * textarea tags.
			 */
            if (isMultiLine) {
                writer.print(getValue());
            }
            writer.end();
            // when the editor's value is changed, reload the hidden divs for
            // the next steps
            if (this.getParameter().isFireOnChange())
                this.connectUpdateStepEvent(writer, this.getParameter().getFormId("ChooserFieldId"), "onblur");
        }

    }

    public String getValidCssClass(){
		return this.getCssClassTextLong(this.getParameter().isValid());
	}
    
    /**
     * @return "password" if the input should be protected, "text" otherwise
     */
    private String getInputType() {
        // Array element types count too, so "Array/SecureString" is also rendered as a password
        // field.
        if (isHidden()) {
            return "password";
        } else
        	return "text";
    }
    
    /**
     * Any TQTextInput qualifier wins on its own; otherwise the base type is checked
     * case-insensitively after an "Array/" prefix is removed, so "Array/Text" gives true.
     */
    private boolean isMultiLine() {
    	// check for TypeQualifier
    	for (TypeQualifierValue tqv : this.getParameter().getTypeQualifierValues()) {
			if (tqv.getTypeQualifier() instanceof TQTextInput) {
				// at least one TQTextInput found, set multiline true
				return true;
			}
		}
    	
        String type = this.getParameter().getType();
        if (type.startsWith("Array/")) {
            type = type.substring("Array/".length(), type.length());
        }
    	
    	if (type.equalsIgnoreCase("Text")) {
    		return true;
    	} else {
    		return false;
    	}
        
    }

    public String getValue() {
        String r = null;
        // Array types always show an empty field, whatever the parameter holds.
        if (this.getParameter().getType().startsWith("Array/"))
            r = "";
        else if (this.getParameter().getType().equalsIgnoreCase("SecureString")) {
            r = this.getParameter().getStringValue();
            if (r != null && !r.equals("__NULL__")) {
                SecureStringConvertor converter = new SecureStringConvertor();

                try {
                    r = (String) converter.toObject(r, null, null);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    r = "";
                }
            } else {
                r = "";
            }
        } else if (this.getParameter().getType().equalsIgnoreCase("number")
                        && this.getParameter().getTypeQualifierValues() != null) {
            r = this.getNumberWithTQNumberFormat();
        } else {
            String val = this.getParameter().getStringValue();
            if (val != null)
                r = val;
            else
                r = "";
        }

        // Other branches can still yield null or the "__NULL__" marker, for example when a number
        // format is absent and the raw string value is returned, so both are normalised to "".
        if (r == null || r.equals("__NULL__"))
            r = "";

        return r;
    }

    public boolean isPredefinedAnswers() {
        return this.getParameter().hasPredefinedEnumeration();
    }

    public boolean isHidden() {
        String type = this.getParameter().getType();
        if (this.getParameter().getType().startsWith("Array/")) {
            type = type.substring("Array/".length(), type.length());
        }

        return type.equalsIgnoreCase("secureString");

    }

    /**
     * Only the first TQNumberFormat qualifier is used; the loop stops there even when building the
     * format failed.
     */
    private String getNumberWithTQNumberFormat() {
        NumberFormat format = null;
        for (TypeQualifierValue tqv : this.getParameter().getTypeQualifierValues()) {
            if (tqv.getTypeQualifier() instanceof TQNumberFormat) {
                try {
                    // The qualifier value is resolved against the parameter's OGNL map and used as
                    // a DecimalFormat pattern, e.g. "#,##0.00" turns 1234.5 into "1,234.50" in a
                    // locale with comma grouping.
                    format = new DecimalFormat(tqv.getValue(this.getVsoFactory(), this.getParameter().getOgnlMap(), false,
                                    new ConvertorContext(ConvertorContext.Mode.Remote)).toString());

                } catch (RuntimeException e) {
                    log.warn("Bad number format");
                } catch (ValueConvertionException e) {
                    log.debug("Error when trying to get the qualifier value" + e.getMessage());
                }
                break;
            }
        }

        String txt = "";
        // if the format is not set, just return the string value.
        if (this.getParameter().getEditorValue() != null) {
            // With no usable pattern, the parameter's plain string value is returned unformatted.
            if (format == null)
                return this.getParameter().getStringValue();
            try {
                txt = format.format(this.getParameter().getEditorValue());
            } catch (Exception e) {
                // A value the format cannot handle is shown as "0".
                txt = "0";
            }
        }

        return txt;
    }

}
