/*
 * Turns a workflow's presentation tree of steps, groups and parameters into WebformStep,
 * WebformGroup and WebformParameter objects for the browser. Each built object is recorded in
 * m_map under its presentation element, and the form tracks the active step for wizard or tab
 * navigation. The workflow and workflow-input constructors call initialize, which escapes texts,
 * synchronizes the presentation with its parameters, builds the steps, picks the display mode and
 * flags parameters that must fire on change. Values enter through fillInputValues,
 * initializeValuesWithCustomProperty or stack attributes, are checked step by step in
 * validActiveStepParameters and leave through fillWorkflowTokenAttributes. getOgnlMap caches its
 * name-to-attribute map on first use, so it must first be called after the steps are built.
 */
package ch.dunes.vso.web.webform;

import ch.dunes.model.Attribute;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.IParameter;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationDescriptionFormat;
import ch.dunes.model.presentation.PresentationDescriptionFormatDelegate;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationHelper;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.presentation.PresentationStep;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQVisibleEditor;
import ch.dunes.model.type.qualifier.TQWebRendering;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean Class of the webview form presentation in the web browser. All
 * presentation elements are encapsulated and accessible from this object.
 *
 */
public class Webform implements Serializable, OgnlMapDelegate {

	private static final Logger log = LoggerFactory.getLogger(Webform.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the class loads. Only a property value of "true" (case-insensitive, per
	 * Boolean.parseBoolean) makes initialize store the title and descriptions unescaped; any other
	 * value, or no value, keeps escaping on.
	 */
	private static final boolean disableHtmlEscaping = Boolean.parseBoolean(System
			.getProperty("com.vmware.o11n.webview.htmlescaping.disabled", Boolean.FALSE.toString()));

	/**
	 * Built lazily by getOgnlMap and never rebuilt, so it holds only the parameters that are in
	 * m_map at its first call; it is not transient and is serialized with the form.
	 */
	private Hashtable<String, Object> ognlMap = null;

	/**
	 * Values stored in cmd: the workflow constructor takes whatever command the caller passes, the
	 * WorkflowInput constructor always uses CMD_ANSWER_WORKFLOW and the Task constructor always
	 * uses CMD_EDIT_TASK.
	 */
	public static final String CMD_EXECUTE_WORKFLOW = "execute";

	public static final String CMD_SCHEDULE_WORKFLOW = "schedule";

	public static final String CMD_ANSWER_WORKFLOW = "answer";

	public static final String CMD_EDIT_TASK = "taskedit";

	public static final String CMD_EXECUTE_WORKFLOW_IN_SYNC_MODE = "executesync";

	public static final String CMD_ANSWER_WORKFLOW_IN_SYNC_MODE = "answersync";

	/**
	 * Set to a random value by generateUUID in every constructor; setValuesFromWebfom later
	 * overwrites it so that two forms share one identifier.
	 */
	protected String uuid;

	protected String cmd;

	protected String workflowId;

	/**
	 * Set only by the WorkflowInput constructor; reinitializeWebform rebinds stack attribute
	 * values only when this is non-null.
	 */
	protected String workflowTokenId;

	protected String onCancel = "";

	/**
	 * The cancel URL
	 */
	protected String cancelUrl = "";

	protected String onReturn = "";

	/**
	 * The return URL
	 */
	protected String returnUrl = "";

	/**
	 * The title to display on the web browser
	 */
	protected String title;

	/**
	 * The description of the workflow
	 */
	protected String description;

	/**
	 * The webview URL
	 */
	protected String webviewUrl;

	protected String returnUrlAttribute;

	protected boolean saveParametersInSession = true;

	/**
	 * While true, activePreviousStep only clears this flag instead of moving to an earlier step;
	 * reinitializeWebform resets it to false.
	 */
	protected boolean displayReadyToSubmit = false;

	/**
	 * Parameter definitions that initialize synchronizes the presentation with before any step is
	 * built.
	 */
	protected Collection<? extends IParameter> m_parameters;

	protected ParameterPresentation m_presentation;

	/**
	 * Workflow attributes, or converted token attributes, that are matched by exact name in
	 * bindStackAttribute, convertTextArgument and getOgnlMap; stays null for forms built from a
	 * Task.
	 */
	protected Collection<Attribute> additionalAttributes;

	/**
	 * Map to retrieve association between PresentationElements and
	 * WebformElements
	 */
	protected Hashtable<PresentationElement, WebformElement> m_map = new Hashtable<PresentationElement, WebformElement>();

	/**
	 * the list of step of this webview. This list is split from the
	 * ParameterPresentation
	 */
	protected Vector<WebformStep> steps = new Vector<WebformStep>();

	/**
	 * Client handed to every step, group and parameter created here and used for every attribute
	 * fetch and qualifier evaluation.
	 */
	protected IVSOFactoryClient factory;

	/**
	 * True selects the wizard display; only setWizardMode switches it to false, and only when the
	 * web rendering qualifier evaluates to "tabs".
	 */
	protected boolean wizardMode = true;

	/**
	 * Index into steps, not into the visible steps; moved by activeNextStep and activePreviousStep
	 * and reset to 0 by reinitializeWebform.
	 */
	protected int activeStepIndex = 0;

	protected boolean scheduleFormVisible = false;

	protected ScheduleFormFields scheduleFormFields = null;

	public void generateUUID() {
		this.uuid = UUID.randomUUID().toString();
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getWebviewUrl() {
		return this.webviewUrl;
	}

	/**
	 * Builds a form for starting a workflow: the user factory comes from the web visitor of the
	 * request cycle, and initialize receives the workflow's own presentation, parameters and
	 * attributes. The command is used as given, so the caller chooses between the execute,
	 * schedule and sync variants.
	 */
	public Webform(Workflow workflow, String cmd, String webviewUrl, IRequestCycle cycle) {
		generateUUID();
		this.cmd = cmd;
		this.webviewUrl = webviewUrl;
		this.workflowId = workflow.getId();

		workflow.getWorkflowItems();
		try {
			initialize(WebVisitor.getWebVisitor(cycle).getUserFactory(), workflow.getName(), workflow.getDescription(),
					workflow.getPresentation(), workflow.getParameters(), workflow.getAttributes());
		} catch (FactoryException e) {
			// FIXME, report error gracefully
		}
	};

	/**
	 * Builds an answer form for a waiting workflow token. Token attributes are first converted to
	 * plain Attributes so that initialize can treat them like workflow attributes; after the steps
	 * exist, every resetable parameter takes its value from the attribute of the same name. Any
	 * exception is logged as a warning, and the form keeps whatever state was built up to that
	 * point.
	 */
	public Webform(WorkflowInput workflowInput, String webviewUrl) {
		generateUUID();
		this.cmd = Webform.CMD_ANSWER_WORKFLOW;
		this.webviewUrl = webviewUrl;
		this.workflowTokenId = workflowInput.getWorkflowTokenId();
		try {
			Collection<WorkflowTokenAttribute> atts = workflowInput.getAttributes();
			List<Attribute> attributeList = new ArrayList<Attribute>();
			Iterator<WorkflowTokenAttribute> iter = atts.iterator();
			while (iter.hasNext()) {
				WorkflowTokenAttribute att = iter.next();
				attributeList.add(att.toAttribute());
			}
			initialize((IVSOFactoryClient) workflowInput.getFactory(), workflowInput.getName(),
					workflowInput.getDescription(), workflowInput.getPresentation(), workflowInput.getParameters(),
					attributeList);

			for (WebformParameter param : getAllParameters()) {
				bindStackAttribute(param);
			}

		} catch (Exception e) {
			log.warn("Error : " + e.getMessage());
		}
	}

	/**
	 * Copies the value of the same-named additional attribute into a parameter, fetched in Remote
	 * mode. Nothing happens when the parameter is not resetable (fillInputValues clears that flag
	 * once a request value is applied) or when it has a default value qualifier, which supplies
	 * the value instead. Only the first name match is used, and a fetch failure keeps the old
	 * value. Example: a parameter "vm" and a token attribute "vm" give the parameter that
	 * attribute's fetched value.
	 */
	private void bindStackAttribute(WebformParameter inputParameter) {
		if (!inputParameter.isResetable())
			return;

		for (Attribute stackAtt : this.additionalAttributes) {
			if (stackAtt.getName().equals(inputParameter.getAttribute().getName())) {
				if (inputParameter.hasDefaultValueQualifier()) {
					return; // the default value will be fetched from default
							// value qualifier
				} else {
					try {
						inputParameter.attribute.setValue(stackAtt.fetchValue(this.factory, new ConvertorContext(
								ConvertorContext.Mode.Remote)));
					} catch (Exception e) {
						log.warn("Unable to fetch value for attribute " + stackAtt.getName());
					}
					return;
				}
			}
		}
	}

	/**
	 * Builds a task edit form without a presentation: it holds one empty step at index 0 and shows
	 * no step tabs. initialize is not called, so m_presentation, m_parameters and
	 * additionalAttributes stay null and m_map stays empty.
	 */
	public Webform(Task task) {
		generateUUID();
		this.cmd = Webform.CMD_EDIT_TASK;
		this.factory = (IVSOFactoryClient) task.getFactory();
		this.title = task.getName();
		this.description = task.getDescription();
		this.steps.add(0, new WebformStep());
		this.displayStepTabs = false;
	}

	/**
	 * The order of steps matters. The presentation is synchronized with the parameter list before
	 * fillSteps reads its elements. The steps must exist before setWizardMode, because the OGNL
	 * map it may use is cached from m_map, and before positions and fire-on-change flags are
	 * assigned.
	 */
	protected void initialize(IVSOFactoryClient factory, String title, String description,
			ParameterPresentation presentation, Collection<? extends IParameter> parameters,
			Collection<Attribute> attributes) {
		this.factory = factory;
		
		// escape Java/JavaScript and HTML special characters from title
		String escapedTitle = StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(title));
		if (disableHtmlEscaping) {
			escapedTitle = title;
		}
		
		this.title = escapedTitle;
				
		// escape Java/JavaScript and HTML special characters from description
		String escapedDesc = StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(description));
		if (disableHtmlEscaping) {
			escapedDesc = description;
		}
		
		this.description = escapedDesc;

		m_parameters = parameters;
		additionalAttributes = attributes;
		m_presentation = presentation;

		// Synchronizes the Parameter and the PresentationParameter.
		m_presentation.synchronizeWithParameterList(m_parameters);

		// A non-blank presentation description replaces the workflow description; a null or
		// whitespace-only one leaves the escaped workflow description in place.
		String presentationDescription = m_presentation.getDescription();
		if ((presentationDescription != null) && (presentationDescription.trim().length() > 0)) {

			// escape Java/JavaScript and HTML special characters from presentationDescription
			String escapedPresentationDesc = StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(presentationDescription));
			if (disableHtmlEscaping) {
				escapedPresentationDesc = presentationDescription;
			}
			
			this.description = escapedPresentationDesc;
		}

