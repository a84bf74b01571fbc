/*
 * Spring MVC controller for the server root resource under /server. A GET on the root returns a
 * ServerObject carrying the server's SSL certificate info and links to its authentication,
 * permissions and groups sub-resources. Every permission endpoint delegates to
 * PermissionsController with resource type Server and the fixed id _ROOT, so server-wide rules sit
 * under a single object. The authentication endpoint reports the configured provider name and
 * login URL. Group search is delegated to GroupsController, and a bad filter is turned into a 400
 * reply.
 */
package com.vmware.o11n.web.server;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.security.auth.AuthenticationProviderConfiguration;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.ServiceDescriptorController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsUserGroupsList;
import com.vmware.o11n.web.groups.GroupsController;
import com.vmware.o11n.web.permissions.PermissionsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;
import com.vmware.o11n.web.server.model.ServerAuthentication;
import com.vmware.o11n.web.server.model.ServerObject;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Represents the server object of the Server.
 */

@Controller
@RequestMapping(ServerObjectControllerUtils.SERVER_OBJECT_SERVICE_ROOT_PATH)
public class ServerObjectController extends BaseController {

	private final Logger log = LoggerFactory.getLogger(ServerObjectController.class);

	@Autowired
	private PermissionsController permissionsController;

	@Autowired
	private AuthenticationProviderConfiguration providerConfiguration;

	@Autowired
	private GroupsController groupsController;

	/**
	 * Fixed object id passed with ResourceType.Server on each permissions call, so list, insert,
	 * read, update and delete all act on the same server-level rules.
	 */
	private static final String SERVER_ROOT_OBJECT_ID = "_ROOT";

