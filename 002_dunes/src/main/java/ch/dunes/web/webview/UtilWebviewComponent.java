package ch.dunes.web.webview;

import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers shared by the web view pages and components: query strings, request parameters, action
 * execution, resources given by attributes and date formatting.
 */
public class UtilWebviewComponent {

    private static final Logger log = LoggerFactory.getLogger(UtilWebviewComponent.class);

    private UtilWebviewComponent() {
    }

    /**
     * Appends "name=value" (URL-encoded) to a URL or query string, with "?" or "&amp;" as needed; a
     * null value leaves the URL unchanged.
     */
    public static String addQueyParameter(String url, String parameterName, Object parameterValue) {
        // A null name or value returns url exactly as given, even null.
        if (parameterValue == null || parameterName == null) {
            return url;
        }
        // A null url counts as empty and gives just "?name=value".
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (sb.length() == 0) {
            sb.append('?');
        } else {
            char last = sb.charAt(sb.length() - 1);
            // "/p" gives "/p?a=1", "/p?" gives "/p?a=1", "/p?x=2" gives "/p?x=2&a=1".
            if (sb.indexOf("?") < 0) {
                sb.append('?');
            } else if (last != '?' && last != '&') {
                sb.append('&');
            }
        }
        // Name and value are URL-encoded as UTF-8, so a space becomes "+".
        sb.append(encode(parameterName)).append('=').append(encode(parameterValue.toString()));
        return sb.toString();
    }

    /**
     * Like addQueyParameter, only when the condition holds.
     */
    public static String addQueyParameter(boolean condition, String url, String parameterName, Object parameterValue) {
        if (!condition) {
            return url;
        }
        return addQueyParameter(url, parameterName, parameterValue);
    }

    /**
     * True when the query string of the URL has the parameter.
     */
    public static boolean hasQueryKey(String url, String key) {
        if (url == null || key == null) {
            return false;
        }
        // Without a "?" the whole string is read as the query.
        int q = url.indexOf('?');
        String query = q < 0 ? url : url.substring(q + 1);
        String encodedKey = encode(key);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            // The key matches as given or URL-encoded: "a b" matches "a+b". Values are ignored.
            if (name.equals(key) || name.equals(encodedKey)) {
                return true;
            }
        }
        return false;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    public static WebviewPage getWebviewPage(IComponent component) {
        // The component's page must be a WebviewPage, or a ClassCastException follows.
        return (WebviewPage) component.getPage();
    }

    private static IRequestCycle getCycle(IComponent component) {
        return component.getPage().getRequestCycle();
    }

    /**
     * The value of a request parameter, or null.
     */
    public static String getQueryParameterValue(String parameterName, IComponent component) {
        return getCycle(component).getParameter(parameterName);
    }

    /**
     * The value of a request parameter that must be given.
     */
    public static String getQueryParameterValueAndAssertNotNull(String parameterName, IComponent component) {
        String value = getQueryParameterValue(parameterName, component);
        // A missing parameter is logged, then raised as ApplicationRuntimeException.
        if (value == null) {
            String msg = "The request parameter '" + parameterName + "' is missing.";
            log.error(msg);
            throw new ApplicationRuntimeException(msg);
        }
        return value;
    }

    /**
     * All the values of a request parameter, or null.
     */
    public static Object[] getQueryParameterValues(String parameterName, IComponent component) {
        String[] values = getCycle(component).getParameters(parameterName);
        return values;
    }

    /**
     * Runs the action held by the web view attribute of the given name.
     */
    public static Object executeAction(String actionAttributeName, Object[] actionParameters, IComponent component) {
        return WebviewHelper.executeAction(actionAttributeName, actionParameters, WebviewHelper.getWebviewFolder(component),
                getCycle(component));
    }

