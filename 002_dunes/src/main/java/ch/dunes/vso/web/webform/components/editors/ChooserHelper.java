/*
 * Helpers for chooser editors: one looks up a webform by UUID through the request's WebVisitor,
 * and the other searches a webform's parameters by name.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;

import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChooserHelper
{
    public static final Logger log = LoggerFactory
            .getLogger(ChooserHelper.class);

    public static Webform getWebformFromUuid(IRequestCycle cycle, String uuid)
    {
        WebVisitor visitor = WebVisitor.getWebVisitor(cycle);
        return visitor.getWebform(uuid);
    }

    public static WebformParameter getParameterFromName(Webform webform,
            String name)
    {
        // The scan runs over all parameters in order; the first exact, case-sensitive name match
        // is returned, and null means no parameter has that name.
        for (WebformParameter p : webform.getAllParameters())
        {
            if (p.getName().equals(name))
                return p;
        }
        return null;
    }

}
