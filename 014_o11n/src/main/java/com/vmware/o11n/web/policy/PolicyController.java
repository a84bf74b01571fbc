package com.vmware.o11n.web.policy;

import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.policy.Policy;
import com.vmware.o11n.sdk.policy.PolicyItem;
import com.vmware.o11n.sdk.policy.PolicyService;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.web.common.BaseController;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.policy.model.WsPolicy;
import com.vmware.o11n.web.policy.model.WsPolicyItem;
import com.vmware.o11n.web.policy.model.WsPolicyList;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * @msdoc
 * @title Policy Paths
 * 
 * @ms.location /policies
 * @ms.action [GET] Obtains a list of all policies that belong to this server.
 * @ms.action [GET] /\{id\} Returns a policy with the provided ID.
 * @ms.action [POST] Creates a policy and returns the URI of the created policy in the response with the 'Location' header.
 * @ms.action [DELETE] /\{id\} Deletes the policy.
 */
@Controller
@RequestMapping(PolicyController.SERVICE_ROOT_PATH)
public class PolicyController extends BaseController {

    /**
     * Base of every policy href built below; the id is appended after a "/".
     */
    public static final String SERVICE_ROOT_PATH = "/policies";

    @Autowired
    private PolicyService policyService;

    /***********************************************************************************************
     * HTTP GET
     **********************************************************************************************/

    /**
     * GET all policies
     * 
     * @return policy list
     * @throws RemoteException
     */
    @RequestMapping(value = "", method = RequestMethod.GET)
    @ResponseBody
    public WsPolicyList getAllPolicies(HttpServletRequest request) throws RemoteException, DunesServerException {

        // The list response carries links only, not full policy bodies.
        List<Policy> policies = policyService.getAllPolicies();

        WsPolicyList result = new WsPolicyList();
        // The "add" link points at the collection root, with a trailing slash because the id is
        // empty.
        result.addLink(new Link("add", buildPolicyHref(request, "")));

        // One "down" link per policy, in the order the service returns them.
        for (Policy policy : policies) {
            result.addLink(buildPolicyLink(request, policy));
        }

        // Relations may be absent; the count is set only when it exists, and it excludes the "add"
        // link.
        if (result.getRelations() != null)
            result.getRelations().setCount(policies.size());

        return result;
    }

    /**
     * Get policy by id
     * 
     * @param id The policy ID
     * @return policy
     * @throws RemoteException
     * @throws ResourceNotFoundException if a policy with the given id is not found
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public WsPolicy getPolicy(@PathVariable String id, HttpServletRequest request) throws RemoteException, DunesServerException {
        // A null result from the service is turned into ResourceNotFoundException instead of an
        // empty body.
        Policy policy = policyService.getPolicy(id);

        if (policy != null) {
            return toWsPolicy(id, request, policy);
        }
        throw new ResourceNotFoundException("Policy not found for id: " + id);
    }

    /***********************************************************************************************
     * HTTP DELETE
     **********************************************************************************************/

    /**
     * DELETE policy
     * 
     * @param id The policy ID
     * @throws RemoteException
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePolicy(@PathVariable String id) throws RemoteException, DunesServerException {
        // Returns 204 whether or not anything was deleted; failures surface only as thrown
        // exceptions.
        policyService.deletePolicy(id);
    }

    /***********************************************************************************************
     * HTTP POST
     **********************************************************************************************/

    /**
     * Creates a new policy from the sent payload. On success the URI of the created policy is
     * returned in the 'Location' header with a '202' status; otherwise a '400' error is sent.
     *
     * @throws IOException
     */
    @RequestMapping(value = "", method = RequestMethod.POST)
    public void createPolicy(@RequestBody WsPolicy policy, HttpServletRequest request, HttpServletResponse response) throws RemoteException,
            DunesServerException, IOException {

        // A null result from the service means rejection and is answered with 400.
        Policy resultPolicy = policyService.createPolicy(toPolicy(policy));

        if (resultPolicy != null) {
            // Uses 202 Accepted rather than 201, with the new policy's URI in the Location header.
            response.setStatus(HttpStatus.ACCEPTED.value());
            response.setHeader("Location", buildPolicyHref(request, resultPolicy.getId()));
        } else {
            response.sendError(HttpStatus.BAD_REQUEST.value());
        }
    }

    /**
     * Util methods
     */
    private String buildPolicyHref(HttpServletRequest request, String id) {
        StringBuilder servletUri = new StringBuilder(WebContainerUtils.getAbsoluteContextPath(request));
        servletUri.append(SERVICE_ROOT_PATH);
        servletUri.append("/");
        servletUri.append(id);
        return servletUri.toString();
    }

    /**
     * The href uses the id from the request path, not the one on the stored policy.
     */
    private WsPolicy toWsPolicy(String id, HttpServletRequest request, Policy policy) {
        WsPolicy wsPolicy = new WsPolicy(policy);
        wsPolicy.setHRef(buildPolicyHref(request, id));

        wsPolicy.addLink(new Link("up", buildPolicyHref(request, "")));
        // Remove shares the policy href because DELETE is mapped to the same path.
        wsPolicy.addLink(new Link("remove", wsPolicy.getHRef()));
        wsPolicy.addLink(new Link("permissions", wsPolicy.getHRef() + "/permissions"));

        return wsPolicy;
    }

    /**
     * Startup is stored as the enum ordinal, so reordering Startup constants changes the stored
     * values; priority is stored as its numeric value (1 to 9).
     */
    private Policy toPolicy(WsPolicy wsPolicy) {
        Policy policy = new Policy();
        policy.setName(wsPolicy.getName());
        policy.setDescription(wsPolicy.getDescription());
        if (wsPolicy.getStartup() != null)
            policy.setStartup(wsPolicy.getStartup().ordinal());
        if (wsPolicy.getPriority() != null)
            policy.setPriority(wsPolicy.getPriority().value);

        policy.setItems(createPolicyItems(wsPolicy.getPolicyItems()));

        return policy;
    }

    /**
     * A missing item list becomes an empty list, so the policy never receives null items.
     */
    private List<PolicyItem> createPolicyItems(List<WsPolicyItem> policyItems) {

        if (policyItems == null)
            return new ArrayList<PolicyItem>();

        List<PolicyItem> result = new ArrayList<PolicyItem>();

        for (WsPolicyItem item : policyItems) {
            result.add(PolicyControllerUtil.createPolicyItem(item));
        }

        return result;
    }

    private Link buildPolicyLink(HttpServletRequest request, Policy policy) {
        Link link = new Link("down", buildPolicyHref(request, policy.getId()));
        link.addAttribute(new WsAttribute("name", policy.getName()));
        link.addAttribute(new WsAttribute("state", policy.getState()));
        link.addAttribute(new WsAttribute("description", policy.getDescription()));
        return link;
    }
}
