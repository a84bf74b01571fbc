/*
 * Streams a PNG diagram of the workflow that a workflow token is currently running. getLink puts
 * the token id in the URL. service reads it, loads the token through the visitor's user factory,
 * takes the token's current workflow and paints it with a palette registry built as for plain
 * workflow schemas. The response and the link factory are injected by setters before use. A failed
 * lookup or unknown token gives an empty, flushed response. A token with no current workflow gets
 * the PNG content type and an empty body. Painting errors other than I/O are wrapped in a runtime
 * exception and leave service.
 */
package ch.dunes.vso.web.services;

import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.web.webview.WebVisitor;

import com.vmware.o11n.workflow.schemadesigner.WorkflowDiagramPainter;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteElementRegistry;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroup;
import com.vmware.o11n.workflow.schemadesigner.palette.PaletteGroupFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.services.LinkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowTokenSchemaService implements IEngineService {

    private static Logger log = LoggerFactory.getLogger(WorkflowTokenSchemaService.class);

    public static final String SERVICE_NAME = "workflowTokenSchema";
    public static final String PARAMETER_WORKFLOW_TOKEN_ID = "id";
    /**
     * Injected by setResponse; service writes the image to it.
     */
    private HttpServletResponse response;
    private LinkFactory linkFactory;

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void setLinkFactory(LinkFactory linkFactory) {
        this.linkFactory = linkFactory;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    public ILink getLink(boolean post, Object parameter) {
        // The single element of the Object[] parameter must be the token id String, although the
        // local is called workflowId; it is sent as the "id" query parameter.
        String workflowId = (String) (((Object[]) parameter)[0]);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(PARAMETER_WORKFLOW_TOKEN_ID, workflowId);
        return linkFactory.constructLink(this, post, params, false);
    }

    public void service(IRequestCycle cycle) throws IOException {
        String tokenId = cycle.getParameter(PARAMETER_WORKFLOW_TOKEN_ID);

        // Get visitor
        WebVisitor visitor = WebVisitor.getWebVisitor(cycle);

        // Get workflow token
        WorkflowToken workflowToken = null;
        try {
            // Lookup failures are only logged; workflowToken stays null and the empty-response
            // path below runs.
            workflowToken = visitor.getUserFactory().getWorkflowTokenForId(tokenId);
        } catch (Exception e) {
            log.warn("Error getting workflow token in WorkflowTokenSchemaService: " + e.getMessage());
        }

        // Check if workflow token is null
        if (workflowToken == null) {
            log.warn("workflowToken is null");
            // Nothing has been written, so the body is empty and no content type has been set.
            response.flushBuffer();
            return;
        }

        // Debug
        if (log.isDebugEnabled()) {
            logDebug("Get workflow token schema " + workflowToken.getId(), visitor.getUsername());
        }

        // Write out image file
        OutputStream out = null;
        try {
            // Set before opening the stream; it is kept even if no image is drawn below.
            response.setContentType("image/png");
            out = response.getOutputStream();
            try {
                // Get workflow
                Workflow mobWorkflow = workflowToken.getCurrentWorkflow();
                // When the token has no current workflow, nothing is painted and the flushes below
                // send a PNG response with an empty body.
                if (mobWorkflow != null) {
                    List<PaletteGroup> palettes = new ArrayList<PaletteGroup>();
                    // Palettes are built in the same order as for a plain workflow diagram: custom
                    // groups from resources, then advanced groups, with end statuses from the same
                    // factory.
                    palettes.addAll(PaletteGroupFactory.createCustomPalettesGroupsFromResources(visitor.getUserFactory()));
                    palettes.addAll(PaletteGroupFactory.createAdvancedPaletteGroups());
                    PaletteElementRegistry registry = new PaletteElementRegistry(
                            palettes, PaletteGroupFactory.getEndStatuses(visitor.getUserFactory()));
                    WorkflowDiagramPainter painter = new WorkflowDiagramPainter();
                    painter.drawWorkflowDiagramImage(mobWorkflow, registry, out);
                }
            } catch (IOException e) {
                log.error("Error getting workflow schema.");
                // Rethrown so the outer catch can separate a client abort from other write errors.
                throw e;
            } catch (Exception e) {
                log.warn("Error getting workflow token schema: " + e.getMessage());
                // Wrapped as a runtime exception, so neither outer catch handles it; it leaves
                // service, and the flushes below are skipped.
                throw new ApplicationRuntimeException(e);
            }
            out.flush();
            response.flushBuffer();
        } catch (ClientAbortException ecx) {
            if (log.isDebugEnabled()) {
                log.debug("The browser has aborted.");
            }
        } catch (IOException e) {
            log.error("Error when writting output.");
            throw e;
        }

    }

    private void logDebug(String message, String visitor) {
        // Yields lines such as "WEB - alice - Get workflow token schema 7".
        log.debug("WEB - " + visitor + " - " + message);
    }
}
