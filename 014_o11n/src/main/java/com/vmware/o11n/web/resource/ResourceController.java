/*
 * Serves resource elements, which are stored files grouped into categories, over REST under
 * /resources: listing, reading metadata, downloading content, uploading into a category, deleting,
 * and managing permission rules. Each handler gets the factory client from VcoContextHolder at
 * call time, and the private getResource helper turns an unknown id into
 * ResourceNotFoundException, so handlers use its result without null checks. Checked remote and
 * server exceptions are wrapped in RestApiException. An upload checks the name and size, inserts
 * the element's metadata, and then stores its bytes with a second update call. The permission
 * endpoints pass the Resources type and the id on to the injected PermissionsController.
 */
package com.vmware.o11n.web.resource;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;
import static org.springframework.http.MediaType.APPLICATION_OCTET_STREAM_VALUE;
import static org.springframework.http.MediaType.APPLICATION_XML_VALUE;

import ch.dunes.io.ByteArrayHelper;
import ch.dunes.io.FileHelper;
import ch.dunes.model.fileattachment.MimeTypeHelper;
import ch.dunes.model.pkg.PackageHelper;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.permissions.PermissionsService;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.auth.context.VcoContextHolder;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.permissions.PermissionsController;
import com.vmware.o11n.web.permissions.model.WsPermission;
import com.vmware.o11n.web.permissions.model.WsPermissionsList;
import com.vmware.o11n.web.resource.model.Resource;
import com.vmware.o11n.web.resource.model.ResourcesList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value={"/resources"})
public class ResourceController extends BaseController {

  // Receives every /{id}/permissions request, tagged with
  // PermissionsService.ResourceType.Resources so it applies the rules to resource elements.
  @Autowired
  private PermissionsController permissionsController;
  
  // The SpEL expression is true unless the property is exactly the string 'false'; an absent
  // property gives null, which is also not 'false', so the usage check stays on. The initializer
  // value is replaced at injection.
  @Value("#{environment['ch.dunes.validate.check-use-on-delete'] != 'false'}")
  private boolean checkUsageBeforeDelete = false;

	/**
	 * returns all resources in a list
	 */
	@RequestMapping(value = "", method = RequestMethod.GET, 
			produces={APPLICATION_XML_VALUE, APPLICATION_JSON_VALUE})
	public @ResponseBody ResourcesList listAllresources(final HttpServletRequest request) {

		ResourcesList resourcesList = new ResourcesList();
		
		try {
			// Fetches every element of type "ResourceElement" in one call; nothing is filtered by
			// category or permission here.
			Collection<ResourceElement> resourceElements = VcoContextHolder.getFactoryClient().findAll("ResourceElement"); 
			for (ResourceElement resourceElement: resourceElements) {
				// Each link's href is the request path plus the element id, such as /resources
				// plus abc giving /resources/abc, which is the address served by getResource and
				// exportResource.
				String currentPath = WebContainerUtils.appendToCurrentPath(request, resourceElement.getId());
				Link result = new Link("resource", currentPath);
				result.addAttribute(new WsAttribute("id", resourceElement.getId()));
				result.addAttribute(new WsAttribute("name", resourceElement.getName()));
				result.addAttribute(new WsAttribute("description", resourceElement.getDescription()));
				result.addAttribute(new WsAttribute("version", resourceElement.getVersion()));
				resourcesList.addLink(result);
			}
			// The count is the size of the fetched collection, so it equals the number of links
			// added in the loop above.
			resourcesList.setCount(resourceElements.size());
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}
		return resourcesList;
	}

