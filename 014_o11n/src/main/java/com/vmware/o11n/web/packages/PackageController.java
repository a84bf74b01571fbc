/*
 * Serves the package REST resource: it lists packages as links, exports one as a downloadable
 * archive, imports an uploaded package file, deletes a package in one of three modes, describes a
 * package's workflows and actions, and passes permission requests through to
 * PermissionsController. Handlers that take a package name first look it up through
 * PackageService, and verifyPackage turns a missing package into a not-found error before anything
 * else runs. Calls to the server go through the factory client from VcoContextHolder, and
 * RemoteException and DunesServerException from those calls are rethrown as RestApiException.
 * Permission links that come back from the delegate carry the package id, so they are rewritten to
 * use the package name that this controller's URLs use.
 */
package com.vmware.o11n.web.packages;

import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.tagging.TagImportMode;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.pckg.PackageService;
import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.packages.model.PackageContentDetails;
import com.vmware.o11n.web.packages.model.PackageList;
import com.vmware.o11n.web.permissions.PermissionsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
import org.springframework.web.multipart.MultipartFile;

/**
 * A controller handling requests related to CRUD operations on packages.
 */
@Controller
@RequestMapping(PackageControllerUtils.PACKAGE_SERVICE_ROOT_PATH)
public class PackageController extends BaseController {
    /**
     * Receives the resource type Packages and the package id, never the name, for every permission
     * operation.
     */
    @Autowired
    private PermissionsController permissionsController;
    /**
     * Used for name lookup, version-conflict detection on import, and the three kinds of deletion.
     */
    @Autowired
    private PackageService packageService;
    /**
     * Appended to the package name to form the download file name, e.g. "demo" becomes
     * "demo.package".
     */
    private static final String PACKAGE_FILE_EXTENSION = ".package";

    /**
     * Adds one link per package and sets the count from the same collection, so the count always
     * equals the number of links.
     */
    @RequestMapping(value = "", method = RequestMethod.GET)
    public @ResponseBody PackageList listAllPackages(HttpServletRequest request) {
	PackageList result = new PackageList();

	Collection<Package> packages;
	try {
	    packages = VcoContextHolder.getFactoryClient().getAllPackages();
	} catch (RemoteException e) {
	    throw new RestApiException(e.getMessage(), e);
	} catch (DunesServerException e) {
	    throw new RestApiException(e.getMessage(), e);
	}
	for (Package pkg : packages) {
	    result.addLink(toInventoryItemLink(pkg, request));
	}
	result.setCount(packages.size());

	return result;
    }

