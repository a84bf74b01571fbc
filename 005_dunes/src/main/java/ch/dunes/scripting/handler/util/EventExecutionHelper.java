package ch.dunes.scripting.handler.util;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.server.script.LogHelper;
import ch.dunes.scripting.server.script.ScriptExecutionUnit;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to execute an event as a script policy or as a workflow.
 * 
 * Current possible values that can be passed to the workflow are the following :
 * 
 *   <li> event.triggerName   : a string representing the triggerName
 *   <li> event.properties    : the properties done to the trigger operation
 *   <li> event.gaugeName     : the name of the gauge (memory, ...)
 *   <li> event.gaugeValue    : the value of the gauge
 *   <li> event.gaugeDevice   : the device name (such as cpu number ...)
 *   <li> event.key.<value>   : directly get one of the element of the trigger properties
 *   <li> event.source        : the object source of the event, set before a script is executed
 * 
 *   <li> tag.<value>         : the object of the first object item of the policy
 * 
 *   <li> self                : the object associated to the event as PolicyEntity
 *   <li> policy              : the policy on which the script is executed
 *   <li> <value>             : directly get one of the attributes of the policy
 */
public class EventExecutionHelper {

    protected static Logger log = LoggerFactory.getLogger(EventExecutionHelper.class);
    
    /**
     * Execute the event as a script Policy
     * 
     * @param mainEvent
     * @param consumer
     * @throws InterruptedException 
     */
    public static void executeAsScript(PolicyEvent mainEvent,PolicyEventConsumer consumer) throws InterruptedException {
        IVSOFactoryClient factory   = consumer.getFactory();
        Policy            policy    = consumer.getPolicy();
        Object            object    = consumer.getOwnerObject();
        
        String script = consumer.getScript();
        String tag    = consumer.getTag();
        String desctp = consumer.getDescription();
        
        // The start stamp is taken before the script runs, so the recorded duration covers the
        // script execution and the one-millisecond sleep below.
        consumer.startExecuting();
        // The source must be set before the execution unit is built so that event.source is
        // visible to the script.
        mainEvent.source = object;
        ScriptExecutionUnit unit   = new ScriptExecutionUnit(factory,getLoggingService(),policy,object,script,tag,mainEvent,desctp);
        unit.execute();

        //Short sleep before recording the end of the execution time
        try {
            // The one-millisecond pause keeps the measured duration from being zero for a very
            // fast script, so a recorded duration of 0 never follows a completed run.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchanged; the finally block below still records the end
            // time before it propagates.
            throw e;
        } finally {
            // The end is recorded only if the script itself returns normally; an exception from
            // execute() leaves the last duration unchanged.
            consumer.endExecuting();
        }   
    }
    
    /**
     * Execute this event as a workflow
     * @param mainEvent
     * @param consumer
     * @throws InterruptedException
     */
    public static void executeAsWorkflow(PolicyEvent mainEvent,PolicyEventConsumer consumer) throws InterruptedException {
        WorkflowStarter adapter = new WorkflowStarter(mainEvent,consumer);
        try {
            log.debug("Executing workflow in a Policy event");
            // The workflow name is read before the start attempt, so a missing linked workflow
            // fails here with a null dereference and is reported by the generic catch below.
            String logTxt = "Executing workflow : "+consumer.getLinkedWorkflow().getName();
            LogHelper.doLog(consumer.getPolicyId(),logTxt, 0);
            String uname = consumer.getPolicy().getRunningUserName();
            String desc = "("+consumer.getTag()+"-"+consumer.getEventName()+") Start workflow : "+consumer.getLinkedWorkflow().getName();
            EventExecutionHelper.doServerLog(consumer.getPolicyId(),logTxt, 0, consumer.getLinkedWorkflow(), uname, desc);
            // The token id is used as a log owner below, so the start message is also attached to
            // the new workflow run.
            WorkflowToken token = adapter.executeWorkflow();
            logTxt = "Started from policy : "+consumer.getPolicy().getName();
            LogHelper.doLog(token.getId(),logTxt, 0);
        } catch (RemoteException e) {
            log.error("Remote error",e);
            // Priority 2 is the value used for error entries throughout these classes, while 0
            // marks normal progress.
            LogHelper.doLog(consumer.getPolicyId(),"Server internal error : "+e.getMessage(), 2);
        } catch (DunesServerException e) {
            LogHelper.doLog(consumer.getPolicyId(),"Server internal error : "+e.getMessage(), 2);
        } catch (Exception ex) {
            // Any other failure, including a null policy or workflow, is logged to the policy and
            // never propagated to the caller.
            log.error("Executing workflow on event:"+mainEvent+" threw error: "+ex.getMessage(),ex);
            LogHelper.doLog(consumer.getPolicyId(),"Server internal error : "+ex.getMessage(), 2);
        }
    }

    /**
     * Really add one logEvent directly on the server
     * 
     * @param ownerId
     * @param text
     * @param priority
     * @param originator
     * @param uName
     * @param desc
     */
    public static void doServerLog(String ownerId,String text,int priority,Object originator,String uName,String desc) {
        try {
            // With no separate description, the text itself is stored as the description.
            if (desc==null) {desc = text;}
            String uri = null;
            // A null originator stores the event with no URI rather than failing.
            if (originator!=null) {uri=URIGenerator.toUri(originator).toString();}
            ILoggingService loggingService = getLoggingService();
            loggingService.insertLogEvent(priority,text,desc,uri,uName,ownerId);
        } catch(Exception ex) {
            // Logging failures are swallowed so that logging can never break the event that is
            // being handled.
            IgnoredException.ignore(ex);
            //Cannot do anythin
        }
    }
    
    private static ILoggingService getLoggingService() {
        return Bootstrap.getBean(ILoggingService.class);
    }

}
