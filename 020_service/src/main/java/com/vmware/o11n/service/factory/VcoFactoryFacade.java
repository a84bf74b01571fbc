/*
 * Gives callers one server-side entry point for the factory, authentication and log interfaces,
 * and passes nearly every call on to one of many injected Spring services. Login, by credentials
 * or by an existing session id, gets a user token from the security service. It then installs a
 * security context for that user and checks read access on a server object before returning a
 * cloned user with the session id. After login, most calls look up the caller's user token through
 * the session id held in the security context current at call time. That token drives tasks,
 * policies, breakpoints, server actions and delegation. A few wrappers add their own handling:
 * null SDK results become empty ones, and locking and certificate errors are rewrapped as
 * DunesServerException.
 */
package com.vmware.o11n.service.factory;

import ch.dunes.locking.ILockingService;
import ch.dunes.locking.LockingException;
import ch.dunes.locking.LockingInfo;
import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.AlreadyRegisteredException;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.IAuthenticationFactory;
import ch.dunes.model.ILogFactory;
import ch.dunes.model.IModelObject;
import ch.dunes.model.IServerModeChecker;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.NotRegisteredException;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.ar.AccessRights;
import ch.dunes.model.ar.ClientObjectAccessRights;
import ch.dunes.model.ar.IAccessRightsOwner;
import ch.dunes.model.authorization.AuthorizationElement;
import ch.dunes.model.authorization.AuthorizationReference;
import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.config.ConfigCategory;
import ch.dunes.model.config.ConfigItem;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.configuration.ConfigurationElementContent;
import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.dunes.ContentSignature;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyContent;
import ch.dunes.model.dunes.PolicyGeneric;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.PolicyTemplateCategory;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleContent;
import ch.dunes.model.dunes.VersionHistory;
import ch.dunes.model.ejb.util.VSOFactorySessionInfo;
import ch.dunes.model.pkg.PackageContent;
import ch.dunes.model.pkg.PackageExportOption;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageInfo;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKModuleExecuteCommandException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.tagging.ITagFactory;
import ch.dunes.model.tagging.ImportTagsCommand;
import ch.dunes.model.tagging.SearchScope;
import ch.dunes.model.tagging.TagInstance;
import ch.dunes.model.tagging.TagObjectCommand;
import ch.dunes.model.tagging.TagQuery;
import ch.dunes.model.tagging.UntagObjectCommand;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.users.VSOUser;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.webview.WebViewContent;
import ch.dunes.model.workflow.SubWorkflowToken;
import ch.dunes.model.workflow.SubWorkflowTokenContent;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowContent;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowInputContent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.NotAuthorizedException;
import ch.dunes.util.UserToken;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import ch.dunes.workflow.engine.mbean.notification.jms.DunesObjectJMSNotificationHelper;

import com.vmware.o11n.model.server.ServerInfo;
import com.vmware.o11n.model.support.Authentication;
import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.SessionInvalidateCallback;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.auth.IVcoUserToken;
import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.IAccessRightsManagementService;
import com.vmware.o11n.service.IAuhtorizationManagementService;
import com.vmware.o11n.service.ICertificateManagementService;
import com.vmware.o11n.service.IConfigManagementService;
import com.vmware.o11n.service.IConfigurationElementManagementService;
import com.vmware.o11n.service.IContentSignatureManagementService;
import com.vmware.o11n.service.ICustomPropertyService;
import com.vmware.o11n.service.IPackageImportService;
import com.vmware.o11n.service.IPackageManagementService;
import com.vmware.o11n.service.IPolicyManagementService;
import com.vmware.o11n.service.IResourceElementManagementService;
import com.vmware.o11n.service.IScriptModuleManagementService;
import com.vmware.o11n.service.ITaskManagementService;
import com.vmware.o11n.service.IUserManagementService;
import com.vmware.o11n.service.IVersionHistoryManagementService;
import com.vmware.o11n.service.IWebViewManagementService;
import com.vmware.o11n.service.IWorkflowManagementService;
import com.vmware.o11n.service.cluster.IClusterFailoverService;
import com.vmware.o11n.service.cluster.INodeService;
import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.query.IQueryService;
import com.vmware.o11n.service.sdk.ISdkModuleService;
import com.vmware.o11n.service.security.AccessRightsVerifier;
import com.vmware.o11n.service.workflow.runtime.IDebugger;
import com.vmware.o11n.service.workflow.runtime.IPolicyRuntimeService;
import com.vmware.o11n.service.workflow.runtime.IScriptModuleRuntimeService;
import com.vmware.o11n.service.workflow.runtime.ITaskCenter;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.login.LoginException;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean named vcoFactoryFacade with no scope annotation, so a single
 * instance serves all callers. Its fields hold only injected services and no per-user data, so
 * every per-caller value comes from the installed security context or from method arguments.
 */
@Service("vcoFactoryFacade")
public class VcoFactoryFacade implements IVSOFactory, IAuthenticationFactory, ILogFactory {


    /**
     * Shared logger. Most forwarding methods write only a trace line before they delegate, so
     * trace level for this class shows each facade call as it enters.
     */
    private static final Logger log = LoggerFactory.getLogger( VcoFactoryFacade.class );

    /**
     * Source of every user token in this class: it authenticates credentials, loads the token
     * stored for a session id, invalidates sessions, registers delegate tokens and supplies the
     * local solution user.
     */
    @Autowired
    private VcoSecurityService securityService;

    /**
     * Decides rights, ownership and collected rights for an object handle. It is always called
     * with a user token that getVcoUserTokenForVSOUser has already resolved, never with a bare
     * VSOUser.
     */
    @Autowired
    private AccessRightsVerifier accessVerifier;

    /**
     * Supplies server information and the instance id of the node this facade runs on.
     */
    @Autowired
    private INodeService nodeService;

    /**
     * Stores configuration categories and items. Its results and exceptions pass through
     * unchanged.
     */
    @Autowired
    private IConfigManagementService configService;

    /**
     * Persists tasks. The insert, update, delete, suspend and resume calls receive the current
     * session's user token, while updateTaskState and the read calls do not.
     */
    @Autowired
    private ITaskManagementService taskService;

    /**
     * Reads and writes access-rights entries by owner id. These are separate from the rights
     * checks that accessVerifier performs.
     */
    @Autowired
    private IAccessRightsManagementService accessRightsService;

    /**
     * Stores web views and their content. Lookups by id, name or URL folder all go here.
     */
    @Autowired
    private IWebViewManagementService webViewService;

    /**
     * Stores packages and their content. Import and export of package files go through
     * packageImportService instead.
     */
    @Autowired
    private IPackageManagementService packageService;

    /**
     * Stores configuration elements, their content and their categories, including import with
     * ConfigurationImportOptions.
     */
    @Autowired
    private IConfigurationElementManagementService configElementService;

    /**
     * Stores resource elements, their content and their categories.
     */
    @Autowired
    private IResourceElementManagementService resElementService;

    /**
     * Backs the *Remote locking methods. Its LockingException is rewrapped only by tryLockRemote
     * and unlockRemote.
     */
    @Autowired
    private ILockingService lockingService;

    /**
     * Stores workflow definitions, their content, their categories and their versions. Runs and
     * tokens belong to runtimeService.
     */
    @Autowired
    private IWorkflowManagementService workflowManagementService;

    /**
     * Handles the runtime side of workflows: executions, tokens, sub-workflow tokens, user inputs,
     * debug runs, credential changes and node adoption of tokens and inputs.
     */
    @Autowired
    private IWorkflowRuntimeService runtimeService;

    /**
     * Handles policy state changes, start, stop, reset and adoption, and reports policy states.
     * Stored policy definitions live in policyManagementService.
     */
    @Autowired
    private IPolicyRuntimeService policyRuntimeService;

    /**
     * Stores policies, policy templates, their content and their categories.
     */
    @Autowired
    private IPolicyManagementService policyManagementService;

    /**
     * Stores script modules, their content, their categories and their versions.
     */
    @Autowired
    private IScriptModuleManagementService scriptModuleService;

    /**
     * Stores content signatures and checks a signature against content with a certificate.
     */
    @Autowired
    private IContentSignatureManagementService signatureManagementService;

    /**
     * Stores version histories and loads their content. It also finds deleted histories by type.
     */
    @Autowired
    private IVersionHistoryManagementService historyManagementService;

    /**
     * Manages the server's certificate store and its own certificate and signing request.
     */
    @Autowired
    private ICertificateManagementService certificateManagementService;

    /**
     * Runs server actions. executeServerAction gives it the session's user token and this facade.
     */
    @Autowired
    private IScriptModuleRuntimeService scriptModuleRuntimeService;

    /**
     * Stores authorization elements and the references that point to them.
     */
    @Autowired
    private IAuhtorizationManagementService authorizationService;

    /**
     * Answers plugin finders and type metadata, and runs plugin commands. It is also told to
     * destroy its per-session state when a session is invalidated.
     */
    @Autowired
    private ISdkModuleService sdkModulesService;

    /**
     * Stores custom properties and lists the keys they may use.
     */
    @Autowired
    private ICustomPropertyService customPropertyService;

    /**
     * Lists library and custom packages, reads package files and imports or exports them. Import
     * and export are also given this facade.
     */
    @Autowired
    private IPackageImportService packageImportService;

    /**
     * Keeps breakpoints per session id, and debug locations that are addressed without a session.
     * disconnect removes a session's breakpoints when that session is destroyed.
     */
    @Autowired
    private IDebugger debuggerHelper;

    /**
     * Searches the LDAP directory and reads LDAP elements and users by distinguished name.
     */
    @Autowired
    private IUserManagementService userManagementService;

    /**
     * Runs DunesQuery searches and lists all objects of a named type.
     */
    @Autowired
    private IQueryService queryService;

    /**
     * Optional dependency: with required=false, Spring leaves this field null when no matching
     * bean exists. getLicensedServerTypes and checkIfMethodAllowed are answered from it.
     */
    @Autowired(required=false)
    private IServerModeChecker serverModeChecker;

    /**
     * Notified after taskService persists a task change, with the task the service returned or the
     * one passed in. This keeps the task center's view in step with the store.
     */
    @Autowired
    private ITaskCenter taskCenter;

    /**
     * Backs the ILogFactory methods: fetching, inserting, reading and purging log events.
     */
    @Autowired
    private ILoggingService loggingService;

    /**
     * The only source of orphaned policies, workflow tokens and tasks. Those three methods declare
     * no checked exceptions and do not consult the session.
     */
    @Autowired
    private IClusterFailoverService clusterFailoverService;

    /**
     * Protected rather than private, unlike the other injected fields. It is used only to
     * broadcast admin messages.
     */
    @Autowired
    protected DunesObjectJMSNotificationHelper jmsHelper;

    /**
     * Tag storage and queries. The qualifier selects the bean named tagFactory when more than one
     * ITagFactory exists.
     */
    @Autowired
    @Qualifier("tagFactory")
    private ITagFactory tagFactory;

    /**
     * The qualifier picks this cache manager. Both authenticate variants take its access-rights
     * cache and hand it to each new ServerSecurityContext.
     */
    @Autowired
    @Qualifier("accessRightsCacheManager")
    private CacheManager accessRightsCacheManager;

    /**
     * Authenticates the given user; the access point type is derived from the internal flag.
     */
    public Authentication authenticate( IUserToken user, String clientId, boolean isInternal ) throws DunesServerException, LoginException {
        // Internal callers get AccessPointType.internal and all other callers get
        // AccessPointType.other. The same flag also decides the smart client check and is stored
        // in the security context by the four-argument overload.
        return authenticate(user, isInternal ? AccessPointType.internal : AccessPointType.other, clientId, isInternal);
    }


    /**
     * Logs in with credentials in four steps: get a token, apply the smart client policy, require
     * an authenticated token, then check read access on a server object. The result pairs a clone
     * of the token's user, stamped with the session id, with that session id. Because setSessionId
     * is applied to the clone, the user object inside the token is left unchanged.
     */
    public Authentication authenticate(IUserToken user, AccessPointType accessPointType, String clientId, boolean isInternal )
            throws DunesServerException, LoginException {
        try {
            // A null user is logged as an empty principal, so this debug line cannot fail on its
            // own.
            if ( log.isDebugEnabled() ) {
                log.debug( "--VSOFactory initializing... [for user '" + ( user != null ? user.getPrincipal() : "" ) + "']" );
            }

            IVcoUserToken vsoUser = null;
            try {
                // Any RuntimeException from the security service becomes a LoginException that
                // keeps only its message. The handler below then logs and rethrows it.
                vsoUser = securityService.authenticate(user, accessPointType);
            } catch (RuntimeException e) {
                throw new LoginException(e.getMessage());
            }

            // Non-internal connections are refused while the smart-client-disabled system property
            // is true, unless the user has admin rights. Example: property true, isInternal false,
            // non-admin user → DunesServerException. The same user connecting with isInternal true
            // passes.
            if (!isInternal && isSmartClientDisable() && !vsoUser.getVcoUser().hasAdminRights() ) {
                log.info("Smart client connection is disabled by server security policy. To enable it, " +
                		"remove the system property 'com.vmware.o11n.smart-client-disabled' or set it to false");
                throw new DunesServerException("Smart client connection is disabled by server security policy");
            }

            // A token that comes back unauthenticated is rejected here, before any security
            // context is touched.
            if ( !vsoUser.isAuthenticated() ) {
                throw new LoginException( "Unable to authenticate user:[" + user.getPrincipal() + "]" );
            }

            // The session id comes from the token, not from the caller. This id is set on the
            // returned user and carried by the Authentication.
            String sessionID = vsoUser.getSessionId();

            // check user's access rights on Server Object!
            ServerDunesObject serverObject = new ServerDunesObject(this);

            // The current context is saved so it can be reinstalled after the rights check. If
            // none was installed, the new context built below stays in place when this method
            // returns.
            ServerSecurityContext previousSecurityConext = SecurityContextHolder.currentSecurityConext();
            SecurityContext secContext = new SecurityContext();
            secContext.setClientId(clientId);
            secContext.setSessionId(sessionID);
            secContext.setInternal(isInternal);
            // The new context ties the client id, session id and internal flag to the
            // authenticated token and the access-rights cache. Code that runs during the rights
            // check below therefore sees this user's context.
            SecurityContextHolder.installSecurityContext(new ServerSecurityContext(secContext, vsoUser, accessRightsCacheManager.getCache("access-rights")));


            // The user is cloned and given the session id because hasAccessRights resolves the
            // token through VSOUser.getSessionId. Without an id, the check would fall back to
            // authenticating the user's input token again.
            VSOUser userInfo = vsoUser.getVcoUser().clone();
            userInfo.setSessionId(sessionID);
            try{
                // 'r' asks for read rights on the server object. A user without them gets
                // NotAuthorizedException, and the finally block restores any earlier context
                // whether the check passes or throws.
                if(! hasAccessRights(serverObject, userInfo, 'r')) {
                    // user is not authorized to use the dunes server
                    throw new NotAuthorizedException("[0002]User '" + user.getPrincipal() + "' is not authorized!");
                }
            }finally{
                if(previousSecurityConext !=null){
                    SecurityContextHolder.installSecurityContext(previousSecurityConext);
                }
            }

            if ( log.isDebugEnabled() ) {
                log.debug( "--VSOFactory initialized [for user '" + userInfo.getDisplayName() + "'] and session '" + sessionID + "'" );
            }

            return new Authentication(userInfo, sessionID);

        } catch ( LoginException loginEx ) {
            // Login failures from anywhere in the try block are logged once here and rethrown
            // unchanged.
            log.error("Unable to login (Ex: " + loginEx + ")");
            throw loginEx;
        }catch ( DunesServerException ex ) {
            // DunesServerException, such as the smart client refusal, passes through with no extra
            // logging.
            throw ex;
        } catch ( Exception ex ) {
            // Any other exception is logged with its stack trace and replaced by a generic
            // connection message, so the caller never sees the underlying cause.
            log.error( "Unable to create the VSOFactory session bean", ex );
            throw new DunesServerException( "Could not connect to server, please check install/configuration settings" );
        }
    }

