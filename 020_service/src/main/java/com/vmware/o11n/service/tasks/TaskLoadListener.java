/*
 * On the server-ready event, queries the persistence factory for every stored "Task" whose
 * taskState is in the fixed set {0, 1, 2}. Each result goes to the task center through
 * taskHasBeenInserted. The factory and task center are field-injected and must be set before the
 * event arrives. Any failure is logged and swallowed, so handling the start event never throws.
 */
package com.vmware.o11n.service.tasks;

import ch.dunes.ejb.client.VSOInternalServerFactoryClient;
import ch.dunes.model.task.Task;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionIn;

import com.vmware.o11n.service.event.ServerReadyToStartEvent;
import com.vmware.o11n.service.workflow.runtime.ITaskCenter;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

public class TaskLoadListener implements ApplicationListener<ServerReadyToStartEvent>
{

    private final static Logger log = LoggerFactory.getLogger(TaskLoadListener.class);

    @Autowired
    private VSOInternalServerFactoryClient factory;

    @Autowired
    private ITaskCenter taskCenter;

    @Override
    public void onApplicationEvent(ServerReadyToStartEvent event)
    {
        log.info("Loading all future and recurrent tasks...");

        // Find all tasks whose state is 0, 1 or 2
        try
        {
            QueryExpressionIn<Integer> in = new QueryExpressionIn("taskState",
                    Arrays.asList(new Integer[] {0, 1, 2}));
            DunesQuery query = new DunesQuery(in);
            DunesQueryResult qResult = factory.findForQuery("Task", query);

            // A null result or a null element list counts as nothing to load; an empty list passes
            // this check and just logs a count of 0.
            if ((qResult != null) && (qResult.getElements() != null))
            {
                List<Task> tasks = qResult.getElements();
                log.debug("== Found " + tasks.size() + " task(s).");

                // Register each loaded task with the task center
                for (Task task : tasks)
                {
                    taskCenter.taskHasBeenInserted(task);
                }
            }
            else
            {
                log.info("No active tasks to load");
            }
        }
        catch (Exception ex)
        {
            // A failure in the query or in any registration ends the loop, and tasks registered
            // before it stay registered.
            log.error("Unable to load all tasks", ex);
        }

        log.info("Loading all future and recurrent tasks done.");
    }

}
