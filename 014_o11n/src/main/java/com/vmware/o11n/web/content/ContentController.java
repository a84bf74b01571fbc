/*
 * Serves REST endpoints under /content to list, export, import and delete packages, workflows and
 * actions. Package export and import go to the injected PackageController, and workflow and action
 * listings go to the catalog controller's "System" query, with each returned link's href rewritten
 * to point back under /content. The other operations call the factory client from
 * VcoContextHolder, wrap RemoteException, DunesServerException and IO failures in
 * RestApiException, and turn null lookups into ResourceNotFoundException. Exports write the item's
 * XML and version history through the file manager into a zip attachment, and imports read the
 * same pair back. After a server delete or import, the code also updates the parent category's
 * cached collection, so later reads in the same process see the change.
 */
package com.vmware.o11n.web.content;

import ch.dunes.io.ObfuscatedFileManager;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.dunes.xml.XmlScriptModuleReader;
import ch.dunes.model.dunes.xml.XmlScriptModuleWriter;
import ch.dunes.model.dunes.xml.XmlVersionHistoryWriter;
import ch.dunes.model.pkg.Package;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.tagging.TagImportMode;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowHelper;
import ch.dunes.model.workflow.XmlWorkflowContentReader;
import ch.dunes.model.workflow.XmlWorkflowContentWriter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.queryservice.NoSuchAdaptorException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.inventory.CatalogServiceController;
import com.vmware.o11n.web.inventory.model.InventoryItemsList;
import com.vmware.o11n.web.packages.PackageController;
import com.vmware.o11n.web.workflow.LinkPostProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Content controller.
*/
@Controller
@RequestMapping("/content")
public class ContentController extends BaseController {

	/**
	 * Handles package export and import. It is autowired, and setPackageController can replace it.
	 */
	@Autowired
	private PackageController packageController;
	
	/**
	 * Runs the catalog queries behind listWorkflows and listActions. It has no setter, so it can
	 * only be supplied by autowiring.
	 */
	@Autowired
	private CatalogServiceController catalogController;
	
	/**
	 * Appended to the workflow name to build the download filename. Without its leading dot
	 * (substring(1) gives "workflow"), it is the content type passed to the file manager when
	 * reading and writing.
	 */
	private static final String WORKFLOW_FILE_EXTENSION = ".workflow";
	/**
	 * Same role as the workflow extension, but for actions: it names the ".action" download, and
	 * "action" is passed to the file manager.
	 */
	private static final String ACTION_FILE_EXTENSION = ".action";
    

    /**
     * Lets the package controller be set directly, for example when the controller is built
     * without autowiring.
     */
    public void setPackageController(PackageController packageController) {
		this.packageController = packageController;
	}
        
	/**
	 * List the content(workflows,actions,packages).
	 * 
	 * @param request
	 * @return links to the content types
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
	@ResponseBody
    public InventoryItemsList listContentTypes(HttpServletRequest request) {
		
		InventoryItemsList result = new InventoryItemsList();
		
		// Absolute base URL of the web application, so the links work without the caller resolving
		// relative paths.
		String absPath = WebContainerUtils.getAbsoluteContextPath(request);

		result.addLink(new Link("down", absPath + "/content/packages", 
				new WsAttribute("name", "packages")));
		result.addLink(new Link("down", absPath + "/content/workflows", 
				new WsAttribute("name", "workflows")));
		result.addLink(new Link("down", absPath + "/content/actions", 
				new WsAttribute("name", "actions")));
		// The count is the number of links just added, so it is always 3 here.
		result.setCount(result.getLinks().size());
        
        return result;
    }
        
	/**
	 * List the packages currently in VCO.
	 * 
	 * @return list of packages.
	 */
	@RequestMapping(value = "/packages", method = RequestMethod.GET)
	@ResponseBody
	public InventoryItemsList listAllPackages(HttpServletRequest request) {

        InventoryItemsList result = new InventoryItemsList();
        Collection<Package> packages;
        try {
			// The call can fail in two ways, remote transport and server-side, and both are
			// rethrown as RestApiException with the message kept, so callers only see one
			// exception type.
			packages = VcoContextHolder.getFactoryClient().
					getAllPackages();
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}
       
        // Each package becomes one "down" link carrying its name and description. The count set
        // below equals the number of links added.
        for (Package pkg : packages) {
        	result.addLink(toInventoryItemLink(pkg, request));
        }
        result.setCount(packages.size());
        return result;

	}