	/**
	 * Reads the resource with id 
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET,
			produces={APPLICATION_XML_VALUE, APPLICATION_JSON_VALUE})
        @ResponseBody
	public Resource getResource(@PathVariable("id") String id, final HttpServletRequest request) {

		// Throws ResourceNotFoundException for an unknown id, so the rest of this method never
		// sees null.
		ResourceElement resource = getResource(id);
		Resource result = new Resource();
		result.setDescription(resource.getDescription());
		result.setName(resource.getName());
		result.setMimeType(resource.getMimeType());
		result.setId(resource.getId());
		String currentPath = WebContainerUtils.appendToCurrentPath(request);
		result.setHRef(currentPath);
		result.setVersion(resource.getVersion());
		// The permissions link is the href plus "/permissions", matching the mapping of
		// getPermissionsForObject below.
		result.addLink(new Link("permissions", result.getHRef() + "/permissions"));
		return result;
	}

	/**
	 * exports the resource with id 
	 * @param id
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET,
			produces={APPLICATION_OCTET_STREAM_VALUE})
        @ResponseBody
	public void exportResource(@PathVariable("id") String id, final HttpServletRequest request, 
			HttpServletResponse response) {

		// Maps the same GET /{id} path as getResource. Spring picks this handler when the client
		// asks for application/octet-stream.
		ResourceElement resource = getResource(id);
		if (null != resource) {
			// Content is loaded before store writes it. The content type is set first because
			// headers must be in place before the body is written to the stream.
			resource.loadContent();
			try {
				response.setContentType(resource.getMimeType());
				resource.store(response.getOutputStream());
			} catch (IOException e) {
				throw new RestApiException(e.getMessage(), e); 
			}
		} else {
			throw new RestApiException("No resource found with ID: " + id);
		}
	}
	
	/**
	 * import resource into the category categoryId if not already existing
	 * @param categoryId
	 * @throws DunesServerException 
	 */
	@RequestMapping( method = RequestMethod.POST)
        @ResponseBody
	public void importResource(@RequestParam("categoryId") String categoryId, 
			@RequestParam("file") MultipartFile file, final HttpServletRequest request, 
			HttpServletResponse response) throws DunesServerException {
		
		if (file == null) return;

		ResourceElementCategory category;
		try {
			// The id is looked up as a "ResourceElementCategory" and cast. A missing category
			// stops the request with ResourceNotFoundException before anything is stored.
			category = (ResourceElementCategory) VcoContextHolder.getFactoryClient().findDunesObjectForId(
					"ResourceElementCategory", categoryId);
			if (category == null) {
				throw new ResourceNotFoundException("Resource category with ID not found: " + categoryId);
			}
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}
		try {
			ResourceElement resource = importResource(category, file);
			if (null != resource) {
				// Replies 202 ACCEPTED, with a Location header of the request path plus the new
				// element's id, only when the helper returns an element.
				response.setStatus(HttpStatus.ACCEPTED.value());
				response.setHeader("Location", WebContainerUtils.appendToCurrentPath(request, resource.getId()));
			}
		} catch (IOException e) {
			throw new RestApiException(e.getMessage(), e);
		}
	}
	
	/**
	 * Deletes the resource with the given id.
	 * If checking for dependencies is enabled and force is not set, the
	 * operation is denied with a conflict if the resource element is in use.
	 * @param id
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
        @ResponseBody
	public void deleteResource(@PathVariable("id") String id, final HttpServletRequest request, 
			@RequestParam(value="force", defaultValue="false", required=false) boolean force,
			HttpServletResponse response) {
		
		ResourceElement resourceElement = getResource(id);
		
		// force=true skips the usage check. When the check is turned off by configuration, the
		// element is deleted even if it is in use.
		if (!force && shouldCheckDependenciesBeforeDelete()) {
			try {
				boolean isUsed = PackageHelper.checkForUsed(resourceElement);
				if (isUsed) {
					// Sends 409 CONFLICT and returns without deleting, so nothing changes for an
					// element that is still in use.
					response.sendError(
							HttpStatus.CONFLICT.value(), 
							"Resource element '" + resourceElement.getName() +
							"' is in use. Specify '?force=true' parameter to delete it.");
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
			// The category is read before the delete so that the element can then be dropped from
			// the category's in-memory list. Otherwise importResource's name check would still
			// find the deleted name.
			ResourceElementCategory category = resourceElement.getResourceElementCategory();
			VcoContextHolder.getFactoryClient().deleteResourceElement(resourceElement);
			category.getResourceElements().remove(resourceElement);
		} catch (RemoteException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (DunesServerException e) {
			throw new RestApiException(e.getMessage(), e);
		}
	}
	
	
  /**
   * Get all permission rules for the resource element with the given id
   */
  @RequestMapping(value = "/{id}/permissions", method = RequestMethod.GET)
  public @ResponseBody
  WsPermissionsList getPermissionsForObject(@PathVariable String id,
      HttpServletRequest request, HttpServletResponse response)  throws DunesServerException, RemoteException,
      UnsupportedEncodingException {
    // Each permission handler below only passes its arguments on, with ResourceType.Resources, to
    // the matching PermissionsController method and returns its result.
    return permissionsController.getPermissionsForObject(PermissionsService.ResourceType.Resources, id, request, response);
  }
  
  /**
   * Delete all permission rules for the resource element with the given id.
   **/
  @RequestMapping(value = "/{id}/permissions", method = RequestMethod.DELETE)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void deletePermissionsForObject(@PathVariable String id,
      HttpServletRequest request) throws DunesServerException, RemoteException,
      UnsupportedEncodingException {
    permissionsController.deletePermissionsForObject(PermissionsService.ResourceType.Resources, id, request);

  }

  /**
   * Add all permission rules for the resource element with the given id
   */
  @RequestMapping(value = "/{id}/permissions", method = RequestMethod.POST)
  @ResponseStatus(HttpStatus.CREATED)
  public @ResponseBody
  WsPermissionsList insertPermissionsForObject(@PathVariable String id, @RequestBody WsPermissionsList permissions,
      HttpServletRequest request, HttpServletResponse response) throws DunesServerException, RemoteException,
      UnsupportedEncodingException {
    return permissionsController.insertPermissionsForObject(PermissionsService.ResourceType.Resources, id, permissions, request, response);
  }

