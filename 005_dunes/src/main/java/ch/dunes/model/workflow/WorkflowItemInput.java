package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;

/**
 * A user interaction: the workflow waits until a user answers the values of its out bindings.
 * The interaction can be limited to an LDAP group and given a timeout date, both taken from
 * bound inputs.
 */
public class WorkflowItemInput extends WorkflowItem {

    private static final long serialVersionUID = 1L;

    private BindingElement ldapGroupBindingElement;
    private BindingElement timeoutDateBindingElement;
    /**
     * Transient and built lazily, so after deserialization it is rebuilt from the out bindings on
     * first use.
     */
    private transient ParameterPresentation presentation;

    @Override
    public String getItemType() {
        return "input";
    }

    public BindingElement getLdapGroupBindingElement() {
        return ldapGroupBindingElement;
    }

    public void setLdapGroupBindingElement(BindingElement ldapGroupBindingElement) {
        this.ldapGroupBindingElement = ldapGroupBindingElement;
    }

    public BindingElement getTimeoutDateBindingElement() {
        return timeoutDateBindingElement;
    }

    public void setTimeoutDateBindingElement(BindingElement timeoutDateBindingElement) {
        this.timeoutDateBindingElement = timeoutDateBindingElement;
    }

    /**
     * The presentation of the answered values, one field per out binding.
     */
    public ParameterPresentation getPresentation() {
        // Built once, so later changes to the out bindings are not seen until
        // setPresentation(null) forces a rebuild.
        if (presentation == null) {
            presentation = new ParameterPresentation();
            Collection<ScriptModuleParameter> params = new ArrayList<ScriptModuleParameter>();
            for (BindingElement binding : getOutBinding()) {
                // One parameter per out binding, named and typed after it, with a null default
                // value.
                params.add(new ScriptModuleParameter(binding.getLocalName(), binding.getType(), null));
            }
            presentation.synchronizeWithParameterList(params);
        }
        return presentation;
    }

    public void setPresentation(ParameterPresentation presentation) {
        this.presentation = presentation;
    }

    @Override
    protected void readXml(Element element) {
        // A missing child leaves the binding null, and writeXml then omits that child, so the
        // round trip is kept.
        ldapGroupBindingElement = readBinding(element, "ldap-group-binding");
        timeoutDateBindingElement = readBinding(element, "timeout-binding");
    }

    @Override
    protected void writeXml(Document doc, Element element) {
        if (ldapGroupBindingElement != null) {
            element.appendChild(ldapGroupBindingElement.toXml(doc, "ldap-group-binding"));
        }
        if (timeoutDateBindingElement != null) {
            element.appendChild(timeoutDateBindingElement.toXml(doc, "timeout-binding"));
        }
    }
}
