/*
 * Turns a stored pending-operation record for a workflow token into an executable object, chosen
 * by the record's operation string, and runs it against the workflow engine. The constructor is
 * private, so createOperation is the only way to get one, and it returns one of two nested
 * subclasses. Cancel stops the token unless it has already finished. Change-credentials decodes a
 * user token from the record's parameters, authenticates it, stores the new running user name,
 * publishes an update and then passes the authenticated user to the engine. equals and hashCode
 * are keyed on the token id, and for credentials on the parameters too, so a caller can drop
 * duplicates with a set.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.util.DunesServerException;
import ch.dunes.util.PasswordEncryptor;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.service.domain.VmoWorkflowtoken;
import com.vmware.o11n.service.domain.VmoWorkflowtokenoperation;
import com.vmware.o11n.service.support.AuthenticationHelper;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowTokenOperation {

	/**
	 * These are matched against the record's operation value in createOperation, and any other
	 * value is rejected.
	 */
	public static final String OPERATION_CANCEL = "cancel";
	public static final String OPERATION_CHANGE_RUNNING_CREDENTIALS = "change_credentials";

	/**
	 * This is the persisted record the operation acts on; subclasses read the token, the user id
	 * and the parameters from it.
	 */
	protected final VmoWorkflowtokenoperation operation;

	public abstract void execute(IWorkflowEngine workflowEngine, DunesObjectJMSNotificationHelper notificationHelper,
			AuthenticationHelper authenticationHelper) throws DunesServerException;

	/**
	 * Being private, it lets only the nested subclasses extend this class.
	 */
	private WorkflowTokenOperation(VmoWorkflowtokenoperation op) {
		this.operation = op;
	}

	public static WorkflowTokenOperation createOperation(VmoWorkflowtokenoperation op) {
		if (OPERATION_CANCEL.equals(op.getOperation())) {
			return new CancelOperation(op);
		} else if (OPERATION_CHANGE_RUNNING_CREDENTIALS.equals(op.getOperation())) {
			return new ChangeRunningCredentials(op);
		}

		// An unknown name, null included, ends here, because the constant-first equals calls
		// return false for null.
		throw new UnsupportedOperationException("Workflow token does not support '" + op.getOperation()
				+ "' operation!");
	}

	private static class CancelOperation extends WorkflowTokenOperation {

		private final Logger log = LoggerFactory.getLogger(getClass());

		public CancelOperation(VmoWorkflowtokenoperation op) {
			super(op);
		}

		@Override
		public void execute(IWorkflowEngine workflowEngine, DunesObjectJMSNotificationHelper notificationHelper,
				AuthenticationHelper authenticationHelper) throws DunesServerException {
			// A token that has already finished is left alone, so a duplicate or late cancel does
			// nothing.
			if (operation.getWorkflowToken().toModel().isFinishedState()) {
				return;
			}

			log.info("Canceling " + operation.getWorkflowToken().getTitle());
			// The cancellation is attributed to the user id stored on the operation record, not to
			// the caller.
			workflowEngine.cancelWorkflow(operation.getWorkflowToken().getId(), operation.getUserId());
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof CancelOperation) {
				CancelOperation op = (CancelOperation) obj;
				// Two cancels are equal when they target the same token id, whoever requested
				// them, so a set keeps only one per token.
				return operation.getWorkflowToken().getId().equals(op.operation.getWorkflowToken().getId());
			}

			return false;
		}

		@Override
		public int hashCode() {
			// The hash is built from "cancel#" plus the token id, which uses only the field that
			// equals compares.
			return String.valueOf(OPERATION_CANCEL + '#' + operation.getWorkflowToken().getId()).hashCode();
		}
	}

	private static class ChangeRunningCredentials extends WorkflowTokenOperation {

		private final Logger log = LoggerFactory.getLogger(getClass());

		public ChangeRunningCredentials(VmoWorkflowtokenoperation op) {
			super(op);
		}

		@Override
		public void execute(IWorkflowEngine workflowEngine, DunesObjectJMSNotificationHelper notificationHelper,
				AuthenticationHelper authenticationHelper) throws DunesServerException {

			final IUserToken user;
			String opParams = (String) operation.getParameters();
			try {
				// The parameters are unwrapped in three steps: decrypted, Base64-decoded to bytes,
				// then deserialized into an IUserToken. Deserialization failures arrive already
				// wrapped from readUserToken.
				user = readUserToken(Base64.decode(PasswordEncryptor.decrypt(opParams)));
			} catch (Base64DecodingException e) {
				throw new DunesServerException(e);
			}

			String username = String.valueOf(user.getPrincipal());
			VmoWorkflowtoken entity = operation.getWorkflowToken();

			IVcoUserToken authenticatedUser = null;
			try {
				// Authentication runs before the entity is touched, so a rejected user leaves the
				// running user name unchanged and sends no notification.
				authenticatedUser = authenticationHelper.authenticateUser(user);
			} catch (Exception e) {
				throw new DunesServerException(e);
			}
			// The name is set and the update is published before the engine call, so a
			// RemoteException from the engine surfaces after the notification has gone out.
			entity.setRunningUserName(username);
			notificationHelper.notifyDunesObjectUpdated(entity.toModel(), false);

			try {
				log.info("Changing running credentials for " + operation.getWorkflowToken().getTitle());
				workflowEngine.changeWorkflowTokenCredential(entity.getId(), authenticatedUser);
			} catch (RemoteException e) {
				throw new DunesServerException(e);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ChangeRunningCredentials) {
				ChangeRunningCredentials op = (ChangeRunningCredentials) obj;
				// Credential changes are equal only when both the token id and the raw parameters
				// match, so two different credentials for one token are both executed.
				return operation.getWorkflowToken().getId().equals(op.operation.getWorkflowToken().getId())
						&& operation.getParameters().equals(op.operation.getParameters());
			}

			return false;
		}

		@Override
		public int hashCode() {
			// The hash combines the token id with the string form of the parameters, the same two
			// fields that equals compares.
			return String.valueOf(
					"changeCredentials#" + operation.getWorkflowToken().getId()
							+ operation.getParameters()).hashCode();
		}

		/**
		 * It reads one serialized object from the bytes and casts it; any failure, including a
		 * wrong class, is wrapped in DunesServerException.
		 */
		private IUserToken readUserToken(byte[] opParams) throws DunesServerException {
			ObjectInputStream objInputStream = null;
			IUserToken user;
			try {
				objInputStream = new ObjectInputStream(new ByteArrayInputStream(opParams));
				user = (IUserToken) objInputStream.readObject();
			} catch (Exception e) {
				throw new DunesServerException(e);
			} finally {
				// A failure to close is ignored, so it cannot replace the returned token or the
				// exception already being thrown.
				if (objInputStream != null) {
					try {
						objInputStream.close();
					} catch (IOException e) {
					}
				}
			}

			return user;
		}
	}

}