	/**
	 * Export a given package name {@code packageName} to the 
	 * {@code response} stream.
	 * 
	 * @param packageName
	 * @param exportConfigurationAttributeValues Export configuration attribute values.
	 * @param exportGlobalTags Export global tags.
	 * @param request
	 * @param response
	 * @throws DunesServerException
	 */
	@RequestMapping(value = "/packages/{packageName}", method = RequestMethod.GET)
	@ResponseBody
	public void exportPackage(
			@PathVariable("packageName") String packageName, 
			@RequestParam(value="exportConfigurationAttributeValues", defaultValue="true", required=false) 
			boolean exportConfigurationAttributeValues,
			@RequestParam(value="exportGlobalTags", defaultValue="true", required=false) 
			boolean exportGlobalTags,
			HttpServletRequest request,
			HttpServletResponse response) throws DunesServerException {

		// Delegates unchanged. Both flags default to true when they are absent from the query
		// string.
		packageController.exportPackage(packageName, 
				exportConfigurationAttributeValues, 
				exportGlobalTags, request, response);
	}
	

	/**
	 * Import package.
	 */
	@RequestMapping(value = "/packages", method = RequestMethod.POST)
	@ResponseBody
	public void importPackage(
			@RequestParam("file") MultipartFile file, 
			@RequestParam(value="overwrite", defaultValue="false", required=false) 
 			boolean overwrite,
 			@RequestParam(value="importConfigurationAttributeValues", defaultValue="true", required=false) 
			boolean importConfigurationAttributeValues,
			@RequestParam(value="tagImportMode", defaultValue="ImportButPreserveExistingValue", required=false) 
			TagImportMode tagImportMode,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		// Delegates unchanged. By default the import does not overwrite, does import configuration
		// attribute values, and uses tag mode ImportButPreserveExistingValue.
		packageController.importPackage(file, overwrite, importConfigurationAttributeValues, 
				tagImportMode, request, response);
	}
	