    /**
     * Reattaches to an existing session. The token comes from the session store instead of
     * credentials, and the same smart client, authentication and read-access checks follow. Unlike
     * the credential variant, missing read rights are reported as LoginException. The installed
     * context uses the caller's sessionId, while the returned user carries the token's own session
     * id.
     */
    public Authentication authenticate( String sessionId, AccessPointType accessPointType, String clientId, boolean isInternal ) throws DunesServerException, LoginException {
        // A null session id fails at once, before anything is logged or looked up.
        if(null == sessionId){
            throw new LoginException( "SessionId is mandatory" );
        }
        try {
            if ( log.isDebugEnabled() ) {
                log.debug( "--VSOFactory initializing... [for user session [" + sessionId + "]" );
            }
            // A session id with no stored token yields null and is reported as LoginException
            // rather than as a server error.
            IVcoUserToken vsoUser = securityService.loadTokenForSession(sessionId);

            if(null == vsoUser){
                throw new LoginException( "No active session with id:[" + sessionId + "]" );
            }

            // Same policy as the credential variant: the connection is refused only for
            // non-internal, non-admin users while the system property is true.
            if (!isInternal && isSmartClientDisable() && !vsoUser.getVcoUser().hasAdminRights() ) {
                log.info("Smart client connection is disabled by server security policy. To enable it, " +
                        "remove the system property 'com.vmware.o11n.smart-client-disabled' or set it to false");
                throw new DunesServerException("Smart client connection is disabled by server security policy");
            }

            if ( !vsoUser.isAuthenticated() ) {
                throw new LoginException( "Unable to authenticate user:[" + vsoUser.getPrincipal() + "]" );
            }

            String sessionID = vsoUser.getSessionId();

            // check user's access rights on Server Object!
            ServerDunesObject serverObject = new ServerDunesObject(this);

            // As in the credential variant, the previous context is reinstalled only when one
            // existed. Otherwise the context installed below remains after return.
            ServerSecurityContext previousSecurityConext = SecurityContextHolder.currentSecurityConext();
            SecurityContext secContext = new SecurityContext();
            secContext.setClientId(clientId);
            secContext.setSessionId(sessionId);
            secContext.setInternal(isInternal);
            SecurityContextHolder.installSecurityContext(new ServerSecurityContext(secContext, vsoUser, accessRightsCacheManager.getCache("access-rights")));

            // The clone is stamped with the token's session id so hasAccessRights can find the
            // token by session and need not authenticate again.
            VSOUser newUserInfo = vsoUser.getVcoUser().clone();
            newUserInfo.setSessionId(sessionID);
            try{
                // Read access on the server object is the condition for reattaching. Without it
                // the session cannot be used through this facade.
                if ( !hasAccessRights(serverObject, newUserInfo, 'r'))
                {
                    // user is not authorized to use the dunes server
                    throw new LoginException("[0002]User '" + vsoUser.getPrincipal() + "' is not authorized!");
                }
            }finally{
                if(previousSecurityConext !=null){
                    SecurityContextHolder.installSecurityContext(previousSecurityConext);
                }
            }

            if ( log.isDebugEnabled() ) {
                log.debug( "--VSOFactory initialized [for user '" + newUserInfo.getDisplayName() + "'] and session '" + sessionID + "'" );
            }

            return new Authentication(newUserInfo, sessionID);

        } catch ( LoginException loginEx ) {
            // Like the credential variant, login failures are logged here and rethrown as they
            // are.
            log.error("Unable to login (Ex: " + loginEx + ")");
            throw loginEx;
        }catch ( DunesServerException ex ) {
            throw ex;
        } catch ( Exception ex ) {
            log.error( "Unable to create the VSOFactory session bean", ex );
            // Unexpected failures are hidden behind the generic connection message. The detail
            // appears only in the error log.
            throw new DunesServerException( "Could not connect to server, please check install/configuration settings" );
        }
    }

    @Override
    public String getTopicJndiName() throws RemoteException,
            DunesServerException {
        // This factory supplies no topic name, so callers always get null.
        log.trace("--getTopicJndiName() called.");
        return null;
    }

    @Override
    public void disconnect() throws RemoteException,
            DunesServerException {
        // The argument-free form always destroys the session as well.
        disconnect(true);
    }

    /**
     * Ends the caller's session. With destroySession true, the security service invalidates it and
     * the callback clears that session's breakpoints and SDK state; with false, only the debug
     * line is written. Errors never reach the caller: every exception in the outer try, including
     * those rethrown from the callback, is caught by the outer handler and only logged.
     */
    @Override
    public void disconnect(boolean destroySession) throws RemoteException,
            DunesServerException {
        try {
            // The session id comes from the current security context, so this call ends whichever
            // session is installed there.
            String sessionID = getSessionID();
            if ( log.isDebugEnabled() ) {
                log.debug( "--VSOFactoryBean - ejbRemove called for session [" + sessionID + "]" );
            }
            if (destroySession) {
                try {
                    // The callback receives the id of the session being invalidated and cleans up
                    // the debugger and SDK state stored under it.
                    securityService.invalidateUserSession(sessionID, new SessionInvalidateCallback(){
                        @Override
                        public void onSessionInvalidate(String sessionId) {
                            try {
                                debuggerHelper.removeAllBreakpoints(sessionId);
                                if (sdkModulesService != null) {
                                    sdkModulesService.destroySDKSession(sessionId);
                                }
                            } catch (DunesServerException e) {
                                // onSessionInvalidate is declared here without a throws clause, so
                                // a DunesServerException is wrapped in a RuntimeException. The
                                // catch below turns it back into a DunesServerException.
                                throw new RuntimeException("Error...", e);
                            }

                        }
                    });
                } catch (RuntimeException e) {
                    log.error("Unable to deactivate user session", e);
                    // This DunesServerException is caught in turn by the outer handler, so in the
                    // end it is only logged.
                    throw new DunesServerException("Unable to deactivate user session, reason:" + e.getMessage());
                }
            }
        }catch(Exception ex) {
            log.error("Unable to remove the VSOFactory session bean", ex);
        }
    }

    @Override
    public VSOUser getVSOUser() throws RemoteException,
            DunesServerException {
        // Needs a stored token for the current session. If none exists, getVcoUserToken(true)
        // throws DunesServerException instead of returning null.
        return getVcoUserToken(true).getVcoUser();
    }

    @Override
    public String getSessionID() throws RemoteException,
            DunesServerException {
        // Reads the session id from the context installed in SecurityContextHolder. The
        // session-scoped calls below, such as breakpoints, disconnect and token lookups, all begin
        // here.
        return SecurityContextHolder.currentSecurityConext().getSessionId();
    }

    @Override
    public Set<String> getLicensedServerTypes() throws RemoteException, DunesServerException {
        log.trace("--getLicensedServerTypes() called.");
        // The answer comes from the optional mode checker, unchanged.
        return serverModeChecker.getLicensedServerTypes();
    }

    /**
     * The registry calls keep nothing. register and unregister only write a trace line,
     * hasRegisteredObjectWithId always answers false, and getRegisteredObjectWithId always answers
     * null.
     */
    @Override
    public void registerObject(IModelObject modelObject)
            throws AlreadyRegisteredException, RemoteException,
            DunesServerException {
        log.trace("--registerObject() called.");
    }

    @Override
    public void unregisterObject(IModelObject modelObject)
            throws NotRegisteredException, RemoteException,
            DunesServerException {
        log.trace("--unregisterObject() called.");

    }

    @Override
    public void unregisterAll() throws RemoteException,
            DunesServerException {
        log.trace("--unregisterAll() called.");

    }

    @Override
    public boolean hasRegisteredObjectWithId(String id)
            throws RemoteException, DunesServerException {
        log.trace("--hasRegisteredObjectWithId() called.");
        return false;
    }

    @Override
    public IModelObject getRegisteredObjectWithId(String id)
            throws RemoteException, DunesServerException {
        log.trace("--getRegisteredObjectWithId() called.");
        return null;
    }

    /**
     * Both location flags are fixed: this factory always reports itself as neither remote nor web.
     */
    @Override
    public boolean isRemote() throws RemoteException, DunesServerException {
        log.trace("--isRemote() called.");
        return false;
    }

    @Override
    public boolean isWebFactory() {
        return false;
    }

    /**
     * Policy template storage calls go to policyManagementService with their arguments and results
     * unchanged. Exceptions from the service reach the caller directly.
     */
    @Override
    public PolicyTemplate insertPolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException {
        log.trace("--insertPolicyTempate() called.");
        return policyManagementService.insertPolicyTempate(template);
    }

    @Override
    public void updatePolicyTempateOnly(PolicyTemplate template) throws RemoteException, DunesServerException {
        log.trace("--updatePolicyTempateOnly() called.");
        policyManagementService.updatePolicyTempateOnly(template);
    }

    /**
     * Import takes the template with its content, version history and signature in a single call
     * to the service.
     */
    @Override
    public PolicyTemplate importPolicyTemplate(PolicyTemplate template,
            PolicyContent content, VersionHistory vh, ContentSignature sig)
                    throws RemoteException, DunesServerException {
        log.trace("--importPolicyTemplate() called.");
        return policyManagementService.importPolicyTemplate(template, content, vh, sig);
    }

    @Override
    public void deletePolicyTempate(PolicyTemplate original)
            throws RemoteException, DunesServerException {
        log.trace("--deletePolicyTempate() called.");
        policyManagementService.deletePolicyTempate(original);
    }

    /**
     * Lookup by id. A missing template is reported however the management service reports it,
     * since the result is not checked here.
     */
    @Override
    public PolicyTemplate getPolicyTemplateForId(String id)
            throws RemoteException, DunesServerException {
        log.trace("--getPolicyTemplateForId() called.");
        return policyManagementService.getPolicyTemplateForId(id);
    }

    @Override
    public Collection<PolicyTemplate> getPolicyTemplates(
            PolicyTemplateCategory category) throws RemoteException,
            DunesServerException {
        log.trace("--getPolicyTemplates(Category) called.");
        return policyManagementService.getPolicyTemplates(category);
    }

    /**
     * Creating a template with content and history goes through this method. insertPolicyTempate
     * takes the bare template only.
     */
    @Override
    public PolicyTemplate insertNewPolicyTemplate(PolicyTemplate original,
            PolicyContent content, VersionHistory vh) throws RemoteException,
            DunesServerException {
        log.trace("--insertNewPolicyTemplate() called.");
        return policyManagementService.insertNewPolicyTemplate(original, content, vh);
    }

    /**
     * Policy storage calls are forwarded to the management service, while state and lifecycle
     * calls below go to the runtime service.
     */
    @Override
    public Policy insertPolicy(Policy policy) throws RemoteException,
            DunesServerException {
        log.trace("--insertPolicy() called.");
        return policyManagementService.insertPolicy(policy);
    }

    @Override
    public void updatePolicyOnly(Policy policy) throws RemoteException,
            DunesServerException {
        log.trace("--updatePolicyOnly() called.");
        policyManagementService.updatePolicyOnly(policy);
    }

    /**
     * State changes go to the runtime service, not the management service that stores policies.
     * The Policy returned is the one the runtime service hands back.
     */
    @Override
    public Policy updatePolicyState(Policy policy, String newState)
            throws RemoteException, DunesServerException {
        log.trace("--updatePolicyState() called.");
        return policyRuntimeService.updatePolicyState(policy, newState);
    }

    @Override
    public Collection<Policy> getAllPolicies() throws RemoteException,
            DunesServerException {
        log.trace("--getAllPolicies() called.");
        return policyManagementService.getAllPolicies();
    }

    /**
     * Orphaned policies come from the cluster failover service. This method declares no checked
     * exceptions and does not look at the session.
     */
    @Override
    public Collection<Policy> getPolicyOrphaned() {
        log.trace("--getWorkflowTokensOrphaned() called.");
        return clusterFailoverService.getPolicyOrphaned();
    }

    @Override
    public Policy getPolicyForId(String id) throws RemoteException,
            DunesServerException {
        log.trace("--getPolicyForId() called.");
        return policyManagementService.getPolicyForId(id);
    }

    /**
     * Both the policies in a given state and the map of all policy states come from the runtime
     * service.
     */
    @Override
    public Collection<Policy> getPoliciesForState(String state)
            throws RemoteException, DunesServerException {
        log.trace("--getPoliciesForState() called.");
        return policyRuntimeService.getPoliciesForState(state);
    }

    @Override
    public Map<String, String> getAllPolicyStates() throws DunesServerException {
        log.trace("--getAllPolicyStates() called.");
        return policyRuntimeService.getAllPolicyStates();
    }

    @Override
    public void deletePolicy(Policy policy) throws RemoteException,
            DunesServerException {
        log.trace("--deletePolicy() called.");
        policyManagementService.deletePolicy(policy);
    }

