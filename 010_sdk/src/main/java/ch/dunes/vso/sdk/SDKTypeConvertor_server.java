/*
 * Converts between URI strings and the Java objects that SDK plugin modules expose, in both
 * directions. toObject, in local mode, parses the URI into a type and an id, checks authorization,
 * makes sure a module session exists, asks the finder registered for that type to look up the id,
 * and then shapes the result according to the finder's linked script class. toString does the
 * reverse: it picks a type for the object, has the finder turn it into a FinderResult, and writes
 * the URI that URIGenerator builds from it. In remote mode both directions are handed whole to
 * SDKTypeConvertor_remote.
 */
package ch.dunes.vso.sdk;

import ch.dunes.model.IObjectFactory;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.authorization.AuthorizationElementHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKTypeConvertor_remote;
import ch.dunes.model.type.Convertor;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotAuthorizedConvertionException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.IPropertyBean;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.IUserToken;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

/**
 * TypeConvertor for the {@link VSOType#SDKType}
 * 
 */
public class SDKTypeConvertor_server implements Convertor
{
    /**
     * Shared by both directions: it supplies the finder for each type and keeps track of which
     * session IDs already have an active SDK session.
     */
    private ModulesFactory moduleFactory;

    public SDKTypeConvertor_server(ModulesFactory moduleFactory)
    {
        this.moduleFactory = moduleFactory;
    }

    @Override
    public Object toObject(String value, final IObjectFactory factory, final ConvertorContext context) throws ConvertorException
    {
        // A null string becomes null without reading the context or the factory.
        if (value == null) return null;
        return doFind(value, factory, context);
    }

    private Object doFind(String value, final IObjectFactory factory, final ConvertorContext context) throws ConvertorException
    {
        if (value == null) return null;

        // Remote mode skips the factory cast, the authorization check and the session setup below.
        if (context.getMode() == ConvertorContext.Mode.Remote)
        {
            return new SDKTypeConvertor_remote().toObject(value, factory, context);
        }
        else
        {
            try
            {
                // If the factory is not an IVSOFactory, the ClassCastException falls into the
                // generic handler and is reported as a ConvertorException.
                IVSOFactory vsoFactory = (IVSOFactory) factory;
                // A string that is not a valid URI yields null rather than an exception, through
                // the MalformedURIException handler below.
                URI objectUri = new URI(value);
                String id = objectUri.getId();
                String type = objectUri.getDunesObjectName();

                // Authorization runs before the session lookup and the finder call, so a refused
                // request never creates an SDK session.
                checkAuthorized(type, id, vsoFactory, context);

                String sessionID = vsoFactory.getSessionID();
                SDKSession session = ensureSDKSession(vsoFactory, sessionID);

                SDKFinder finder = moduleFactory.getFinderForType(type);
                if (finder == null)
                {
                    throw new ConvertorException("Cannot convert to object , reason : finder not found for type : " + type);
                }

                // The linked script class picks the return value, compared ignoring case: null
                // gives the raw found object, "FinderResult" gives the converted result, "name"
                // gives that result's name attribute, "id" gives the id from the URI, and any
                // other value gives the object from fetchObject.
                String scriptClass = finder.getLinkedScriptClass();
                Object fr = finder.findForId(session, id, context);

                if (fr == null)
                {
                    // return to be resolved lazy : 
                    return new NotFoundObject(type, value);
                }

                if (scriptClass == null)
                    return fr;
                if (scriptClass.equalsIgnoreCase("FinderResult"))
                    return finder.convertToResult(fr);
                if (scriptClass.equalsIgnoreCase("name"))
                {
                    FinderResult finderResult = finder.convertToResult(fr);
                    return finderResult.get("name");
                }
                if (scriptClass.equalsIgnoreCase("id"))
                {
                    return id;
                }
                // This is a second lookup through fetchObject; the fr found above is not reused
                // here.
                Object javaObject = finder.fetchObject(session, id);
                return javaObject;
            }
            catch (MalformedURIException e)
            {
                return null;
            }
            catch (ConvertorException e)
            {
                // ConvertorExceptions, such as the missing-finder error and authorization
                // failures, pass through as they are instead of being wrapped again by the handler
                // below.
                throw e;
            }
            catch (Exception e)
            {
                // Any other failure is wrapped with its cause, keeping its message.
                throw new ConvertorException("Cannot convert to object , reason : " + e.getMessage(), e);
            }
        }
    }