  /**
   * Return single permission rule for the resource element with the given id
   */
  @RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.GET)
  public @ResponseBody
  WsPermission getPermissionRule(@PathVariable String id, @PathVariable String ruleId,
      HttpServletRequest request, HttpServletResponse response) throws DunesServerException, RemoteException,
      UnsupportedEncodingException {
    return permissionsController.getPermissionRule(PermissionsService.ResourceType.Resources, id, ruleId, request, response);
  }

  /**
   * Delete permission rule ruleId for the resource element with the given id
   */
  @RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.DELETE)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void deletePermissionRule(@PathVariable String id, @PathVariable String ruleId,
      HttpServletRequest request) throws DunesServerException, RemoteException,
      UnsupportedEncodingException {
    permissionsController.deletePermissionRule(PermissionsService.ResourceType.Resources, id, ruleId, request);
  }

  /**
   * Update permission rule ruleId for the resource element with the given id with the new permissions passed in the body
   */
  @RequestMapping(value = "/{id}/permissions/{ruleId}", method = RequestMethod.PUT)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public void updatePermissionRule(@PathVariable String id, @PathVariable String ruleId,
      @RequestBody WsPermission newPermission, HttpServletRequest request)
      throws DunesServerException, RemoteException, UnsupportedEncodingException {
    permissionsController.updatePermissionRule(PermissionsService.ResourceType.Resources, id, ruleId, newPermission, request);
  }
  
  /***************************************************************************
   * helper functions
   **************************************************************************/
  private ResourceElement getResource(String resourceId) {
    // Converts a null lookup into ResourceNotFoundException and wraps remote or server failures in
    // RestApiException, so callers always receive a non-null element or an exception.
    try {
      ResourceElement resource = VcoContextHolder.getFactoryClient().getResourceElementForId(resourceId);
      if (resource == null) {
        throw new ResourceNotFoundException("Resource element not found: " + resourceId + ".");
      }
      return resource;
    } catch (RemoteException e) {
      throw new RestApiException(e.getMessage(), e);
    } catch (DunesServerException e) {
      throw new RestApiException(e.getMessage(), e);
    }
  }
	
	
	
	// Builds, inserts and fills a new element in the given category. It fails with
	// RestApiException if a name matches, if the file exceeds the size limit, or if its stream
	// cannot be read.
	private ResourceElement importResource(ResourceElementCategory category,
			MultipartFile file) throws RemoteException, DunesServerException {

		// The uploaded file's original name becomes the element name, and it is matched against
		// the category without regard to case.
		String resName = file.getOriginalFilename();
		ResourceElement newResource = getResourceElementWithName(category, resName);
		if (newResource != null) {
			throw new RestApiException("Resource already exists: " + resName);
		}
		// reject oversized uploads before anything is stored on the server
		long size = file.getSize();
		// 0x1000000 is 16,777,216 bytes. A file of exactly that size passes, and one byte more is
		// rejected. This bound also keeps the int cast below from overflowing.
		if (size > 0x1000000) {
			throw new RestApiException("File too big, > 16MB");
		}
		int len = (int) size;
		newResource = new ResourceElement(null, null);
		newResource.setName(resName);
		// The description embeds the original file name. The MIME type comes from that name's
		// extension, so a file named report.pdf is typed by "pdf".
		newResource.setDescription("Imported from : '" + file.getOriginalFilename());
		newResource.setMimeType(MimeTypeHelper.getSharedHelper().getMimeTypeForFileExtension(
				FileHelper.getExtension(file.getOriginalFilename())));
		newResource.setResourceElementCategory(category);
		
		// The element's metadata is inserted before any content is set. The returned instance
		// replaces the local one, and its id later forms the Location header.
		newResource = VcoContextHolder.getFactoryClient().insertResourceElement(newResource);
		// Adds the element to the category's in-memory list, so a later upload with the same name
		// in this category is rejected.
		category.getResourceElements().add(newResource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Copies the upload into memory in 128-byte chunks. A read failure is reported as "Not
			// a valid resource" rather than the I/O message.
			ByteArrayHelper.fillOutputStream(file.getInputStream(), out, 128);
		} catch (IOException e) {
			throw new RestApiException("Not a valid resource");
		}
		newResource.getResourceElementContent().setContent(out.toByteArray());
		// The stored size is the declared upload size, already bounded above.
		newResource.setContentSize(len);

		// A second call stores the content bytes with the element inserted above.
		VcoContextHolder.getFactoryClient().updateResourceElementWithContent(
				newResource, newResource.getResourceElementContent());
		return newResource;
	}
	
	// Linear scan of the category's elements that returns the first whose name equals the given
	// one without regard to case, or null. For example, "Logo.PNG" matches "logo.png".
	private ResourceElement getResourceElementWithName(ResourceElementCategory category, String name) {
		Collection<ResourceElement> elements = category.getResourceElements();
		for (ResourceElement element : elements) {
			if (element.getName().equalsIgnoreCase(name)) {
				return element;
			}
		}
		return null;
	}
	
	// Returns the injected flag. deleteResource runs the usage check only when this is true and
	// force is false.
	private boolean shouldCheckDependenciesBeforeDelete() {
		return checkUsageBeforeDelete;
	}
}
