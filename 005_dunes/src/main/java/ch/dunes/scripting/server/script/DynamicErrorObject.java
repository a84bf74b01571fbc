/*
 * Script-callable placeholder that carries an error reason: calling it always throws an
 * EvaluatorException with that reason, while using it with new yields null instead of an object.
 */
package ch.dunes.scripting.server.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicErrorObject extends ScriptableObject implements Function {


  private String reason;
  protected Logger log = LoggerFactory.getLogger(DynamicFunction.class);



  public DynamicErrorObject(String reason) {
    this.reason = reason;
  }

  public String getClassName() {
    return "_DynamicError";
  }

  /**
   * The exception propagates into the calling script at the point of the call.
   */
  public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
    throw new EvaluatorException(reason);

  }

  public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
    return null;
  }
}