    /**
     * Shares its path and method with packageDetails; Spring picks this handler when the client
     * accepts zip or octet-stream, and picks packageDetails for xml or json.
     */
    @RequestMapping(value = "/{packageName}", method = RequestMethod.GET,
	produces = {"application/zip", "application/octet-stream"})
    public @ResponseBody void exportPackage(
	@PathVariable("packageName") String packageName,
	@RequestParam(value = "exportConfigurationAttributeValues",
		      defaultValue = "true",
		      required = false)
	    boolean exportConfigurationAttributeValues,
	@RequestParam(value = "exportGlobalTags",
		      defaultValue = "true",
		      required = false)
	    boolean exportGlobalTags,
	HttpServletRequest request,
	HttpServletResponse response) throws DunesServerException {

	ch.dunes.model.pkg.Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);
	// An empty certificate array is passed to the export call rather than null.
	X509Certificate[] certs = new X509Certificate[0];
	PackageExportOption options = new PackageExportOption();
	options.setAllowedOperations("vef");
	// Version history is always exported; only the configuration-value and global-tag choices come
	// from the request, and both default to true.
	options.setExportVersionHistory(true);
	options.setExportConfigurationAttributeValues(
	    exportConfigurationAttributeValues);
	options.setExportGlobalTags(exportGlobalTags);
	byte[] data;
	try {
	    data = VcoContextHolder.getFactoryClient().getExportDataForPackage(pkg, certs, options);
	} catch (RemoteException e) {
	    throw new RestApiException(e.getMessage(), e);
	} catch (DunesServerException e) {
	    throw new RestApiException(e.getMessage(), e);
	}
	// A null export result is reported as an error naming the package, so no empty attachment is
	// written.
	if (data == null) {
	    throw new RestApiException("No data for package '" + pkg.getName() + "'");
	}
	// Writes the bytes through the helper inherited from BaseController, e.g. package "demo" is
	// sent as "demo.package".
	writeToResponseAsZipAttachment(response, packageName + PACKAGE_FILE_EXTENSION, data);
    }

    /**
     * Spring binds tagImportMode from the query string by enum constant name; overwrite defaults
     * to false, so version conflicts block the import unless the caller opts in.
     */
    @RequestMapping(value = "", method = RequestMethod.POST)
    public @ResponseBody void importPackage(
	@RequestParam("file") MultipartFile file,
	@RequestParam(value = "overwrite",
		      defaultValue = "false",
		      required = false) boolean overwrite,
	@RequestParam(value = "importConfigurationAttributeValues",
		      defaultValue = "true",
		      required = false)
	    boolean importConfigurationAttributeValues,
	@RequestParam(value = "tagImportMode",
		      defaultValue = "ImportButPreserveExistingValue",
		      required = false)
	    TagImportMode tagImportMode,
	HttpServletRequest request,
	HttpServletResponse response) {

	if (file == null) {
	    // no file, nothing to do
	    return;
	}
	PackageImport packageImport;
	try {
	    // If the file data yields no PackageImport, the whole block is skipped and the method
	    // returns without setting any status.
	    packageImport = VcoContextHolder.getFactoryClient().extractPackageImportFromFileData(file.getBytes());
	    if (packageImport != null) {
		// A blank package name is rejected before the version check, so no conflict lookup is done
		// for an unnamed package.
		validateImportPackage(packageImport);
		if (!overwrite) {
		    List<PackageImportElement> conflictElements =
			packageService.findElementsWithOlderVersion(packageImport);
		    // Any reported element stops the import: the client gets 409 with the formatted list
		    // and nothing is imported.
		    if (!conflictElements.isEmpty()) {
			String errMessage =
			    PackageControllerUtils.formatVersionErrorMessage(conflictElements);
			response.sendError(HttpStatus.CONFLICT.value(), errMessage);
			return;
		    }
		}

		// at this point, we know all elements are good to import
		for (PackageImportElement e : packageImport.getElements()) {
		    e.setImportIt(true);
		}
		// Both configuration options must be set on the PackageImport before importPackage is
		// called, since that object is what the server receives.
		packageImport.getConfigurationImportOptions().setImportAttributeValues(
		    importConfigurationAttributeValues);
		packageImport.getConfigurationImportOptions().setTagImportMode(
		    tagImportMode);
		Package newpackage = VcoContextHolder.getFactoryClient().importPackage(packageImport);
		// Only a returned package gives 202 and a Location header built from the current request
		// path plus the new package name; a null result leaves the status unchanged.
		if (null != newpackage) {
		    response.setStatus(HttpStatus.ACCEPTED.value());
		    response.setHeader("Location",
			WebContainerUtils.appendToCurrentPath(request, newpackage.getName()));
		}
	    }
	} catch (RemoteException e) {
	    throw new RestApiException(e.getMessage(), e);
	} catch (DunesServerException e) {
	    throw new RestApiException(e.getMessage(), e);
	} catch (IOException e) {
	    throw new RestApiException(e.getMessage(), e);
	}
    }

    /**
     * The option defaults to deletePackage, which removes only the package itself.
     */
    @RequestMapping(value = "/{packageName}", method = RequestMethod.DELETE)
    public @ResponseBody void deletePackage(
	@PathVariable("packageName") String packageName,
	@RequestParam(value = "option", defaultValue = "deletePackage", required = false) String option,
	HttpServletRequest request,
	HttpServletResponse response) throws DunesServerException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	// The boolean passed to deletePackageWithContent is the only difference between the last two
	// modes: false for all content, true for keeping shared elements.
	if (PackageControllerUtils.PACKAGE_DELETE_PACKAGE_ONLY.equals(option)) {
	    packageService.deletePackage(pkg);
	} else if (PackageControllerUtils.PACKAGE_DELETE_PACKAGE_WITH_CONTENT.equals(option)) {
	    packageService.deletePackageWithContent(pkg, false);
	} else if (PackageControllerUtils.PACKAGE_DELETE_PACKAGE_KEEPING_SHARED.equals(option)) {
	    packageService.deletePackageWithContent(pkg, true);
	} else {
	    try {
		// Example: option "x" produces "Option 'x' not recognized. Please use one of the
		// following: deletePackage, deletePackageWithContent, deletePackageKeepingShared"; nothing
		// is deleted and the client gets 400.
		String errMessage = String.format(PackageControllerUtils.INVALID_OPTION_MESSAGE,
		    option,
		    PackageControllerUtils.PACKAGE_DELETE_PACKAGE_ONLY,
		    PackageControllerUtils.PACKAGE_DELETE_PACKAGE_WITH_CONTENT,
		    PackageControllerUtils.PACKAGE_DELETE_PACKAGE_KEEPING_SHARED);
		response.sendError(HttpStatus.BAD_REQUEST.value(), errMessage);
	    } catch (IOException e) {
		throw new RestApiException(e.getMessage(), e);
	    }
	}
    }

    @RequestMapping(value = "/{packageName}", method = RequestMethod.GET,
	produces = {"application/xml", "application/json"})
    public @ResponseBody PackageContentDetails packageDetails(
	@PathVariable("packageName") String packageName,
	HttpServletRequest request,
	HttpServletResponse response) throws DunesServerException {

	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	PackageContentDetails packageContent = new PackageContentDetails();
	packageContent.setId(pkg.getId());

	// This is the context root, not the package's own URL; it becomes the details href and the
	// base of every workflow and action link.
	String href = WebContainerUtils.getAbsoluteContextPath(request);

	packageContent.setHref(href);
	packageContent.setName(pkg.getName());
	packageContent.setDescription(pkg.getDescription());
	Collection<Workflow> workflows = pkg.getWorkflows();
	StringBuilder workflowsRoot = new StringBuilder(href);
	workflowsRoot.append("/workflows/");
	for (Workflow workflow : workflows) {
	    // A new builder is started from the root for each workflow so ids don't pile up, e.g. root
	    // + "/workflows/" + id + "/".
	    StringBuilder wsb = new StringBuilder(workflowsRoot.toString());
	    wsb.append(workflow.getId()).append('/');
	    Link result = new Link("workflow", wsb.toString());
	    result.addAttribute(new WsAttribute("id", workflow.getId()));
	    result.addAttribute(new WsAttribute("name", workflow.getName()));
	    result.addAttribute(new WsAttribute("description", workflow.getDescription()));
	    result.addAttribute(new WsAttribute("version", workflow.getVersion()));
	    packageContent.addWorkflow(result);
	}

	Collection<ScriptModule> scriptModules = pkg.getScriptModules();
	StringBuilder actionsRoot = new StringBuilder(href);
	actionsRoot.append("/actions/");
	// Same pattern as the workflows, using "/actions/" and adding the action's full name as the
	// "fqn" attribute.
	for (ScriptModule sm : scriptModules) {
	    StringBuilder smsb = new StringBuilder(actionsRoot.toString());
	    smsb.append(sm.getId()).append('/');
	    Link result = new Link("action", smsb.toString());
	    result.addAttribute(new WsAttribute("id", sm.getId()));
	    result.addAttribute(new WsAttribute("name", sm.getName()));
	    result.addAttribute(new WsAttribute("description", sm.getDescription()));
	    result.addAttribute(new WsAttribute("fqn", sm.getActionFullName()));
	    result.addAttribute(new WsAttribute("version", sm.getVersion()));
	    packageContent.addAction(result);
	}
	return packageContent;
    }


    /**
     * Permissions are fetched by package id; the id in each returned href is then replaced by the
     * name so links follow this controller's name-based paths.
     */
    @RequestMapping(value = "/{packageName}/permissions", method = RequestMethod.GET)
    public @ResponseBody WsPermissionsList getPermissionsForObject(@PathVariable String packageName,
	HttpServletRequest request, HttpServletResponse response)
	throws DunesServerException, RemoteException, UnsupportedEncodingException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	WsPermissionsList wsPermissions = permissionsController.getPermissionsForObject(
	    PermissionsService.ResourceType.Packages, pkg.getId(), request, response);

	for (WsPermission permission : wsPermissions.getPermissions()) {
	    // Every occurrence of the id in the href is replaced, e.g.
	    // ".../packages/<id>/permissions/r1" becomes ".../packages/demo/permissions/r1".
	    String hRef = permission.getHRef().replaceAll(pkg.getId(), pkg.getName());
	    permission.setHRef(hRef);
	}

	return wsPermissions;
    }

    /**
     * Removes all permission rules of the package and answers 204 with no body.
     */
    @RequestMapping(value = "/{packageName}/permissions", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePermissionsForObject(@PathVariable String packageName,
	HttpServletRequest request)
	throws DunesServerException, RemoteException, UnsupportedEncodingException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	permissionsController.deletePermissionsForObject(
	    PermissionsService.ResourceType.Packages, pkg.getId(), request);
    }

    /**
     * Answers 201 with the list returned by the delegate, its hrefs rewritten from id to name as
     * in the GET handler.
     */
    @RequestMapping(value = "/{packageName}/permissions", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public @ResponseBody WsPermissionsList insertPermissionsForObject(
	@PathVariable String packageName, @RequestBody WsPermissionsList permissions,
	HttpServletRequest request, HttpServletResponse response)
	throws DunesServerException, RemoteException, UnsupportedEncodingException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	WsPermissionsList wsPermissions = permissionsController.insertPermissionsForObject(
	    PermissionsService.ResourceType.Packages, pkg.getId(), permissions, request, response);

	for (WsPermission permission : wsPermissions.getPermissions()) {
	    String hRef = permission.getHRef().replaceAll(pkg.getId(), pkg.getName());
	    permission.setHRef(hRef);
	}

	return wsPermissions;
    }

    @RequestMapping(value = "/{packageName}/permissions/{ruleId}", method = RequestMethod.GET)
    public @ResponseBody WsPermission getPermissionRule(@PathVariable String packageName,
	@PathVariable String ruleId, HttpServletRequest request, HttpServletResponse response)
	throws DunesServerException, RemoteException, UnsupportedEncodingException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	WsPermission wsPermission =
	    permissionsController.getPermissionRule(PermissionsService.ResourceType.Packages,
		pkg.getId(), ruleId, request, response);
	// A null rule is returned as is, without rewriting.
	if (wsPermission != null) {
	    String permRef = wsPermission.getHRef();
	    wsPermission.setHRef(permRef.replaceAll(pkg.getId(), pkg.getName()));
	}
	return wsPermission;
    }

    /**
     * Deletes a single rule identified by ruleId and answers 204.
     */
    @RequestMapping(value = "/{packageName}/permissions/{ruleId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePermissionRule(@PathVariable String packageName, @PathVariable String ruleId,
	HttpServletRequest request)
	throws DunesServerException, RemoteException, UnsupportedEncodingException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	permissionsController.deletePermissionRule(
	    PermissionsService.ResourceType.Packages, pkg.getId(), ruleId, request);
    }

    /**
     * Replaces the rule identified by ruleId with the request body and answers 204.
     */
    @RequestMapping(value = "/{packageName}/permissions/{ruleId}", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updatePermissionRule(@PathVariable String packageName, @PathVariable String ruleId,
	@RequestBody WsPermission newPermission, HttpServletRequest request)
	throws DunesServerException, RemoteException, UnsupportedEncodingException {
	Package pkg = packageService.getPackageForName(packageName);
	verifyPackage(packageName, pkg);

	permissionsController.updatePermissionRule(PermissionsService.ResourceType.Packages,
	    pkg.getId(), ruleId, newPermission, request);
    }



    /**
     * Rejects a package name that is null, empty or only whitespace, since hasText is false for
     * all three.
     */
    private void validateImportPackage(PackageImport packageImport) {
	if (!StringUtils.hasText(packageImport.getToImportPackage().getName())) {
	    throw new RestApiException("Package name cannot be blank");
	}
    }

    /**
     * Called right after each name lookup so a missing package gives a not-found error naming the
     * requested package instead of a null dereference later.
     */
    private void verifyPackage(String packageName, Package pkg) {
	if (pkg == null) {
	    throw new ResourceNotFoundException("Package '" + packageName + "' not found");
	}
    }

    /**
     * Builds the link used by the package list, e.g. context root + "/packages/demo/", with id,
     * name, type and description attributes.
     */
    private Link toInventoryItemLink(Package pkg, HttpServletRequest request) {
	StringBuilder href = new StringBuilder(WebContainerUtils.getAbsoluteContextPath(request));
	href.append("/packages/");
	href.append(pkg.getName());
	href.append("/");
	Link result = new Link("package", href.toString());
	result.addAttribute(new WsAttribute("id", pkg.getId()));
	result.addAttribute(new WsAttribute("name", pkg.getName()));
	result.addAttribute(new WsAttribute("type", pkg.getDunesObjectName()));
	result.addAttribute(new WsAttribute("description", pkg.getDescription()));
	return result;
    }
}
