/*
 * Turns a stored ParameterPresentation into the web presentation model: StepInfo steps, each made
 * of Group elements that hold PrimaryField fields. buildPresentationElements first swaps in a
 * localized presentation when a locale is set, then wraps loose top-level groups and parameters
 * into unnamed steps. buildStep in turn wraps loose parameters into unnamed groups. Qualifiers on
 * each built step, group and field become decorators, and on fields also constraints, through the
 * two converters. Fields of composite types gain one child Field per composite member.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationHelper;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.type.CompositeTypeDefinition;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQMandatory;
import ch.dunes.model.type.qualifier.TQSameValues;

import com.vmware.o11n.localization.WorkflowLocalizationProvider;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.presentation.model.AbstractPresentationContent;
import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.Group;
import com.vmware.o11n.web.presentation.model.PresentationExecution;
import com.vmware.o11n.web.presentation.model.PrimaryField;
import com.vmware.o11n.web.presentation.model.StepInfo;
import com.vmware.o11n.web.presentation.model.decorator.AttributeDataBindingDecorator;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;
import com.vmware.o11n.web.presentation.model.decorator.ReloadDecorator;
import com.vmware.o11n.web.presentation.repository.PresentationRepository;
import com.vmware.o11n.web.presentation.service.IConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class PresentationExecutionBuilder {

	private static final Logger LOG = LoggerFactory.getLogger(PresentationExecutionBuilder.class);

	/**
	 * Both converters are created once per builder instance and reused for every qualifier
	 * processed.
	 */
	private final TypeQualifierToConstraintConverter constraintConverter = new TypeQualifierToConstraintConverter();
	private final TypeQualifierToDecoratorConverter decoratorConverter = new TypeQualifierToDecoratorConverter();

	
	public PresentationExecution buildPresentationExecution(IVSOFactoryClient factory, String workflowOrInteractionId, String executionId, PresentationRepository.PresentationHolder presentationHolder) {
		PresentationExecution execution = null;
		ParameterPresentation presentation = presentationHolder.presentation;
		execution = new PresentationExecution(workflowOrInteractionId, executionId);
		execution.setStartDate(new Date());
		// The start user is taken from the principal of the factory's token.
		execution.setStartedBy(factory.getToken().getPrincipal().toString());
		// A title holding only whitespace counts as missing, so the holder's name is used instead.
		execution.setName(StringUtils.hasText(presentation.getTitle())
				? presentation.getTitle() : presentationHolder.name);

		buildPresentationElements(factory, execution, presentation, workflowOrInteractionId);
		return execution;
	}

	public void buildPresentationElements(IVSOFactoryClient factory, AbstractPresentationContent parent, ParameterPresentation presentation, String workflowOrInteractionId){

		// handle localization if needed
		ParameterPresentation presentationToUse = presentation;
		// Without a locale in the context the presentation is used unchanged. Otherwise the
		// localized copy is also what the later dependency lookups in buildField run against.
		Locale locale = VcoContextHolder.getLocale();
		if (locale != null) {
			WorkflowLocalizationProvider localizationProvider = new WorkflowLocalizationProvider(factory);
			presentationToUse = localizationProvider.mapLocalizationResourceToPresentation(workflowOrInteractionId, locale, presentation);
		}

		List<PresentationElement> elements = presentationToUse.getElements();

		if (elements != null) {

			// Consecutive groups and parameters collect into tempStep until an explicit step
			// closes it. For example, [G1, P1, S1, P2] yields the steps [unnamed(G1, P1), S1,
			// unnamed(P2)]. Elements of any other kind are dropped without a log entry.
			List<PresentationStep> steps = new ArrayList<PresentationStep>();
			PresentationStep tempStep = null;

			// transform whatever elements we have into steps
			for (PresentationElement pe : elements) {
				if (pe instanceof PresentationStep) {
					if (tempStep != null) {
						steps.add(tempStep);
						tempStep = null;
					}
					steps.add((PresentationStep)pe);
				} else if (pe instanceof PresentationGroup) {
					if (tempStep == null) {
						tempStep = new PresentationStep();
					}
					tempStep.addElement(pe);
				} else if (pe instanceof PresentationParameter) {
					if (null == tempStep) {
						tempStep = new PresentationStep();
					}
					tempStep.addElement(pe);
				}
			}

			// Flushes the unnamed step that is still open after the last element.
			if (tempStep != null) {
				steps.add(tempStep);
			}

			for (PresentationStep step : steps) {
				parent.addStep(buildStep(step, presentationToUse));
			}
		}
	}

	private com.vmware.o11n.web.presentation.model.PresentationElement buildGroup(
			PresentationGroup pg, ParameterPresentation presentation) {

		Group group = new Group();
		group.setDisplayName(pg.getTitle());
		group.setDescription(pg.getDescription());

		List<PresentationElement> elements = pg.getElements();
		if (null != elements) {
			// Only PresentationParameter children become fields. Other kinds inside a group are
			// skipped silently.
			for (PresentationElement pe : elements) {
				// only parameters are expected here for now
				if (pe instanceof PresentationParameter) {
					group.addField(buildField((PresentationParameter)pe, presentation));
				}
			}
		}
		// Qualifiers on a group can only add decorators, because processQualifiers attaches
		// constraints to PrimaryField instances only.
		processQualifiers(group, pg);
		return group;
	}

	private PrimaryField buildField(PresentationParameter pe, ParameterPresentation presentation) {
		String name = pe.getParameterName();
		PrimaryField field = new PrimaryField();

		// The description serves as the display name unless it has no text, in which case the
		// title is used. The description is set as well either way.
		String displayName = pe.getDescription();
		if (!StringUtils.hasText(displayName)) {
			displayName = pe.getTitle();
		}
		field.setDisplayName(displayName);
		field.setIdentifier(name);
		field.setType(pe.getPresentationType());
		// Must run after setType, because the synthetic sub-fields are derived from the field
		// type.
		generateSyntheticCompositeFields(field);
		field.setDescription(pe.getDescription());

		// Searches the presentation passed down from buildPresentationElements for elements that
		// use this parameter. A non-empty result adds a ReloadDecorator below.
		List<PresentationElement> dependentElements = PresentationHelper.findAllPresentationElementsUsingParameter(presentation, name, false);

		// Every field gets a data-binding decorator, whatever its qualifiers.
		field.addDecorator(new AttributeDataBindingDecorator());

		// add another decorator to signal dependencies for this attribute
		if (null != dependentElements && !dependentElements.isEmpty()) {
			field.addDecorator(new ReloadDecorator());
		}

		processQualifiers(field, pe);

		return field;
	}

	/**
	 * Constraint qualifiers are applied only when the target is a PrimaryField and are dropped
	 * otherwise. Every other qualifier goes to the decorator converter and can be added to any
	 * element kind. A converter result of null means that qualifier is skipped.
	 */
	public void processQualifiers(com.vmware.o11n.web.presentation.model.PresentationElement pe, PresentationElement element) {
		// add qualifiers
		Collection<TypeQualifierValue> qualifierValues = element.getTypeQualifierValues();
		if (null != qualifierValues) {
			for (TypeQualifierValue typeQualifierValue : qualifierValues) {
				if (isConstraint(typeQualifierValue)) {
					// constraints then
					if (pe instanceof PrimaryField) {
						IConstraint converter = constraintConverter.convert(typeQualifierValue);
						if (null != converter) {
							((PrimaryField)pe).addConstraint(converter);
						}
					}
				} else {
					// it's a decorator
					BaseDecorator decorator = (BaseDecorator)decoratorConverter.convert(typeQualifierValue) ;
					if (null != decorator) {
						pe.addDecorator(decorator);
					}
				}
			}
		}

	}

	private StepInfo buildStep(PresentationStep step, ParameterPresentation presentation) {
		StepInfo stepInfo = new StepInfo();

		stepInfo.setDisplayName(step.getTitle());
		stepInfo.setDescription(step.getDescription());

		List<PresentationElement> elements = step.getElements();

		if (elements != null) {

			// Mirrors the step wrapping one level down: [P1, P2, G1, P3] yields [unnamed(P1, P2),
			// G1, unnamed(P3)]. Unlike at the top level, unknown element kinds are logged here.
			PresentationGroup tempGroup = null;

			for (PresentationElement pe : elements) {
				/*
				 * Every PresentationGroup element is added as a Group item.
				 * For a sequence of PresentationParameter elements, a group is created
				 * with all those parameters.
				 */

				if (pe instanceof PresentationGroup) {
					if (tempGroup != null) {
						stepInfo.addElement(buildGroup(tempGroup, presentation));
						tempGroup = null;
					}
					stepInfo.addElement(buildGroup((PresentationGroup)pe, presentation));
				} else if (pe instanceof PresentationParameter) {
					if (tempGroup == null) {
						tempGroup = new PresentationGroup();
					}
					tempGroup.addElement(pe);
				} else {
					LOG.warn("Unknown presentation element '"+pe.getTitle()+"' of class "+pe.getClass().getName());
				}
			}
			if (tempGroup != null) {
				stepInfo.addElement(buildGroup(tempGroup, presentation));
			}
		}
		// Step qualifiers are handled like group qualifiers, so they can only add decorators.
		processQualifiers(stepInfo, step);
		return stepInfo;

	}

	private void generateSyntheticCompositeFields(PrimaryField field) {
		String baseType = field.getType();
		// For an array type the element type is examined instead, so arrays of composites get the
		// same sub-fields.
		boolean isArray = Type.isArray(baseType);
		if (isArray) {
			baseType = Type.getElementType(baseType);
		}
		if (!Type.isCompositeType(baseType)) return;

		CompositeTypeDefinition definition = CompositeTypeDefinition.newInstance(baseType);
		generateSyntheticSubFields(field, definition);
	}

	private void generateSyntheticSubFields(PrimaryField rootField, CompositeTypeDefinition definition) {
		// Each composite member becomes a child Field carrying the member's name and type but no
		// value, and each child is created with the root field passed in.
		for (CompositeTypeDefinition.FieldDefinition fieldDef : definition.fields) {
			Field subfield = new Field(rootField);
			subfield.setIdentifier(fieldDef.name);
			subfield.setType(fieldDef.type);
			rootField.addField(subfield);
		}
	}

	/**
	 * Validators, mandatory qualifiers and same-values qualifiers count as constraints. Every
	 * other qualifier is treated as a decorator.
	 */
	private boolean isConstraint(TypeQualifierValue typeQualifierValue) {
		TypeQualifier typeQualifier = typeQualifierValue.getTypeQualifier();
		return typeQualifier.isValidator() ||
			typeQualifier instanceof TQMandatory ||
			typeQualifier instanceof TQSameValues;
	}

}
