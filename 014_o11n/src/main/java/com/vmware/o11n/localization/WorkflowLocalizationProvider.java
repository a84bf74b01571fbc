package com.vmware.o11n.localization;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationGroup;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.workflow.Workflow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the translations of a workflow to the workflow and its presentation. The translations are
 * properties resource elements named after the locale ("fr_FR.properties", then "fr.properties") in the
 * resource category Library/Localization/{workflow id}. Keys: "name", "description",
 * "input.{parameter}.description", "output.{parameter}.description", and "{step, group or parameter
 * title}.title" / ".description" for the presentation; missing keys keep the original text.
 */
public class WorkflowLocalizationProvider {
    /**
     * Each object has its own category, so Library/Localization/{object id} holds only that
     * object's property files.
     */
    private static final Logger log = LoggerFactory.getLogger(WorkflowLocalizationProvider.class);

    public static final String[] LOCALIZATION_PATH = { "Library", "Localization" };
    private static final String SUFFIX = ".properties";

    private final IVSOFactoryClient factory;

    public WorkflowLocalizationProvider(IVSOFactoryClient factory) {
        this.factory = factory;
    }

    /**
     * The workflow with its name, description and parameter descriptions translated.
     */
    public Workflow mapLocalizationResourceToWorkflow(Workflow workflow, Locale locale) {
        // The workflow is changed in place. When no translation exists, it is returned untouched.
        Properties messages = findMessages(workflow.getId(), locale);
        if (messages == null) {
            return workflow;
        }
        // A missing key keeps the current text as the default, so a partial translation file is
        // fine.
        workflow.setName(messages.getProperty("name", workflow.getName()));
        workflow.setDescription(messages.getProperty("description", workflow.getDescription()));
        // Keys look like "input.vmName.description". Parameters with no entry keep their
        // description.
        translateParameters(workflow.getParameters(), "input.", messages);
        translateParameters(workflow.getOutParameters(), "output.", messages);
        return workflow;
    }

    /**
     * A copy of the presentation with its step, group and parameter texts translated; the presentation
     * itself when there is no translation.
     */
    public ParameterPresentation mapLocalizationResourceToPresentation(String workflowOrInteractionId, Locale locale,
            ParameterPresentation presentation) {
        Properties messages = findMessages(workflowOrInteractionId, locale);
        // With no translation, or no presentation, the caller gets its own object back.
        if (messages == null || presentation == null) {
            return presentation;
        }
        // The translation is applied to a copy so the presentation passed in is never changed. If
        // copying fails, the untranslated original is returned.
        ParameterPresentation copy = copy(presentation);
        if (copy == null) {
            return presentation;
        }
        translateElement(copy, messages);
        return copy;
    }

    private void translateParameters(Collection<ScriptModuleParameter> parameters, String prefix, Properties messages) {
        if (parameters == null) {
            return;
        }
        for (ScriptModuleParameter parameter : parameters) {
            String key = prefix + parameter.getName() + ".description";
            parameter.setDescription(messages.getProperty(key, parameter.getDescription()));
        }
    }

    private void translateElement(PresentationElement element, Properties messages) {
        // Parameters are keyed by parameter name and other elements by their current title. For
        // example, a step titled "General" reads "General.title" and "General.description". The
        // key is taken before setTitle, so both lookups use the untranslated title.
        String key = element instanceof PresentationParameter ? ((PresentationParameter) element).getParameterName()
                : element.getTitle();
        // An element with no key keeps its texts, but its children are still translated.
        if (key != null) {
            element.setTitle(messages.getProperty(key + ".title", element.getTitle()));
            element.setDescription(messages.getProperty(key + ".description", element.getDescription()));
        }
        if (element instanceof PresentationGroup) {
            for (PresentationElement child : ((PresentationGroup) element).getElements()) {
                translateElement(child, messages);
            }
        }
    }

    /**
     * Deep copy through Java serialization, so every object reachable from the presentation must
     * be Serializable. Any failure is logged and gives null.
     */
    private static ParameterPresentation copy(ParameterPresentation presentation) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(presentation);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (ParameterPresentation) in.readObject();
        } catch (Exception e) {
            log.warn("Unable to copy presentation for localization : " + e.getMessage());
            return null;
        }
    }

    /**
     * The translations for the object and locale (language and country first, then language), or null.
     */
    private Properties findMessages(String objectId, Locale locale) {
        if (objectId == null || locale == null) {
            return null;
        }
        try {
            ResourceElementCategory category = findCategory(objectId);
            if (category == null) {
                return null;
            }
            List<ResourceElement> elements = factory.getResourceElements(category);
            // Locale fr_FR gives "fr_FR.properties", then "fr.properties". A language-only locale
            // gives the same name twice.
            String[] names = { locale.toString() + SUFFIX, locale.getLanguage() + SUFFIX };
            // Names form the outer loop, so the country-specific file wins whatever the order of
            // the elements. The first element with that name is used.
            for (String name : names) {
                for (ResourceElement element : elements) {
                    if (name.equals(element.getName())) {
                        return read(element);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Unable to read localization of '" + objectId + "' for " + locale + " : " + e.getMessage());
        }
        return null;
    }

    /**
     * Walks Library, then Localization, then the object id, one level at a time from the root
     * categories. Names must match exactly, and the first matching sibling is taken.
     */
    private ResourceElementCategory findCategory(String objectId) throws Exception {
        List<ResourceElementCategory> children = factory.getRootResourceElementCategorys();
        ResourceElementCategory current = null;
        String[] path = new String[LOCALIZATION_PATH.length + 1];
        System.arraycopy(LOCALIZATION_PATH, 0, path, 0, LOCALIZATION_PATH.length);
        path[LOCALIZATION_PATH.length] = objectId;
        for (String name : path) {
            // Reset on each level so a missing level returns null, not the category found one
            // level up.
            current = null;
            if (children != null) {
                for (ResourceElementCategory child : children) {
                    if (name.equals(child.getName())) {
                        current = child;
                        break;
                    }
                }
            }
            if (current == null) {
                return null;
            }
            children = factory.getResourceElementCategorys(current);
        }
        return current;
    }

    /**
     * Read as UTF-8 through a Reader rather than the ISO-8859-1 of Properties.load(InputStream),
     * so files can hold non-Latin text directly. Empty content gives empty Properties. Every key
     * then keeps its original text, and the language-only file is not tried.
     */
    private Properties read(ResourceElement element) throws Exception {
        ResourceElementContent content = factory.getResourceElementContent(element);
        Properties properties = new Properties();
        if (content != null && content.getContent() != null) {
            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(content.getContent()), "UTF-8");
            try {
                properties.load(reader);
            } catch (IOException e) {
                log.warn("Unable to read localization '" + element.getName() + "' : " + e.getMessage());
            } finally {
                reader.close();
            }
        }
        return properties;
    }
}