    @Override
    public Collection<Policy> getPoliciesForHolderId(String id)
            throws RemoteException, DunesServerException {
        log.trace("--getPoliciesForHolderId() called.");
        return policyManagementService.getPoliciesForHolderId(id);
    }

    /**
     * Acts as the current session's user, so it throws DunesServerException when no token is
     * stored for that session.
     */
    @Override
    public void startPolicy(Policy policy) throws RemoteException,
            DunesServerException {
        startPolicy(policy, currentUserToken());
    }

    /**
     * Starting takes two steps: requestStartPolicy returns the policy to start, or null, and only
     * a non-null answer is started with the same token. Example: if the runtime service answers
     * null, nothing starts and no error is raised.
     */
    @Override
    public void startPolicy(Policy policy, IUserToken token) throws RemoteException,
            DunesServerException {
        log.trace("--startPolicy() called.");
        Policy adoptedPolicy = policyRuntimeService.requestStartPolicy(policy, token);
        if (adoptedPolicy != null) {
            policyRuntimeService.startPolicy(adoptedPolicy, token);
        }
    }

    @Override
    public void stopPolicy(Policy policy) throws RemoteException, DunesServerException {
        // Like startPolicy, the single-argument form needs a stored token for the current session.
        stopPolicy(policy, currentUserToken());
    }

    /**
     * Stopping is best-effort. Any exception from the runtime service is swallowed and logged at
     * info level with the policy name, so a failed stop looks like a successful one to the caller.
     */
    @Override
    public void stopPolicy(Policy policy, IUserToken token)
            throws RemoteException, DunesServerException {
        log.trace("--stopPolicy() called.");

        try {
            policyRuntimeService.stopPolicy(policy, token);
        }catch(Exception e) {
            log.info("Policy  " + policy.getName() + " can not be stopped.");
        }
    }

    /**
     * Unlike start and stop, reset has no overload that takes a token. It always acts as the
     * current session's user.
     */
    @Override
    public void resetPolicy(Policy policy) throws RemoteException, DunesServerException {
        log.trace("--resetPolicy() called.");
        policyRuntimeService.resetPolicy(policy, currentUserToken());
    }

    @Override
    public String getPolicyState(Policy policy) throws RemoteException,
            DunesServerException {
        log.trace("--getPolicyState() called.");
        return policyRuntimeService.getPolicyState(policy);
    }

    /**
     * Adoption passes the policy to the runtime service without a token or a trace line.
     */
    @Override
    public void adoptPolicy(Policy policy) throws RemoteException,
            DunesServerException {
        policyRuntimeService.adoptPolicy(policy);
    }

    /**
     * Content reads and writes take PolicyGeneric rather than Policy or PolicyTemplate and forward
     * it unchanged.
     */
    @Override
    public PolicyContent getPolicyContent(PolicyGeneric policyGeneric)
            throws RemoteException, DunesServerException {
        log.trace("--getPolicyContent() called.");
        return policyManagementService.getPolicyContent(policyGeneric);
    }

    @Override
    public void updatePolicyWithContent(PolicyGeneric policyGeneric,
            PolicyContent policyContent) throws RemoteException,
            DunesServerException {
        log.trace("--updatePolicyWithContent() called.");
        policyManagementService.updatePolicyWithContent(policyGeneric, policyContent);
    }

    /**
     * Policy template categories are forwarded to the management service with no checks added. The
     * child-count method below returns the service's count as a long.
     */
    @Override
    public PolicyTemplateCategory insertPolicyTemplateCategory(
            PolicyTemplateCategory category) throws RemoteException,
            DunesServerException {
        log.trace("--insertPolicyTemplateCategory() called.");
        return policyManagementService.insertPolicyTemplateCategory(category);
    }

    @Override
    public void updatePolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException {
        log.trace("--updatePolicyTemplateCategory() called.");
        policyManagementService.updatePolicyTemplateCategory(category);
    }

    @Override
    public void deletePolicyTemplateCategory(PolicyTemplateCategory category)
            throws RemoteException, DunesServerException {
        log.trace("--deletePolicyTemplateCategory() called.");
        policyManagementService.deletePolicyTemplateCategory(category);
    }

    @Override
    public Collection<PolicyTemplateCategory> getRootPolicyTemplateCategorys()
            throws RemoteException, DunesServerException {
        log.trace("--getRootPolicyTemplateCategorys() called.");
        return policyManagementService.getRootPolicyTemplateCategorys();
    }

    @Override
    public PolicyTemplateCategory getPolicyTemplateCategory(
            PolicyTemplate template) throws RemoteException, DunesServerException {
        log.trace("--getPolicyTemplateCategory(PolicyTemplate) called.");
        return policyManagementService.getPolicyTemplateCategory(template);
    }

    @Override
    public PolicyTemplateCategory getParentPolicyTemplateCategory(
            PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        log.trace("--getParentPolicyTemplateCategory(PolicyTemplateCategory) called.");
        return policyManagementService.getParentPolicyTemplateCategory(category);
    }

    @Override
    public Collection<PolicyTemplateCategory> getPolicyTemplateCategorys(
            PolicyTemplateCategory category) throws RemoteException,
            DunesServerException {
        log.trace("--getPolicyTemplateCategorys() called.");
        return policyManagementService.getPolicyTemplateCategorys(category);
    }

    /**
     * Script module storage, versioning and categories are forwarded to scriptModuleService. No
     * checks or result changes are added.
     */
    @Override
    public ScriptModule insertScriptModule(ScriptModule scriptModule)
            throws RemoteException, DunesServerException {
        log.trace("--insertScriptModule() called.");
        return scriptModuleService.insertScriptModule(scriptModule);
    }

    @Override
    public void updateScriptModuleOnly(ScriptModule scriptModule)
            throws RemoteException, DunesServerException {
        log.trace("--updateScriptModuleOnly() called.");
        scriptModuleService.updateScriptModuleOnly(scriptModule);
    }

    @Override
    public ScriptModule insertNewScriptModule(ScriptModule scriptModule,
            ScriptModuleContent content, VersionHistory vh)
                    throws RemoteException, DunesServerException {
        log.trace("--insertNewScriptModule() called.");
        return scriptModuleService.insertNewScriptModule(scriptModule, content, vh);
    }

    /**
     * Import takes the module with its content, version history and signature, as the other import
     * methods of this facade do.
     */
    @Override
    public ScriptModule importScriptModule(ScriptModule scriptModule,
            ScriptModuleContent content, VersionHistory vh, ContentSignature sig)
                    throws RemoteException, DunesServerException {
        log.trace("--importScriptModule() called.");
        return scriptModuleService.importScriptModule(scriptModule, content, vh, sig);
    }

    @Override
    public void deleteScriptModule(ScriptModule scriptModule)
            throws RemoteException, DunesServerException {
        log.trace("--deleteScriptModule() called.");
        scriptModuleService.deleteScriptModule(scriptModule);
    }

    /**
     * Revert works on an existing module and a version string. Restore below rebuilds a module
     * from its version history given only its id.
     */
    @Override
    public ScriptModule revertScriptModuleToVersion(ScriptModule scriptModule, String version)
            throws RemoteException, DunesServerException {
        log.trace("--revertScriptModuleToVersion() called.");
        return scriptModuleService.revertScriptModuleToVersion(scriptModule, version);
    }

    @Override
    public ScriptModule restoreScriptModuleFromVersionHistory(String dunesId)
            throws RemoteException, DunesServerException {
        log.trace("--restoreScriptModuleFromVersionHistory() called.");
        return scriptModuleService.restoreScriptModuleFromVersionHistory(dunesId);
    }

    @Override
    public Collection<ScriptModule> getScriptModules(ScriptModuleCategory category)
            throws RemoteException, DunesServerException {
        log.trace("--getScriptModules(Category) called.");
        return scriptModuleService.getScriptModules(category);
    }

    @Override
    public ScriptModuleContent getScriptModuleContent(ScriptModule scriptModule)
            throws RemoteException, DunesServerException {
        log.trace("--getScriptModuleContent() called.");
        return scriptModuleService.getScriptModuleContent(scriptModule);
    }

    @Override
    public void updateScriptModuleWithContent(ScriptModule module,
            ScriptModuleContent scriptModuleContent) throws RemoteException,
            DunesServerException {
        log.trace("--updateScriptModuleWithContent() called.");
        scriptModuleService.updateScriptModuleWithContent(module, scriptModuleContent);
    }

    @Override
    public ScriptModuleCategory getScriptModuleCategoryForName(String name)
            throws RemoteException, DunesServerException {
        log.trace("--getScriptModuleCategoryForName() called.");
        return scriptModuleService.getScriptModuleCategoryForName(name);
    }

    @Override
    public ScriptModuleCategory insertScriptModuleCategory(
            ScriptModuleCategory category) throws RemoteException,
            DunesServerException {
        log.trace("--insertScriptModuleCategory() called.");
        return scriptModuleService.insertScriptModuleCategory(category);
    }

    @Override
    public void updateScriptModuleCategory(ScriptModuleCategory category)
            throws RemoteException, DunesServerException {
        log.trace("--updateScriptModuleCategory() called.");
        scriptModuleService.updateScriptModuleCategory(category);
    }

    @Override
    public void deleteScriptModuleCategory(ScriptModuleCategory category)
            throws RemoteException, DunesServerException {
        log.trace("--deleteScriptModuleCategory() called.");
        scriptModuleService.deleteScriptModuleCategory(category);
    }

    @Override
    public Collection<ScriptModuleCategory> getRootScriptModuleCategorys()
            throws RemoteException, DunesServerException {
        log.trace("--getRootScriptModuleCategorys() called.");
        return scriptModuleService.getRootScriptModuleCategorys();
    }

    @Override
    public ScriptModuleCategory getScriptModuleCategory(
            ScriptModule scriptModule) throws RemoteException,
            DunesServerException {
        log.trace("--getScriptModuleCategory(ScriptModule) called.");
        return scriptModuleService.getScriptModuleCategory(scriptModule);
    }

    /**
     * Looks a module up by category name and action name, passed on in that order.
     */
    @Override
    public ScriptModule getScriptModule(String categoryName, String actionName)
            throws RemoteException, DunesServerException {
        log.trace("--getScriptModule(string,string) called.");
        return scriptModuleService.getScriptModule(categoryName,actionName);
    }

    /**
     * Checks the stored token of the current session, not a user passed in. With no stored token,
     * DunesServerException is thrown.
     */
    @Override
    public boolean hasAdminRights() throws RemoteException, DunesServerException {
        log.trace("--hasAdminRights called." );
        return currentUserToken().getVcoUser().hasAdminRights();
    }

    /**
     * Returns a new ServerDunesObject made with the no-argument constructor. authenticate, by
     * contrast, builds its rights-check object with this factory.
     */
    @Override
    public ServerDunesObject getServerObject() throws RemoteException, DunesServerException {
        log.trace("--getServerObject called." );
        return new ServerDunesObject();
    }

    /**
     * Version history storage is forwarded to historyManagementService. Histories are looked up by
     * the id of the object they belong to.
     */
    @Override
    public VersionHistory insertVersionHistory(VersionHistory version)
            throws RemoteException, DunesServerException {
        log.trace("--insertVersionHistory() called.");
        return historyManagementService.insertVersionHistory(version);
    }

    @Override
    public void updateVersionHistory(VersionHistory version)
            throws RemoteException, DunesServerException {
        log.trace("--updateVersionHistory() called.");
        historyManagementService.updateVersionHistory(version);
    }

    @Override
    public void deleteVersionHistory(VersionHistory version)
            throws RemoteException, DunesServerException {
        log.trace("--deleteVersionHistory() called.");
        historyManagementService.deleteVersionHistory(version);
    }

    @Override
    public VersionHistory getVersionHistory(String dunesObjectId)
            throws RemoteException, DunesServerException {
        log.trace("--getVersionHistory() called.");
        return historyManagementService.getVersionHistory(dunesObjectId);
    }

    /**
     * Returns the content of one named version of a history as a string.
     */
    @Override
    public String getVersionHistoryContent(VersionHistory history, String version)
            throws RemoteException, DunesServerException {
        log.trace("--getVersionHistoryContent() called.");
        return historyManagementService.getVersionHistoryContent(history, version);
    }

    @Override
    public VersionHistory loadVersionHistoryContent(VersionHistory history)
            throws RemoteException, DunesServerException {
        return historyManagementService.loadVersionHistoryContent(history);
    }

    @Override
    public Collection<VersionHistory> findDeletedVersionHistoriesByType(
            String type) throws RemoteException, DunesServerException {
        return historyManagementService.findDeletedVersionHistoriesByType(type);
    }

    /**
     * Content signature storage is forwarded to signatureManagementService, keyed by the id of the
     * signed object.
     */
    @Override
    public ContentSignature insertContentSignature(ContentSignature contentSig)
            throws RemoteException, DunesServerException {
        log.trace("--insertContentSignature() called.");
        return signatureManagementService.insertContentSignature(contentSig);
    }

    @Override
    public void updateContentSignature(ContentSignature contentSig)
            throws RemoteException, DunesServerException {
        log.trace("--updateContentSignature() called.");
        signatureManagementService.updateContentSignature(contentSig);
    }

    @Override
    public void deleteContentSignature(ContentSignature contentSig)
            throws RemoteException, DunesServerException {
        log.trace("--deleteContentSignature() called.");
        signatureManagementService.deleteContentSignature(contentSig);
    }

    @Override
    public ContentSignature getContentSignature(String dunesObjectId)
            throws RemoteException, DunesServerException {
        log.trace("--getContentSignature() called.");
        return signatureManagementService.getContentSignature(dunesObjectId);
    }

    /**
     * Checks signature bytes over content bytes with the given certificate. The method returns
     * nothing, so a failed check can only show up as an exception from the service.
     */
    @Override
    public void checkSignature(X509Certificate cert, byte[] signature,
            byte[] content) throws RemoteException, DunesServerException {
        log.trace("--checkSignature() called.");
        signatureManagementService.checkSignature(cert, signature, content);
    }

    @Override
    public long getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException {
        log.trace("--getChildsCountForPolicyTemplateCategory() called.");
        return policyManagementService.getChildsCountForPolicyTemplateCategory(category);
    }

    /**
     * Child count for a script module category, taken from scriptModuleService as a long.
     */
    @Override
    public long getChildsCountForScriptModueCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException {
        log.trace("--getChildsCountForScriptModueCategory() called.");
        return scriptModuleService.getChildsCountForScriptModueCategory(category);
    }

