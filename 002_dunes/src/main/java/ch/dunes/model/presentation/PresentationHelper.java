package ch.dunes.model.presentation;

import ch.dunes.model.type.TypeQualifier;
import ch.dunes.model.type.TypeQualifierValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the presentation elements whose OGNL qualifiers or "${...}" texts refer to a parameter.
 */
public class PresentationHelper {

    private PresentationHelper() {
    }

    /**
     * True when text refers to the parameter as an OGNL variable ("#name").
     */
    public static boolean containsReference(String text, String parameterName) {
        if (text == null || parameterName == null) {
            return false;
        }
        // The look-ahead stops the match at the end of the name: for "vm", "#vm.name" and "${ vm
        // }" match but "#vmList" does not. Pattern.quote takes the name literally.
        return Pattern.compile("#" + Pattern.quote(parameterName) + "(?![A-Za-z0-9_])").matcher(text).find()
                || Pattern.compile("\\$\\{\\s*" + Pattern.quote(parameterName) + "(?![A-Za-z0-9_])").matcher(text).find();
    }

    /**
     * Elements having an OGNL qualifier that refers to the parameter; with skipValidators the
     * validating qualifiers are not looked at.
     */
    public static List<PresentationElement> findAllPresentationElementsUsingParameter(PresentationGroup presentation,
            String parameterName, boolean skipValidators) {
        List<PresentationElement> found = new ArrayList<PresentationElement>();
        collectUsingQualifiers(presentation, parameterName, skipValidators, found);
        return found;
    }

    /**
     * Elements whose title or description refers to the parameter; with recursive the sub-groups
     * are searched too.
     */
    public static List<PresentationElement> findAllPresentationDescriptionsUsingParameter(PresentationGroup presentation,
            String parameterName, boolean recursive) {
        List<PresentationElement> found = new ArrayList<PresentationElement>();
        collectUsingTexts(presentation, parameterName, recursive, found);
        return found;
    }

    private static void collectUsingQualifiers(PresentationGroup group, String parameterName, boolean skipValidators,
            List<PresentationElement> found) {
        for (PresentationElement element : group.getElements()) {
            for (TypeQualifierValue tqv : element.getTypeQualifierValuesAsArray()) {
                TypeQualifier qualifier = tqv.getTypeQualifier();
                // A qualifier value with no TypeQualifier is never skipped, even with
                // skipValidators.
                if (skipValidators && qualifier != null && qualifier.isValidator()) {
                    continue;
                }
                // Only OGNL values are searched; break adds each element at most once even when
                // several qualifiers refer to the parameter.
                if (tqv.isOgnl() && containsReference(tqv.getContentValue(), parameterName)) {
                    found.add(element);
                    break;
                }
            }
            // Sub-groups are always searched here, unlike collectUsingTexts; a group comes before
            // its own contents in the result.
            if (element instanceof PresentationGroup) {
                collectUsingQualifiers((PresentationGroup) element, parameterName, skipValidators, found);
            }
        }
    }

    private static void collectUsingTexts(PresentationGroup group, String parameterName, boolean recursive,
            List<PresentationElement> found) {
        for (PresentationElement element : group.getElements()) {
            // Either text is enough, and the element is added only once.
            if (containsReference(element.getDescription(), parameterName) || containsReference(element.getTitle(), parameterName)) {
                found.add(element);
            }
            if (recursive && element instanceof PresentationGroup) {
                collectUsingTexts((PresentationGroup) element, parameterName, recursive, found);
            }
        }
    }
}
