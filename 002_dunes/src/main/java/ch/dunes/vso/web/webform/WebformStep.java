/*
 * Represents one step of a webform as a group of groups. Parameters added directly are collected
 * into a lazily created orphan group, which getGroups appends once, on its first call, after the
 * groups added so far. The parameter queries all walk getGroups in order, so they include the
 * orphan group and trigger its appending.
 */
package ch.dunes.vso.web.webform;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.PresentationStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebformStep extends WebformGroup {
    private static final Logger log = LoggerFactory.getLogger(WebformStep.class);

    private Vector<WebformGroup> groups = new Vector<WebformGroup>();
    private int position = 0;
    private WebformGroup groupForOrphanParameters = null;

    public WebformStep() {
        super();
    }

    public WebformStep(String title) {
        super(title);
    }

    public WebformStep(PresentationStep presentationStep, OgnlMapDelegate ognlMapDelegate, IVSOFactoryClient factory) {
        super(presentationStep, ognlMapDelegate, factory);
    }

    /**
     * Calling getEditorValue on each parameter applies its default to any that are still unset.
     */
    public void initializeEditorValues(){
        for(WebformParameter p: getParameters()){
            p.getEditorValue();
        }
    }
    
    @Override
    public List<WebformParameter> getParameters(){
        List<WebformParameter> ret = new ArrayList<WebformParameter>();
            for(WebformGroup g:getGroups()){
                for(WebformParameter p:g.getParameters()){
                    ret.add(p);
                }
            }
        return ret;
    }
    

    /**
     * Returns "" when the step has no parameters, for example when it holds only empty groups.
     */
    public String getFirstParameterFormName(){
                if (getParameters().size()>0)
            return getParameters().get(0).getFormName();
        else
            return "";
    }

    public String getFirstParameterFormNameWithValidationError(){
        for (WebformParameter p : getParameters()){
            if (!p.isValid()) return p.getFormName();
        }

        return "";
    }

    public List<WebformParameter> getVisibleAndEditableParameters(){
        List<WebformParameter> ret = new ArrayList<WebformParameter>();
            for(WebformGroup g:getGroups()){
                if (g.isVisible()){
                    for(WebformParameter p:g.getParameters()){
                        if (p.isVisible()){
                            ret.add(p);
                        }
                    }
                }
            }
        return ret;
    }
    
    /**
     * A parameter counts as hidden if either it or its group is not visible, which makes this the
     * exact complement of getVisibleAndEditableParameters.
     */
    public List<WebformParameter> getNotVisibleAndNotEditableParameters(){
        List<WebformParameter> ret = new ArrayList<WebformParameter>();
        for(WebformGroup g:getGroups()){
            for(WebformParameter p:g.getParameters()){
                if(!g.isVisible() || !p.isVisible()){
                    ret.add(p);
                }
            }
        }            
        return ret;
    }

    /**
     * Guards the one-time appending of the orphan group; an orphan group created after the first
     * getGroups call is not appended.
     */
    private boolean alreadyCalledOnce = false;
    public Vector<WebformGroup> getGroups() {
        if (!alreadyCalledOnce) {
            // add orphan parameters (parameters independant from groups in the presentation)
            alreadyCalledOnce = true;
            if (groupForOrphanParameters!=null) {
                groups.add(groupForOrphanParameters);
            }
        }
        return groups;
    }

    /**
     * Groups added after the first getGroups call come after the orphan group.
     */
    public void add(WebformGroup webformGroup) {
        groups.add(webformGroup);
    }

    /**
     * Parameters without a group share one WebformGroup, created when the first such parameter is
     * added.
     */
    public void add(WebformParameter webformParameter) {
        if (groupForOrphanParameters==null) {
            groupForOrphanParameters = new WebformGroup();
        }
        groupForOrphanParameters.getParameters().add(webformParameter);
    }

    /**
     * True even when every group is empty; hasParameters checks for an actual parameter.
     */
    public boolean hasParametersOrGroups() {
        return !getGroups().isEmpty();
    }

    public boolean hasParameters() {
        for(WebformGroup g: getGroups()) {
            if (!g.getParameters().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