    /**
     * Workflow definitions are read and written through workflowManagementService. A token's
     * state, by contrast, comes from the runtime service below.
     */
    @Override
    public Workflow getWorkflowForId(String id) throws RemoteException,
            DunesServerException {
        log.trace("--getWorkflowForId() called.");
        return workflowManagementService.getWorkflowForId(id);
    }

    /**
     * Returns the state string the runtime service reports for a workflow token id, with no trace
     * line.
     */
    @Override
    public String getWorkflowTokenStateForId(String id) throws RemoteException, DunesServerException {
        return runtimeService.getWorkflowTokenStateForId(id);
    }

    @Override
    public Workflow insertWorkflow(Workflow wf) throws RemoteException,
            DunesServerException {
        log.trace("--insertWorkflow() called.");
        return workflowManagementService.insertWorkflow(wf);
    }

    @Override
    public void updateWorkflowOnly(Workflow wf) throws RemoteException,
            DunesServerException {
        log.trace("--updateWorkflowOnly() called.");
        workflowManagementService.updateWorkflowOnly(wf);
    }

    /**
     * Import takes the workflow with its content, version history and signature in one call.
     */
    @Override
    public Workflow importWorkflow(Workflow wf, WorkflowContent content,
            VersionHistory vh, ContentSignature sig) throws RemoteException,
            DunesServerException {
        log.trace("--importWorkflow() called.");
        return workflowManagementService.importWorkflow(wf, content, vh, sig);
    }

    @Override
    public void deleteWorkflow(Workflow wf) throws RemoteException,
            DunesServerException {
        log.trace("--deleteWorkflow() called.");
        workflowManagementService.deleteWorkflow(wf);
    }

    @Override
    public Workflow insertNewWorkflow(Workflow wf, WorkflowContent content,
            VersionHistory vh) throws RemoteException, DunesServerException {
        log.trace("--insertNewWorkflow() called.");
        return workflowManagementService.insertNewWorkflow(wf, content, vh);
    }

    @Override
    public Collection<Workflow> getWorkflows(WorkflowCategory category)
            throws RemoteException, DunesServerException {
        log.trace("--getWorkflows(Category) called.");
        return workflowManagementService.getWorkflows(category);
    }

