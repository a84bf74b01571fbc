/*
 * Runs, in one transaction, every pending workflow token operation stored for this server
 * instance, then deletes those records. Nothing happens unless the node reports that it is
 * running. Otherwise the records are loaded by instance id and each is turned into an operation by
 * createOperation. An operation is executed unless an equal one already ran in the same pass, and
 * afterwards the whole fetched batch is deleted. The workflow engine is looked up lazily from
 * Bootstrap rather than injected.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.service.cluster.VcoServerInstanceIdHolder;
import com.vmware.o11n.service.domain.VmoWorkflowtokenoperation;
import com.vmware.o11n.service.repository.WorkflowTokenOperationRepository;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.support.AuthenticationHelper;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("workflowTokenOperationsProcessor")
public class WorkflowTokenOperationsProcessor {

	private static final Logger log = LoggerFactory.getLogger(WorkflowTokenOperationsProcessor.class);

	@Autowired
	private VcoServerInstanceIdHolder instanceIdHolder;

	@Autowired
	private DunesObjectJMSNotificationHelper notificationHelper;

	@Autowired
	private AuthenticationHelper authenticationHelper;

	@Autowired
	private WorkflowTokenOperationRepository workflowTokenOperationRepository;

	@Autowired
	private NodeService nodeService;

	private IWorkflowEngine workflowEngine;

	/**
	 * Rolling back on DunesServerException undoes this pass's database changes when any operation
	 * fails, so the records stay pending for a later call.
	 */
	@Transactional(rollbackFor = DunesServerException.class)
	public void processPendingWorkflowTokenOperations() throws DunesServerException {

		if (!nodeService.isNodeRunning()) {
			return;
		}

		processPendingOperations();

	}

	private void processPendingOperations() throws DunesServerException {

		log.trace("Processing token operations...");

		List<VmoWorkflowtokenoperation> result = workflowTokenOperationRepository.findPendingOperations(instanceIdHolder
				.getInstanceId());

		// Duplicates are detected through the operations' equals and hashCode. For example, two
		// cancel records for token A produce one cancel call, while two credential changes for A
		// with different parameters both run.
		Set<WorkflowTokenOperation> processedOperations = new HashSet<WorkflowTokenOperation>();
		for (VmoWorkflowtokenoperation op : result) {
			WorkflowTokenOperation operation = WorkflowTokenOperation.createOperation(op);
			if (processedOperations.contains(operation)) {
				// there are multiple operations of same type for the same token
				// so skip it
				continue;
			}
			// The operation is recorded only after it executes, so an exception leaves it
			// unrecorded and stops processing of the rest of the list.
			operation.execute(getWorkflowEngine(), notificationHelper, authenticationHelper);
			processedOperations.add(operation);
		}

		// Every fetched record is deleted, skipped duplicates included, so they are not picked up
		// again on the next pass.
		workflowTokenOperationRepository.deleteInBatch(result);
	}

	/**
	 * The engine is resolved on first use and cached in the field. Being protected, the method
	 * lets a subclass supply another engine.
	 */
	protected IWorkflowEngine getWorkflowEngine() {
		if (null == workflowEngine) {
			workflowEngine = Bootstrap.getBean(IWorkflowEngine.class);
		}
		return workflowEngine;
	}

	/**
	 * The setters replace the autowired collaborators; the engine has no setter and is set only
	 * through getWorkflowEngine.
	 */
	public void setInstanceIdHolder(VcoServerInstanceIdHolder instanceIdHolder) {
		this.instanceIdHolder = instanceIdHolder;
	}

	public void setAuthenticationHelper(AuthenticationHelper authenticationHelper) {
		this.authenticationHelper = authenticationHelper;
	}

	public void setNodeService(NodeService nodeService) {
		this.nodeService = nodeService;
	}

	public void setWorkflowTokenOperationRepository(WorkflowTokenOperationRepository tokenOperationRepository) {
		this.workflowTokenOperationRepository = tokenOperationRepository;
	}

	public void setNotificationHelper(DunesObjectJMSNotificationHelper notificationHelper) {
		this.notificationHelper = notificationHelper;
	}
}
