// Stand-in for the automation platform's provider of a form known in advance.
package com.vmware.vcac.platform.content.forms.provider;

import com.vmware.vcac.platform.content.forms.Form;

/**
 * Gives the form it was created with.
 */
public class StaticFormsProvider implements FormsProvider {

    private final Form form;

    public StaticFormsProvider(Form form) {
        this.form = form;
    }

    @Override
    public Form getForm() {
        return form;
    }
}
