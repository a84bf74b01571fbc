package com.vmware.o11n.service.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * JPA entity recording a requested operation on a workflow token, with the user that asked for it
 * and its parameters.
 */
@Entity
@Table(name = "vmo_workflowtokenoperation")
public class VmoWorkflowtokenoperation extends AbstractVcoPersistable {

	private static final long serialVersionUID = 1L;

	/**
	 * One to one, so each operation row points at a single token through the workflowTokenId join
	 * column.
	 */
	@OneToOne
	@JoinColumn(name = "workflowTokenId")
	private VmoWorkflowtoken workflowToken;

	/**
	 * The field is named userId but maps to the originatorUserName column.
	 */
	@Column(name = "originatorUserName", length = 100)
	private String userId;
	@Column(name = "operation", length = 100)
	private String operation;
	/**
	 * Any Serializable value is accepted; it must remain deserializable by the classes present
	 * when the row is read.
	 */
	@Column(name = "parameters")
	private Serializable parameters;

	/**
	 * @param token
	 *            the workflowToken to set
	 */
	public void setWorkflowToken(final VmoWorkflowtoken token) {
		this.workflowToken = token;
	}

	public VmoWorkflowtoken getWorkflowToken() {
		return workflowToken;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(final String userId) {
		this.userId = userId;
	}

	/**
	 * @return the parameters
	 */
	public Serializable getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(final Serializable parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the operation
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * @param operation
	 *            the operation to set
	 */
	public void setOperation(final String operation) {
		this.operation = operation;
	}

}
