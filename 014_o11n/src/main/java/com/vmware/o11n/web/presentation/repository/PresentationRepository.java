/*
 * Loads the input presentation of a workflow or interaction into a PresentationHolder. init copies
 * the workflow's attributes, name and version, the presentation's description and the parameter
 * map, then builds the direct value dependencies and from them dependenciesGraph, which maps each
 * field that others depend on to every parameter name reachable from it.
 */
package com.vmware.o11n.web.presentation.repository;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationDependencies;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.workflow.Workflow;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PresentationRepository {

	public PresentationHolder loadPresentation(String workflowOrInteractionId) throws ResourceNotFoundException;

	/**
	 * Object used to hold the presentation and attributes of loaded object.
	 */
	static class PresentationHolder {

		public Collection<Attribute> attributes;
		public ParameterPresentation presentation;
		public String name;
		public String description;
		public Map<String, IParameter> parameters;
		/**
		 * PresentationRepositoryImpl compares this with the workflow's current version to decide
		 * whether a holder can be reused.
		 */
		public String version;
		public PresentationDependencies directDependencies;
		public Map<String, Set<String>> dependenciesGraph;

		public void init(Workflow workflow, ParameterPresentation parameterPresentation, Map<String, IParameter> params) {
			this.parameters = params;
			this.attributes = workflow.getAttributes();
			this.presentation = parameterPresentation;
			this.name = workflow.getName();
			this.description = parameterPresentation.getDescription();
			this.version = workflow.getVersion();
			this.directDependencies = PresentationDependencies.createValueDependencies(parameterPresentation);
			this.dependenciesGraph = computeDependeciesGraph(directDependencies);
		}

		/**
		 * Only fields with at least one dependent element get an entry, each computed with its own
		 * fresh visited set.
		 */
		private Map<String, Set<String>> computeDependeciesGraph(PresentationDependencies directDependencies) {

			Map<String, Set<String>> result = new HashMap<String, Set<String>>();

			Iterator<String> fieldsIter = directDependencies.iterator();
			while (fieldsIter.hasNext()) {
				String fieldId = fieldsIter.next();
				List<PresentationElement> dependentElems = directDependencies.getDependenciesForParameterName(fieldId);
				if (dependentElems.size() > 0) {
					result.put(fieldId, collectDependencies(fieldId, new HashSet<String>()));
				}
			}
			return result;
		}

		/**
		 * Depth-first walk sharing one visited set, so each field is expanded once and cycles end.
		 * Example: with a feeding b, and b feeding c and a, the call for a gives {b} plus {c, a}
		 * from b, so {a, b, c}; a field on a cycle lists itself.
		 */
		private Set<String> collectDependencies(String fieldId, Set<String> visited) {

			visited.add(fieldId);
			Set<String> dependentFields = computeDirectDependencies(fieldId);
			Set<String> allDependencies = new HashSet<String>(dependentFields);
			for (String field : dependentFields) {
				if (visited.contains(field)) {
					continue;
				}
				allDependencies.addAll(collectDependencies(field, visited));
			}
			return allDependencies;
		}

		/**
		 * Only PresentationParameter elements count and others are ignored; a null list yields an
		 * empty set.
		 */
		private Set<String> computeDirectDependencies(String updatedField) {

			List<PresentationElement> dependentElements = directDependencies.getDependenciesForParameterName(updatedField);
			Set<String> dependentValues = new HashSet<String>();
			if (dependentElements == null) {
				return dependentValues;
			}

			for (PresentationElement el : dependentElements) {
				if (el instanceof PresentationParameter) {
					dependentValues.add(((PresentationParameter) el).getParameterName());
				}
			}
			return dependentValues;
		}
	}
}