	/**
	 * Builds the root document from the request's absolute context path plus /server; each link is
	 * that href with a suffix, e.g. <context>/server/authentication, <context>/server/permissions
	 * and <context>/server/groups.
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	public @ResponseBody
	ServerObject enumerateServices(HttpServletRequest request) {
		ServerObject result = new ServerObject();
		StringBuilder serverObjectHref = new StringBuilder(WebContainerUtils.getAbsoluteContextPath(request));
		serverObjectHref.append(ServerObjectControllerUtils.SERVER_OBJECT_SERVICE_ROOT_PATH);

		// The certificate comes from the shared JSSECACertsCache instance and is converted with
		// the same helper the service descriptor uses.
		result.setSslCertificate(ServiceDescriptorController.createCertificateInfo(JSSECACertsCache.getInstance()
				.getSSLCertificate()));

		// The href must be set before the links below, because each link is built from getHRef().
		result.setHRef(serverObjectHref.toString());

		result.addLink(new Link("authentication", result.getHRef()
				+ ServerObjectControllerUtils.SERVER_OBJECT_SERVICE_AUTHENTICATION_PATH));

		result.addLink(new Link("permissions", result.getHRef()
				+ "/permissions"));
		result.addLink(new Link("groups", result.getHRef()
				+ "/groups"));
		return result;
	}

	@RequestMapping(value = "/permissions", method = RequestMethod.GET)
	public @ResponseBody
	WsPermissionsList getPermissionsForObject(HttpServletRequest request, HttpServletResponse response)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {
		// Delegates with the fixed server type and id; request and response are passed on
		// unchanged.
		return permissionsController.getPermissionsForObject(PermissionsService.ResourceType.Server, SERVER_ROOT_OBJECT_ID, request, response);
	}

	@RequestMapping(value = "/permissions", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deletePermissionsForObject(HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {
		// No body is returned, so the 204 status comes from the annotation.
		permissionsController.deletePermissionsForObject(PermissionsService.ResourceType.Server, SERVER_ROOT_OBJECT_ID, request);
	}

	@RequestMapping(value = "/permissions", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.CREATED)
	public @ResponseBody
	WsPermissionsList insertPermissionsForObject(
			@RequestBody WsPermissionsList permissions, HttpServletRequest request, HttpServletResponse response)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {
		// The posted list is handed on as is, and whatever list the delegate returns is sent with
		// status 201.
		return permissionsController.insertPermissionsForObject(PermissionsService.ResourceType.Server, SERVER_ROOT_OBJECT_ID,
				permissions, request, response);
	}

	@RequestMapping(value = "/permissions/{ruleId}", method = RequestMethod.GET)
	public @ResponseBody
	WsPermission getPermissionRule(@PathVariable String ruleId,
			HttpServletRequest request, HttpServletResponse response)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {
		// ruleId comes straight from the path and is looked up within the _ROOT server object.
		return permissionsController.getPermissionRule(PermissionsService.ResourceType.Server, SERVER_ROOT_OBJECT_ID, ruleId,
				request, response);
	}

	@RequestMapping(value = "/permissions/{ruleId}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deletePermissionRule(@PathVariable String ruleId,
			HttpServletRequest request)
			throws DunesServerException, RemoteException, UnsupportedEncodingException {
		permissionsController.deletePermissionRule(PermissionsService.ResourceType.Server, SERVER_ROOT_OBJECT_ID, ruleId, request);
	}

	@RequestMapping(value = "/permissions/{ruleId}", method = RequestMethod.PUT)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void updatePermissionRule(@PathVariable String ruleId, @RequestBody WsPermission newPermission,
			HttpServletRequest request)
					throws DunesServerException, RemoteException, UnsupportedEncodingException {
		// Replaces the rule named by ruleId with the posted body; the reply is 204 with no body.
		permissionsController.updatePermissionRule(PermissionsService.ResourceType.Server, SERVER_ROOT_OBJECT_ID, ruleId,
				newPermission, request);
	}

	@RequestMapping(value = ServerObjectControllerUtils.SERVER_OBJECT_SERVICE_AUTHENTICATION_PATH, method = RequestMethod.GET)
	public @ResponseBody
	ServerAuthentication getAuthentication(HttpServletRequest request,
			HttpServletResponse response)
					throws DunesServerException, RemoteException, UnsupportedEncodingException {
		// A fresh ServerAuthentication is filled from the injected provider configuration on each
		// call.
		ServerAuthentication authentication = new ServerAuthentication();
		authentication.setMode(providerConfiguration.getName());
		String loginURL = providerConfiguration.getLoginURL();
        // StringUtils.hasText treats null, empty and whitespace-only as missing, so a login URL of
        // "  " yields <context>/users instead.
        if (!StringUtils.hasText(providerConfiguration.getLoginURL())) {
            loginURL = WebContainerUtils.getAbsoluteContextPath(request) + "/users";
        }
        authentication.setURL(loginURL);
		return authentication;
	}

	/**
	 * maxResult defaults to 200 when absent; filter may be null and is passed on unchanged.
	 */
	@RequestMapping(value = "/groups", method = RequestMethod.GET)
    public @ResponseBody
    WsUserGroupsList getGroups(@RequestParam(value = "filter", required = false) String filterText,
            @RequestParam(value = "maxResult", defaultValue = "200") int maxResult,
            HttpServletRequest request,
            HttpServletResponse response)
                    throws Exception {
        try {
            return groupsController.getGroups(filterText, maxResult);
        } catch (Exception ex) {
            // An exception counts as a bad filter only when its direct cause is an
            // IndexOutOfBoundsException; the type of the outer exception is not checked.
            if (ex.getCause() instanceof IndexOutOfBoundsException) {
                log.warn("Incorrect filter provided when searching for groups: " + filterText, ex);
                // sendError writes the 400 reply with the filter echoed in its message, so the
                // method returns null instead of a group list.
                response.sendError(HttpStatus.BAD_REQUEST.value(), "Incorrect parameter value: '" + filterText + "'");
                return null;
            }
            // Any other failure propagates unchanged to the framework's exception handling.
            throw ex;
        }
    }
}
