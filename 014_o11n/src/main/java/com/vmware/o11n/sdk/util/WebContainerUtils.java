package com.vmware.o11n.sdk.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.UrlPathHelper;

public class WebContainerUtils {
    public static final String VCO_FACTORY_ATT_NAME = "VCO_FACTORY_CLIENT";
    private static final UrlPathHelper pathHelper = new UrlPathHelper();

    /**
     * Utility method that returns absolute context path from request object.
     *
     * @param request
     * @return
     */
    public static String getAbsoluteContextPath(final HttpServletRequest request) {
        final String scheme = request.getScheme();
        final String server = request.getServerName();
        final int port = request.getServerPort();
        final String path = request.getContextPath();
        final String servlet = request.getServletPath();

        final StringBuilder ret = new StringBuilder();
        if (null != scheme && null != server) {
            ret.append(scheme).append("://").append(server);
            ret.append(":").append(port);
            String prefix = "";
            if (!StringUtils.isEmpty(path)) {
                prefix = path;
            }
            if (!StringUtils.isEmpty(servlet)) {
                prefix += servlet;
            }
            ret.append(prefix);
            return ret.toString();
        }

        // Reached only when the scheme or server name is null.
        throw new IllegalArgumentException("scheme and/or server parameters can not be null");
    }

    /**
     * Appends to absolute address using variable number of arguments.
     * <p/>
     * For example if the initial url is http://localhost:7890/resources/example
     * and the elements that should be appended are one and some, the result will
     * be: http://localhost:7890/resources/example/one/some/
     *
     * @param request
     * @param elements
     * @return
     */
    public static String appendToCurrentPath(final HttpServletRequest request, final String... elements) {
        final StringBuilder servletUri = new StringBuilder(getAbsoluteContextPath(request));
        // The lookup path from UrlPathHelper is appended after the servlet path and normally
        // starts with "/".
        servletUri.append(pathHelper.getLookupPathForRequest(request));

        if (null != elements) {
            for (int i = 0; i < elements.length; i++) {
                // A slash is added only when one is missing, so an element that starts with "/"
                // can still produce "//".
                if (!endsWithSlash(servletUri)) {
                    servletUri.append('/');
                }
                servletUri.append(elements[i]);
            }
        }

        String uriString = servletUri.toString();
        // The result always ends with a slash, even when no elements are given.
        if (!uriString.endsWith("/")) {
            uriString += "/";
        }
        return uriString;
    }

    /**
     * Appends to path.
     * <p/>
     * <p>Appends given path elements to provided base. If the base contains trailing slash will append elements with single slash.</p>
     *
     * @param base     base path
     * @param elements path elements
     * @return appended base path
     */
    public static String appendToPath(final String base, final String... elements) {
        final StringBuilder servletUri = new StringBuilder(base);
        // One trailing slash is dropped first so the loop adds exactly one separator; a base of ""
        // or "/" gives a result that starts with "/".
        if (base.endsWith("/")) {
            servletUri.deleteCharAt(base.length() - 1);
        }

        if (null != elements) {
            for (int i = 0; i < elements.length; i++) {
                if (!endsWithSlash(servletUri)) {
                    servletUri.append('/');
                }
                servletUri.append(elements[i]);
            }
        }
        return servletUri.toString();
    }

    /**
     * Removes from absolute address using variable number of arguments.
     * <p/>
     * For example if the initial url is http://host/resources/example/one/some/
     * and the elements that should be removed are one and some, the result will
     * be: http://host/resources/example/
     *
     * @param request
     * @param elements
     * @return
     */
    public static String removeFromCurrentPath(final HttpServletRequest request, final String... elements) {
        final StringBuilder servletUri = new StringBuilder(getAbsoluteContextPath(request)).append(pathHelper.getLookupPathForRequest(request));

        if (null != elements) {
            // Trims from the end in reverse order, removing each element's length plus one for its
            // separating slash. This assumes the path really ends with those elements; an element
            // longer than the remaining text throws StringIndexOutOfBoundsException.
            for (int i = elements.length - 1; i >= 0; i--) {
                servletUri.delete(servletUri.length() - elements[i].length() - 1, servletUri.length());
            }
        }
        return servletUri.toString();
    }

    /**
     * Removes from path.
     * <p/>
     * <p>Removes given path elements from provided base</p>
     *
     * @param base     base path
     * @param elements path elements
     * @return reduced base path
     */
    public static String removeFromPath(final String base, final String... elements) {
        final StringBuilder servletUri = new StringBuilder(base);

        if (null != elements) {
            for (int i = elements.length - 1; i >= 0; i--) {
                // Same trimming as removeFromCurrentPath, but the base is used as given; a
                // trailing slash on the base shifts every cut by one character.
                servletUri.delete(servletUri.length() - elements[i].length() - 1, servletUri.length());
            }
        }
        return servletUri.toString();
    }

    private static boolean endsWithSlash(final StringBuilder sb) {
        return sb.length() > 0 && sb.charAt(sb.length() - 1) == '/';
    }

}
