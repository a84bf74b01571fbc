// Stand-in for the automation platform's provider of a resolved form.
package com.vmware.vcac.platform.content.forms.provider;

import com.vmware.vcac.platform.content.forms.Form;

/**
 * Gives a form.
 */
public interface FormsProvider {

    Form getForm();
}