    /**
     *
     * @deprecated Use {@link #executeWorkflow(Workflow, Collection, IUserToken)} instead.
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, UserToken userToken) throws RemoteException, DunesServerException
    {
        // Forwards with the token typed as IUserToken, so the same principal-based substitution as
        // the main overload applies.
        return executeWorkflow(workflow, attributes, (IUserToken) userToken);
    }

    /**
     * Starts a new run: the workflow is identified by its id and no token id is given, so the
     * runtime service receives null for it.
     */
    @SuppressWarnings("unchecked")
    public WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, IUserToken userToken) throws RemoteException, DunesServerException
    {
        log.debug( "--executeWorkflow() called." );

        return executeWorkflow(workflow.getId(), null, attributes, userToken);
    }

    /**
     * Main execution path. A token that is not already an IVcoUserToken is swapped for the current
     * session's token when both name the same principal, so the run carries the session's
     * authenticated token. Otherwise the token is passed on as given.
     */
    @SuppressWarnings("unchecked")
    public WorkflowToken executeWorkflow(String workflowId, String workflowTokenId, Collection attributes, IUserToken userToken) throws RemoteException, DunesServerException
    {
        log.debug( "--executeWorkflow() called." );

        if(!(userToken instanceof IVcoUserToken)) {
            IVcoUserToken factoryToken = null;
            try{
                // Any failure while loading or comparing, such as no installed context or no
                // stored token, is logged at trace level and leaves the caller's token in use.
                // Example: when the principals differ, the caller's token is kept.
                factoryToken = securityService.loadTokenForSession(getSessionID() );

                if(factoryToken.getPrincipal().equals(userToken.getPrincipal())) {
                    if(log.isDebugEnabled()) {
                        log.debug("Replacing workflow run auth token " + userToken);
                    }
                    userToken = factoryToken;
                }
            }catch(Exception e) {
                log.trace("Error while loading current IvcoUserToken: " + e.getMessage(), e);
            }
        }
        return runtimeService.executeWorkflow(workflowId, workflowTokenId, attributes, userToken);
    }

    /**
     * Runs by workflow id with no token id, exactly like the two-argument form.
     */
    @SuppressWarnings("unchecked")
    public WorkflowToken executeWorkflow(Workflow workflow, Collection attributes,		IUserToken userToken, String title)		throws RemoteException, DunesServerException
        {
            log.debug( "--executeWorkflow(title) called." );

            return executeWorkflow(workflow.getId(), null, attributes, userToken);
    }

        /**
         * Cancellation accepts a token object or, in the next overload, only its id. The acting
         * user token is passed through to the runtime service in both.
         */
        public void cancelWorkflow(WorkflowToken token, IUserToken userToken)
                        throws RemoteException, DunesServerException {
                log.trace("--cancelWorkflow() called.");
                runtimeService.cancelWorkflow(token, userToken);
        }

        public void cancelWorkflow(String tokenId, IUserToken userToken)
                        throws RemoteException, DunesServerException {
                log.trace("--cancelWorkflow() called.");
                runtimeService.cancelWorkflow(tokenId, userToken);
        }

        /**
         * Workflow token reads, writes and deletes go straight to the runtime service.
         */
        public WorkflowToken getWorkflowTokenForId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowTokenForId() called.");
                return runtimeService.getWorkflowTokenForId(id);
        }

        public WorkflowToken insertWorkflowToken(WorkflowToken token,
                        WorkflowTokenContent content) throws RemoteException,
                        DunesServerException {
                log.trace("--insertWorkflowToken() called.");
                return runtimeService.insertWorkflowToken(token, content);
        }

        public void updateWorkflowTokenOnly(WorkflowToken token)
                        throws RemoteException, DunesServerException {
                log.trace("--updateWorkflowTokenOnly() called.");
                runtimeService.updateWorkflowTokenOnly(token);
        }

        /**
         * Updates only the stack shown for display, leaving the rest of the token as the service
         * stores it.
         */
        public void updateWorkflowTokenStackForDisplayOnly(WorkflowToken token)
                        throws RemoteException, DunesServerException {
                log.trace("--updateWorkflowTokenStackForDisplayOnly() called.");
                runtimeService.updateWorkflowTokenStackForDisplayOnly(token);
        }

        public void deleteWorkflowToken(WorkflowToken token)
                        throws RemoteException, DunesServerException {
                log.trace("--deleteWorkflowToken() called.");
                runtimeService.deleteWorkflowToken(token);
        }

        public Collection<WorkflowToken> getWorkflowTokensForTaskId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowTokensForTaskId() called.");
                return runtimeService.getWorkflowTokensForTaskId(id);
        }

        /**
         * Tokens can be listed by task id, parent token id or root workflow id, each answered by
         * the runtime service.
         */
        public Collection<WorkflowToken> getWorkflowTokensForParentWorkflowTokenId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowTokensForParentWorkflowTokenId() called.");
                return runtimeService.getWorkflowTokensForParentWorkflowTokenId(id);
        }

        public Collection<WorkflowToken> getWorkflowTokensForRootWorkflowId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowTokensForRootWorkflowId() called.");
                return runtimeService.getWorkflowTokensForRootWorkflowId(id);
        }

        /**
         * Orphaned workflow tokens come from the cluster failover service. No session is consulted
         * and no checked exceptions are declared.
         */
        public Collection<WorkflowToken> getWorkflowTokensOrphaned() {
            log.trace("--getWorkflowTokensOrphaned() called.");
            return clusterFailoverService.getWorkflowTokensOrphaned();
        }

        /**
         * Deletes only completed tokens for a root workflow id, as the runtime service decides.
         */
        public void deleteCompletedWorkflowTokensForRootWorkflowId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--deleteCompletedWorkflowTokensForRootWorkflowId() called.");
                runtimeService.deleteCompletedWorkflowTokensForRootWorkflowId(id);
        }

        /**
         * Workflow content goes through the management service, while token content below goes
         * through the runtime service.
         */
        public WorkflowContent getWorkflowContent(Workflow wf)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowContent() called.");
                return workflowManagementService.getWorkflowContent(wf);
        }

        public void updateWorkflowWithContent(Workflow wf,
                        WorkflowContent wfContent) throws RemoteException,
                        DunesServerException {
                log.trace("--updateWorkflowWithContent() called.");
                workflowManagementService.updateWorkflowWithContent(wf, wfContent);
        }

        public WorkflowTokenContent getWorkflowTokenContent(WorkflowToken wfToken)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowTokenContent() called.");
                return runtimeService.getWorkflowTokenContent(wfToken);
        }

        public void updateWorkflowTokenWithContent(WorkflowToken token,
                        WorkflowTokenContent wfTokenContent) throws RemoteException,
                        DunesServerException {
                log.trace("--updateWorkflowTokenWithContent() called.");
                runtimeService.updateWorkflowTokenWithContent(token, wfTokenContent);
        }

        /**
         * Workflow categories are forwarded to workflowManagementService with no added checks.
         */
        public WorkflowCategory insertWorkflowCategory(WorkflowCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--insertWorkflowCategory() called.");
                return workflowManagementService.insertWorkflowCategory(category);
        }

        public void updateWorkflowCategory(WorkflowCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--updateWorkflowCategory() called.");
                workflowManagementService.updateWorkflowCategory(category);
        }

        public void deleteWorkflowCategory(WorkflowCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--deleteWorkflowCategory() called.");
                workflowManagementService.deleteWorkflowCategory(category);
        }

        public Collection<WorkflowCategory> getRootWorkflowCategorys()
                        throws RemoteException, DunesServerException {
                log.trace("--getRootWorkflowCategorys() called.");
                return workflowManagementService.getRootWorkflowCategorys();
        }

        public WorkflowCategory getWorkflowCategory(Workflow wf)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowCategory(Workflow) called.");
                return workflowManagementService.getWorkflowCategory(wf);
        }

        public WorkflowCategory getParentWorkflowCategory(WorkflowCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--getParentWorkflowCategory(WorkflowCategory) called.");
                return workflowManagementService.getParentWorkflowCategory(category);
        }

        public Collection<WorkflowCategory> getWorkflowCategorys(WorkflowCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowCategorys() called.");
                return workflowManagementService.getWorkflowCategorys(category);
        }

        /**
         * Sub-workflow tokens follow the same get, insert, update and delete pattern as workflow
         * tokens, all through the runtime service.
         */
        public SubWorkflowToken getSubWorkflowTokenForId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getSubWorkflowTokenForId() called.");
                return runtimeService.getSubWorkflowTokenForId(id);
        }

        public SubWorkflowToken insertSubWorkflowToken(SubWorkflowToken token,
                        SubWorkflowTokenContent content) throws RemoteException,
                        DunesServerException {
                log.trace("--insertSubWorkflowToken() called.");
                return runtimeService.insertSubWorkflowToken(token, content);
        }

        public void updateSubWorkflowTokenOnly(SubWorkflowToken token)
                        throws RemoteException, DunesServerException {
                log.trace("--updateSubWorkflowTokenOnly() called.");
                runtimeService.updateSubWorkflowTokenOnly(token);
        }

        public void deleteSubWorkflowToken(SubWorkflowToken token)
                        throws RemoteException, DunesServerException {
                log.trace("--deleteSubWorkflowToken() called.");
                runtimeService.deleteSubWorkflowToken(token);
        }

        public Collection<SubWorkflowToken> getAllSubWorkflowTokens()
                        throws RemoteException, DunesServerException {
                log.trace("--getAllSubWorkflowTokens() called.");
                return runtimeService.getAllSubWorkflowTokens();
        }

        /**
         * Sub-workflow tokens can be listed by workflow id, by token id or by parent token id.
         */
        public Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getSubWorkflowTokensForWorkflowId() called.");
                return runtimeService.getSubWorkflowTokensForWorkflowId(id);
        }

        public Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowTokenId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getSubWorkflowTokensForWorkflowTokenId() called.");
                return runtimeService.getSubWorkflowTokensForWorkflowTokenId(id);
        }

        public Collection<SubWorkflowToken> getSubWorkflowTokensForParentWorkflowTokenId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getSubWorkflowTokensForParentWorkflowTokenId() called.");
                return runtimeService.getSubWorkflowTokensForParentWorkflowTokenId(id);
        }

        public SubWorkflowTokenContent getSubWorkflowTokenContent(
                        SubWorkflowToken token) throws RemoteException, DunesServerException {
                log.trace("--getSubWorkflowTokenContent(SubWorkflowToken) called.");
                return runtimeService.getSubWorkflowTokenContent(token);
        }

        public void updateSubWorkflowTokenWithContent(SubWorkflowToken token,
                        SubWorkflowTokenContent content) throws RemoteException,
                        DunesServerException {
                log.trace("--updateSubWorkflowTokenWithContent() called.");
                runtimeService.updateSubWorkflowTokenWithContent(token, content);
        }

        /**
         * Workflow inputs (requests for user input) are stored and read through the runtime
         * service.
         */
        public WorkflowInput getWorkflowInputForId(String id)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowInputForId() called.");
                return runtimeService.getWorkflowInputForId(id);
        }

        public Collection<WorkflowInput> getAllWorkflowInputs()
                        throws RemoteException, DunesServerException {
                log.trace("--getAllWorkflowInputs() called.");
                return runtimeService.getAllWorkflowInputs();
        }


        @Override
        public Collection<WorkflowInput> getAllWorkflowInputsForWorkflowId(
                        String workflowId) throws RemoteException,
                        DunesServerException {
                log.trace("--getAllWorkflowInputsForWorkflowId() called.");
                return runtimeService.getAllWorkflowInputsForWorkflowId(workflowId);
        }

        /**
         * The int state is passed through unchanged. Its meaning is defined by the runtime
         * service.
         */
        public Collection<WorkflowInput> getWorkflowInputs(int state)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowInputs(int) called.");
                return runtimeService.getWorkflowInputs(state);
        }

        public WorkflowInput getWorkflowInputForWorkflowTokenId(String tokenId)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowInputForWorkflowTokenId() called.");
                return runtimeService.getWorkflowInputForWorkflowTokenId(tokenId);
        }

        /**
         * Answers as the current session's user: a stored token must exist, the display name comes
         * from its user when one is present and stays null otherwise, and the token's tenant is
         * passed along.
         */
        public void answerWorkflowInput(String wfInputId, Collection attributes)
                        throws RemoteException, DunesServerException {
                log.trace("--answerWorkflowInput() called.");
                IVcoUserToken user = getVcoUserToken(true);

                String userName = null;
                if (user.getVcoUser() != null) {
                    userName = user.getVcoUser().getDisplayName();
                }
                runtimeService.answerWorkflowInput(wfInputId, attributes, userName, user.getTenant());
        }

        /**
         * Creating an input stores it together with its content in one call.
         */
        public WorkflowInput insertNewWorkflowInput(WorkflowInput wfInput,
                        WorkflowInputContent wfInputContent) throws RemoteException,
                        DunesServerException {
                log.trace("--insertNewWorkflowInput() called.");
                return runtimeService.insertNewWorkflowInput(wfInput, wfInputContent);
        }

        public void updateWorkflowInputOnly(WorkflowInput wfInput)
                        throws RemoteException, DunesServerException {
                log.trace("--updateWorkflowInputOnly() called.");
                runtimeService.updateWorkflowInputOnly(wfInput);
        }

        public void deleteWorkflowInput(WorkflowInput wfInput)
                        throws RemoteException, DunesServerException {
                log.trace("--deleteWorkflowInput() called.");
                runtimeService.deleteWorkflowInput(wfInput);
        }

        public WorkflowInputContent getWorkflowInputContent(WorkflowInput wfInput)
                        throws RemoteException, DunesServerException {
                log.trace("--getWorkflowInputContent(WorkflowInput) called.");
                return runtimeService.getWorkflowInputContent(wfInput);
        }

        public void updateWorkflowInputWithContent(WorkflowInput wfInput,
                        WorkflowInputContent wfInputContent) throws RemoteException,
                        DunesServerException {
                log.trace("--updateWorkflowInputWithContent() called.");
                runtimeService.updateWorkflowInputWithContent(wfInput, wfInputContent);
        }

        /**
         * Child counts are split by owner: category counts from the management service, workflow
         * and token counts from the runtime service.
         */
        public long getChildsCountForWorkflowCategory(WorkflowCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--getChildsCountForWorkflowCategory() called.");
                return workflowManagementService.getChildsCountForWorkflowCategory(category);
        }

        public long getChildsCountForWorkflow(Workflow workflow)
                        throws RemoteException, DunesServerException {
                log.trace("--getChildsCountForWorkflow() called.");
                return runtimeService.getChildsCountForWorkflow(workflow);
        }

        public long getChildsCountForWorkflowToken(WorkflowToken token)
                        throws RemoteException, DunesServerException {
                log.trace("--getChildsCountForWorkflowToken() called.");
                return runtimeService.getChildsCountForWorkflowToken(token);
        }

        /**
         * Replaces the credential of the token with this id by the given user token. This facade
         * does not compare principals here.
         */
        public void changeWorkflowTokenCredential(String wfTokenId, IUserToken user)
                        throws RemoteException, DunesServerException {
                log.trace("--changeWorkflowTokenCredential() called.");
                runtimeService.changeWorkflowTokenCredential(wfTokenId, user);
        }

        /**
         * Purges tokens grouped by distinct workflow id, as the runtime service defines it.
         */
        public void purgeWorkflowTokensByDistinctWorkflowId()
                        throws RemoteException, DunesServerException {
                log.trace("--purgeWorkflowTokensByDistinctWorkflowId() called.");
                runtimeService.purgeWorkflowTokensByDistinctWorkflowId();
        }

        /**
         * Configuration categories and items are forwarded to configService. Items can also be
         * read by name or by category.
         */
        public ConfigCategory insertConfigCategory(ConfigCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--insertConfigCategory() called.");
                return configService.insertConfigCategory(category);
        }

        public void updateConfigCategory(ConfigCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--updateConfigCategory() called.");
                configService.updateConfigCategory(category);
        }

        public void deleteConfigCategory(ConfigCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--deleteConfigCategory() called.");
                configService.deleteConfigCategory(category);
        }

        public Collection<ConfigCategory> getAllConfigCategorys()
                        throws RemoteException, DunesServerException {
                log.trace("--getAllConfigCategorys() called.");
                return configService.getAllConfigCategorys();
        }

        public ConfigCategory getConfigCategory(ConfigItem item)
                        throws RemoteException, DunesServerException {
                log.trace("--getConfigCategory(ConfigItem) called.");
                return configService.getConfigCategory(item);
        }

        public ConfigItem getConfigItemForName(String name)
                        throws RemoteException, DunesServerException {
                log.trace("--getConfigItemForName() called.");
                return configService.getConfigItemForName(name);
        }

        public ConfigItem insertConfigItem(ConfigItem item) throws RemoteException,
                        DunesServerException {
                log.trace("--insertConfigItem() called.");
                return configService.insertConfigItem(item);
        }

        public void updateConfigItem(ConfigItem item) throws RemoteException,
                        DunesServerException {
                log.trace("--updateConfigItem() called.");
                configService.updateConfigItem(item);
        }

        public void deleteConfigItem(ConfigItem item) throws RemoteException,
                        DunesServerException {
                log.trace("--deleteConfigItem() called.");
                configService.deleteConfigItem(item);
        }

        public Collection<ConfigItem> getAllConfigItems() throws RemoteException,
                        DunesServerException {
                log.trace("--getAllConfigItems() called.");
                return configService.getAllConfigItems();
        }

        public Collection<ConfigItem> getConfigItems(ConfigCategory category)
                        throws RemoteException, DunesServerException {
                log.trace("--getConfigItems(Category) called.");
                return configService.getConfigItems(category);
        }

        /**
         * Task lookups by id go straight to the store, with no session token and no task center
         * involvement.
         */
        public Task getTaskForId(String id) throws RemoteException,
                        DunesServerException {
                log.trace("--getTaskForId() called.");
                return taskService.getTaskForId(id);
        }

        /**
         * Stores the task with the current session's token. The task center is then told about the
         * returned task, not the argument, so it sees whatever the service set on insert.
         */
        public Task insertTask(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--insertTask() called.");
                Task newTask = taskService.insertTask(task, currentUserToken());
                taskCenter.taskHasBeenInserted(newTask);
                return newTask;
        }

        /**
         * A null task is silently ignored. Otherwise the store is updated first and the task
         * center is told afterwards, with the same object.
         */
        public void updateTask(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--updateTask() called.");
                if (null != task) {
                    taskService.updateTask(task, currentUserToken());
                    taskCenter.taskHasBeenUpdated(task);
                }
        }

        /**
         * Writes only the state and last execution date. It neither uses the session token nor
         * notifies the task center.
         */
        public void updateTaskState(Task task, int state, Date lastExecutionDate) throws RemoteException,
                        DunesServerException {
                log.trace("--updateTask() called.");
                taskService.updateTaskState(task, state, lastExecutionDate);
        }

        /**
         * Like updateTask, a null task is ignored, and the task center learns of the removal only
         * after the store deleted it.
         */
        public void deleteTask(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--deleteTask() called.");
                if (null != task) {
                    taskService.deleteTask(task, currentUserToken());
                    taskCenter.taskHasBeenRemoved(task);
                }
        }

        /**
         * The task center is told only when the service returns a suspended task. A null result
         * ends the call with no error.
         */
        public void suspendTask(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--suspendTask() called.");
                Task suspendedTask = taskService.suspendTask(task, currentUserToken());
                if (null != suspendedTask) {
                    taskCenter.suspendTask(suspendedTask);
                }
        }

        /**
         * Resumes in the same way: the task center acts only on a non-null task returned by the
         * service.
         */
        public void resumeTask(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--resumeTask() called.");
                Task resumedTask = taskService.resumeTask(task, currentUserToken());
                if (null != resumedTask) {
                    taskCenter.resumeTask(resumedTask);
                }
        }

        public Collection<Task> getAllTasks() throws RemoteException,
                        DunesServerException {
                log.trace("--getAllTasks() called.");
                return taskService.getAllTasks();
        }

        /**
         * Tasks in a date range come from taskService. Both dates are passed unchanged.
         */
        public Collection<Task> getTasksFromDateToDate(Date from, Date to) throws RemoteException, DunesServerException {
             log.trace("--getTasksFromDateToDate() called.");
             return taskService.getTasksFromDateToDate(from, to);
         }

        public Collection<Task> getTasks(Workflow workflow) throws RemoteException,
                        DunesServerException {
                log.trace("--getTasks(Workflow) called.");
                return taskService.getTasks(workflow);
        }

        public Collection<WorkflowToken> getWorkflowTokens(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--getWorkflowTokens(Task) called.");
                return taskService.getWorkflowTokens(task);
        }

        public long getChildsCountForTask(Task task) throws RemoteException,
                        DunesServerException {
                log.trace("--getChildsCountForTask() called.");
                return taskService.getChildsCountForTask(task);
        }

        /**
         * Orphaned tasks come from the cluster failover service without a session check.
         */
        public Collection<Task> getTasksOrphaned() {
            log.trace("--getTasksOrphaned() called.");
            return clusterFailoverService.getTasksOrphaned();
        }

        /**
         * Plugin search whose result is never null: a null result becomes an empty
         * DunesQueryResult and null elements become an empty list. The two SDK exceptions reach
         * the caller, but any other exception, including DunesServerException, is turned into an
         * empty result with count 0 and logged as a warning. Example: a plugin throwing a
         * RuntimeException yields an empty list instead of an error.
         */
        @SuppressWarnings("unchecked")
        public DunesQueryResult find(String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException,
                        RemoteException, DunesServerException {
                log.trace("--find() called.");
                DunesQueryResult ret = null;
                try {
                        ret = sdkModulesService.find(type, query, context);
                        if (ret == null) {
                                ret = new DunesQueryResult();
                        }
                        List<?> result = ret.getElements();
                        if (result == null) {
                                result = new ArrayList();
                        }
                        ret.setElements(result);
                }catch (SDKNoSuchTypeException ex) {
                        throw ex;
                }catch (SDKFinderException ex) {
                        throw ex;
                }catch(Exception ex) {
                        ret = new DunesQueryResult(new Vector(),0);
                        log.warn("Unable to execute find on plugin: " + ex.getMessage());
                        if(log.isDebugEnabled()) {
                                log.debug("Unable to execute find on plugin", ex);
                        }
                }
                return ret;
        }

        /**
         * Unlike find, nothing is replaced or caught here. A null object and every exception reach
         * the caller as the service produced them.
         */
        public Object findForId(String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException,
                        RemoteException, DunesServerException {
                log.trace("--findForId() called.");
                return sdkModulesService.findForId(type, id, context);
        }

        /**
         * Only a null result is replaced, by an empty list. Exceptions are not caught.
         */
        public List<FinderResult> findRelation(String parentType, String parentId, String relationName, ConvertorContext context) throws SDKNoSuchTypeException,
                        SDKFinderException, RemoteException, DunesServerException {
                log.trace("--findRelation called.");
                List<FinderResult> result = sdkModulesService.findRelation(parentType, parentId, relationName, context);
                if (result == null) {
                        result = new ArrayList<FinderResult>();
                }
                return result;
        }

        /**
         * The int answer comes from the SDK service unchanged.
         */
        public int hasChildrenInRelation(String parentType, String parentId, String relationName) throws SDKNoSuchTypeException, SDKFinderException,
                        RemoteException, DunesServerException {
                log.trace("--hasChildrenInRelation() called.");
                return sdkModulesService.hasChildrenInRelation(parentType, parentId, relationName);
        }

        /**
         * Invalidation works on one object by type and id, or on a whole plugin by name in the
         * next method.
         */
        public void invalidateSDKObject(String type, String id) throws SDKNoSuchTypeException, SDKFinderException, RemoteException,
                        DunesServerException {
                log.trace("--invalidateSDKObject() called.");
                sdkModulesService.invalidateSDKObject(type, id);
        }

        public void invalidateSDKPlugin(String plugin) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
                log.trace("--invalidateSDKPlugin() called.");
                sdkModulesService.invalidateSDKPlugin(plugin);
        }

        /**
         * Type metadata calls return the SDK service's arrays unchanged, and any of them may throw
         * SDKNoSuchTypeException for an unknown type.
         */
        public String[] getAvailableTypes() throws RemoteException, DunesServerException {
                log.trace("--getAvailableTypes() called.");
                return sdkModulesService.getAvailableTypes();
        }

        public FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
                log.trace("--getAttributesForType() called.");
                return sdkModulesService.getAttributesForType(type);
        }

        public SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
                log.trace("--getRelationsForType() called.");
                return sdkModulesService.getRelationsForType(type);
        }

        public FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
                log.trace("--getEventsForType() called.");
                return sdkModulesService.getEventsForType(type);
        }

        public byte[] getImageDataForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException {
                log.trace("--getImageDataForType() called.");
                return sdkModulesService.getImageDataForType(type);
        }

        public ModuleInfo[] getAllModuleInfo() throws RemoteException, DunesServerException {
                log.trace("--getAllModuleInfo() called.");
                return sdkModulesService.getAllModuleInfo();
        }

        /**
         * Runs a named command on a plugin module. A failure is reported as
         * SDKModuleExecuteCommandException.
         */
        public void executePluginCommand(String moduleName, String cmd) throws SDKModuleExecuteCommandException, RemoteException, DunesServerException {
                log.trace("--executePluginCommand() called.");
                sdkModulesService.executePluginCommand(moduleName, cmd);
        }

        /**
         * Access-rights entries are read by owner id and written one at a time through
         * accessRightsService.
         */
        public Collection<AccessRights> getAccessRights(String ownerId) throws RemoteException, DunesServerException {
                log.trace("--getAccessRights() called.");
                return accessRightsService.getAccessRights(ownerId);
        }

        public AccessRights insertAccessRights(AccessRights ar) throws RemoteException, DunesServerException {
                log.trace("--insertAccessRights() called.");
                return accessRightsService.insertAccessRights(ar);
        }

        public void updateAccessRights(AccessRights ar) throws RemoteException, DunesServerException {
                log.trace("--updateAccessRights() called.");
                accessRightsService.updateAccessRights(ar);
        }

        public void deleteAccessRights(AccessRights ar) throws RemoteException, DunesServerException {
                log.trace("--deleteAccessRights() called.");
                accessRightsService.deleteAccessRights(ar);
        }

        /**
         * LDAP search runs a DunesQuery through the user management service. Single elements and
         * users are read by distinguished name.
         */
        public DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException {
                log.trace("--getAllLdapElements() called.");
                return userManagementService.searchLdapElements(query);
        }

        public LdapElement getLdapElement(String dn) throws RemoteException, DunesServerException {
                log.trace("--getLdapElement() called.");
                return userManagementService.getLdapElement(dn);
        }

        public LdapUser getLdapUser(String dn) throws RemoteException, DunesServerException {
                log.trace("--getLdapUser() called.");
                return userManagementService.getLdapUser(dn);
        }

        /**
         * Web views are forwarded to webViewService and can be looked up by id, name or URL
         * folder.
         */
        public WebView getWebViewForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getWebViewForId() called.");
                return webViewService.getWebViewForId(id);
        }

        public WebView insertWebView(WebView webView) throws RemoteException, DunesServerException {
                log.trace("--insertWebView() called.");
                return webViewService.insertWebView(webView);
        }

        public WebView insertNewWebView(WebView webView, WebViewContent wvContent, VersionHistory vh) throws RemoteException, DunesServerException {
                log.trace("--insertNewWebView() called.");
                return webViewService.insertNewWebView(webView, wvContent, vh);
        }

        /**
         * Import takes the web view with its content, version history and signature, like the
         * other imports.
         */
        public WebView importWebView(WebView webView, WebViewContent wvContent, VersionHistory vh, ContentSignature sig) throws RemoteException,
                        DunesServerException {
                log.trace("--importWebView() called.");
                return webViewService.importWebView(webView, wvContent, vh, sig);
        }

        public void updateWebViewOnly(WebView webView) throws RemoteException, DunesServerException {
                log.trace("--updateWebViewOnly() called.");
                webViewService.updateWebViewOnly(webView);
        }

        public void deleteWebView(WebView webView) throws RemoteException, DunesServerException {
                log.trace("--deleteWebView() called.");
                webViewService.deleteWebView(webView);
        }

        public Collection<WebView> getAllWebViews() throws RemoteException, DunesServerException {
                log.trace("--getAllWebViews() called.");
                return webViewService.getAllWebViews();
        }

        public WebView getWebViewForName(String name) throws RemoteException, DunesServerException {
                log.trace("--getWebViewForName() called.");
                return webViewService.getWebViewForName(name);
        }

        public WebView getWebViewForUrlFolder(String urlFolder) throws RemoteException, DunesServerException {
                log.trace("--getWebViewForUrlFolder() called.");
                return webViewService.getWebViewForUrlFolder(urlFolder);
        }

        public WebViewContent getWebViewContent(WebView webView) throws RemoteException, DunesServerException {
                log.trace("--getWebViewContent() called.");
                return webViewService.getWebViewContent(webView);
        }

        public void updateWebViewWithContent(WebView webView, WebViewContent wvContent) throws RemoteException, DunesServerException {
                log.trace("--updateWebViewWithContent() called.");
                webViewService.updateWebViewWithContent(webView, wvContent);
        }

        /**
         * Package records are forwarded to packageService, using the fully qualified Package type
         * so it does not clash with java.lang.Package.
         */
        @Override
        public ch.dunes.model.pkg.Package getPackageForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getPackageForId() called.");
                return packageService.getPackageForId(id);
        }

        @Override
        public ch.dunes.model.pkg.Package insertPackage(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
                log.trace("--insertPackage() called.");
                return packageService.insertPackage(pkg);
        }

        @Override
        public ch.dunes.model.pkg.Package insertNewPackage(ch.dunes.model.pkg.Package pkg, PackageContent pkgContent) throws RemoteException, DunesServerException {
                log.trace("--insertNewPackage() called.");
                return packageService.insertNewPackage(pkg, pkgContent);
        }

        @Override
        public void updatePackageOnly(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
                log.trace("--updatePackageOnly() called.");
                packageService.updatePackageOnly(pkg);
        }

        @Override
        public void deletePackage(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
                log.trace("--deletePackage() called.");
                packageService.deletePackage(pkg);
        }

        @Override
        public Collection<ch.dunes.model.pkg.Package> getAllPackages() throws RemoteException, DunesServerException {
                log.trace("--getAllPackages() called.");
                return packageService.getAllPackages();
        }

        @Override
        public Collection<ch.dunes.model.pkg.Package> getPackagesForObjectId(String objectId) throws RemoteException, DunesServerException {
                log.trace("--getPackagesForObjectId() called.");
                return packageService.getPackagesForObjectId(objectId);
        }

        @Override
        public ch.dunes.model.pkg.Package getPackageForName(String name) throws RemoteException, DunesServerException {
                log.trace("--getPackageForName() called.");
                return packageService.getPackageForName(name);
        }

        @Override
        public PackageContent getPackageContent(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException {
                log.trace("--getPackageContent() called.");
                return packageService.getPackageContent(pkg);
        }

        @Override
        public void updatePackageWithContent(ch.dunes.model.pkg.Package pkg, PackageContent pkgContent) throws RemoteException, DunesServerException {
                log.trace("--updatePackageWithContent() called.");
                packageService.updatePackageWithContent(pkg, pkgContent);
        }

        /**
         * Package listings come from the import service, split into library and custom packages.
         */
        public PackageInfo[] getLibraryPackageInfos() throws DunesServerException, RemoteException {

                log.trace("--getLibraryPackageInfos() called.");
                return packageImportService.getLibraryPackageInfos();

        }

        public PackageInfo[] getCustomPackageInfos() throws DunesServerException, RemoteException {

                log.trace("--getCustomPackageInfos() called.");
                return packageImportService.getCustomPackageInfos();

        }

        /**
         * A package import can be read from uploaded bytes or, in the next method, from a file
         * path on the server.
         */
        public PackageImport extractPackageImportFromFileData(byte[] datas) throws DunesServerException, RemoteException {

                log.trace("--extractPackageImportFromFileData() called.");
                return packageImportService.extractPackageImportFromFileData(datas);

        }

        public PackageImport extractPackageImportFromServerFile(String filePath) throws DunesServerException, RemoteException {

                log.trace("--extractPackageImportFromServerFile() called.");
                return packageImportService.extractPackageImportFromServerFile(filePath);

        }

        /**
         * This facade is handed to the import service together with the parsed import.
         */
        public ch.dunes.model.pkg.Package importPackage(PackageImport packageImport) throws DunesServerException, RemoteException {

                log.trace("--importPackage() called.");
                return packageImportService.importPackage(packageImport, this);

        }

        public void cancelImportPackage(PackageImport packageImport) throws DunesServerException, RemoteException {

                log.trace("--cancelImportPackage() called.");
                packageImportService.cancelImportPackage(packageImport);

        }

        /**
         * Both export overloads hand this facade to the import service. They differ only in how
         * the export options are given.
         */
        public byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] certificate, PackageExportOption options) throws DunesServerException,
                        RemoteException {

                log.trace("--getExportDataForPackage() called.");
                return packageImportService.getExportDataForPackage(pkg, certificate, options, this);

        }

        /**
         * Legacy variant taking the export operations as a string.
         */
        public byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] certificate, String operations) throws DunesServerException,
                        RemoteException {

                log.trace("--getExportDataForPackage(LEGACY) called.");
                return packageImportService.getExportDataForPackage(pkg, certificate, operations, this);

        }

        /**
         * Queries name the object type as a string. Workflow tokens have their own query method.
         */
        public DunesQueryResult findForQuery(String dunesObjectName, DunesQuery query) throws RemoteException, DunesServerException {
                log.trace("--findForQuery() called.");
                return queryService.findForQuery(dunesObjectName, query);
        }

        public DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws RemoteException, DunesServerException {
                log.trace("--findWorkflowTokensForQuery() called.");
                return queryService.findWorkflowTokensForQuery(query);
        }

        public Collection<IModelObject> findAll(String dunesObjectName) throws RemoteException, DunesServerException {
                log.trace("--findAll() called.");
                return queryService.findAll(dunesObjectName);
        }

        /**
         * Every exception, checked or not, is logged with its cause and replaced by a
         * DunesServerException that carries only a fixed message.
         */
        public X509Certificate[] getAvailableCertificates() throws DunesServerException, RemoteException {
                try {
                        return certificateManagementService.getAvailableCertificates();
                }catch (Exception ex) {
                        log.error("Unable to get available certificates", ex);
                        throw new DunesServerException("Unable to get available certificates");
                }
        }

        /**
         * The other certificate calls are forwarded without wrapping, so their exceptions reach
         * the caller unchanged.
         */
        public boolean importCertificate(X509Certificate cert, boolean overwrite) throws DunesServerException, RemoteException {
                return certificateManagementService.importCertificate(cert, overwrite);
        }

        public boolean removeCertificate(X509Certificate cert) throws DunesServerException, RemoteException {
                return certificateManagementService.removeCertificate(cert);
        }

        public X509Certificate getSelfCertificate() throws DunesServerException, RemoteException {
                return certificateManagementService.getSelfCertificate();
        }

        public byte[] createSelfCertificateSigningRequest() throws DunesServerException, RemoteException {
                return certificateManagementService.createSelfCertificateSigningRequest();
        }

        /**
         * Custom properties are forwarded to customPropertyService, which also lists the allowed
         * keys.
         */
        @Override
        public CustomProperty getCustomPropertyForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getCustomPropertyForId() called.");
                return customPropertyService.getCustomPropertyForId(id);
        }

        @Override
        public CustomProperty insertCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException {
                log.trace("--insertCustomProperty() called.");
                return customPropertyService.insertCustomProperty(cp);
        }

        @Override
        public void updateCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException {
                log.trace("--updateCustomProperty() called.");
                customPropertyService.updateCustomProperty(cp);
        }

        @Override
        public void deleteCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException {
                log.trace("--deleteCustomProperty() called.");
                customPropertyService.deleteCustomProperty(cp);
        }

        @Override
        public Collection<String> getAllCustomPropertyPossibleKeys() throws RemoteException, DunesServerException {
                log.trace("--getAllCustomPropertyPossibleKeys() called.");
                return customPropertyService.getAllCustomPropertyPossibleKeys();
        }

        /**
         * Configuration elements, their content and their categories are forwarded to
         * configElementService.
         */
        @Override
        public ConfigurationElement getConfigurationElementForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getConfigurationElementForId() called.");
                return configElementService.getConfigurationElementForId(id);
        }

        @Override
        public ConfigurationElement insertConfigurationElement(ConfigurationElement configElt) throws RemoteException, DunesServerException {
                log.trace("--insertConfigurationElement() called.");
                return configElementService.insertConfigurationElement(configElt);
        }

        @Override
        public void updateConfigurationElementOnly(ConfigurationElement configElt) throws RemoteException, DunesServerException {
                log.trace("--updateConfigurationElementOnly() called.");
                configElementService.updateConfigurationElementOnly(configElt);
        }

        @Override
        public void deleteConfigurationElement(ConfigurationElement configElt) throws RemoteException, DunesServerException {
                log.trace("--deleteConfigurationElement() called.");
                configElementService.deleteConfigurationElement(configElt);
        }

        @Override
        public ConfigurationElement insertNewConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh)
                        throws RemoteException, DunesServerException {
                log.trace("--insertNewConfigurationElement() called.");
                return configElementService.insertNewConfigurationElement(configElt, configEltContent, vh);
        }

        @Override
        public List<ConfigurationElement> getConfigurationElements(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getConfigurationElements() called.");
                return configElementService.getConfigurationElements(category);
        }

        /**
         * Import adds ConfigurationImportOptions to the usual content, history and signature
         * arguments.
         */
        @Override
        public ConfigurationElement importConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh,
                        ContentSignature sig, ConfigurationImportOptions options) throws RemoteException, DunesServerException {
                log.trace("--importConfigurationElement() called.");
                return configElementService.importConfigurationElement(configElt, configEltContent, vh, sig, options);
        }

        @Override
        public ConfigurationElementContent getConfigurationElementContent(ConfigurationElement configElt) throws RemoteException, DunesServerException {
                log.trace("--getConfigurationElementContent() called.");
                return configElementService.getConfigurationElementContent(configElt);
        }

        @Override
        public void updateConfigurationElementWithContent(ConfigurationElement configElt, ConfigurationElementContent configEltContent) throws RemoteException,
                        DunesServerException {
                log.trace("--updateConfigurationElementWithContent() called.");
                configElementService.updateConfigurationElementWithContent(configElt, configEltContent);
        }

        @Override
        public ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--insertConfigurationElementCategory() called.");
                return configElementService.insertConfigurationElementCategory(category);
        }

        @Override
        public void updateConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--updateConfigurationElementCategory() called.");
                configElementService.updateConfigurationElementCategory(category);
        }

        @Override
        public void deleteConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--deleteConfigurationElementCategory() called.");
                configElementService.deleteConfigurationElementCategory(category);
        }

        @Override
        public List<ConfigurationElementCategory> getRootConfigurationElementCategorys() throws RemoteException, DunesServerException {
                log.trace("--getRootConfigurationElementCategorys() called.");
                return configElementService.getRootConfigurationElementCategorys();
        }

        @Override
        public ConfigurationElementCategory getConfigurationElementCategory(ConfigurationElement configElt) throws RemoteException, DunesServerException {
                log.trace("--getConfigurationElementCategory() called.");
                return configElementService.getConfigurationElementCategory(configElt);
        }

        @Override
        public ConfigurationElementCategory getParentConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getParentConfigurationElementCategory() called.");
                return configElementService.getParentConfigurationElementCategory(category);
        }

        @Override
        public List<ConfigurationElementCategory> getConfigurationElementCategorys(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getConfigurationElementCategorys() called.");
                return configElementService.getConfigurationElementCategorys(category);
        }

        @Override
        public long getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getChildsCountForConfigurationElementCategory() called.");
                return configElementService.getChildsCountForConfigurationElementCategory(category);
        }

        /**
         * Resource elements, their content and their categories are forwarded to
         * resElementService.
         */
        @Override
        public ResourceElement getResourceElementForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getResourceElementForId() called.");
                return resElementService.getResourceElementForId(id);
        }

        @Override
        public ResourceElement insertResourceElement(ResourceElement resElt) throws RemoteException, DunesServerException {
                log.trace("--insertResourceElement() called.");
                return resElementService.insertResourceElement(resElt);
        }

        @Override
        public void updateResourceElementOnly(ResourceElement resElt) throws RemoteException, DunesServerException {
                log.trace("--updateResourceElementOnly() called.");
                resElementService.updateResourceElementOnly(resElt);
        }

        @Override
        public void deleteResourceElement(ResourceElement resElt) throws RemoteException, DunesServerException {
                log.trace("--deleteResourceElement() called.");
                resElementService.deleteResourceElement(resElt);
        }

        @Override
        public ResourceElement insertNewResourceElement(ResourceElement resElt, ResourceElementContent resEltContent, VersionHistory vh) throws RemoteException,
                        DunesServerException {
                log.trace("--insertNewResourceElement() called.");
                return resElementService.insertNewResourceElement(resElt, resEltContent, vh);
        }

        @Override
        public List<ResourceElement> getResourceElements(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getResourceElements() called.");
                return resElementService.getResourceElements(category);
        }

        @Override
        public ResourceElement importResourceElement(ResourceElement resElt, ResourceElementContent resEltContent, VersionHistory vh, ContentSignature sig) throws RemoteException,
                        DunesServerException {
                log.trace("--importResourceElement() called.");
                return resElementService.importResourceElement(resElt, resEltContent, vh, sig);
        }

        @Override
        public ResourceElementContent getResourceElementContent(ResourceElement resElt) throws RemoteException, DunesServerException {
                log.trace("--getResourceElementContent() called.");
                return resElementService.getResourceElementContent(resElt);
        }

        @Override
        public void updateResourceElementWithContent(ResourceElement resElt, ResourceElementContent resEltContent) throws RemoteException, DunesServerException {
                log.trace("--updateResourceElementWithContent() called.");
                resElementService.updateResourceElementWithContent(resElt, resEltContent);
        }

        /**
         * Calls the same service method as updateResourceElementWithContent, but returns the
         * content that method gives back. The void variant discards it.
         */
        @Override
        public ResourceElementContent updateAndGetResourceElementContent(ResourceElement resElt, ResourceElementContent resEltContent) throws RemoteException,
                        DunesServerException {
                log.trace("--updateAndGetResourceElementContent() called.");
                return resElementService.updateResourceElementWithContent(resElt, resEltContent);
        }

        @Override
        public ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--insertResourceElementCategory() called.");
                return resElementService.insertResourceElementCategory(category);
        }

        @Override
        public void updateResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--updateResourceElementCategory() called.");
                resElementService.updateResourceElementCategory(category);
        }

        @Override
        public void deleteResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--deleteResourceElementCategory() called.");
                resElementService.deleteResourceElementCategory(category);
        }

        @Override
        public List<ResourceElementCategory> getRootResourceElementCategorys() throws RemoteException, DunesServerException {
                log.trace("--getRootResourceElementCategorys() called.");
                return resElementService.getRootResourceElementCategorys();
        }

        @Override
        public ResourceElementCategory getResourceElementCategory(ResourceElement resElt) throws RemoteException, DunesServerException {
                log.trace("--getResourceElementCategory() called.");
                return resElementService.getResourceElementCategory(resElt);
        }

        @Override
        public ResourceElementCategory getParentResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getParentResourceElementCategory() called.");
                return resElementService.getParentResourceElementCategory(category);
        }

        @Override
        public List<ResourceElementCategory> getResourceElementCategorys(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getResourceElementCategorys() called.");
                return resElementService.getResourceElementCategorys(category);
        }

        @Override
        public long getChildsCountForResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException {
                log.trace("--getChildsCountForResourceElementCategory() called.");
                return resElementService.getChildsCountForResourceElementCategory(category);
        }

        /**
         * Runs a server action as the current session's user, whose stored token must exist. This
         * facade, the timeout in seconds and the authorization flag are passed along.
         */
        @Override
        public StringRepresentation executeServerAction(String moduleName, String actionName, StringRepresentation[] args, int timeoutInSec, boolean withAuthorization)
                        throws DunesServerException, RemoteException {
                log.trace("--executeServerAction() called.");
                IVcoUserToken vcoUserToken = getVcoUserToken(true);

                return scriptModuleRuntimeService.executeServerAction(moduleName, vcoUserToken, actionName, args, timeoutInSec, withAuthorization, this);
        }

        /**
         * Authorization elements and references are forwarded to authorizationService. References
         * can also be listed by return type.
         */
        @Override
        public AuthorizationElement getAuthorizationElementForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getAuthorizationElementForId() called.");
                return authorizationService.getAuthorizationElementForId(id);
        }

        @Override
        public AuthorizationElement insertAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException {
                log.trace("--insertAuthorizationElement() called.");
                return authorizationService.insertAuthorizationElement(authElt);
        }

        @Override
        public void updateAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException {
                log.trace("--updateAuthorizationElement() called.");
                authorizationService.updateAuthorizationElement(authElt);
        }

        @Override
        public void deleteAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException {
                log.trace("--deleteAuthorizationElement() called.");
                authorizationService.deleteAuthorizationElement(authElt);
        }

        @Override
        public AuthorizationElement getAuthorizationElement(AuthorizationReference authRef) throws RemoteException, DunesServerException {
                log.trace("--getAuthorizationElement() called.");
                return authorizationService.getAuthorizationElement(authRef);
        }

        @Override
        public AuthorizationReference getAuthorizationReferenceForId(String id) throws RemoteException, DunesServerException {
                log.trace("--getAuthorizationReferenceForId() called.");
                return authorizationService.getAuthorizationReferenceForId(id);
        }

        @Override
        public AuthorizationReference insertAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException {
                log.trace("--insertAuthorizationReference() called.");
                return authorizationService.insertAuthorizationReference(authRef);
        }

        @Override
        public void updateAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException {
                log.trace("--updateAuthorizationReference() called.");
                authorizationService.updateAuthorizationReference(authRef);
        }

        @Override
        public void deleteAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException {
                log.trace("--deleteAuthorizationReference() called.");
                authorizationService.deleteAuthorizationReference(authRef);
        }

        @Override
        public List<AuthorizationReference> getAuthorizationReferences(AuthorizationElement authElt) throws RemoteException, DunesServerException {
                log.trace("--getAuthorizationReferences() called.");
                return authorizationService.getAuthorizationReferences(authElt);
        }

        @Override
        public List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType) throws RemoteException, DunesServerException {
                log.trace("--getAuthorizationReferencesForReturnType() called.");
                return authorizationService.getAuthorizationReferencesForReturnType(returnType);
        }

        /**
         * Breakpoints are kept per caller's session id, so each session sees and changes only its
         * own, and disconnect clears them when the session is destroyed.
         */
        @Override
        public Breakpoint addBreakpoint(String workflowId, String elementName, int lineNumber) throws RemoteException, DunesServerException {
                log.trace("--addBreakpoint() called.");
                return debuggerHelper.addBreakpoint(getSessionID(), workflowId, elementName, lineNumber);
        }

        @Override
        public Breakpoint getBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
                log.trace("--getBreakpoint() called.");
                return debuggerHelper.retrieveBreakpoint(getSessionID(), breakpointId);
        }

        /**
         * Lists all breakpoints of the current session, or in the next method only those of one
         * workflow.
         */
        @Override
        public List<Breakpoint> getAllBreakpoints() throws RemoteException, DunesServerException {
                log.trace("--getAllBreakpoints() called.");
                return debuggerHelper.retrieveAllBreakpoints(getSessionID());
        }

        @Override
        public List<Breakpoint> getBreakpointsForWorkflow(String workflowId) throws RemoteException, DunesServerException {
                log.trace("--getAllBreakpointsForWorkflow() called.");
                return debuggerHelper.retrieveBreakpoints(getSessionID(), workflowId);
        }

        @Override
        public void removeBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
                log.trace("--removeBreakpoint() called.");
                debuggerHelper.removeBreakpoint(getSessionID(), breakpointId);
        }

        @Override
        public void removeAllBreakpoints() throws RemoteException, DunesServerException {
                log.trace("--removeAllBreakpoints() called.");
                debuggerHelper.removeAllBreakpoints(getSessionID());
        }

        @Override
        public void enableBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
                log.trace("--enableBreakpoint() called.");
                debuggerHelper.enableBreakpoint(getSessionID(), breakpointId);
        }

        @Override
        public void disableBreakpoint(String breakpointId) throws RemoteException, DunesServerException {
                log.trace("--disableBreakpoint() called.");
                debuggerHelper.disableBreakpoint(getSessionID(), breakpointId);
        }

        /**
         * Debug locations are looked up without a session id, so they are not filtered by caller.
         */
        @Override
        public List<DebugLocation> getAllDebugLocations() throws RemoteException, DunesServerException {
                log.trace("--getAllDebugLocations() called.");
                return debuggerHelper.retrieveAllDebugLocations();
        }

        @Override
        public DebugLocation getDebugLocation(String workflowTokenId) throws RemoteException, DunesServerException {
                log.trace("--getDebugLocation() called.");
                return debuggerHelper.retrieveDebugLocation(workflowTokenId);
        }

        /**
         * Script slot entries are read from a debug location, starting at the given root entry id.
         */
        @Override
        public List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId) throws RemoteException, DunesServerException {
                log.trace("--getScriptSlotEntries() called.");
                return debuggerHelper.getScriptSlotEntries(debugLocationId, rootScriptSlotEntryId);
        }

        /**
         * A null token is replaced by the current session's token, which must then exist. A
         * non-null token is used as given, with no principal comparison as in executeWorkflow.
         */
        @Override
        public WorkflowToken debugWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, DebugOptions options) throws RemoteException, DunesServerException {
                log.trace("--debugWorkflow() called.");
                IUserToken userTokenToUse = userToken;
                if (userTokenToUse == null) {
                        userTokenToUse = getVcoUserToken(true);
                }
                return runtimeService.debugWorkflow(workflow, attributes, userTokenToUse, options);
        }

        /**
         * Resume, suspend and the step controls each act on one debug location id, not on the
         * session.
         */
        @Override
        public void resume(String debugLocationId) throws RemoteException, DunesServerException {
                log.trace("--resume() called.");
                debuggerHelper.resume(debugLocationId);
        }

        @Override
        public void suspend(String debugLocationId) throws RemoteException, DunesServerException {
                log.trace("--suspend() called.");
                debuggerHelper.suspend(debugLocationId);
        }

        @Override
        public void stepInto(String debugLocationId) throws RemoteException, DunesServerException {
                log.trace("--stepInto() called.");
                debuggerHelper.stepInto(debugLocationId);
        }

        @Override
        public void stepOver(String debugLocationId) throws RemoteException, DunesServerException {
                log.trace("--stepOver() called.");
                debuggerHelper.stepOver(debugLocationId);
        }

        @Override
        public void stepReturn(String debugLocationId) throws RemoteException, DunesServerException {
                log.trace("--stepReturn() called.");
                debuggerHelper.stepReturn(debugLocationId);
        }

        /**
         * Evaluates a script at a debug location and returns the string result from the debugger.
         */
        @Override
        public String evalScript(String debugLocationId, String script) throws RemoteException, DunesServerException {
                log.trace("--evalScript() called.");
                return debuggerHelper.evalScript(debugLocationId, script);
        }

        /**
         * Applies changed token attributes at a debug location, with no trace line.
         */
        @Override
        public void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes) throws RemoteException, DunesServerException {
                debuggerHelper.applyAttributes(debugLocationId, attributes);
        }

        /**
         * Debug mode is stored as a string. Boolean.parseBoolean maps only a case-insensitive
         * "true" to true, so null or any other text counts as off.
         */
        public boolean isInDebugMode() throws RemoteException, DunesServerException {
                log.trace("--isInDebugMode() called.");
                String debugMode = debuggerHelper.getDebugMode();
                return Boolean.parseBoolean(debugMode);
        }

        /**
         * Writes only when the requested value differs from the current one. Example: stored value
         * null and value false → isInDebugMode is false, so nothing is written.
         */
        public void setDebugMode(boolean value) throws RemoteException, DunesServerException {
                log.trace("--setDebugMode() called.");
                if (isInDebugMode() != value) {
                        debuggerHelper.setDebugMode(Boolean.toString(value));
                }
        }

        /**
         * Asks the optional mode checker whether the method id is allowed. A refusal reaches the
         * caller as the checker's exception.
         */
        public void checkIfMethodAllowed(String methodId) throws RemoteException, DunesServerException {
                serverModeChecker.checkIfMethodAllowed(methodId);
        }

        /**
         * Logged at info level with mode and text, then broadcast through the JMS helper.
         */
        public void sendAdminMessage(int mode, String text) throws RemoteException, DunesServerException {
                log.info("--sendAdminMessage() called, mode[" + mode + "], text[" + text + "]");
                jmsHelper.sendAdminMessage(mode, text);
        }

        /**
         * Copies the values of the shared VSOFactorySessionInfo.sessions table into a new list, so
         * the caller gets a snapshot it can change without touching that table.
         */
        public List<String> getActiveSessions() throws RemoteException, DunesServerException
        {
                log.trace("--getActiveSessions() called.");
                ArrayList<String> connectedUsers = new ArrayList<String>();
                Enumeration<String> values = VSOFactorySessionInfo.sessions.elements();
                while( values.hasMoreElements() )
                {
                        connectedUsers.add( values.nextElement() );
                }
                return connectedUsers;
        }

        /**
         * A LockingException from the locking service is wrapped in DunesServerException with the
         * exception kept as its cause.
         */
        public LockingInfo tryLockRemote(String id, String owner, String descirption, String uri) throws RemoteException, DunesServerException {
                try {
                        return lockingService.tryLock(id, owner, descirption, uri);
                }catch (LockingException e) {
                        throw new DunesServerException(e);
                }
        }

        /**
         * Unlocking rewraps LockingException the same way as tryLockRemote.
         */
        public void unlockRemote(LockingInfo lock) throws RemoteException, DunesServerException {
                try {
                        lockingService.unlock(lock);
                }catch (LockingException e) {
                        throw new DunesServerException(e);
                }

        }

        /**
         * The description, presence and listing calls below are not wrapped and return the locking
         * service's answers unchanged.
         */
        public String getLockDescriptionRemote(String id) throws RemoteException, DunesServerException {
                return lockingService.getLockDescription(id);
        }

        public boolean hasLockRemote(String id) throws RemoteException, DunesServerException {
                return lockingService.hasLock(id);
        }

        public LockingInfo[] getAllLockingInfo() throws RemoteException, DunesServerException {
                return lockingService.getAllLockingInfo();
        }

        /**
         * Boolean.getBoolean is true only when the system property exists and equals "true",
         * ignoring case. An unset property leaves smart clients allowed.
         */
        private boolean isSmartClientDisable() {
                return Boolean.getBoolean("com.vmware.o11n.smart-client-disabled");
        }

        /**
         * Looks up a workflow category by id through the management service, with no trace line.
         */
        public WorkflowCategory getWorkflowCategoryForId(String categoryId) throws RemoteException,
        DunesServerException {

            return workflowManagementService.getWorkflowCategoryForId(categoryId);
        }

        /**
         * Compares a token with the current session's user. An authenticated IVcoUserToken is
         * compared with the session token itself. An unauthenticated one, or any other IUserToken,
         * is compared with the input token stored on the session user. Equality is whatever equals
         * those token types define.
         */
        public boolean isSameToken(IUserToken token) throws RemoteException, DunesServerException {
            IVcoUserToken vcoUserToken = getVcoUserToken(true);
            IUserToken inputUserToken = vcoUserToken.getVcoUser().getInputUserToken();
            if(token instanceof IVcoUserToken) {
                if(((IVcoUserToken)token).isAuthenticated()) {
                    return vcoUserToken.equals(token);
                }else {
                    return inputUserToken.equals(token);
                }
            }else {
                return inputUserToken.equals(token);
            }

        }

        /**
         * A user is valid when the security service returns a token for the credentials. A null
         * return means invalid.
         */
        public boolean isValidUser(IUserToken ut) throws RemoteException, DunesServerException {
            return null != securityService.authenticate(ut, false);
        }

        /**
         * Resolves the user's token by session or by authenticating again, then turns the rights
         * character into actions through AccessRightsActions; authenticate passes 'r'. When no
         * token can be obtained, the answer is false rather than an exception.
         */
        @Override
        public boolean hasAccessRights(final IAccessRightsOwner owner, final VSOUser user, final char rights)
        {
            IVcoUserToken userToken = getVcoUserTokenForVSOUser(user);

            if (userToken != null) {

                return accessVerifier.hasRights(owner.getObjectHandle(), userToken, AccessRightsActions.getActionsFor(rights));
            } else {
                log.debug(String.format("No active session detected for %s, nor can the user be authenticated.", user));
                return false;
            }
        }

        /**
         * Ownership check with the same token resolution as hasAccessRights. canAnswer also relies
         * on it for workflow inputs.
         */
        @Override
        public boolean isOwnedByUser(final IAccessRightsOwner target, final VSOUser user) throws RemoteException
        {
            IVcoUserToken userToken = getVcoUserTokenForVSOUser(user);

            if (userToken != null) {
                return accessVerifier.isOwner(target.getObjectHandle(), userToken);
            } else {
                if(log.isDebugEnabled()) {
                    log.debug(String.format("No active session detected for %s, nor can the user be authenticated.", user));
                }
                return false;
            }
        }

        /**
         * Resolution order: first the token stored for the user's session id. If that session has
         * no stored token, or the user has no session id, the user's input token is authenticated
         * again. Example: a session id whose token is gone still resolves when the input token
         * authenticates.
         */
        private IVcoUserToken getVcoUserTokenForVSOUser(VSOUser user) {
            IVcoUserToken userToken = null;

            if (user.getSessionId() != null) {
                userToken = securityService.loadTokenForSession(user.getSessionId());
                if (userToken == null) {
                    if (log.isDebugEnabled()) {
                        log.debug(String.format("No active session with id %s. ", user.getSessionId()));
                    }
                    userToken = securityService.authenticate(user.getInputUserToken());
                }
            } else {
                userToken = securityService.authenticate(user.getInputUserToken());
            }
            return userToken;
        }

        /**
         * Collects all rights of the user on the object. Without a token, an object with all five
         * flags false is returned, denying everything rather than failing.
         */
        @Override
        public ClientObjectAccessRights getAccessRightsOver(final IAccessRightsOwner owner, final VSOUser user)
        {
            IVcoUserToken userToken = getVcoUserTokenForVSOUser(user);

            if (userToken != null)
            {
                // collect access rights
                return accessVerifier.collectAccessRights(owner.getObjectHandle(), userToken);
            }
            else
            {
                log.debug(String.format("No active session detected for %s, nor can the user be authenticated.", user));

                return new ClientObjectAccessRights(false, false, false, false, false);
            }
        }


        /**
         * Loads the token for the current session id. With throwException true a missing token
         * becomes a DunesServerException naming the session; with false, null is returned.
         */
        private IVcoUserToken getVcoUserToken(boolean throwException) throws DunesServerException, RemoteException {
            String sessionID = getSessionID();
            IVcoUserToken userToken = securityService.loadTokenForSession(sessionID);

            if (throwException && null == userToken) {
                throw new DunesServerException("No active session with id [" + sessionID + "]");
            }
            return userToken;
        }

    /**
     * Returns the local solution user from the security service. No session is needed.
     */
    public VcoSolutionUser getVcoSolutionUser() throws RemoteException {
        return securityService.getLocalVcoSolutionUser();
    }

      /**
       * Registers the delegatable token against the current session id, tying it to the caller's
       * session.
       */
      public void registerDelegateToken(DelegatableUserToken<? extends IUserToken> delegatableToken) throws RemoteException, DunesServerException {
          securityService.registerDelegateTokenFor(getSessionID(), delegatableToken);
      }

            /**
         * Convenience method to return security token for the current user.
         *
         * @return user token for the current user
         *
         * @throws DunesServerException if a token cannot be found
         */
        private IVcoUserToken currentUserToken() throws DunesServerException, RemoteException
        {
            // Always strict: a missing token for the current session throws DunesServerException.
            return currentUserToken(true);
        }

        /**
         * Convenience method to return security token for the current user.
         *
         * @return user token for the current user
         *
         * @throws DunesServerException if a token cannot be found
         */
        private IVcoUserToken currentUserToken(boolean throwException) throws DunesServerException, RemoteException
        {
            // Same lookup as getVcoUserToken(boolean), done through the overload that takes an
            // explicit session id.
            return getVcoUserToken(getSessionID(), throwException);
        }

        /**
         * Convenience method to return security token for a given session id.
         *
         * @param sessionId session id
         * @param throwException flag to throw an exception on missing token
         *
         * @return user token for the session
         *
         * @throws DunesServerException if a token cannot be found
         */
        private IVcoUserToken getVcoUserToken(String sessionId, boolean throwException) throws DunesServerException
        {
            final IVcoUserToken userToken = securityService.loadTokenForSession(sessionId);

            // Only strict mode turns a missing token into an exception. The message names the
            // session id so the failing session can be found in logs.
            if (throwException && null == userToken)
            {
                throw new DunesServerException("No active session with id [" + sessionId + "]");
            }

            return userToken;
        }

    /**
     * Reverting a workflow and restoring a deleted one both go to workflowManagementService.
     * Restore also needs the target category.
     */
    @Override
    public Workflow revertWorkflowToVersion(Workflow element, String version)
            throws RemoteException, DunesServerException {
        return workflowManagementService.revertWorkflowToVersion(element, version);
    }

    @Override
    public Workflow restoreWorkflowFromVersionHistory(String dunesId, WorkflowCategory category)
            throws RemoteException, DunesServerException {
        return workflowManagementService.restoreWorkflowFromVersionHistory(dunesId, category);
    }


    /**
     * Log calls are forwarded to loggingService and declare only RemoteException.
     */
    @Override
    public LogQueryResult fetchLogEvents(LogQuery query) throws RemoteException {
        return loggingService.fetchLogEvents(query);
    }


    /**
     * Purges log events between the two dates at the given severity, as the logging service
     * interprets it.
     */
    @Override
    public void purgeLogs(Date from, Date to, int severity) throws RemoteException {
        loggingService.purgeLogs(from, to, severity);
    }


    /**
     * Inserts one log event with severity, descriptions and originator details, and returns the
     * stored event.
     */
    @Override
    public LogEvent insertLogEvent(int severity, String shortDescription, String longDescription, String originatorUri, String originatorUserName, String originatorId) throws RemoteException {
        return loggingService.insertLogEvent(severity, shortDescription, longDescription, originatorUri, originatorUserName, originatorId);
    }

    @Override
    public void purgeLogEventsByDistinctOriginatorId() throws RemoteException {
        loggingService.purgeLogEventsByDistinctOriginatorId();

    }


    @Override
    public LogEvent getLogEventForId(String id) throws RemoteException {
        return loggingService.getLogEventForId(id);
    }


    /**
     * Removes every log the logging service holds for the given originator id.
     */
    @Override
    public void removeLogForOriginatorId(String originatorId) throws RemoteException {
        loggingService.removeLogForOriginatorId(originatorId);
    }

    /**
     * Server information and the current node's instance id both come from nodeService.
     */
    @Override
    public ServerInfo getServerInfo() {
        return nodeService.getServerInfo();
    }

    /**
     * Sets the running instance id only if it is not yet set. The boolean result comes from the
     * runtime service unchanged.
     */
    @Override
    public boolean updateWorkflowTokenRunningInstanceIdIfNotSet(String tokenId, String runningInstanceId) {
        return runtimeService.updateWorkflowTokenRunningInstanceIdIfNotSet(tokenId, runningInstanceId);
    }

    /**
     * Adoption passes the token id with the new and old instance ids and returns the runtime
     * service's boolean.
     */
    @Override
    public boolean adoptWorkflowToken(String tokenId, String newInstnceId, String oldInstanceId) {
        return runtimeService.adoptWorkflowToken(tokenId, newInstnceId, oldInstanceId);
    }

    /**
     * Task adoption follows the same pattern, with the id passed to taskService as its first
     * argument.
     */
    @Override
    public boolean adoptTask(String tokenId, String newInstnceId, String oldInstanceId) {
        return taskService.adoptTask(tokenId, newInstnceId, oldInstanceId);
    }

    @Override
    public String getCurrentNodeInstanceId() {
        return nodeService.getInstanceId();
    }

    /**
     * Input adoption takes only the input id and the node instance id.
     */
    @Override
    public boolean adoptWorkflowInput(String wfInputId, String nodeInstanceId) {
        return runtimeService.adoptWorkflowInput(wfInputId, nodeInstanceId);
    }

    /**
     * A user may answer an input exactly when isOwnedByUser says they own it. No rights character
     * is checked.
     */
    @Override
    public boolean canAnswer(VSOUser vcoUser, WorkflowInput workflowInput) throws RemoteException {
        return isOwnedByUser(workflowInput, vcoUser);
    }

    /**
     * Tag calls are forwarded to tagFactory, and results come back unchanged.
     */
    @Override
    public List<String> findAllTagsInUse() throws RemoteException,
            DunesServerException {
        return tagFactory.findAllTagsInUse();
    }

    /**
     * The query is given this facade through using() before the tag factory runs it.
     */
    @Override
    public List<Object> queryByTags(TagQuery query) throws RemoteException,
            DunesServerException {
        query.using(this);
        return tagFactory.queryByTags(query);
    }

    @Override
    public TagInstance tag(TagObjectCommand cmd) throws RemoteException,
            DunesServerException {
        return tagFactory.tag(cmd);
    }

    @Override
    public void untag(UntagObjectCommand cmd) throws RemoteException,
            DunesServerException {
        tagFactory.untag(cmd);
    }

    @Override
    public List<TagInstance> findTagsForObject(String uri, SearchScope scope) throws RemoteException,
            DunesServerException {
        return tagFactory.findTagsForObject(uri, scope);
    }

    @Override
    public List<String> findTagNamesByOwner(String owner) {
        return tagFactory.findTagNamesByOwner(owner);
    }

    @Override
    public List<String> findAllTagOwners() {
        return tagFactory.findAllTagOwners();
    }

    @Override
    public List<TagInstance> findTagsByTagNameAndOwner(String tagName, String owner) {
        return tagFactory.findTagsByTagNameAndOwner(tagName, owner);
    }

    /**
     * Removes all tags of the given owner, and importTags below applies an import command. Both go
     * to the tag factory.
     */
    @Override
    public void removeTagsOwnedBy(String owner) throws DunesServerException {
        tagFactory.removeTagsOwnedBy(owner);
    }

    @Override
    public void importTags(ImportTagsCommand cmd) throws DunesServerException {
        tagFactory.importTags(cmd);
    }

    /**
     * Same null handling and error policy as the finder without a QuerySpec. SDK type and finder
     * errors reach the caller; all others become an empty result with count 0 and a warning.
     */
    @SuppressWarnings("unchecked")
    @Override
    public DunesQueryResult find(String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException,
                    RemoteException, DunesServerException {
            log.trace("--find() called.");
            DunesQueryResult ret = null;
            try {
                    ret = sdkModulesService.find(type, query, qs, context);
                    if (ret == null) {
                            ret = new DunesQueryResult();
                    }
                    List<?> result = ret.getElements();
                    if (result == null) {
                            result = new ArrayList();
                    }
                    ret.setElements(result);
            } catch (SDKNoSuchTypeException ex) {
                    throw ex;
            } catch (SDKFinderException ex) {
                    throw ex;
            } catch (Exception ex) {
                    ret = new DunesQueryResult(new Vector(), 0);
                    log.warn("Unable to execute find on plugin: " + ex.getMessage());
                    if (log.isDebugEnabled()) {
                            log.debug("Unable to execute find on plugin", ex);
                    }
            }
            return ret;
    }

    /**
     * As with the form without a QuerySpec, nothing is replaced or caught, and the service's
     * result and exceptions reach the caller.
     */
    @Override
    public Object findForId(String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException,
                    RemoteException, DunesServerException {
            log.trace("--findForId() called.");
            return sdkModulesService.findForId(type, id, qs, context);
    }

    /**
     * A null relation result becomes an empty list. Exceptions propagate.
     */
    @Override
    public List<FinderResult> findRelation(String parentType, String parentId, String relationName, QuerySpec qs, ConvertorContext context)
                    throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
            log.trace("--findRelation called.");
            List<FinderResult> result = sdkModulesService.findRelation(parentType, parentId, relationName, qs, context);
            if (result == null) {
                    result = new ArrayList<FinderResult>();
            }
            return result;
    }

    /**
     * The QuerySpec goes to the SDK service together with the parent and relation name, and its
     * int answer is returned unchanged.
     */
    @Override
    public int hasChildrenInRelation(String parentType, String parentId, String relationName, QuerySpec qs)
                    throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
            log.trace("--hasChildrenInRelation() called.");
            return sdkModulesService.hasChildrenInRelation(parentType, parentId, relationName, qs);
    }

    /**
     * Reports whether the named module supports queries, as the SDK service answers.
     */
    @Override
    public boolean hasQuerySupport(String moduleName)
                    throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException {
        log.trace("--hasQuerySupport() called.");
        return sdkModulesService.hasQuerySupport(moduleName);
    }

}
