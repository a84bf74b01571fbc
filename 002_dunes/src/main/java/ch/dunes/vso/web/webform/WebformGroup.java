/*
 * Holds an ordered, mutable list of webform parameters under a title or a presentation group. The
 * constructors only pass their arguments to WebformElement. The getter returns the live list, so
 * callers such as a step's orphan handling add parameters to it directly.
 */
package ch.dunes.vso.web.webform;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.PresentationGroup;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebformGroup extends WebformElement {

    private static final Logger log = LoggerFactory.getLogger(WebformGroup.class);

    /**
     * Starts empty rather than null; setParameters replaces the reference and does not copy it.
     */
    private List<WebformParameter> parameters = new ArrayList<WebformParameter>();
    
    public WebformGroup() {
    }

    public WebformGroup(String title) {
        super(title);
    }


    public WebformGroup(PresentationGroup presentationGroup, OgnlMapDelegate ognlMapDelegate, IVSOFactoryClient factory) {
        super(presentationGroup, ognlMapDelegate, factory);
    }

    public List<WebformParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<WebformParameter> parameters) {
        this.parameters = parameters;
    }
}
