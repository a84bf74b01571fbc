package com.vmware.o11n.web.tags;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.tags.TaggingService;
import com.vmware.o11n.sdk.tags.model.TagInstance;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.sdk.util.URLUtils;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.tags.model.WsTagInstance;
import com.vmware.o11n.web.tags.model.WsTagInstanceList;
import com.vmware.o11n.web.tags.model.WsTagList;
import com.vmware.o11n.web.tags.model.WsTagOwnerList;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * REST controller for the tag support. Different methods are responsible for:
 * tag owners, tag by owner, and objects that have a tag assigned.
 */
@Controller
@RequestMapping(value = TaggingController.SERVICE_ROOT_PATH)
public class TaggingController extends BaseController {
	
	/**
	 * Root path of the tag service.
	 */
	public static final String SERVICE_ROOT_PATH = "/tags";

	/**
	 * Field injection means the controller only works once the Spring container has created it.
	 */
	@Autowired
	private TaggingService taggingService;

	/**
	 * Returns all the distinct tag owners in the system. Solves the
	 * {@code /tags} resource.
	 * 
	 * @return All tag owners in the system.
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = { "" }, method = RequestMethod.GET)
	@ResponseBody
	public WsTagOwnerList listTagOwners(HttpServletRequest request) throws UnsupportedEncodingException {
		WsTagOwnerList result = new WsTagOwnerList();

		List<String> owners = this.taggingService.findAllTagOwners();

		/* Construct the WsTagOwnerList from all the tag owners. */
		String href;

		for (String owner : owners) {
			Link ownerLink = new Link();
			ownerLink.setRel("down");

			// The absolute context path is recomputed on every pass; it depends only on the
			// request.
			href = createTagOwnerHref(WebContainerUtils.getAbsoluteContextPath(request), owner);
			ownerLink.setHRef(href);
			// The raw owner goes into the attribute, while the href carries the doubly encoded
			// form.
			ownerLink.addAttribute(new WsAttribute("owner", owner));

			result.addLink(ownerLink);
		}

		return result;
	}

	/**
	 * Returns the distinct tags associated with for a tag owner. Convenient for
	 * listing all the tag names for an owner. Solves the
	 * {@code /tags/{owner}} resource.
	 * 
	 * @param owner
	 *            The owner of the tag.
	 * @return List tags used for a certain owner.
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = { "/{owner}" }, method = RequestMethod.GET)
	@ResponseBody
	public WsTagList listTagsByOwner(@PathVariable("owner") String owner, HttpServletRequest request) throws UnsupportedEncodingException {
		// Path segments arrive encoded and are decoded once here, the reverse of the double
		// encoding in the hrefs this controller builds.
		String ownerDec = URLUtils.decode(owner);

		/* Query and build the xml result object */
		List<String> tags = this.taggingService.findTagNamesByOwner(ownerDec);

		String href;
		WsTagList result = new WsTagList();

		for (String tag : tags) {
			Link tagLink = new Link();
			tagLink.setRel("down");

			// The decoded owner is passed in and is encoded again inside createTagHref.
			href = createTagHref(WebContainerUtils.getAbsoluteContextPath(request), ownerDec, tag);
			tagLink.setHRef(href);
			tagLink.addAttribute(new WsAttribute("name", tag));
			tagLink.addAttribute(new WsAttribute("owner", ownerDec));

			result.addLink(tagLink);
		}

		return result;
	}

	/**
	 * Returns all the objects that a tag is assigned to. Convenient for listing
	 * all the objects assigned with a certain tag. Solves the
	 * {@code /tags/{owner}/{name}} resource.
	 * 
	 * @param owner
	 *            Tag owner.
	 * @param tagName
	 *            Tag name.
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = { "/{owner}/{tagName}" }, method = RequestMethod.GET)
	@ResponseBody
	public WsTagInstanceList getTagsByTagNameAndOwner(@PathVariable("owner") String owner,
			@PathVariable("tagName") String tagName, HttpServletRequest request) throws UnsupportedEncodingException {
		WsTagInstanceList result = new WsTagInstanceList();
		WsTagInstance ti;

		String ownerDec = URLUtils.decode(owner);
		// Owner and name are each decoded on their own, so an encoded slash inside either stays
		// within its segment.
		String tagNameDec = URLUtils.decode(tagName);

		/*
		 * Get the objects by assigned tag name and owner. Loop through the
		 * resulting tag instances and extract the useful information.
		 */
		List<TagInstance> tags = this.taggingService.findTagsByTagNameAndOwner(tagNameDec, ownerDec);

		for (TagInstance tag : tags) {
			ti = new WsTagInstance();
			ti.setName(tag.getTag().getName());
			ti.setGlobal(tag.getTag().isGlobal());
			ti.setValue(tag.getValue());
			// The tagged object is given as an inventory query href built from its SDK namespace,
			// type and id, not inlined.
			ti.setTaggedObjectHref(InventoryServiceUtils.getQueryHref(tag.getObjectRef().getSdkNamespace(),
					tag.getObjectRef().getSdkType(), tag.getObjectRef().getId()));

			result.addTagInstance(ti);
		}

		return result;
	}

	/**
	 * Remove all the tag instances that have a certain owner assigned. Resolves
	 * the {@code /tags/{owner}} resource.
	 * 
	 * @param owner
	 *            Tag owner whose tags are to be removed.
	 * @throws DunesServerException
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping(value = { "/{owner}" }, method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void untagObjectsByTagNameAndOwner(@PathVariable("owner") String owner, HttpServletRequest request)
			throws UnsupportedEncodingException, DunesServerException {
		String ownerDec = URLUtils.decode(owner);

		// Every tag instance with this owner is removed, whatever its tag name.
		this.taggingService.removeTagsOwnedBy(ownerDec);
	}

	/**
	 * Returns the href corresponding to the rel="down" for the resource
	 * /tags/{owner}/{tag} for a certain owner
	 * 
	 * @param absContextPath
	 *            (absolute) path pointing to the tag resource
	 * @param owner
	 *            the owner in the Href
	 * @param tag
	 *            the tag name in the Href
	 * @return /tags/{owner}/{tag} for hypermedia type
	 * @throws UnsupportedEncodingException 
	 */
	private static String createTagHref(String absContextPath, String owner, String tag)
			throws UnsupportedEncodingException {

		/* appended to the service address */
		return WebContainerUtils.appendToPath(absContextPath, SERVICE_ROOT_PATH, URLUtils.encode(URLUtils.encode(owner)),
				URLUtils.encode(URLUtils.encode(tag)));
	}

	/**
	 * Returns the href corresponding to the rel="down" for the resource
	 * /tags/{owner}
	 * 
	 * @param absoluteContextPath
	 *            (absolute) path pointing to the tag resource
	 * @param owner
	 *            the owner in the Href
	 * @return /tags/{owner} for hypermedia type
	 * @throws UnsupportedEncodingException 
	 */
	private String createTagOwnerHref(String absoluteContextPath, String owner) throws UnsupportedEncodingException {

		/* appended to the service address */
		return WebContainerUtils.appendToPath(absoluteContextPath, SERVICE_ROOT_PATH,
				URLUtils.encode(URLUtils.encode(owner)));
	}

}