    /**
     * Creates a module session only when none is active for this session ID, using the client's
     * own token if the factory is a client, or otherwise the user's input token. Each call returns
     * a new SDKSession handle for the same ID.
     */
    private SDKSession ensureSDKSession(IVSOFactory vsoFactory, String sessionID) throws RemoteException, DunesServerException
    {
        if (!moduleFactory.hasActiveSession(sessionID))
        {
            IUserToken token;
            if (vsoFactory instanceof IVSOFactoryClient)
                token = ((IVSOFactoryClient) vsoFactory).getToken();
            else
                token = vsoFactory.getVSOUser().getInputUserToken();
            moduleFactory.createSDKSession(sessionID, token);
        }
        return new SDKSession(sessionID);
    }

    /**
     * Turns an object into its URI string, the reverse of toObject.
     */
    @Override
    public void toString(StringBuffer buffer, Object value, ConvertorContext context) throws ConvertorException
    {
        if (context.getMode() == ConvertorContext.Mode.Remote)
        {
            new SDKTypeConvertor_remote().toString(buffer, value, context);
        }
        else
        {
            try
            {
                String type;
                // An IPropertyBean reports its own type; a FinderResult or a NotFoundObject is
                // written directly; any other object gets the best-matching type for its class
                // from the shared TypeConverter.
                if (value instanceof IPropertyBean)
                    type = ((IPropertyBean) value).getType();
                else
                {
                    if (value instanceof FinderResult)
                    {
                        URI uri = URIGenerator.toUri((FinderResult) value);
                        buffer.append(uri.toString());
                        return;
                    }
                    if (value instanceof NotFoundObject)
                    {
                        buffer.append(((NotFoundObject) value).getOriginalStringRepresentation());
                        return;
                    }
                    type = TypeConverter.getSharedConverter().getBestMatchingTypeForClass(value.getClass());
                }
                if (type == null)
                {
                    // Thrown when no type could be found for the object's class.
                    throw new ConvertorException("Unable to convert object, no sdk type defined for class : " + value);
                }

                SDKFinder finder = moduleFactory.getFinderForType(type);
                // execute convertion in a sessionless context
                try
                {
                    FinderResult fr = finder.convertToResult(value);
                    URI uri = URIGenerator.toUri(fr);
                    buffer.append(uri.toString());
                }
                catch (SDKFinderException e)
                {
                    throw new ConvertorException("Unable to convert object, '" + value + "' plugin exception reason : " + e.getMessage());
                }
            }
            catch (ConvertorException e)
            {
                throw e;
            }
            catch (UnsupportedEncodingException e)
            {
                // Reported with only the value; the encoding error's message is not included.
                throw new ConvertorException("Unable to convert object : " + value);
            }
            catch (Exception e)
            {
                throw new ConvertorException("Unable to convert object, '" + value + "' plugin unexcepted exception : " + e.getMessage());
            }
        }
    }

    /**
     * Enforced only when the context asks for authorized objects; otherwise every type and id
     * passes. A refusal throws NotAuthorizedConvertionException. Remote and server failures during
     * the check become ConvertorExceptions that keep their cause.
     */
    protected void checkAuthorized(String type, String id, IVSOFactory factory, ConvertorContext context) throws ConvertorException
    {
        if (context.isAuthorizedOnly())
        {
            try
            {
                if (!AuthorizationElementHelper.isAuthorized(factory, type, id))
                {
                    throw new NotAuthorizedConvertionException("User is not authorized to use object of type '" + type + "' , with id '" + id + "'");
                }
            }
            catch (RemoteException e)
            {
                throw new ConvertorException("Unable to check authorization, reason : " + e.getMessage(), e);
            }
            catch (DunesServerException e)
            {
                throw new ConvertorException("Unable to check authorization, reason : " + e.getMessage(), e);
            }
        }
    }

}
