/*
 * Spring AOP interceptor that enforces authorization annotations on bean methods, using the user
 * token from SecurityContextHolder. Each call goes through a local-only check, then admin and
 * access-rights checks before the call, a reflective call to the target, and filtering of the
 * result by AccessRightsFiltered. Internal users (VSOInternalUser) may make only local calls but
 * skip the admin, rights and filtering steps. Restrictions parsed from AccessRightsRestricted
 * annotations are cached per Method in a map that all threads share under synchronization. All
 * rights and ownership decisions go to the injected AccessRightsVerifier.
 */
package com.vmware.o11n.service.security;

import ch.dunes.model.IModelObject;
import ch.dunes.model.ModelObjectHandle;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.users.VSOInternalUser;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.NotAuthorizedException;

import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.annotations.AccessRightsFiltered;
import com.vmware.o11n.security.annotations.AccessRightsRestricted;
import com.vmware.o11n.security.annotations.AdminRestricted;
import com.vmware.o11n.security.annotations.LocalRestricted;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * checking user rights access to id's
 */
@Component("accessRightsInterceptor")
public class AccessRightsInterceptor implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AccessRightsInterceptor.class);

    /**
     * Required: invoke throws IllegalStateException when it was not injected. The inner
     * restriction classes also read it.
     */
    @Autowired
    private AccessRightsVerifier accessRightsVerifier;

    // holds already parsed method restrictions
    private Map<Method, AccessRightsRestriction> methodRestrictionsCache = new HashMap<Method, AccessRightsRestriction>();

    @Override
    public Object invoke(MethodInvocation mi) throws Throwable {
        // Checked before the user is read, so a wiring error shows up as a clear message rather
        // than a null dereference in the checks.
        if (accessRightsVerifier == null) {
            throw new IllegalStateException("AccessRights interceptor is not setup correctly");
        }

        IVcoUserToken loggedInUser = getUser();

        return invoke(mi, loggedInUser);

    }

    /**
     * The checks run in a fixed order: locality, then admin and rights. Any NotAuthorizedException
     * stops the call before the target runs. The target is then called through reflection on
     * mi.getThis() with the original arguments.
     */
    protected Object invoke(MethodInvocation mi, IVcoUserToken loggedInUserToken) throws RemoteException, Throwable {
        Method method = mi.getMethod();
        Object[] args = mi.getArguments();

        checkLocalRestriction(mi, loggedInUserToken);

        beforeMethodCall(method, args, loggedInUserToken);

        Object result = method.invoke(mi.getThis(), args);

        // Even when the target succeeds, the caller may get a smaller collection, a shorter array
        // or null, depending on the filtering.
        return afterMethodCall(method, args, result, loggedInUserToken);
    }

    private IVcoUserToken getUser() {
        return SecurityContextHolder.currentSecurityConext().getUserToken();
    }

    /**
     * The MethodInvocation is ignored; locality comes only from the security context's internal
     * flag.
     */
    private boolean isLocal(MethodInvocation mi) {
        return SecurityContextHolder.currentSecurityConext().isInternal();
    }

    private void beforeMethodCall(Method m, Object[] args, IVcoUserToken loggedInUser) throws NotAuthorizedException {
        if (log.isDebugEnabled()) {
            log.debug(MessageFormat.format("Calling method {0}...", formatMethodSignature(m)));
        }

        // Internal users have already passed checkLocalRestriction, so they skip admin and
        // object-rights checks.
        if (loggedInUser.getVcoUser() instanceof VSOInternalUser) {
            return;
        }

        // The admin check comes first, so a non-admin on an AdminRestricted method is rejected
        // without any object-rights lookup.
        checkAdminRestriction(m, loggedInUser);

        checkAccessRightsRestriction(m, args, loggedInUser);
    }

    /**
     * Runs for every user, internal or not, before any other check.
     */
    private void checkLocalRestriction(MethodInvocation mi, IVcoUserToken userToken) throws NotAuthorizedException {
        Method m = mi.getMethod();

        // internal user is allowed to call only local methods and all local methods are allowed for internal user
        if (userToken.getVcoUser() instanceof VSOInternalUser) {
            if (!isLocal(mi)) {
                throw new NotAuthorizedException(MessageFormat.format("Remote method calls are forbiden for internal User. Call {0} method",
                        formatMethodSignature(m)));
            }

            return;
        }

        // for all other cases check for internal calls
        if (AnnotationUtils.findAnnotation(m, LocalRestricted.class) == null) {
            return;
        }
        log.debug("Method has LocalRestricted annotation");

        if (!isLocal(mi)) {
            throw new NotAuthorizedException(MessageFormat.format("Method {0} has local invocation restriction setup, but the invocation seems to be remote",
                    formatMethodSignature(m)));
        }
    }

    /**
     * Passes when the method has no AdminRestricted annotation or the user has admin rights;
     * otherwise throws.
     */
    private void checkAdminRestriction(Method m, IVcoUserToken userToken) throws NotAuthorizedException {
        AdminRestricted annotation = AnnotationUtils.findAnnotation(m, AdminRestricted.class);
        if (annotation == null) {
            return;
        }
        log.debug("Method has AdminRestricted annotation");

        if (userToken.getVcoUser().hasAdminRights()) {
            return;
        }

        // In MessageFormat, the doubled apostrophe prints as a single literal apostrophe.
        throw new NotAuthorizedException(MessageFormat.format("User {0} doesn''t have required administrator rights for calling {1} method",
                userToken.getVcoUser(), formatMethodSignature(m)));
    }

    /**
     * Builds a short signature for logs and messages; a trailing comma is kept after the last
     * parameter. Example: find(String, int) becomes "find(String,int,)", and a no-argument method
     * becomes "name()".
     */
    private static String formatMethodSignature(Method m) {
        StringBuilder sb = new StringBuilder();
        sb.append(m.getName()).append('(');
        for (Class<?> parameterType : m.getParameterTypes()) {
            sb.append(parameterType.getSimpleName()).append(',');
        }
        sb.append(')');

        return sb.toString();
    }

    /**
     * A null restriction means neither a parameter nor the method carries AccessRightsRestricted,
     * so the call is not limited here.
     */
    private void checkAccessRightsRestriction(Method m, Object[] args, IVcoUserToken user) throws NotAuthorizedException {
        AccessRightsRestriction description = getAccessRightsRestriction(m);
        if (description == null) {
            return;
        }

        log.debug(MessageFormat.format("Found AccessRightsRestricted ({0}) on method {1}", description.toString(), formatMethodSignature(m)));

        // A false result becomes a NotAuthorizedException; the restriction may also throw on its
        // own when it cannot build a handle.
        if (!description.isCallAllowedFor(user, args)) {
            accessRightsCheckFailed(user, description, m.getName());
        }

    }

    /**
     * Always throws. Callers rely on this instead of returning a result.
     */
    private void accessRightsCheckFailed(IVcoUserToken user, AccessRightsRestriction restriction, String methodName)
            throws NotAuthorizedException {
        throw new NotAuthorizedException(MessageFormat.format("User {0} doesn''t have required access rights ({1}) for calling {2} method",
                user.getVcoUser(), restriction, methodName));
    }

    /**
     * Uses containsKey rather than a null test, so methods with no restriction are cached as null
     * and not parsed again. Lookup and store are separate locked blocks, so two threads may parse
     * the same method at once; both get the same outcome. If parsing throws
     * IllegalArgumentException, nothing is stored and the error comes back on every call.
     */
    private AccessRightsRestriction getAccessRightsRestriction(Method m) {
        // check the cache first
        synchronized (methodRestrictionsCache) {
            if (methodRestrictionsCache.containsKey(m)) {
                return methodRestrictionsCache.get(m);
            }
        }

        // A parameter-level annotation takes precedence over one on the method.
        AccessRightsRestriction description = getRestrictionFromMethodParameters(m.getDeclaringClass(), m);
        if (description == null) {
            description = getRestrictionFromMethod(m);
        }

        // add to cache for faster access later
        synchronized (methodRestrictionsCache) {
            methodRestrictionsCache.put(m, description);
        }

        return description;
    }

    /**
     * Searches recursively: the class's public method with the same name and parameter types, then
     * each implemented interface in declaration order, then the superclass chain, stopping before
     * Object. The first parameter carrying AccessRightsRestricted wins, and its index becomes the
     * restricted argument. If the class has no such public method, this branch returns null
     * without looking at interfaces or superclasses.
     */
    private AccessRightsRestriction getRestrictionFromMethodParameters(Class<?> declaringClass, Method m) {
        try {
            // check the declaring class for the method
            Method realMethod = declaringClass.getMethod(m.getName(), m.getParameterTypes());

            Annotation[][] allAnnotations = realMethod.getParameterAnnotations();

            for (int i = 0; i < allAnnotations.length; i++) {
                for (Annotation annotation : allAnnotations[i]) {
                    if (annotation.annotationType().equals(AccessRightsRestricted.class)) {
                        return generateAccessRightsRestriction(realMethod, (AccessRightsRestricted) annotation, i);
                    }
                }
            }
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }

        // check any implemented interfaces
        Class<?>[] interfaces = declaringClass.getInterfaces();
        for (Class<?> implementedInterface : interfaces) {
            AccessRightsRestriction restriction = getRestrictionFromMethodParameters(implementedInterface, m);
            if (restriction != null) {
                return restriction;
            }
        }

        Class<?> superClass = declaringClass.getSuperclass();
        if (superClass != null && !superClass.equals(Object.class)) {
            // The superclass result is returned as is; null there means nothing was found
            // anywhere.
            return getRestrictionFromMethodParameters(superClass, m);
        }

        return null;
    }

    /**
     * Covers three cases in order: a fixed type and id from the annotation, a parameterless method
     * checked against the server root, or else the method's first parameter.
     */
    private AccessRightsRestriction getRestrictionFromMethod(Method m) {
        AccessRightsRestricted annotation = AnnotationUtils.findAnnotation(m, AccessRightsRestricted.class);

        if (annotation == null) {
            return null;
        }

        // if hardcoded object name/id are specified in the annotation, no reflection from parameters is needed
        if (!annotation.id().isEmpty()) {
            if (!annotation.type().isEmpty()) {
                final String type = annotation.type();
                final String id = annotation.id();

                return new AbstractParameterRightsRestriction(m, annotation.value(), annotation.sameUser()) {

                    @Override
                    public ModelObjectHandle getModelHandle(Object[] args) {
                        return new ModelObjectHandle(type, id);
                    }

                };
            } else {
                // An id without a type is a configuration error. It surfaces at the first call,
                // when the restriction is parsed.
                throw new IllegalArgumentException(MessageFormat.format(
                        "Bean method ''{0}'' has been annotated with AccessRightsRestricted with ''id'' specified, but without ''type''",
                        m.getName()));
            }
        }

        // no parameters = the server root object is checked for access rights
        if (m.getParameterTypes().length == 0) {

            return new AbstractParameterRightsRestriction(m, annotation.value(), annotation.sameUser()) {

                @Override
                public ModelObjectHandle getModelHandle(Object[] args) {
                    // The handle uses these fixed type and id values, whatever the call's
                    // arguments are.
                    return new ModelObjectHandle("VSOServer", "_ROOT");
                }

            };
        }

        // reflect information from the method's first parameter
        return generateAccessRightsRestriction(m, annotation, 0);
    }

    /**
     * Supported parameter types are tried in this order: AccessRights, DunesObject, then String
     * with a type given in the annotation. Any other type throws IllegalArgumentException when
     * parsed. youngster=true is rejected for String and other types, but has no effect with an
     * AccessRights parameter because that branch returns first.
     */
    private AccessRightsRestriction generateAccessRightsRestriction(Method m, final AccessRightsRestricted annotation,
        final int restrictedParameter) {
        Class<?> parameterType = m.getParameterTypes()[restrictedParameter];
        // possibilities: AccessRights object, String with object id or DunesObject with a method getId()

        if (AccessRights.class.isAssignableFrom(parameterType)) {
            // no need for an object type in this case, it is already part of the AccessRights object
            return new AbstractParameterRightsRestriction(m, annotation.value(), annotation.sameUser()) {

                @Override
                public ModelObjectHandle getModelHandle(Object[] args) {
                    // The type is left null; only the owner id of the passed AccessRights
                    // identifies the object.
                    return new ModelObjectHandle(null, ((AccessRights) args[restrictedParameter]).getOwnerId());
                }
            };
        }

        if (DunesObject.class.isAssignableFrom(parameterType)) {
            // again no type description is needed
            final boolean youngster = annotation.youngster();

            return new AbstractParameterRightsRestriction(m, annotation.value(), annotation.sameUser()) {

                @Override
                public ModelObjectHandle getModelHandle(Object[] args) {
                    DunesObject owner = (DunesObject) args[restrictedParameter];

                    // With youngster false and a non-null id, the object's own handle is checked.
                    // With youngster true or a null id, its parent's handle is checked instead.
                    return !youngster && owner.getId() != null ? owner.getObjectHandle() : owner.getParentObjectHandle();
                }
            };
        }

        if (annotation.youngster()) {
            throw new IllegalArgumentException(MessageFormat.format(
                    "Bean method ''{0}'' contains AccessRightsRestricted annotation with ''youngster'' = true, but its parameter" +
                            " is not of the supported types", formatMethodSignature(m)));
        }

        if (String.class.equals(parameterType)) {
            // there should be specified type in the annotation
            final String ownerType = annotation.type();

            if (ownerType.isEmpty()) {
                throw new IllegalArgumentException(MessageFormat.format(
                        "Bean method ''{0}'' contains AccessRightsRestricted annotation without ''type'' specified, but the corresponding parameter is String",
                        m.getName()));
            }

            return new AbstractParameterRightsRestriction(m, annotation.value(), annotation.sameUser()) {

                @Override
                public ModelObjectHandle getModelHandle(Object[] args) {
                    // The string argument is used directly as the id, paired with the annotation's
                    // type.
                    String id = (String) args[restrictedParameter];
                    return new ModelObjectHandle(ownerType, id);
                }

            };
        }

        throw new IllegalArgumentException(MessageFormat.format(
                "Bean method ''{0}'' contains AccessRightsRestricted annotation but the parameter type is not supported: {1}", m.getName(), parameterType));
    }

    private Object afterMethodCall(Method m, Object[] args, Object result, IVcoUserToken userToken) throws RemoteException {
        // Null results skip filtering entirely, whatever the user.
        if (result == null) {
            return null;
        }

        if (userToken.getVcoUser() instanceof VSOInternalUser) {
            return result;
        }

        // if method was annotated with AccessRightsFiltered, the result will be filtered according to user rights
        result = filterResult(m, result, userToken);

        return result;
    }

    /**
     * Picks a filter by the result's shape. Collections are filtered in place through their
     * iterator, and arrays are copied into a new array. A DunesQueryResult is rebuilt with its
     * elements filtered and its total adjusted. Anything else is treated as a single object.
     */
    private Object filterResult(Method m, Object result, IVcoUserToken user) {
        // results of methods without AccessRightsFiltered are returned unchanged
        AccessRightsFiltered annotation = AnnotationUtils.findAnnotation(m, AccessRightsFiltered.class);
        if (annotation == null) {
            return result;
        }

        AccessRightsActions rights = annotation.value();

        boolean sameUser = annotation.sameUser();

        if (result instanceof Collection<?>) {
            // sameUser can also be switched on when the first element is a DunesObject whose name
            // is in sameUserRestrictedTypes.
            if (!sameUser && (annotation.sameUserRestrictedTypes().length > 0)) {
                sameUser = isSameUserRestricted((Collection<?>) result, annotation.sameUserRestrictedTypes());
            }
            return filterCollectionResult((Collection<?>) result, user, rights, sameUser);
        }

        if (result.getClass().isArray()) {
            return filterArrayResult(result, user, rights, sameUser);
        }

        if (result instanceof DunesQueryResult) {
            DunesQueryResult queryResult = (DunesQueryResult)result;
            List<?> elements = queryResult.getElements();
            if (!sameUser && (annotation.sameUserRestrictedTypes().length > 0)) {
                sameUser = isSameUserRestricted(elements, annotation.sameUserRestrictedTypes());
            }

            int originalSize = elements.size();
            List<?> filteredElements = null;

            // A max count of zero or less means no cap, so every element the user may see is kept.
            if(queryResult.getMaxResultCount() <= 0) {
                filteredElements = filterCollectionResult(elements, user, rights, sameUser);
            } else {
                filteredElements = filterCollectionResult(elements, user, rights, sameUser, queryResult.getMaxResultCount());
            }

            long totalCount = queryResult.getTotalCount();
            // The total is cut by the number of elements dropped. Example: total 50, a page of 10,
            // 3 removed gives 47. A total of -1 is kept as -1.
            long newTotalCount = totalCount != -1 ? (totalCount - (originalSize - filteredElements.size())) : totalCount;

            return new DunesQueryResult(filteredElements, newTotalCount);
        }

        // The same-user switch for a single result applies only when that result is a DunesObject.
        if (!sameUser && (result instanceof DunesObject) && (annotation.sameUserRestrictedTypes().length > 0)) {
            sameUser = isSameUserRestricted((DunesObject) result, annotation.sameUserRestrictedTypes());
        }
        return filterSingleResult(result, user, rights, sameUser);
    }

    /**
     * Only the first element decides. An empty collection, or a first element that is not a
     * DunesObject, gives false. Example: restricted types ["A"] with elements [A-object, B-object]
     * gives true for the whole collection.
     */
    private boolean isSameUserRestricted(Collection<?> result, String[] restrictedTypes) {
        Iterator<?> collectionIter = result.iterator();
        if (collectionIter.hasNext()) {
            Object obj = collectionIter.next();
            if (obj instanceof DunesObject) {
                String objName = ((DunesObject) obj).getDunesObjectName();
                for (String restrictedType : restrictedTypes) {
                    if (restrictedType.equals(objName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSameUserRestricted(DunesObject result, String[] restrictedTypes) {
        String objName = result.getDunesObjectName();
        for (String restrictedType : restrictedTypes) {
            if (restrictedType.equals(objName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the object when it is allowed and null when it is not. Any value that is not an
     * IModelObject throws IllegalArgumentException, including elements of collections and arrays.
     */
    private Object filterSingleResult(Object result, IVcoUserToken userToken, AccessRightsActions rights, boolean sameUser) {
        if (result instanceof IModelObject) {
            // if the object contains owner id, the ModelObjectHandle should be created directly from it
            ModelObjectHandle handle;

            // AccessRights results are judged by their owner's handle, as for AccessRights
            // parameters.
            if (result instanceof AccessRights) {
                handle = new ModelObjectHandle(null, ((AccessRights) result).getOwnerId());
            } else {
                handle = ((IModelObject) result).getObjectHandle();
            }

            // if user doesn't have the desired rights for the object, return null instead
            if (!accessRightsVerifier.hasRights(handle, userToken, rights)) {
                return null;
            }
            // if sameUser restricted then filter only owner's objects
            if (sameUser && !accessRightsVerifier.isOwner(handle, userToken)) {
                return null;
            }

            return result;
        }

        throw new IllegalArgumentException(MessageFormat.format(
                "Method was annotated with AccessRightsFiltered, but its return value is not supported: {0}", result.getClass()));
    }

    /**
     * Works in two passes: it collects the allowed elements, then copies them into a new array of
     * the same component type. The original array is left unchanged. Example: a DunesObject[4]
     * with one denied element becomes a DunesObject[3].
     */
    private Object filterArrayResult(Object result, IVcoUserToken user, AccessRightsActions rights, boolean sameUser) {
        int length = Array.getLength(result);
        List<Object> kept = new ArrayList<Object>();
        for (int i = 0; i < length; i++) {
            Object obj = Array.get(result, i);
            if (filterSingleResult(obj, user, rights, sameUser) != null) {
                kept.add(obj);
            }
        }
        Object filtered = Array.newInstance(result.getClass().getComponentType(), kept.size());
        for (int i = 0; i < kept.size(); i++) {
            Array.set(filtered, i, kept.get(i));
        }
        return filtered;
    }

    /**
     * Removes denied elements through the iterator, so the caller gets back the same, now smaller,
     * collection instance.
     */
    private <T extends Collection<?>> T filterCollectionResult(T result, IVcoUserToken user, AccessRightsActions rights, boolean sameUser) {
        Iterator<?> it = result.iterator();

        while(it.hasNext()) {
            Object obj = it.next();

            if (filterSingleResult(obj, user, rights, sameUser) == null) {
                it.remove();
            }
        }

        return result;
    }

    /**
     * Unlike the uncapped form, this builds a new ArrayList and leaves the input untouched.
     * Example with max 2 and elements a (allowed), b (denied), c (allowed), d (allowed): it keeps
     * [a, c] and stops when it reaches d.
     */
    private <T extends Collection<?>> T filterCollectionResult(T result, IVcoUserToken user, AccessRightsActions rights, boolean sameUser, int maxResultCount) {
        if(maxResultCount <= 0) {
            return filterCollectionResult(result, user, rights, sameUser);
        }
        // create new collection and pick just maxResultCount elements that satisfy the user rights
        List<Object> filteredResult = new ArrayList<Object>();

        Iterator<?> it = result.iterator();

        while(it.hasNext()) {
            Object obj = it.next();

            if (filterSingleResult(obj, user, rights, sameUser) == null) {
                continue;
            }

            if (filteredResult.size() >= maxResultCount) {
                break;
            }

            filteredResult.add(obj);
        }

        // The returned object is always an ArrayList whatever T is; the only caller here treats it
        // as a List.
        return (T)filteredResult;
    }

    /**
     * True allows the call, and false makes the interceptor throw NotAuthorizedException.
     * Implementations may also throw directly.
     */
    private interface AccessRightsRestriction {
        public boolean isCallAllowedFor(IVcoUserToken user, Object[] args) throws NotAuthorizedException;
    }

    /**
     * An inner, non-static class, so its instances can use the enclosing interceptor's
     * accessRightsVerifier and accessRightsCheckFailed. Subclasses only decide which
     * ModelObjectHandle an invocation's arguments map to.
     */
    private abstract class AbstractParameterRightsRestriction implements AccessRightsRestriction {

        private final AccessRightsActions rights;
        /**
         * Used only for its name in the failure message when no handle can be built.
         */
        private final Method method; // just for the sake of creating exceptions
        private final boolean sameOwner;

        public AbstractParameterRightsRestriction(Method m, AccessRightsActions rights, boolean sameOwner) {
            super();
            this.method = m;
            this.rights = rights;
            this.sameOwner = sameOwner;
        }

        @Override
        public boolean isCallAllowedFor(IVcoUserToken user, Object[] args) throws NotAuthorizedException {
            ModelObjectHandle modelHandle = getModelHandle(args);
            // A missing handle fails the call with an exception at once, rather than returning
            // false.
            if (modelHandle == null) {
                accessRightsCheckFailed(user, this, method.getName());
            }

            // The required actions from the annotation value must all be granted, as decided by
            // the verifier.
            if (!accessRightsVerifier.hasRights(modelHandle, user, rights)) {
                return false;
            }
            // the user must also be the owner if required
            if (this.sameOwner && !accessRightsVerifier.isOwner(modelHandle, user)) {
                return false;
            }

            return true;
        }

        protected abstract ModelObjectHandle getModelHandle(Object[] args);

        @Override
        public String toString() {
            // Appears in debug logs and denial messages. Example: the rights value and sameOwner
            // true print as "(<rights>, true)".
            return MessageFormat.format("({0}, {1})", rights.toString(), sameOwner);
        }

    }

}
