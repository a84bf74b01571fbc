package com.vmware.o11n.sdk.workflow.adapter;

import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.sdk.common.adapter.ParameterAdapter;
import com.vmware.o11n.sdk.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a model class {@link ch.dunes.model.workflow.Workflow} of a workflow definition to external {@link Workflow} interested in workflow instance
 */
public class WorkflowAdapter extends Workflow {

	/**
	 * Creates a {@link WorkflowAdapter} class
	 */
	public WorkflowAdapter() {
	}

	/**
	 * Creates a {@link WorkflowAdapter} class
	 *
	 * @param adaptee The adaptee object
	 */
	public WorkflowAdapter(ch.dunes.model.workflow.Workflow adaptee) {
		this.setId(adaptee.getId());
		this.setName(adaptee.getName());
		this.setVersion(adaptee.getVersion());
		this.setDescription(adaptee.getDescription());
		this.setParentPath(createParentPath(adaptee));
		this.setIconId(adaptee.getIconId());

		// Null input or output parameter lists are skipped, leaving the inherited lists unchanged.
		if (adaptee.getParameters() != null) {
			for (ScriptModuleParameter param : adaptee.getParameters()) {
				this.addInputParameter(new ParameterAdapter(param));
			}
		}

		if (adaptee.getOutParameters() != null) {
			for (ScriptModuleParameter param : adaptee.getOutParameters()) {
				this.getOutputParameters().add(new ParameterAdapter(param));
			}
		}
	}

	/**
	 * Creates parent path for a worfklow
	 *
	 * @param workflow the workflow instance
	 * @return the parent path
	 */
	private String[] createParentPath(ch.dunes.model.workflow.Workflow workflow) {
		List<String> parentPath = new ArrayList<String>();

		WorkflowCategory category = workflow.getWorkflowCategory();
		// Walks from the workflow's own category up to the root, so names are collected leaf
		// first.
		while (category != null) {
			parentPath.add(category.getName());
			category = category.getParentWorkflowCategory();
		}

		String[] result = new String[parentPath.size()];
		// Reverses the collected names so the path reads root first, e.g. collected [leaf, mid,
		// root] gives result [root, mid, leaf]. A workflow without a category gets an empty array.
		for (int i = parentPath.size(); i > 0; i--) {
			result[result.length - i] = parentPath.get(i - 1);
		}
		return result;
	}
}
