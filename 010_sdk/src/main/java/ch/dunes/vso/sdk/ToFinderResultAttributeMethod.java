/*
 * A script function that returns one FinderResult attribute of the Java object wrapped by its
 * owning DynamicWrapper. The first argument is the attribute name, and the lookup is delegated to
 * the wrapper's factory, cast to SDKModuleDescription. Every failure, including a missing
 * argument, surfaces as an EvaluatorException.
 */
package ch.dunes.vso.sdk;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

/**
 * Method that returns the value of a FinderResult attribute of the wrapped object
 */
public class ToFinderResultAttributeMethod extends BaseFunction
{
    private DynamicWrapper owner;

    public ToFinderResultAttributeMethod(DynamicWrapper owner)
    {
        this.owner = owner;
    }

    @Override
    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) 
    {
        try
        {
            if (args == null || args.length <= 0)
            {
                // This error is caught by the handler below and ends up inside its
                // "_finderResultAttribute" message.
                throw new EvaluatorException("ConditionElement.TO_FINDER_RESULT_METHOD , wrong argument count");
            }
            String name = args[0].toString();
            return ((SDKModuleDescription)owner.getWrappedFactory()).getFinderResultAttributeValue(owner.getJavaObject(), name);
        }
        catch (Exception ex)
        {
            throw new EvaluatorException("_finderResultAttribute called with error : " + ex.getMessage());
        }
    }
}
