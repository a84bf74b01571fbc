/*
 * Fills an SDK Parameter from either a script module parameter or a workflow token attribute. Both
 * copy name and type; the first also copies the description and the second the scope.
 */
package com.vmware.o11n.sdk.common.adapter;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

import com.vmware.o11n.sdk.common.Parameter;

public class ParameterAdapter extends Parameter {

    public ParameterAdapter(ScriptModuleParameter adaptee) {
        setName(adaptee.getName());
        setType(adaptee.getType());
        setDescription(adaptee.getDescription());
    }

    public ParameterAdapter(WorkflowTokenAttribute adaptee) {
        setName(adaptee.getName());
        setType(adaptee.getType());
        setScope(adaptee.getScope());
    }

}
