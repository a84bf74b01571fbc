// Stand-in for the automation platform's request for the state of affected form elements after a change.
package com.vmware.vcac.platform.content.forms.comms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.LiteralMap;

/**
 * The element that changed (trigger), the current form values and the elements to update.
 */
public class ElementMetadataRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String trigger;
    private LiteralMap formValues = new LiteralMap();
    private List<String> affectedElements = new ArrayList<String>();

    public ElementMetadataRequest() {
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public LiteralMap getFormValues() {
        return formValues;
    }

    public void setFormValues(LiteralMap formValues) {
        this.formValues = formValues == null ? new LiteralMap() : formValues;
    }

    public void setFormValuesAsMap(Map<String, Literal> values) {
        this.formValues = new LiteralMap(values);
    }

    public List<String> getAffectedElements() {
        return affectedElements;
    }

    public void setAffectedElements(List<String> affectedElements) {
        this.affectedElements = affectedElements == null ? new ArrayList<String>() : affectedElements;
    }
}