		fillSteps(m_presentation.getElements()); // fill the list of steps from
													// the presentation

		setWizardMode();

		// Positions are 0-based and follow step order; validActiveStepParameters treats position 0
		// as the schedule step when the schedule form is shown.
		int pos = 0;
		for (WebformStep step : getSteps()) {
			step.setPosition(pos++);
			setFireOnChange(step);
		}
	}

	/**
	 * Marks a parameter to fire on change when at least one of its dependents can react to it. A
	 * dependent counts if it is a group of this step, a parameter of this step, or any step whose
	 * OGNL, non-validator visible or not-visible editor qualifier references the parameter's name.
	 * Dependents that are parameters or groups of other steps, and step qualifiers of other kinds,
	 * do not set the flag. Elements are compared by identity.
	 */
	private void setFireOnChange(WebformStep step) {
		List<WebformParameter> paramList = step.getParameters();
		List<WebformGroup> groupList = step.getGroups();
		for (WebformParameter p : paramList) {
			for (PresentationElement dependentElement : p.dependentElements) {
				boolean found = false;
				for (WebformGroup g : groupList) {
					if (g.presentationElement == dependentElement) {
						found = true;
						break;
					}
				}
				if (!found) {
					for (WebformParameter wp : paramList) {
						if (wp.presentationElement == dependentElement) {
							found = true;
							break;
						}
					}
				}
				if (!found && (dependentElement instanceof PresentationStep)) {
					for (TypeQualifierValue tqv : dependentElement.getTypeQualifierValues()) {
						if (tqv.getKind() != null && tqv.getKind().equals("ognl")
								&& !tqv.getTypeQualifier().isValidator()
								&& PresentationHelper.containsReference(tqv.getContentValue(), p.getName())) {
							TypeQualifier qual = tqv.getTypeQualifier();
							if (qual instanceof TQVisibleEditor || qual instanceof TQNotVisibleEditor) {
								found = true;
								break;
							}
						}
					}
				}

				if (found) {
					p.setFireOnChange(true);
					// One qualifying dependent is enough, so the remaining dependents of this
					// parameter are not examined.
					break; // exit if one dependent element found only
				}
			}
		}
	}

	/**
	 * Flattens the parameters in step order into a new list on each call, so changing the returned
	 * list does not change the steps.
	 */
	public List<WebformParameter> getAllParameters() {
		List<WebformParameter> params = new ArrayList<WebformParameter>();
		for (WebformStep step : this.steps)
			for (WebformParameter p : step.getParameters())
				params.add(p);
		return params;
	}

	/**
	 * Returns null for any element that fillPresentation never registered.
	 */
	public WebformElement getWebformElement(PresentationElement el) {
		return this.m_map.get(el);
	}

	/**
	 * Top-level steps are added in order. Loose groups and parameters are gathered into a single
	 * untitled step that is appended after all real steps, even if they came before them. Example:
	 * the elements [param a, step S, group G] give the steps [S, untitled step holding a and then
	 * G]. Step tabs are shown only when at least one real step exists, and a null element list
	 * leaves steps empty.
	 */
	protected void fillSteps(List<PresentationElement> elements) {
		WebformStep stepForOrphanElements = null;
		this.displayStepTabs = false;

		if (elements != null) {
			for (PresentationElement pe : elements) {
				if (pe instanceof PresentationStep) {
					this.displayStepTabs = true;
					this.steps.add(fillPresentation((PresentationStep) pe));
				} else if (pe instanceof PresentationGroup) {
					if (stepForOrphanElements == null)
						stepForOrphanElements = new WebformStep("");
					stepForOrphanElements.add(fillPresentation((PresentationGroup) pe));
				} else if (pe instanceof PresentationParameter) {
					if (stepForOrphanElements == null)
						stepForOrphanElements = new WebformStep("");
					stepForOrphanElements.add(fillPresentation((PresentationParameter) pe));
				} else {
					log.error("Unknown instance of PresentationElement");
				}
			}
			if (stepForOrphanElements != null) {
				this.steps.add(stepForOrphanElements);
			}
		}
	}

	/**
	 * Returns the form to its start state. Every parameter's editor value is reset, and on
	 * user-interaction forms its stack attribute value is rebound. Mandatory, visibility and
	 * predefined-enumeration states are then recomputed. Finally step 0 becomes active, its editor
	 * values are initialized and step visibility is refreshed from the reset values.
	 */
	public void reinitializeWebform() {
		this.displayReadyToSubmit = false;
		boolean isUserInteraction = (this.workflowTokenId != null);

		for (WebformStep s : getSteps()) {
			s.reinitializeVisibility();
			for (WebformGroup g : s.getGroups())
				g.reinitializeVisibility();
			for (WebformParameter p : s.getParameters()) {
				p.resetEditorValue();

				if (isUserInteraction) {
					bindStackAttribute(p); // only if user interaction
				}

				p.reinitializeMandatority();
				p.reinitializeVisibility();
				p.reinitializePredefinedEnumeration();
			}
		}
		setActiveStepIndex(0);
		getActiveStep().initializeEditorValues();
		initializeStepsVisibility();
	}

	/**
	 * Registers the step in m_map before its children, then adds groups and parameters in order;
	 * nested steps and unknown element types are logged and skipped.
	 */
	protected WebformStep fillPresentation(PresentationStep pstep) {
		WebformStep webformStep = new WebformStep(pstep, this, factory);
		this.m_map.put(pstep, webformStep);
		List<PresentationElement> elements = pstep.getElements();
		if (elements != null) {
			for (PresentationElement pe : elements) {
				if (pe instanceof PresentationGroup) {
					webformStep.add(fillPresentation((PresentationGroup) pe));
				} else if (pe instanceof PresentationParameter) {
					webformStep.add(fillPresentation((PresentationParameter) pe));
				} else if (pe instanceof PresentationStep) {
					log.error("A step cannot be into a step.");
				} else {
					log.error("Unknown instance of PresentationElement");
				}
			}
		}
		return webformStep;
	}

	/**
	 * Only parameters may sit inside a group; nested groups and steps are logged and dropped, so
	 * they never reach m_map.
	 */
	protected WebformGroup fillPresentation(PresentationGroup pgroup) {
		WebformGroup webformGroup = new WebformGroup(pgroup, this, factory);
		this.m_map.put(pgroup, webformGroup);
		List<PresentationElement> elements = pgroup.getElements();
		if (elements != null) {
			for (PresentationElement pe : elements) {
				if (pe instanceof PresentationParameter) {
					webformGroup.getParameters().add(fillPresentation((PresentationParameter) pe));
				} else if (pe instanceof PresentationStep) {
					log.error("A step cannot be into a group.");
				} else if (pe instanceof PresentationGroup) {
					log.error("A group cannot be into a group.");
				} else {
					log.error("Unknown instance of PresentationElement");
				}
			}
		}
		return webformGroup;
	}

	/**
	 * Collects every presentation element and description that references this parameter's name
	 * anywhere in the whole presentation, not only in the enclosing step. These dependents later
	 * decide fire-on-change in setFireOnChange and which parameters initializeStepsVisibility
	 * refreshes.
	 */
	protected WebformParameter fillPresentation(PresentationParameter pparam) {
		String pName = pparam.getParameterName();
		Vector<PresentationElement> dependentElements = new Vector<PresentationElement>();
		dependentElements.addAll(PresentationHelper.findAllPresentationElementsUsingParameter(m_presentation, pName,
				true));
		dependentElements.addAll(PresentationHelper.findAllPresentationDescriptionsUsingParameter(m_presentation,
				pName, true));
		WebformParameter webformParameter = new WebformParameter(pparam, this, factory);
		webformParameter.setDependentElements(dependentElements);
		this.m_map.put(pparam, webformParameter);
		return webformParameter;
	}

	/**
	 * Returns null for a null or unmapped element and turns the converter's NullObject marker into
	 * null, so callers need only one null check.
	 */
	private Object getPresentationParameterValue(PresentationParameter pp) {
		if (pp != null) {
			WebformParameter webformParam = (WebformParameter) m_map.get(pp);
			if (webformParam != null) {
				Object ret = webformParam.getObjectValue();
				if (ret instanceof TypeConverter.NullObject) {
					ret = null;
				}
				return ret;
			}
		}
		return null;
	}

	/**
	 * Resolves an attribute name to its display value.
	 */
	public String convertTextArgument(String value) {
		// Returns the display value of the first attribute whose name equals the argument. A
		// conversion failure yields "[ERROR:name]", and an unknown name comes back as the
		// reference itself; for example, "host" with no such attribute gives "${host}".
		for (Attribute att : this.additionalAttributes) {
			if (att.getName().equals(value)) {
				try {
					Object obj = att.getValue(this.factory);
					return TypeConverter.getSharedConverter().toDisplayValue(obj);
				} catch (Exception e) {
					log.debug("Error while converting attribute : " + att.getName(), e);
					return "[ERROR:" + value + "]";
				}
			}
		}
		return "${" + value + "}";
	}

	/**
	 * Formats a description text, resolving its OGNL references.
	 */
	public String formatDescriptionText(String text) {
		// Formats through complexDescriptionFormat below. Any exception returns the text
		// unformatted, and null is returned as null.
		if (text != null) {
			try {
				PresentationDescriptionFormat format = complexDescriptionFormat;
				return format.format(text);
			} catch (Exception ex) {
				// return it as is
				return text;
			}
		} else
			return text;
	}

	// instance field, as the delegate reads the OGNL map of this form
	private final PresentationDescriptionFormat complexDescriptionFormat = new PresentationDescriptionFormat(
			new PresentationDescriptionFormatDelegate() {
				// Evaluates each reference as an OGNL default-value expression with the form's
				// OGNL map, adding a leading "#" when it is missing, so "vm.name" is evaluated as
				// "#vm.name". A failure is logged, with the stack trace only at debug level, and
				// rendered as an inline error marker containing the reference.
				public String convertTextArgument(String value) {
					try {
						if (value.startsWith("#") == false)
							value = "#" + value;
						TypeQualifierValue tqv = new TypeQualifierValue("defaultValue");
						tqv.setKind("ognl");
						tqv.setContentValue(value);

						Map<String, ?> map = getOgnlMap();
						Object obj = tqv.getValue(factory, map, false, new ConvertorContext(ConvertorContext.Mode.Remote));
						return TypeConverter.getSharedConverter().toDisplayValue(obj);
					} catch (Exception e) {
						if (log.isDebugEnabled())
							log.debug("Error while converting attribute: " + value, e);
						else
							log.warn("Error while converting attribute: " + value);
						return "<e>[OGN-ERROR:" + value + "]</e>";
					}
				}
			});

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		// Formats on every call, so OGNL references are evaluated again against the current
		// attribute values each time.
		return formatDescriptionText(this.description);
	}

	public Vector<WebformStep> getSteps() {
		return this.steps;
	}

	/**
	 * Builds a new Vector on each call, holding only the steps whose isVisible is true, in step
	 * order.
	 */
	public Vector<WebformStep> getVisibleSteps() {
		Vector<WebformStep> steps = new Vector<WebformStep>();
		for (WebformStep step : getSteps())
			if (step.isVisible())
				steps.add(step);
		return steps;
	}

	public boolean hasStepTitlesToDisplay() {

		Vector<WebformStep> steps = getVisibleSteps();
		if (steps.isEmpty())
			return false;

		// at least one visible step needs a non-blank title
		for (WebformStep step : steps) {
			String title = step.getTitle();
			if (!StringUtil.isBlank(title))
				return true;
		}
		return false;
	}

	/**
	 * True only when no steps were built; a task form never reports this, because it starts with
	 * one step.
	 */
	public boolean hasNoParameters() {
		return this.steps.isEmpty();
	}

	public boolean hasOneStepOrMore() {
		return (this.steps.size() > 0);
	}

	public boolean hasMoreThanOneStep() {
		return (this.steps.size() > 1);
	}

	/**
	 * Starts as true, but fillSteps sets it to false and back to true only when the presentation
	 * contains a real step; the Task constructor also sets it to false.
	 */
	private boolean displayStepTabs = true;

	public boolean isDisplayStepTabs() {
		return displayStepTabs;
	}

	public void setDisplayStepTabs(boolean value) {
		displayStepTabs = value;
	}

	/**
	 * Example: with three steps, active index 1 gives true and active index 2 gives false.
	 */
	public boolean hasMoreThanOneStepAndIsNotLastStep() {
		// does not take the visibility of the steps into account
		return (hasMoreThanOneStep() && (this.steps.size() > this.getActiveStepIndex() + 1));
	}

	public boolean isFirstStep() {
		return (0 == this.getActiveStepIndex());
	}

	public boolean isLastStep() {
		return isLastStep(this.getActiveStepIndex());
	}

	/**
	 * True when the index is the last position, when there are no steps, or when every later step
	 * is hidden. Example: steps [A, B hidden, C hidden] with index 0 give true, so A is treated as
	 * the last step.
	 */
	public boolean isLastStep(int index) {
		boolean isLastStep = ((this.steps.size() == index + 1) || hasNoParameters());
		if (isLastStep)
			return true;
		else
			// also last if none of the following steps is visible
			for (int i=index+1;i < this.steps.size();i++){
				if (this.steps.get(i).isVisible())
					return false;
			}
		return true;
	}

	public boolean isLastStep(WebformStep step) {
		// Compares with the final step by identity and ignores visibility; Vector.lastElement
		// throws NoSuchElementException when there are no steps.
		return (this.steps.lastElement() == step);
	}

	public boolean isSameStep(WebformStep step1, WebformStep step2) {
		return (step1 == step2);
	}

	/**
	 * Walks the steps in order and returns true only if the given step comes before the active
	 * step; the active step itself, and any later or unknown step, give false.
	 */
	public boolean isStepBeforeActiveStep(WebformStep step) {
		for (WebformStep s : getSteps()) {
			if (s == getActiveStep())
				return false;
			if (s == step)
				return true;
		}
		return false;
	}

	public int getActiveStepIndex() {
		return activeStepIndex;
	}

	public void setActiveStepIndex(int activeStepIndex) {
		this.activeStepIndex = activeStepIndex;
	}

	public void initializeDefaultValuesFromQualifiers() {
		for (WebformParameter p : getAllParameters())
			p.setDefaultValueFromQualifier();
	}

	public void initializeDefaultValues() {
		// The returned values are discarded; the call is made only for what getEditorValue does on
		// access, such as the visibility refresh noted in initializeStepsVisibility.
		for (WebformParameter p : getAllParameters())
			p.getEditorValue();
	}

	/**
	 * For each step, collects the parameters of earlier steps that list that step among their
	 * dependents, keeping first-seen order without duplicates, and then reads each one's editor
	 * value to refresh visibility. Parameters of the same step or of later steps are not
	 * considered. Example: with steps S1 (holding p1) and S2, where S2's visibility references p1,
	 * p1 is refreshed once.
	 */
	public void initializeStepsVisibility() {
		LinkedHashSet<WebformParameter> paramUsedBySteps = new LinkedHashSet<WebformParameter>();
		for (WebformStep step : getSteps()) {
			Vector<WebformParameter> parametersBeforeStep = new Vector<WebformParameter>();
			for (WebformStep s : this.steps) {
				if (s == step)
					break;
				parametersBeforeStep.addAll(s.getParameters());
			}
			for (WebformParameter p : parametersBeforeStep)
				for (PresentationElement pe : p.dependentElements)
					if (pe == step.presentationElement) {
						paramUsedBySteps.add(p);
						break;
					}
		}
		// the getEditorValue make a refresh of Visibility
		for (WebformParameter p : paramUsedBySteps)
			p.getEditorValue();
	}

	/**
	 * Appends one token attribute for each mapped parameter, in the hash order of m_map, so the
	 * output order is not fixed. A null value, including the NullObject marker, leaves the string
	 * value unset. On a conversion failure the attribute receives whatever the buffer holds at
	 * that point, and the error is logged. The shared buffer is cleared in finally so that no text
	 * carries over to the next parameter.
	 */
	public void fillWorkflowTokenAttributes(Vector<WorkflowTokenAttribute> attributes) {
		Set<PresentationElement> elements = m_map.keySet();
		WorkflowTokenAttribute wta;
		PresentationParameter pp;
		StringBuffer strValue = new StringBuffer();
		ConvertorContext converterContext = new ConvertorContext();
		Object editingValue;
		for (PresentationElement element : elements) {
			if (element instanceof PresentationParameter) {
				pp = (PresentationParameter) element;
				wta = new WorkflowTokenAttribute(pp.getParameterName(), ((WebformParameter) m_map.get(pp)).getType());
				editingValue = getPresentationParameterValue(pp);
				if ((editingValue != null)) {
					try {
						TypeConverter.getSharedConverter().toString(strValue,
								((WebformParameter) m_map.get(pp)).getType(), editingValue, converterContext);
						wta.setStringValue(strValue.toString());
					} catch (UnsupportedTypeException e) {
						wta.setStringValue(strValue.toString());
						log.error("Error in method 'fillWorkflowTokenAttributes'", e);
					} catch (ConvertorException e) {
						wta.setStringValue(strValue.toString());
						log.error("Error in method 'fillWorkflowTokenAttributes'", e);
					} finally {
						strValue.delete(0, strValue.length());
					}
				}
				attributes.add(wta);
			}
		}
	}

	/**
	 * Applies request values to parameters matched by case-insensitive name; the first match wins
	 * and unknown keys are ignored. A single value is read as a URL parameter or a plain string.
	 * Several values are each parsed as URL parameters and joined with STRING_VALUES_SEPARATOR, so
	 * x and y give x, the separator, y. An empty array gives an empty string, and a parse failure
	 * aborts with ApplicationRuntimeException. Each filled parameter becomes non-resetable, so
	 * bindStackAttribute leaves its value alone.
	 */
	public void fillInputValues(HashMap<String, String[]> inputValues) {
		Iterator<Map.Entry<String, String[]>> iter = inputValues.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> entry = iter.next();
			String key = entry.getKey();
			String[] values = entry.getValue();
			Set<PresentationElement> elements = m_map.keySet();
			for (PresentationElement element : elements) {
				if (element instanceof PresentationParameter) {
					if (((PresentationParameter) element).getParameterName().equalsIgnoreCase(key)) {
						WebformParameter param = (WebformParameter) m_map.get(element);
						String stringValue;
						if (values.length == 1) {
							StringRepresentation sr = StringRepresentation.getFromUrlParameterOrStringValue(
									param.getType(), values[0], this.factory);
							stringValue = sr.getStringValue();
						} else {
							String arrayStringValue = "";
							for (int i = 0; i < values.length; i++) {
								StringRepresentation iSr;
								try {
									iSr = StringRepresentation.getFromUrlParameter(values[i]);
									arrayStringValue += iSr.getStringValue();
									if (i < values.length - 1) {
										arrayStringValue += WebformParameter.STRING_VALUES_SEPARATOR;
									}
								} catch (ConvertorException e) {
									String msg = "Conversion error when retrieving the default value of "
											+ param.getName() + " (" + values[i] + ")";
									log.error(msg);
									throw new ApplicationRuntimeException(msg);
								}
							}
							stringValue = arrayStringValue;
						}
						param.convertAndSetEditorValue(stringValue);
						param.initializePreviousStringValue();
						param.setResetable(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Only Hashtable content is used, and every key must be a String or the cast fails. Values are
	 * set as objects without string parsing, and unlike fillInputValues the parameter stays
	 * resetable.
	 */
	public void initializeValuesWithCustomProperty(CustomProperty customProperty) {
		if ((customProperty != null) && (customProperty.getContent() instanceof Hashtable)) {
			Hashtable properties = (Hashtable) customProperty.getContent();
			Enumeration keys = properties.keys();
			while (keys.hasMoreElements()) {
				Object objectKey = keys.nextElement();
				String key = (String) objectKey;
				Object value = properties.get(objectKey);
				Set<PresentationElement> elements = m_map.keySet();
				for (PresentationElement element : elements) {
					if (element instanceof PresentationParameter) {
						if (((PresentationParameter) element).getParameterName().equalsIgnoreCase(key)) {
							WebformParameter param = (WebformParameter) m_map.get(element);
							param.setEditorValue(value);
							param.initializePreviousStringValue();
							break;
						}
					}
				}
			}
		}
	}

	public boolean isAutoStart() {
		return WebformUtil.isWorkflowInAutoStartMode(this.m_presentation);
	}

	/**
	 * Only the first web rendering qualifier is evaluated. A result of "tabs" in any case selects
	 * tab mode. Any other string, a null or non-String result, or an evaluation failure selects
	 * wizard mode. With no such qualifier the current mode is kept.
	 */
	public void setWizardMode() {
		if (this.m_presentation == null) {
			this.wizardMode = true;
			return;
		}
		for (TypeQualifierValue qual : m_presentation.getTypeQualifierValuesAsArray()) {
			if (qual.getTypeQualifier() instanceof TQWebRendering) {
				try {
					Object ret = qual.getValue(this.factory, getOgnlMap(), false, new ConvertorContext(
							ConvertorContext.Mode.Remote));
					if (((String) ret).equalsIgnoreCase("tabs"))
						this.wizardMode = false;
					else
						this.wizardMode = true;
				} catch (Exception ex) {
					this.wizardMode = true;
				}
				break;
			}
		}
	}

	public boolean isWizardDisplayMode() {
		return this.wizardMode;
	}

	public boolean isTabDisplayMode() {
		return !this.wizardMode;
	}

	@Override
	public Map<String, Object> getOgnlMap() {
		// Built once. Attributes are added first and then parameters keyed by parameter name, so a
		// parameter replaces an attribute with the same name. Entries are Attribute objects, so
		// expressions see their current values.
		if (ognlMap == null) {
			ognlMap = new Hashtable<String, Object>();
			if (additionalAttributes != null) {
				for (Attribute att : additionalAttributes)
					ognlMap.put(att.getName(), att);
			}
			Set<PresentationElement> elements = m_map.keySet();
			for (PresentationElement element : elements) {
				if (element instanceof PresentationParameter) {
					PresentationParameter pp = (PresentationParameter) element;
					ognlMap.put(pp.getParameterName(), ((WebformParameter) m_map.get(pp)).getAttribute());
				}
			}
		}
		return ognlMap;
	}

	/**
	 * Moves to the first later step that is visible or that isLastStep(i) treats as last, then
	 * initializes that step's editor values. Example: with [A, B hidden, C hidden] and A active, B
	 * is chosen because no visible step follows it. If nothing qualifies, the index still advances
	 * by one.
	 */
	public void activeNextStep() {
		for (int i = getActiveStepIndex() + 1; i < getSteps().size(); i++)
			// active the next step
			if (isLastStep(i) || getSteps().get(i).isVisible()) {
				setActiveStepIndex(i);
				getActiveStep().initializeEditorValues();
				return;
			}
		log.warn("should never get here");
		setActiveStepIndex(getActiveStepIndex() + 1);
		getActiveStep().initializeEditorValues();
	}

	/**
	 * When the ready-to-submit view is shown, the first call only leaves that view. Otherwise it
	 * moves to the nearest earlier visible step and falls back to step 0 even if that step is
	 * hidden.
	 */
	public void activePreviousStep() {
		if (displayReadyToSubmit) {
			displayReadyToSubmit = false;
			return;
		}
		for (int i = getActiveStepIndex() - 1; i > -1; i--)
			// active the previous step
			if ((i == 0) || getSteps().get(i).isVisible()) {
				setActiveStepIndex(i);
				return;
			}
		log.warn("should never get here");
		setActiveStepIndex(getActiveStepIndex() - 1);
	}

	/**
	 * With no steps, a new empty step is returned on each call, so changes made to it are not
	 * kept.
	 */
	public WebformStep getActiveStep() {
		if (getSteps().isEmpty())
			return new WebformStep();
		else
			return getSteps().get(getActiveStepIndex());
	}

	public boolean isScheduleFormVisible() {
		return this.scheduleFormVisible;
	}

	/**
	 * Inserts a schedule step at index 0, which shifts every other step one place later;
	 * activeStepIndex is not adjusted, so an index set earlier then points to the step that
	 * preceded the intended one.
	 */
	public void setScheduleFormVisible() {
		WebformStep step = new WebformStep("Schedule Information");

		WebformGroup group = new WebformGroup("Schedule Information");
		group.setDescription("Specify the schedule informations, start date, recurrence, and end date for this execution. Only execution date is mandatory.");
		
		step.add(group);

		this.steps.add(0, step);

		this.scheduleFormVisible = true;
	}

	public ScheduleFormFields getScheduleFormFields() {
		// Created on first access and titled with the form's already escaped title.
		if (this.scheduleFormFields == null)
			this.scheduleFormFields = new ScheduleFormFields(getTitle());

		return this.scheduleFormFields;
	}

	private boolean validationError = false;

	public boolean isValidationError() {
		return validationError;
	}

	/**
	 * Checks only the active step's visible, editable parameters. Each starts as valid and is
	 * marked invalid, with validationError set, on a conversion error or a failed editor
	 * validation. When validMandatory is false, parameters whose validMandatory() returns false
	 * are skipped. On the schedule step (position 0 with the schedule form shown), the execution
	 * and end dates must convert and the recurrence pattern must be valid.
	 */
	public void validActiveStepParameters(boolean validMandatory) {
		validationError = false;
		WebformStep step = getActiveStep();

		WebformParameter p;

		if ((step.getPosition() == 0) && isScheduleFormVisible()) {

			p = getScheduleFormFields().getExecutionDateParameter();
			if (!p.isConversionOk()) {
				p.setValid(false);
				this.validationError = true;
			} else
				p.setValid(true);

			p = getScheduleFormFields().getEndDateParameter();
			if (!p.isConversionOk()) {
				p.setValid(false);
				this.validationError = true;
			} else
				p.setValid(true);

			if (!getScheduleFormFields().isValidRecurrencePattern())
				this.validationError = true;
			else
				p.setValid(true);
		}

		for (WebformParameter p1 : step.getVisibleAndEditableParameters()) {
			p1.setValid(true);
			// ignore the mandatory validation
			if (!validMandatory && !p1.validMandatory())
				continue;
			// A conversion failure ends the checks for this parameter, so validateEditorValue is
			// never called on a value that did not convert.
			if (!p1.isConversionOk()) {
				p1.setValid(false);
				this.validationError = true;
				continue;
			}
			if (!p1.validateEditorValue(validMandatory)) {
				p1.setValid(false);
				this.validationError = true;
			}
		}
	}

	public String getCancelUrl() {
		return cancelUrl;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setCancelUrl(String cancelUrl) {
		this.cancelUrl = cancelUrl;
	}

	public String getOnCancel() {
		return onCancel;
	}

	public void setOnCancel(String onCancel) {
		this.onCancel = onCancel;
	}

	public String getOnReturn() {
		return onReturn;
	}

	public void setOnReturn(String onReturn) {
		this.onReturn = onReturn;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getReturnUrlAttribute() {
		return returnUrlAttribute;
	}

	public void setReturnUrlAttribute(String returnUrlAttribute) {
		this.returnUrlAttribute = returnUrlAttribute;
	}

	public String getWorkflowId() {
		return this.workflowId;
	}

	public String getWorkflowTokenId() {
		return this.workflowTokenId;
	}

	/**
	 * Set the values (only the simple ones) that is the Cancel and Return
	 * Information from another Webform.
	 */
	public void setValuesFromWebfom(Webform from) {

		// The uuid is copied as well, so afterward both forms carry the same identifier.
		setUuid(from.getUuid());
		setCancelUrl(from.getCancelUrl());
		setOnCancel(from.getOnCancel());
		setReturnUrl(from.getReturnUrl());
		setOnReturn(from.getOnReturn());
		setReturnUrlAttribute(from.getReturnUrlAttribute());
	}

	public boolean isSaveParametersInSession() {
		return saveParametersInSession;
	}

	public void setSaveParametersInSession(boolean value) {
		saveParametersInSession = value;
	}

	public void setDisplayReadyToSubmit(boolean value) {
		this.displayReadyToSubmit = value;
	}

	public boolean isDisplayReadyToSubmit() {
		return this.displayReadyToSubmit;
	}
}
