package ch.dunes.scripting.server.script;

import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.scripting.common.ScriptInterruptedException;
import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.event.PolicyEventGauge;
import ch.dunes.scripting.event.PolicyEventSchedule;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.scripting.jsmodel.Definitions;

import com.vmware.o11n.service.logging.ILoggingService;

/**
 * One script to run, with the variables it sees. A policy event script sees "event" (trigger
 * name and properties, gauge name, value and device, schedule times, source), "self" (the object
 * of the policy item), "policy" and the attributes of the policy.
 */
public class ScriptExecutionUnit {

    private static final Logger log = LoggerFactory.getLogger(ScriptExecutionUnit.class);

    private final IVSOFactoryClient factory;
    private final ILoggingService loggingService;
    private final String script;
    /**
     * Filled from the caller's table at construction; later changes to that table are not seen.
     */
    private final Map<Object, Object> variables = new Hashtable<Object, Object>();
    private final PolicyEvent event;
    private final Policy policy;
    private final Object self;
    private final String ownerId;
    private final String unitInfo;
    private final String uniqueId;
    private final int mode;

    /**
     * The script of a policy event, for the object of the item tag.
     */
    public ScriptExecutionUnit(IVSOFactoryClient factory, ILoggingService loggingService, Policy policy, Object self,
            String script, String tag, PolicyEvent event, String description) {
        this.factory = factory;
        this.loggingService = loggingService;
        this.policy = policy;
        this.self = self;
        this.script = script;
        this.event = event;
        // Without a policy, the tag names the owner in the script log.
        this.ownerId = policy != null ? policy.getId() : tag;
        // For example, policy "Backup" with tag "item3" and no description gives "Backup (item3)
        // ".
        this.unitInfo = (policy != null ? policy.getName() : "") + " (" + tag + ") " + (description != null ? description : "");
        // The same policy and tag always give the same id, e.g. "p1/item3"; the other constructors
        // use a random id.
        this.uniqueId = ownerId + "/" + tag;
        this.mode = MainScriptingObject.MODE_POLICY;
    }

    /**
     * The script of an event descriptor, with the given variables.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ScriptExecutionUnit(IVSOFactoryClient factory, ILoggingService loggingService, PolicyEventDescriptor descriptor,
            Hashtable table, PolicyEvent event) {
        this.factory = factory;
        this.loggingService = loggingService;
        this.policy = null;
        // The event source becomes "self". The descriptor must not be null.
        this.self = event != null ? event.source : null;
        this.script = descriptor.getScript();
        this.event = event;
        if (table != null) {
            variables.putAll(table);
        }
        this.ownerId = descriptor.getName();
        this.unitInfo = "event " + descriptor.getName();
        this.uniqueId = UUID.randomUUID().toString();
        this.mode = MainScriptingObject.MODE_POLICY;
    }

    /**
     * A plain script with the given variables.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ScriptExecutionUnit(IVSOFactoryClient factory, ILoggingService loggingService, String script, Hashtable table,
            String info) {
        this.factory = factory;
        this.loggingService = loggingService;
        this.policy = null;
        this.self = null;
        this.script = script;
        this.event = null;
        if (table != null) {
            variables.putAll(table);
        }
        this.ownerId = info;
        this.unitInfo = info;
        this.uniqueId = UUID.randomUUID().toString();
        // Only plain scripts run in general mode; both event forms run in policy mode.
        this.mode = MainScriptingObject.MODE_GENERAL;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUnitInfo() {
        return unitInfo;
    }

    /**
     * Runs the script on the current thread; errors are reported to the script log of the owner.
     */
    public void execute() {
        // Entered before the try, so the exit in finally pairs only with a successful enter.
        Context cx = Context.enter();
        MainScriptingObject main = null;
        try {
            main = new MainScriptingObject(factory, loggingService, ownerId, mode);
            // The order sets precedence: table variables first, then "policy", the policy
            // attributes, "self" and finally "event". A later name replaces an earlier one, so an
            // attribute named "policy" replaces the policy.
            for (Map.Entry<Object, Object> entry : variables.entrySet()) {
                main.setExternalProperty(String.valueOf(entry.getKey()), entry.getValue());
            }
            if (policy != null) {
                main.setExternalProperty("policy", policy);
                for (Attribute attribute : policy.getAttributes()) {
                    try {
                        main.setExternalProperty(attribute.getName(), attribute.getValue(factory));
                    } catch (Exception e) {
                        // A failing attribute is skipped, and the script still runs without it.
                        log.warn("Unable to set attribute '" + attribute.getName() + "' of policy '" + policy.getName() + "'", e);
                    }
                }
            }
            if (self != null) {
                main.setExternalProperty("self", self);
            }
            if (event != null) {
                main.setProperty("event", toScriptEvent(cx, main));
            }
            main.executeScript(script, unitInfo);
        } catch (ScriptInterruptedException e) {
            // A canceled run is logged here only; it is not reported to the owner's script log.
            log.info("Script '" + unitInfo + "' interrupted");
        } catch (Exception e) {
            log.debug("Script '" + unitInfo + "' failed", e);
            // Without a main object, because its constructor failed, the error goes straight to
            // the owner's log at severity 2.
            if (main != null) {
                main.reportError(unitInfo, e);
            } else {
                LogHelper.doLog(ownerId, "Script error : " + e.getMessage(), 2);
            }
        } finally {
            if (main != null) {
                // Closes the main object before leaving the context it was made in.
                main.exit();
            }
            Context.exit();
        }
    }

    private Scriptable toScriptEvent(Context cx, MainScriptingObject main) {
        Scriptable jsEvent = cx.newObject(main);
        // Falls back to the policy item's object when the event has no source.
        Object source = event.source != null ? event.source : self;
        ScriptableObject.putProperty(jsEvent, "source", Definitions.newScriptableObject(main, source));
        if (event instanceof PolicyEventTrigger) {
            PolicyEventTrigger trigger = (PolicyEventTrigger) event;
            ScriptableObject.putProperty(jsEvent, "triggerName", trigger.triggerName);
            ScriptableObject.putProperty(jsEvent, "properties", Definitions.newScriptableObject(main, trigger.properties));
            // "key" is a plain script object holding the trigger properties as strings, next to
            // the wrapped "properties". stringPropertyNames also lists default properties.
            Scriptable key = cx.newObject(main);
            if (trigger.properties != null) {
                for (String name : trigger.properties.stringPropertyNames()) {
                    ScriptableObject.putProperty(key, name, trigger.properties.getProperty(name));
                }
            }
            ScriptableObject.putProperty(jsEvent, "key", key);
        } else if (event instanceof PolicyEventGauge) {
            PolicyEventGauge gauge = (PolicyEventGauge) event;
            ScriptableObject.putProperty(jsEvent, "gaugeName", gauge.key);
            // Boxed so that scripts see a number.
            ScriptableObject.putProperty(jsEvent, "gaugeValue", Double.valueOf(gauge.value));
            ScriptableObject.putProperty(jsEvent, "gaugeDevice", gauge.device);
        } else if (event instanceof PolicyEventSchedule) {
            PolicyEventSchedule schedule = (PolicyEventSchedule) event;
            ScriptableObject.putProperty(jsEvent, "nextExecTime", Definitions.newScriptableObject(main, schedule.nextExecTime));
            ScriptableObject.putProperty(jsEvent, "lastExecTime", Definitions.newScriptableObject(main, schedule.lastExecTime));
        }
        return jsEvent;
    }
}
