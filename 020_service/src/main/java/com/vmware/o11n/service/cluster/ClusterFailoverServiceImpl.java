package com.vmware.o11n.service.cluster;

import static org.springframework.data.jpa.domain.Specifications.where;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ch.dunes.model.dunes.Policy;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;

import com.vmware.o11n.service.repository.PolicyRepository;
import com.vmware.o11n.service.repository.PolicySpec;
import com.vmware.o11n.service.repository.TaskRepository;
import com.vmware.o11n.service.repository.TaskSpecs;
import com.vmware.o11n.service.repository.WorkflowInputRepository;
import com.vmware.o11n.service.repository.WorkflowInputSpecs;
import com.vmware.o11n.service.repository.WorkflowTokenRepository;
import com.vmware.o11n.service.repository.WorkflowTokenSpecs;
import com.vmware.o11n.service.support.DunesObjectConvertor;

/**
 * The policies, tasks, workflow tokens and inputs whose owning node is gone: those with no running
 * instance, and those whose running instance is not a live node. The live node is this server's
 * instance (a standalone node knows no other).
 */
@Service
@Transactional(readOnly = true)
public class ClusterFailoverServiceImpl implements IClusterFailoverService {

    private static final Logger log = LoggerFactory.getLogger(ClusterFailoverServiceImpl.class);

    @Autowired
    private VcoServerInstanceIdHolder vcoIdHolder;

    @Autowired
    private PolicyRepository policyRepository;

    @Autowired
    private TaskRepository taskRepository;

    @Autowired
    private WorkflowTokenRepository tokenRepository;

    @Autowired
    private WorkflowInputRepository inputRepository;

    /**
     * The live set holds only this server's instance id, so any object run by another instance
     * counts as orphaned. The id is read from the holder on every query and never cached here.
     */
    private List<String> liveInstanceIds() {
        return Collections.singletonList(vcoIdHolder.getInstanceId());
    }

    @Override
    public Collection<Policy> getPolicyOrphaned() {
        log.debug("Looking for orphaned policies");
        // Matches rows that fit either spec: those with no running instance, or those run by an
        // instance outside liveInstanceIds(). The entities become model objects inside this
        // read-only transaction.
        return DunesObjectConvertor.convertEntityToModelObjects(policyRepository.findAll(
                where(PolicySpec.policyIsOrphaned()).or(PolicySpec.policyNotExecutedBy(liveInstanceIds()))));
    }

    @Override
    public Collection<Task> getTasksOrphaned() {
        log.debug("Looking for orphaned tasks");
        // Same either-or query as for policies, here over tasks.
        return DunesObjectConvertor.convertEntityToModelObjects(taskRepository.findAll(
                where(TaskSpecs.taskIsOrphaned()).or(TaskSpecs.taskNotExecutedBy(liveInstanceIds()))));
    }

    @Override
    public Collection<WorkflowToken> getWorkflowTokensOrphaned() {
        log.debug("Looking for orphaned workflow tokens");
        // Same either-or query as for policies, here over workflow tokens.
        return DunesObjectConvertor.convertEntityToModelObjects(tokenRepository.findAll(
                where(WorkflowTokenSpecs.tokenIsOrphaned()).or(WorkflowTokenSpecs.notExecutedBy(liveInstanceIds()))));
    }

    @Override
    public Collection<WorkflowInput> getWorkflowInputsOrphaned() {
        log.debug("Looking for orphaned workflow inputs");
        // Same either-or query as for policies, here over workflow inputs.
        return DunesObjectConvertor.convertEntityToModelObjects(inputRepository.findAll(
                where(WorkflowInputSpecs.workflowInputIsOrphaned())
                        .or(WorkflowInputSpecs.workflowInputNotExecutedBy(liveInstanceIds()))));
    }
}
