/*
 * Rhino scripting mapper for server-side objects. The define calls register ActionModule as a
 * JavaScript class in a given scope. wrapObjectInScope turns a ScriptModuleCategory into a
 * "Module" scriptable built from the category and its factory. The remaining hooks do nothing or
 * only log.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.scripting.jsmodel.Definitions;
import ch.dunes.scripting.jsmodel.ScriptingMapper;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerScriptMapper implements ScriptingMapper
{

   protected Logger log = LoggerFactory.getLogger(this.getClass());
   

   public ServerScriptMapper()
   {
      super();
   }
   
   public void defineTypesInScope(Scriptable scope)
   {
      defineInScope(scope);
   }
   
   public void defineInScope(Scriptable scope)
   {
      try
      {
         // The true argument seals the defined class and its prototype; on failure only a message
         // is logged, and the scope is left without the class.
         ScriptableObject.defineClass(scope, ActionModule.class, true);
      }
      catch(Exception e)
      {
         log.error("Action Module cannot be defined !");
      }
   }

   public void undefineInScope(Scriptable scope)
   {
   }

   public void defineSingletonsInScope(Scriptable scope)
   {
   }

   public Scriptable wrapObjectInScope(Scriptable scope, Object source)
   {
      if (source instanceof ScriptModuleCategory)
      {
         return Definitions.createNewScriptableObject(
            scope, "Module", new Object[]
            {
               source,
            ((ScriptModuleCategory) source).getFactory() 
            }
         );
      }
      
      // Returns null for any source that is not a ScriptModuleCategory.
      return null;
   }
   
   public void loadMapper()
   {
      log.info("Initialize Server Scripting Objects");
   }
   
   public void unloadMapper()
   {
      log.info("Un-Initialize Server Scripting Objects");
   }

 
  
}
