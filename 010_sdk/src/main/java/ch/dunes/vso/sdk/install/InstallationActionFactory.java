/*
 * Maps the action type strings "install-package", "execute-workflow" and "execute-script" to their
 * action classes and creates a new action on each call. The XML variant copies every attribute
 * into the new action's properties before calling initFromXml, so that hook can read them.
 */
package ch.dunes.vso.sdk.install;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings("rawtypes")
public class InstallationActionFactory
{

    private static InstallationActionFactory _shared = null;

    private Hashtable<String, Class> actions = new Hashtable<String, Class>();

    public InstallationActionFactory()
    {
        actions.put("install-package", Action_InstallPackage.class);
        actions.put("execute-workflow", Action_StartWorkflow.class);
        actions.put("execute-script", Action_ExecuteScript.class);
    }

    /**
     * The shared instance is created on the first call and reused afterwards.
     */
    public static InstallationActionFactory getSharedFactory()
    {
        if (_shared == null)
        {
            _shared = new InstallationActionFactory();
        }
        return _shared;
    }

    public AbstractInstallationAction createAction(String type) throws InstantiationException, IllegalAccessException,
            IllegalArgumentException
    {
        if (type == null)
        {
            throw new IllegalArgumentException("action installation type is missing");
        }
        Class clazz = actions.get(type);
        if (clazz != null)
        {
            // Instantiation uses the class's no-argument constructor.
            return (AbstractInstallationAction)clazz.newInstance();
        }
        // An unknown type gives null here, whereas the attribute-based overload turns that case
        // into an IllegalArgumentException.
        return null;
    }

    public AbstractInstallationAction createAction(Attributes xmlAttributes) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, SAXException
    {
        String type = xmlAttributes.getValue("type");
        if (type == null)
        {
            throw new IllegalArgumentException("action installation type is missing");
        }
        AbstractInstallationAction action = createAction(type);
        if (action != null)
        {
            for (int i = 0; i < xmlAttributes.getLength(); i++)
            {
                // Example: type="execute-script" resource="s.js" yields an Action_ExecuteScript
                // with the properties type and resource, keyed by qualified name.
                String key = xmlAttributes.getQName(i);
                String value = xmlAttributes.getValue(i);
                action.setProperty(key, value);
            }

            action.initFromXml();

            return action;
        }
        throw new IllegalArgumentException("installation type '" + type + "' is unknown");
    }

}
