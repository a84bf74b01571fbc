/*
 * Base for webform elements. It holds the presentation element, the factory, the qualifier values
 * and a weak link to the provider of the OGNL variable map. The title and description are resolved
 * lazily and cached. With a presentation element they come from it, and embedded expressions are
 * evaluated against the OGNL map; otherwise they come from the plain fields. Each read escapes the
 * cached text for HTML and JavaScript unless a system property turns escaping off. Visibility is
 * evaluated once from the first visible or not-visible qualifier. The reinitialize methods clear
 * these caches so the next read recomputes against the current map.
 */
package ch.dunes.vso.web.webform;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.PresentationDescriptionFormat;
import ch.dunes.model.presentation.PresentationDescriptionFormatDelegate;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQNotVisibleEditor;
import ch.dunes.model.type.qualifier.TQVisibleEditor;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WebformElement {

    private static final Logger log = LoggerFactory.getLogger(WebformElement.class);
    protected PresentationElement presentationElement;
    protected String title;
    /**
     * Null means not yet computed; getTitle fills it and reinitializeTitleValue clears it again.
     */
    protected String titleValue = null;
    protected String description;
    protected String descriptionValue = null;
    /**
     * Null means not yet evaluated; isVisible caches its result here.
     */
    protected Boolean visible = null;
    protected IVSOFactoryClient factory;
    /**
     * Filled from the presentation element by the three-argument constructor; stays empty with the
     * other constructors.
     */
    protected Vector<TypeQualifierValue> qualifierValues = new Vector<TypeQualifierValue>();
    /**
     * Held weakly so the element does not keep the map provider alive; it is null when the element
     * was built without a presentation element.
     */
    private transient WeakReference<OgnlMapDelegate> ognlMapDelegate;

    /**
     * Read once at class load; when the property is "true", getTitle and getDescription return the
     * unescaped text.
     */
    private static final boolean disableHtmlEscaping = Boolean.parseBoolean(System.getProperty("com.vmware.o11n.webview.htmlescaping.disabled", Boolean.FALSE.toString()));

    protected WebformElement() {
        title = "";
        description = "";
    }

    protected WebformElement(String title) {
        this.title = title;
        this.description = "";
    }

    protected WebformElement(PresentationElement presentationElement, OgnlMapDelegate ognlMapDelegate, IVSOFactoryClient factory) {
        this.presentationElement = presentationElement;
        this.factory = factory;
        // Stored as a snapshot; isVisible reads the qualifiers from the presentation element again
        // instead of from this vector.
        TypeQualifierValue[] qualifiers = presentationElement.getTypeQualifierValuesAsArray();

        if (qualifiers != null) {
            Collections.addAll(qualifierValues, qualifiers);
        }
        this.ognlMapDelegate = new WeakReference<OgnlMapDelegate>(ognlMapDelegate);
    }

    /**
     * Null when no delegate was given or the weak reference has been cleared.
     */
    public OgnlMapDelegate getOgnlMalDelegate() {
        if (ognlMapDelegate != null) {
            return ognlMapDelegate.get();
        }
        return null;
    }

    public Map<String, Object> getOgnlMap() {
        if (ognlMapDelegate != null) {
            // Expressions in titles, descriptions and visibility qualifiers are evaluated against
            // this map.
            return ognlMapDelegate.get().getOgnlMap();
        }
        return null;
    }

    public String getDescription() {
        if (descriptionValue == null) {
            if (presentationElement != null) {
                // Formatting expands embedded expressions against the OGNL map, and the result is
                // cached, so later map changes show only after reinitializeDescriptionValue.
                descriptionValue = formatDescriptionText(presentationElement.getDescription());
            } else {
                descriptionValue = description;
            }
            if (descriptionValue == null) {
                descriptionValue = "";
            }
        }

        // escape special characters
        String escapedDesc = StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(descriptionValue));

        if (disableHtmlEscaping) {
            // The escaped string is still computed, then discarded here.
            escapedDesc = descriptionValue;
        }

        return escapedDesc;
    }

    protected void setDescription(String description) {
        // Clearing the cache makes the next getDescription read the new text; if a presentation
        // element exists, its description is used instead of this field.
        descriptionValue = null;
        this.description = description;
    }

    public String getTitle() {
        if (titleValue == null) {
            if (presentationElement != null) {
                // Same lazy resolution and caching as getDescription, using the presentation
                // element's title.
                titleValue = formatDescriptionText(presentationElement.getTitle());
            } else {
                titleValue = title;
            }
            if (titleValue == null) {
                titleValue = "";
            }
        }

        // escape special characters
        String escapedTitle = StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(titleValue));

        if (disableHtmlEscaping) {
            escapedTitle = titleValue;
        }

        return escapedTitle;
    }

    public boolean isTitleEmpty() {
        // getTitle never returns null, so only the whitespace check matters; a title of "  "
        // escapes to "  ", trims to empty and returns true.
        return (getTitle() == null || getTitle().trim().length() == 0);
    }

    public boolean isDescriptionEmpty() {
        return (getDescription() == null || getDescription().trim().length() == 0);
    }

    public IVSOFactoryClient getFactory() {
        return factory;
    }

    public Vector<TypeQualifierValue> getTypeQualifierValues() {
        return qualifierValues;
    }

    public boolean isVisible() {

        if (visible == null) {

            // This default is returned without caching, so it is re-checked on every call.
            if (presentationElement == null) {
                return true;
            }
            TypeQualifierValue[] qualifiers = presentationElement.getTypeQualifierValuesAsArray();
            visible = true;
            if (qualifiers != null) {
                for (TypeQualifierValue qual : qualifiers) {
                    // The first qualifier that is either visible or not-visible decides, and the
                    // loop stops; a failed evaluation makes the element visible.
                    if (qual.getTypeQualifier() instanceof TQVisibleEditor) {
                        try {
                            visible = qual.getBooleanValue(factory, getOgnlMap());
                            break;
                        } catch (Exception ex) {
                            visible = true;
                            break;
                        }
                    }
                    if (qual.getTypeQualifier() instanceof TQNotVisibleEditor) {
                        try {
                            // Inverted: an expression that evaluates to true hides the element.
                            visible = !qual.getBooleanValue(factory, getOgnlMap());
                            break;
                        } catch (Exception ex) {
                            visible = true;
                            break;
                        }
                    }
                }
            }
        }
        return visible;

    }

    protected String formatDescriptionText(String str) {
        try {
            if (str != null) {
                // If formatting throws, the raw text is returned; null input is returned as null.
                PresentationDescriptionFormat format = complexDescriptionFormat;
                return format.format(str);
            }
        } catch (Exception ex) {
            // fall back to the unformatted text
        }
        return str;
    }

    private final PresentationDescriptionFormat complexDescriptionFormat
            = new PresentationDescriptionFormat(new PresentationDescriptionFormatDelegate() {

                public String convertTextArgument(String defaultValue) {
                    String expression = defaultValue;
                    try {

                        // Ensures OGNL variable syntax: "name" becomes "#name" and is evaluated
                        // against the map.
                        if (!expression.startsWith("#")) {
                            expression = "#" + expression;
                        }

                        TypeQualifierValue tqv = new TypeQualifierValue("defaultValue");
                        tqv.setKind("ognl");
                        tqv.setContentValue(expression);

                        Map<String, ?> map = getOgnlMap();
                        Object obj = tqv.getValue(factory, map, false,
                                new ConvertorContext(ConvertorContext.Mode.Remote));
                        // The evaluated object is turned into its display string by the shared
                        // converter.
                        return TypeConverter.getSharedConverter().toDisplayValue(obj);

                    } catch (Exception e) {
                        if (log.isDebugEnabled()) {
                            log.debug("Error while converting attribute: " + expression, e);
                        } else {
                            log.warn("Error while converting attribute: " + expression);
                        }
                        // The placeholder, such as "<e>[OGN-ERROR:#name]</e>", becomes part of the
                        // formatted text and is escaped like any other text unless escaping is
                        // disabled.
                        return "<e>[OGN-ERROR:" + expression + "]</e>";
                    }
                }
            });

    public void reinitializeVisibility() {
        // Forces the qualifiers to be evaluated again, e.g. after the OGNL map changes.
        visible = null;
    }

    public void reinitializeDescriptionValue() {
        descriptionValue = null;
    }

    public void reinitializeTitleValue() {
        titleValue = null;
    }

    @Override
    public String toString() {
        String name = presentationElement == null ? null : presentationElement.getTitle();
        // Uses the presentation element's raw title, neither formatted nor escaped; it prints
        // "null" when there is no presentation element.
        return "<" + getClass().getSimpleName() + " name='" + name + "/>";
    }

    /**
     * Raw enabled
     */
    private static boolean rawEnabled = Boolean.parseBoolean(System.getProperty("webview.raw.enabled", Boolean.FALSE.toString()));

    /**
     * Value of the "webview.raw.enabled" system property, read once when the class loads.
     */
    public boolean isRawEnabled() {
        return rawEnabled;
    }
}
