/**
 * String and nesting helpers of the code emitters.
 */
public final class EmitterUtils {

    private EmitterUtils() {
    }

    /**
     * @return the part of the string after the last of the separators, or the whole string
     */
    public static String lastWord(String s, String[] separators) {
        int cut = -1;
        int cutLength = 0;
        for (String separator : separators) {
            int index = s.lastIndexOf(separator);
            if (index > cut) {
                cut = index;
                cutLength = separator.length();
            }
        }
        return cut < 0 ? s : s.substring(cut + cutLength);
    }

    public static String lastWord(String s, String separator) {
        return lastWord(s, new String[] { separator });
    }

    /**
     * @return the part of the string before the last separator, or the whole string
     */
    public static String removeLastWord(String s, String separator) {
        int index = s.lastIndexOf(separator);
        return index < 0 ? s : s.substring(0, index);
    }

    public static String uncapitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * @return true when the object declares a nested type whose emitted (capitalized) name is the
     *         given name
     */
    public static boolean containsNestedTypeOfName(EvdatixType.Object obj, String name) {
        for (EvdatixType.Object nested : obj.getNestedList()) {
            if (EvdatixEmitter.capitalize(nested.getClassName()).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the nested type of a supertype of the container with the same name as the given
     *         nested type (which then hides it), or null when there is none
     */
    public static EvdatixType.Object conflictingContainerNestedType(EvdatixType.Object obj) {
        EvdatixType.Object container = obj.getContainer();
        if (container == null) {
            return null;
        }
        for (EvdatixType.Object base = container.getBaseObject(); base != null; base = base.getBaseObject()) {
            for (EvdatixType.Object nested : base.getNestedList()) {
                if (nested.getClassName().equals(obj.getClassName())) {
                    return nested;
                }
            }
        }
        return null;
    }

    /**
     * Removes from a qualified name the leading components it shares with the enclosing
     * namespace; the last component is always kept. For example "Vim.Vm.Device" in namespace
     * "Vim.Vm" gives "Device", and "Vim.Host.Info" gives "Host.Info".
     */
    public static String relativePath(String enclosingNamespace, String qualifiedName, String separator) {
        if (enclosingNamespace == null || enclosingNamespace.length() == 0) {
            return qualifiedName;
        }
        String[] scope = enclosingNamespace.split(java.util.regex.Pattern.quote(separator));
        String[] name = qualifiedName.split(java.util.regex.Pattern.quote(separator));
        int common = 0;
        while (common < scope.length && common < name.length - 1 && scope[common].equals(name[common])) {
            common++;
        }
        StringBuilder result = new StringBuilder();
        for (int i = common; i < name.length; i++) {
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(name[i]);
        }
        return result.toString();
    }
}
