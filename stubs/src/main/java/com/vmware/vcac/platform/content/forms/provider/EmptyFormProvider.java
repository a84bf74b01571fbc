// Stand-in for the automation platform's provider used when no form is defined: an empty layout.
package com.vmware.vcac.platform.content.forms.provider;

import java.util.Collections;

import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Gives a form with no pages and no values.
 */
public enum EmptyFormProvider implements FormsProvider {
    INSTANCE;

    @Override
    public Form getForm() {
        return new Form(new Layout(), Collections.<String, Literal> emptyMap());
    }
}
