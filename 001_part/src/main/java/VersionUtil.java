import java.lang.annotation.Annotation;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationTypeElementDeclaration;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.DeclaredType;

/**
 * Version information of the evdatix definitions: the version annotations (for example
 * evdatix.version.version2), how they follow each other (@compatible lists the earlier versions a
 * version is compatible with), their WSDL names and version ids, and the version code is
 * generated for. The annotations are read from their declarations in the annotation processing
 * environment.
 */
public class VersionUtil {

    private static final String COMPATIBLE = "evdatix.compatible";

    private static final String WSDL_NAME = "evdatix.wsdlName";

    private static final String VERSION_ID = "evdatix.versionId";

    private final AnnotationProcessorEnvironment env;

    private final ClassLoader loader;

    private final Class<? extends Annotation> targetVersion;

    private final Map<Class<? extends Annotation>, List<Class<? extends Annotation>>> compatibleVersions =
        new HashMap<Class<? extends Annotation>, List<Class<? extends Annotation>>>();

    /**
     * @param env the annotation processing environment holding the version declarations
     * @param targetVersionName qualified name of the version to generate for
     * @throws IllegalArgumentException when the target version is unknown
     */
    public VersionUtil(AnnotationProcessorEnvironment env, String targetVersionName) {
        this.env = env;
        this.loader = VersionUtil.class.getClassLoader();
        this.targetVersion = getVersion(targetVersionName);
        if (targetVersion == null) {
            throw new IllegalArgumentException("Unknown target version " + targetVersionName);
        }
    }

    public Class<? extends Annotation> getTargetVersion() {
        return targetVersion;
    }

    /**
     * @return the version annotation of the given qualified name, or null when there is none
     */
    public Class<? extends Annotation> getVersion(String name) {
        if (name == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(name, false, loader);
            if (!type.isAnnotation()) {
                return null;
            }
            return type.asSubclass(Annotation.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Tells whether a version comes after (or is) another one, following the @compatible
     * declarations. A null version stands for the base of all versions.
     *
     * @return true when ancestor is version itself or one of its earlier versions
     */
    public boolean isAncestor(Class<? extends Annotation> version, Class<? extends Annotation> ancestor) {
        if (version == ancestor || ancestor == null) {
            return true;
        }
        if (version == null) {
            return false;
        }
        Set<Class<? extends Annotation>> seen = new HashSet<Class<? extends Annotation>>();
        Deque<Class<? extends Annotation>> pending = new ArrayDeque<Class<? extends Annotation>>();
        pending.add(version);
        while (!pending.isEmpty()) {
            Class<? extends Annotation> current = pending.poll();
            if (!seen.add(current)) {
                continue;
            }
            for (Class<? extends Annotation> earlier : getCompatibleVersions(current)) {
                if (earlier == ancestor) {
                    return true;
                }
                pending.add(earlier);
            }
        }
        return false;
    }

    /**
     * @return the WSDL name declared on the version, or on its nearest earlier version that
     *         declares one; null when none does
     */
    public String getWsdlName(Class<? extends Annotation> version) {
        return findValue(version, WSDL_NAME);
    }

    /**
     * @return the version id declared on the version, or on its nearest earlier version that
     *         declares one; null when none does
     */
    public String getVersionId(Class<? extends Annotation> version) {
        return findValue(version, VERSION_ID);
    }

    private synchronized List<Class<? extends Annotation>> getCompatibleVersions(Class<? extends Annotation> version) {
        List<Class<? extends Annotation>> result = compatibleVersions.get(version);
        if (result == null) {
            result = new ArrayList<Class<? extends Annotation>>();
            Object value = getAnnotationValue(version, COMPATIBLE);
            if (value != null) {
                for (Object item : asCollection(value)) {
                    Class<? extends Annotation> earlier = getVersion(typeName(item));
                    if (earlier != null) {
                        result.add(earlier);
                    }
                }
            }
            compatibleVersions.put(version, result);
        }
        return result;
    }

    private String findValue(Class<? extends Annotation> version, String annotationName) {
        Set<Class<? extends Annotation>> seen = new HashSet<Class<? extends Annotation>>();
        Deque<Class<? extends Annotation>> pending = new ArrayDeque<Class<? extends Annotation>>();
        if (version != null) {
            pending.add(version);
        }
        while (!pending.isEmpty()) {
            Class<? extends Annotation> current = pending.poll();
            if (!seen.add(current)) {
                continue;
            }
            Object value = getAnnotationValue(current, annotationName);
            if (value != null) {
                return String.valueOf(value);
            }
            pending.addAll(getCompatibleVersions(current));
        }
        return null;
    }

    /**
     * @return the "value" element of the named annotation on the version declaration, or null
     */
    private Object getAnnotationValue(Class<? extends Annotation> version, String annotationName) {
        TypeDeclaration declaration = env.getTypeDeclaration(version.getName());
        if (declaration == null) {
            return null;
        }
        for (AnnotationMirror mirror : declaration.getAnnotationMirrors()) {
            if (!annotationName.equals(mirror.getAnnotationType().getDeclaration().getQualifiedName())) {
                continue;
            }
            for (Map.Entry<AnnotationTypeElementDeclaration, AnnotationValue> entry : mirror.getElementValues().entrySet()) {
                if ("value".equals(entry.getKey().getSimpleName())) {
                    return entry.getValue().getValue();
                }
            }
        }
        return null;
    }

    private static Collection<?> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        List<Object> single = new ArrayList<Object>();
        single.add(value);
        return single;
    }

    private static String typeName(Object item) {
        Object value = item instanceof AnnotationValue ? ((AnnotationValue) item).getValue() : item;
        if (value instanceof DeclaredType) {
            return ((DeclaredType) value).getDeclaration().getQualifiedName();
        }
        return String.valueOf(value);
    }
}