    /**
     * Runs an action named by its full name "module/action" (or "module.action").
     */
    public static Object executeStaticAction(String actionFullName, Object[] actionParameters, IComponent component) {
        // The last '/' splits module from action; without one the last '.' does. "a.b/c" gives
        // "a.b" and "c"; so does "a.b.c".
        int sep = actionFullName.lastIndexOf('/');
        if (sep < 0) {
            sep = actionFullName.lastIndexOf('.');
        }
        // An empty module or action part is refused, as in "/x" or "mod/".
        if (sep <= 0 || sep == actionFullName.length() - 1) {
            String msg = "The action name '" + actionFullName + "' must be 'module/action'.";
            log.error(msg);
            throw new ApplicationRuntimeException(msg);
        }
        String wvFolder = WebviewHelper.getWebviewFolder(component);
        IRequestCycle cycle = getCycle(component);
        Boolean withAuthorization = WebviewHelper.getAuthorizationStrategyForWebview(wvFolder, WebApplication.getWebApplication(cycle));
        // With no setting for this web view, the default strategy applies.
        if (withAuthorization == null) {
            withAuthorization = Boolean.valueOf(WebviewConstants.getDefaultAuthorizationStrategy());
        }
        return VsoScriptingHelper.ExecuteAction(actionFullName.substring(0, sep), actionFullName.substring(sep + 1), WebVisitor
                .getWebVisitor(cycle), actionParameters, withAuthorization.booleanValue());
    }

    /**
     * The resource element given by a web view attribute: the attribute itself, the element at an
     * index of an array attribute, or the element at an index of a resource category attribute.
     */
    public static ResourceElement getRessource(String resourceAttribute, int index, String wvFolder, WebVisitor visitor) {
        // An attribute that is itself a resource element is returned whatever the index.
        Object attribute = visitor.getAttribute(wvFolder, resourceAttribute);
        if (attribute instanceof ResourceElement) {
            return (ResourceElement) attribute;
        }
        if (attribute instanceof Object[]) {
            Object[] array = (Object[]) attribute;
            // An index out of range, or an entry that is not a resource element, gives null rather
            // than an exception.
            if (index >= 0 && index < array.length && array[index] instanceof ResourceElement) {
                return (ResourceElement) array[index];
            }
            return null;
        }
        if (attribute instanceof ResourceElementCategory) {
            List<ResourceElement> elements = ((ResourceElementCategory) attribute).getResourceElements();
            if (index >= 0 && index < elements.size()) {
                return elements.get(index);
            }
        }
        return null;
    }

    /**
     * The resource element given by a web view attribute: the attribute itself, the entry of a
     * properties attribute, or the element of that name in a resource category attribute.
     */
    public static ResourceElement getRessource(String resourceAttribute, String key, String wvFolder, WebVisitor visitor) {
        Object attribute = visitor.getAttribute(wvFolder, resourceAttribute);
        if (attribute instanceof ResourceElement) {
            return (ResourceElement) attribute;
        }
        // A direct resource element is returned even with a null key; the other forms need a key.
        if (key == null) {
            return null;
        }
        // A map entry that is not a resource element gives null.
        if (attribute instanceof Map) {
            Object value = ((Map<?, ?>) attribute).get(key);
            return value instanceof ResourceElement ? (ResourceElement) value : null;
        }
        if (attribute instanceof ResourceElementCategory) {
            // The first element whose name equals the key wins.
            for (ResourceElement element : ((ResourceElementCategory) attribute).getResourceElements()) {
                if (key.equals(element.getName())) {
                    return element;
                }
            }
        }
        if (attribute instanceof Object[]) {
            for (Object o : (Object[]) attribute) {
                if (o instanceof ResourceElement && key.equals(((ResourceElement) o).getName())) {
                    return (ResourceElement) o;
                }
            }
        }
        return null;
    }

    /**
     * Re-formats a date string; the string is returned unchanged when it does not match the input
     * format.
     */
    public static Object getFormatedDate(String date, String inputDateFormat, String outputDateFormat) {
        // A null date gives null, not the input format's error.
        if (date == null) {
            return null;
        }
        try {
            // New formats are built on each call. parse needs a match only at the start, so
            // trailing text is ignored.
            return new SimpleDateFormat(outputDateFormat).format(new SimpleDateFormat(inputDateFormat).parse(date));
        } catch (ParseException e) {
            // A date that does not match is returned unchanged, logged only at debug level.
            log.debug("Date '" + date + "' does not match format '" + inputDateFormat + "'");
            return date;
        } catch (IllegalArgumentException e) {
            // An invalid pattern also returns the date unchanged, logged as a warning.
            log.warn("Bad date format : " + e.getMessage());
            return date;
        }
    }
}