	/**
	 * Delete given package name {@code packageName}.
	 * 
	 * @param packageName
	 * @param force delete even if the package is not empty
	 */
	@RequestMapping(value = "/packages/{packageName}", method = RequestMethod.DELETE)
	@ResponseBody
	public void deletePackage(
			@PathVariable("packageName") String packageName,
			@RequestParam(value = "force", defaultValue = "false", required = false) boolean force,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		// Throws ResourceNotFoundException before anything is deleted if no package has this name.
		Package pkg = getPackageForName(packageName);
		
		// Without force, a package that still has elements is refused. A package with no elements
		// is deleted even when force is false.
		if (!force && !pkg.getPackageElements().isEmpty()) {
			
			try {
				
				// Answers 409 with a hint to retry with force=true. If sendError itself fails with
				// an IOException, that is surfaced as a RestApiException instead.
				response.sendError(
						HttpStatus.CONFLICT.value(), 
						"Package '"
						+ pkg.getName()
						+ "' is not empty. Specify '?force=true' parameter to delete it.");
				// Stops here so the package is not deleted after the conflict response.
				return;
	
			} catch (IOException e) {
				
				throw new RestApiException(e.getMessage(), e);
			}
		}
		
        try {
        	
			// Deletes the package on the server first, so the local list is changed only after
			// that call succeeds.
			VcoContextHolder.getFactoryClient().deletePackage(pkg);
			// Removes the package from the cached package list on the server object, so later
			// listings in this process do not show it.
			VcoContextHolder.getFactoryClient().getServerObject().getAllPackages().remove(pkg);
			
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
	}

	/**
	 * Looks up a package by name and never returns null. A missing name becomes
	 * ResourceNotFoundException and lookup failures become RestApiException.
	 */
	private Package getPackageForName(String packageName) {
		
		Package pkg;
		
		try {
			
			pkg = VcoContextHolder.getFactoryClient().getPackageForName(packageName);
	        
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
		
        if (pkg == null) {
            throw new ResourceNotFoundException("Package not found: " + packageName);
        }
        
        return pkg;
	}
	
	/**
	 * Builds a link of the form <context>/content/packages/<name>/. For a package named "myPkg",
	 * the href ends in "/content/packages/myPkg/", which matches the export and delete mappings
	 * for that package.
	 */
	private Link toInventoryItemLink(Package pkg, HttpServletRequest request) {
		
		StringBuilder href = new StringBuilder(
				WebContainerUtils.getAbsoluteContextPath(request));
		href.append("/content/packages/");
		href.append(pkg.getName());
		href.append("/");
		
		// The "down" relation marks the link as leading to a child resource, the same as the links
		// from listContentTypes.
		Link result = new Link("down", href.toString());
		result.addAttribute(new WsAttribute("name", pkg.getName()));
		result.addAttribute(new WsAttribute("description", pkg.getDescription()));
		
		return result;
	}

	/**
	 * List all the workflows in the system adaptor.
	 * 
	 * @param maxResult
	 * @param isQueryCount
	 * @throws NoSuchAdaptorException
	 * @throws QueryException
	 */
	@RequestMapping(value = "/workflows", method = RequestMethod.GET)
	@ResponseBody
	public InventoryItemsList listWorkflows(
			@RequestParam(value = "maxResult", defaultValue = "0x7fffffff") int maxResult,
			@RequestParam(value = "startIndex", defaultValue = "0") int startIndex, 
			@RequestParam(value = "queryCount", defaultValue = "false") boolean isQueryCount,
			@RequestParam(value = "keys", required = false) List<String> keys,
			@RequestParam(value = "conditions", required = false) List<String> conditions,
			@RequestParam(value = "sortOrders", required = false) List<String> sortOrders, 
            @RequestParam(value = "tags", required = false) List<String> tags,
            final HttpServletRequest request) throws NoSuchAdaptorException,
			QueryException {
		
		
        // Runs a catalog query on the "System" adaptor for workflow items, passing paging,
        // filters, sort orders and tags straight through. The hex default for maxResult is
        // Integer.MAX_VALUE, so results are uncapped unless a value is given.
        return catalogController.findSimpleListQuery("System", 
                CatalogItemType.WORKFLOW.getName(),
                maxResult, startIndex, isQueryCount, keys, conditions,
                sortOrders, null, tags, request, new LinkPostProcessor() {
                    
                    // Called once per result link. It replaces the catalog href with
                    // <context>/content/workflows/<id>/, which points at this controller's export
                    // and delete mappings for that workflow.
                    @Override
                    public void postProcessLink(Link link) {
                        StringBuilder href = new StringBuilder(
                                WebContainerUtils.getAbsoluteContextPath(request));
                        href.append("/content/workflows/");
                        href.append(link.getAttributeValue("id"));
                        href.append("/");
                        
                        link.setHRef(href.toString());
                    }
                });
		
	}
	
	
	/**
	 * Return the workflow data in a zip file. Content disposition is
	 * "attachment".
	 * 
	 * @param workflowId
	 *            Workflow id.
	 * @param request
	 * @param response
	 */ 
	@RequestMapping(value = "/workflows/{workflowId}", method = RequestMethod.GET)
	@ResponseBody
	public void exportWorkflow(@PathVariable("workflowId") String workflowId,
			final HttpServletRequest request, 
			final HttpServletResponse response) {
		
		// Resolves the workflow before any output is written, so an unknown id gives a not-found
		// error rather than an empty attachment.
		final Workflow workflow = getWorkflowForId(workflowId);
		
        // The download name is the workflow name plus ".workflow". For example, "Backup VM"
        // becomes "Backup VM.workflow".
        String filename = workflow.getName() + WORKFLOW_FILE_EXTENSION; 
        
		// The callback receives the response's servlet output stream, and the workflow is
		// serialized straight into it.
		writeToResponseAsZipAttachment(response, filename, 
				new ResponseWriterCallback() {

			@Override
			public void writeInResponseStream(ServletOutputStream sos) {

				saveWorkflow(workflow, sos, null);
			}
		});
	}
	
	/**
	 * Looks up a workflow by id. The ResourceNotFoundException thrown inside the try is not one of
	 * the caught types, so it reaches the caller unwrapped.
	 */
	private Workflow getWorkflowForId(String workflowId) {
		
		Workflow workflow;
		
		try {
			
			workflow = VcoContextHolder.getFactoryClient().getWorkflowForId(workflowId);
			
			if (workflow == null) {
			    throw new ResourceNotFoundException("Workflow ID not found: "
			            + workflowId);
			}
			
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
		
		return workflow;
	}
	
	/**
	 * Import a workflow into a workflow category.
	 * 
	 * @param categoryId
	 * @param file
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/workflows/{categoryId}", method = RequestMethod.POST)
	@ResponseBody
	public void importWorkflow(@PathVariable("categoryId") String categoryId, 
			@RequestParam("file") MultipartFile file, 
			HttpServletRequest request, 
			HttpServletResponse response) {
		
        // Nothing to import without a file.
        if (file == null) {
            return;
        }

        // Get the workflow category owner
        WorkflowCategory category;
        
		try {
			
			// The target category must already exist. An unknown id stops the import before the
			// uploaded file is read.
			category = VcoContextHolder.getFactoryClient().getWorkflowCategoryForId(categoryId);
			
	        if (category == null) {
	            throw new ResourceNotFoundException("Category ID not found: " + categoryId);
	        }
			
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}

        try {
        	
			// Delegates to the private importWorkflow overload. An IOException from opening the
			// upload is surfaced as RestApiException.
			importWorkflow(category, file.getInputStream());
			
		} catch (IOException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
      
	}
	
	/**
	 * Delete workflow data.
	 * 
	 * @param workflowId
	 *            Workflow id.
	 * @param request
	 * @param force delete even if the workflow is in use
	 * @param response
	 */
	@RequestMapping(value = "/workflows/{workflowId}", method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteWorkflow(@PathVariable("workflowId") String workflowId,
			HttpServletRequest request,
			@RequestParam(value = "force", defaultValue = "false", required = false) boolean force,
			HttpServletResponse response) {

       // Fails with not-found before any usage check or delete if the id is unknown.
       final Workflow workflow = getWorkflowForId(workflowId);
        


		// Dependency checks run only when force is false and the check-use-on-delete setting is
		// on. Otherwise the workflow is deleted without checks.
		if (!force && shouldCheckDependenciesBeforeDelete()) {
			
			try {
				
				// The first check asks PackageHelper whether the workflow is used. If it is, the
				// request is refused with 409.
				boolean isUsed = PackageHelper.checkForUsed(workflow);
				
				
				if (isUsed) {
					
					response.sendError(
							HttpStatus.CONFLICT.value(), 
							"Workflow '"
							+ workflow.getName()
							+ "' is in use. Specify '?force=true' parameter to delete it.");
					return;
				}
				
				// The second check asks WorkflowHelper whether the workflow can be removed. A
				// refusal gives the same 409 message as the usage check.
				if (!WorkflowHelper.canRemoveWorkflow(workflow)) {
					
					response.sendError(
							HttpStatus.CONFLICT.value(), 
							"Workflow '"
							+ workflow.getName()
							+ "' is in use. Specify '?force=true' parameter to delete it.");
					return;
				}
				
			} catch (RemoteException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (DunesServerException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (InterruptedException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (IOException e) {
				
				throw new RestApiException(e.getMessage(), e);
			}
		}

		try {
			
	        // The category is read before the delete, so the cached workflow list can still be
	        // updated once the server call returns.
	        WorkflowCategory category = workflow.getWorkflowCategory();
            
            // Deletes on the server first. If this throws, the cached category list stays
            // unchanged.
            VcoContextHolder.getFactoryClient().deleteWorkflow(workflow);
            // Drops the workflow from its category's cached list so the category no longer shows
            // it.
            category.getWorkflows().remove(workflow);
 		
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
	}

	/**
	 * List all the actions in the system adaptor.
	 * 
	 * @param maxResult
	 * @param isQueryCount
	 * @throws NoSuchAdaptorException
	 * @throws QueryException
	 */
	@RequestMapping(value = "/actions", method = RequestMethod.GET)
	@ResponseBody
	public InventoryItemsList listActions(
			@RequestParam(value = "maxResult", defaultValue = "0x7fffffff") int maxResult,
			@RequestParam(value = "startIndex", defaultValue = "0") int startIndex, 
			@RequestParam(value = "queryCount", defaultValue = "false") boolean isQueryCount,
			@RequestParam(value = "keys", required = false) List<String> keys,
			@RequestParam(value = "conditions", required = false) List<String> conditions,
			@RequestParam(value = "sortOrders", required = false) List<String> sortOrders, 
            @RequestParam(value = "tags", required = false) List<String> tags,
            final HttpServletRequest request) throws NoSuchAdaptorException,
			QueryException {
		
		
        // Same catalog query as listWorkflows, but for action items, with the same defaults and
        // pass-through parameters.
        return catalogController.findSimpleListQuery("System", 
                CatalogItemType.ACTION.getName(),
                maxResult, startIndex, isQueryCount, keys, conditions,
                sortOrders, null, tags, request, new LinkPostProcessor() {
                    
                    @Override
                    public void postProcessLink(Link link) {
                        StringBuilder href = new StringBuilder(
                                WebContainerUtils.getAbsoluteContextPath(request));
                        href.append("/content/actions/");
                        // Action hrefs use "<categoryName>.<name>" instead of an id. For category
                        // "my.category" and action "doThing", this gives
                        // "/content/actions/my.category.doThing/", the form exportAction and
                        // deleteAction take.
                        href.append(link.getAttributeValue("categoryName") + "." + link.getAttributeValue("name"));
                        href.append("/");
                        
                        link.setHRef(href.toString());
                    }
                });
		
	}
	
	
	
	/**
	 * Return the action data in a zip file. Content disposition is
	 * "attachment".
	 * 
	 * @param fqActionName
	 *            Fully qualified action name.
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/actions/{actionName}", method = RequestMethod.GET)
	@ResponseBody
	public void exportAction(@PathVariable("actionName") String fqActionName,
			HttpServletRequest request, HttpServletResponse response) {

		// Splits the fully qualified name into [category, action]. Index 0 is the category and
		// index 1 is the action name.
		String [] p = ScriptModuleHelper.extractModuleAndAction(fqActionName);
		String categoryName = p[0];
		String actionName = p[1];
		
        // Throws not-found if the category has no action with this name, so nothing is written to
        // the response.
        final ScriptModule module = getScriptModule(categoryName, actionName);
		
        // The download name is the module name plus ".action".
        String filename = module.getName() + ACTION_FILE_EXTENSION; 
        
		writeToResponseAsZipAttachment(response, filename, 
				new ResponseWriterCallback() {
					
					@Override
					public void writeInResponseStream(ServletOutputStream sos) {

						saveScriptModule(module, sos, null);
				}
		});

	}
	
	
	/**
	 * Import an action zip to a script module category.
	 * 
	 * @param categoryName
	 * @param file
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/actions/{categoryName}", method = RequestMethod.POST)
	@ResponseBody
	public void importAction(
			@PathVariable("categoryName") String categoryName, 
			@RequestParam("file") MultipartFile file, 
			HttpServletRequest request,
			HttpServletResponse response) {
		
        // Nothing to import without a file.
        if (file == null) {
            return;
        }

        // Get the action category owner
        ScriptModuleCategory category;
        
		try {
			
			// Categories for actions are found by name, not by id as workflow categories are.
			category = VcoContextHolder.getFactoryClient().getScriptModuleCategoryForName(categoryName);
			
	        if (category == null) {
	            throw new ResourceNotFoundException("Action category name not found: " + categoryName);
	        }
	        
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
        
        try {
        	
			// Delegates to the private importAction overload. An IOException from reading the
			// upload becomes RestApiException.
			importAction(category, file.getInputStream());
			
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
        
	}

	/**
	 * Delete action module/content.
	 * 
	 * @param fqActionName
	 *            Fully qualified action name.
	 * @param request
	 * @param force delete even if the action is in use
	 * @param response
	 */
	@RequestMapping(value = "/actions/{actionName}", method = RequestMethod.DELETE)
	@ResponseBody
	public void deleteAction(@PathVariable("actionName") String fqActionName,
			HttpServletRequest request,
			@RequestParam(value = "force", defaultValue = "false", required = false) boolean force,
			HttpServletResponse response) {
		
		String [] p = ScriptModuleHelper.extractModuleAndAction(fqActionName);
		
		String categoryName = p[0];
		String actionName = p[1];
		
		// Resolves the module first, so an unknown name gives 404 before any usage check.
		final ScriptModule module = getScriptModule(categoryName, actionName);
		
		// Same gating as deleteWorkflow: checks run only without force and when the setting is on.
		if (!force && shouldCheckDependenciesBeforeDelete()) {
			
			try {
				
				// Actions have only the package usage check. There is no second removal check like
				// the one workflows get from WorkflowHelper.
				boolean isUsed = PackageHelper.checkForUsed(module);
				
				
				if (isUsed) {
					
					response.sendError(HttpStatus.CONFLICT.value(), 
							"Action '"
							+ module.getActionFullName()
							+ "' is in use. Specify '?force=true' parameter to delete it.");
					return;
				}
				
			} catch (RemoteException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (DunesServerException e) {
				throw new RestApiException(e.getMessage(), e);
				
			} catch (InterruptedException e) {
				throw new RestApiException(e.getMessage(), e);
				
			} catch (IOException e) {
				throw new RestApiException(e.getMessage(), e);
			}
		}
		
		try {
			
            // The category is read before deleting, so the module can be removed from its cached
            // list afterwards.
            ScriptModuleCategory category = module.getScriptModuleCategory();
            
            VcoContextHolder.getFactoryClient().deleteScriptModule(module);
            // in current implementation of delete we need to manually remove from contained collection
            category.getScriptModules().remove(module);

		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
		

	}
	/**
	 * Looks up an action by category and name. It never returns null: a missing module becomes
	 * ResourceNotFoundException, which passes through the catch blocks unwrapped.
	 */
	private ScriptModule getScriptModule(String categoryName, String actionName) {
		
		ScriptModule module;
		
		try {
			
			module = VcoContextHolder.getFactoryClient().getScriptModule(categoryName, actionName);
			
	        if (module == null) {
	            throw new ResourceNotFoundException("Script module not found: " + categoryName + "." + actionName);
	        }
			
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
		
		return module;
	}

	/**
	 * Imports an uploaded action in these steps: unpack the content and history, parse and
	 * validate the XML, attach it to the category, refuse older versions, import on the server,
	 * then update the category cache. It returns the module instance the server gave back.
	 */
	private ScriptModule importAction(ScriptModuleCategory category,
			InputStream inputStream) {

        XmlScriptModuleReader reader = new XmlScriptModuleReader();

        ObfuscatedFileManager fm = null; 
        
		try {
			
			// Reads the upload with the type "action". The stream must be a file this class's
			// saveScriptModule could have produced.
			fm = ObfuscatedFileManager.readContent(inputStream, 
					ACTION_FILE_EXTENSION.substring(1));
        
		} catch (IOException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
        // The file holds two parts: the module XML, and its version history XML, which is passed
        // to the import further down.
        String xmlContent = fm.getContentAsString();
        String xmlVersionHistory = fm.getVersionHistoryContent();
        
        ScriptModule scriptModule = (ScriptModule) reader.readFromXml(xmlContent);

        // A parse error is reported as a generic invalid-file error, and the reader's details are
        // not passed on.
        if (reader.hasError()) {
            throw new RestApiException(
            		"Not a valid action file");
            
        }

        // Refuses empty or whitespace-only names, because the name is used below to find an
        // existing module in the category.
        if (!StringUtils.hasText(scriptModule.getName())) {
            throw new RestApiException("Action name cannot be blank");
        }
        

        // transfer some of the file info to make content decrypted
        scriptModule.getScriptModuleContent().setObfuscationOwner(fm.getOwner());   

        // set this module into current category
        scriptModule.setScriptModuleCategory(category);
        
        // first check if we import newer version
        ScriptModule old = category.getScriptModuleWithName(scriptModule.getName());
        // Any earlier action is found by name within the target category only. The same name in
        // another category is not treated as the same action.
        if (old != null) {
        	
            URI uri;
            try {
            	
				// The URI is built from the existing module, and the version check compares the
				// uploaded version against the module it identifies.
				uri = URIGenerator.toUri(old);
				
			} catch (UnsupportedEncodingException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			}
            int check;
            
            try {
            	
				// Compares the uploaded module's version with the existing one on the server.
				check = PackageHelper.getImportStatus(VcoContextHolder.getFactoryClient(), uri, scriptModule.getVersion());
				
			} catch (RemoteException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (DunesServerException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			}
            // A status of -1 means the upload is older, and the import is refused. Any other
            // status lets the import continue.
            if (check == -1) {
                throw new RestApiException(
                		"Imported version is earlier than the existing version");
                
            }
        }

        // prepare the version history
        VersionHistory vh = VersionHistory.newWithXmlContent(xmlVersionHistory);
        
        // do the import
        ScriptModule toInsert;
        try {
        	
        	// The server returns the module instance to use from here on, which may be a different
        	// object from the one parsed from the upload.
        	toInsert = VcoContextHolder.getFactoryClient().importScriptModule(scriptModule, scriptModule.getScriptModuleContent(), vh, null);
        
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		}
        
        // in current implementation of import we need to manually put it into contained collection
        if (!category.getScriptModules().contains(toInsert)) {
            // Adds the module only if it is missing, so re-importing an existing action does not
            // create a duplicate entry. It also relinks the module to the category.
            category.getScriptModules().add(toInsert);
            toInsert.setScriptModuleCategory(category);
        }
        
        return toInsert; 
		
	}
	
	/**
	 * Imports an uploaded workflow with the same steps as importAction, with these differences: an
	 * existing workflow is matched by its id wherever it lives, its category cache is invalidated,
	 * the object name is reset, and the imported workflow is invalidated afterwards.
	 */
	private Workflow importWorkflow(WorkflowCategory category,
			InputStream inputStream) {

        XmlWorkflowContentReader reader = new XmlWorkflowContentReader();

        ObfuscatedFileManager fm = null; 
        
		try {
			
			// Reads the upload with the type "workflow", the same type saveWorkflow writes.
			fm = ObfuscatedFileManager.readContent(inputStream, 
					WORKFLOW_FILE_EXTENSION.substring(1));
        
		} catch (IOException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
        String xmlContent = fm.getContentAsString();
        String xmlVersionHistory = fm.getVersionHistoryContent();
        // The parsed workflow is replaced later by the instance returned from the server import.
        Workflow workflow = (Workflow) reader.readFromXml(xmlContent);

        
        if (reader.hasError()) {
            throw new RestApiException(
            		"Not a valid workflow file");
            
        }

        // Refuses an empty or whitespace-only workflow name before anything is sent to the server.
        if (!StringUtils.hasText(workflow.getName())) {
            throw new RestApiException("Workflow name cannot be empty");
            
        }
        

        // transfer some of the file info to make content decrypted
        workflow.getWorkflowContent().setObfuscationOwner(fm.getOwner());
        
        // set this workflow into current category
        workflow.setWorkflowCategory(category);
        
        // first check if we import newer version - take import only if version is newer or same
        if (workflow.getId() != null) {
            // The URI comes from the uploaded workflow's own id, so the match can be a workflow in
            // a different category from the target one.
            URI uri;
            
            try {
            	
				uri = URIGenerator.toUri(workflow);
				
			} catch (UnsupportedEncodingException e) {
				
				throw new RestApiException(e.getMessage(), e);
			}
            
            Workflow old;
            try {
            	
				// Resolves the URI against the server. It returns null when no workflow has that
				// id, and in that case only the version check still runs.
				old = (Workflow) URIGenerator.fromUri(uri, VcoContextHolder.getFactoryClient(), ConvertorContext.REMOTE_CONTEXT);
				
			} catch (RemoteException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (DunesServerException e) {
				
				throw new RestApiException(e.getMessage(), e);
			}
            
            // need to invalidate workflow category since we are going to add workflow - we want to force loading category contents
            if (old != null) {
            	// Invalidates the existing workflow's category so its contents are reloaded the
            	// next time they are read.
            	old.getWorkflowCategory().invalidate();
            }
            int check;
            
            try {
            	
				// Compares the uploaded version with whatever workflow the URI resolves to on the
				// server.
				check = PackageHelper.getImportStatus(VcoContextHolder.getFactoryClient(), uri, workflow.getVersion());
				
			} catch (RemoteException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			} catch (DunesServerException e) {
				
				throw new RestApiException(e.getMessage(), e);
				
			}
            // As with actions, -1 means the upload is older and the import is refused. An upload
            // with no id skips this whole block and is always imported.
            if (check == -1 ) {
                throw new RestApiException(
                		"Imported version is earlier than the existing version");
                
            }
        }

        // reset the object name to a generic one before import
        workflow.setObjectName("workflow:name=generic");

        // prepare the version history
        VersionHistory vh = VersionHistory.newWithXmlContent(xmlVersionHistory);
        
        // do the import
        try {
        	
        	// Sends the workflow, its content and version history to the server. The returned
        	// instance replaces the local one so that the invalidation and caching below act on
        	// it.
        	workflow = VcoContextHolder.getFactoryClient().importWorkflow(workflow, workflow.getWorkflowContent(), vh, null);
        
		} catch (RemoteException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		} catch (DunesServerException e) {
			
			throw new RestApiException(e.getMessage(), e);
			
		}
        
        // invalidate workflow in cache
        workflow.invalidate();
        
        // in current implementation of import we need to manually put it into contained collection
        if (!category.getWorkflows().contains(workflow)) {
            // Adds the workflow to the category's cached list only if it is absent, so a re-import
            // replaces without duplicating. It also sets the category back on the returned
            // instance.
            category.getWorkflows().add(workflow);
            workflow.setWorkflowCategory(category);
        }
        
        return workflow;
		
	}


	/**
	 * Save {@code workflow} to {@code stream}.
	 * 
	 * @param workflow
	 * @param stream
	 * @param obfuscator
	 */
    private void saveWorkflow(Workflow workflow, OutputStream stream, String obfuscator) {
        // Serializes a workflow and its version history and writes both into the stream in the
        // same two-part format that importWorkflow reads.
        XmlWorkflowContentWriter writer = new XmlWorkflowContentWriter();
       
        // first load all the items for the workflow
        workflow.loadContent();
        // loadContent must run before this call. Otherwise the XML would lack the workflow items
        // that are loaded lazily.
        String xml = writer.getXmlContentFromWorkflow(workflow);
        
        // this is not needed for us, just saving this field for the file manager
        XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();
        // The version history is written as well, so a re-import can restore it through
        // newWithXmlContent.
        VersionHistory vh = workflow.getVersionHistory();
        // first load history item content
        vh.loadItemsContent();
        // Item contents are loaded first, so the history XML carries each item's content.
        String vhXml = vhWriter.writeAsXml(vh);
        
        try {
        	
			ObfuscatedFileManager.writeContent(stream, 
					WORKFLOW_FILE_EXTENSION.substring(1), xml, 
					obfuscator, vhXml);
			
		} catch (IOException e) {
			
			throw new RestApiException(e.getMessage(), e);
		}
   
    }
    
    /**
     * Save module
     */
    private void saveScriptModule(ScriptModule module, OutputStream stream, String obfuscator) {
        // load module content
        module.loadContent();
        // Serializes the module only after loadContent, so the XML contains the loaded module
        // content.
        String xml = XmlScriptModuleWriter.getXmlString(module);
        
        // this is not needed for us, just saving this field for the file manager
        XmlVersionHistoryWriter vhWriter = new XmlVersionHistoryWriter();
        // As with workflows, the history is included so the action import can rebuild it.
        VersionHistory vh = module.getVersionHistory();
        // first load history item content
        vh.loadItemsContent();
        String vhXml = vhWriter.writeAsXml(vh);

        try {
        	
			// Writes the type "action" together with both XML parts. This is the format
			// importAction expects to read back.
			ObfuscatedFileManager.writeContent(stream, 
					ACTION_FILE_EXTENSION.substring(1), xml, 
					obfuscator, vhXml);
			
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
        
    }
	
	/**
	 * The expression is true unless the environment property is exactly the string "false", so a
	 * missing property turns checks on. The false initializer only holds if the value is never
	 * injected.
	 */
	@Value("#{environment['ch.dunes.validate.check-use-on-delete'] != 'false'}")
	private boolean checkUsageBeforeDelete = false;
	
	/**
	 * Tells both delete endpoints whether to run the usage checks when force is not set.
	 */
	private boolean shouldCheckDependenciesBeforeDelete() {
		return checkUsageBeforeDelete;
	}
}
