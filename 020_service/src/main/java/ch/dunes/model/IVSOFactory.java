package ch.dunes.model;

import ch.dunes.locking.LockingInfo;
import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.login.ldap.LdapElement;
import ch.dunes.login.ldap.LdapUser;
import ch.dunes.model.CustomProperty;
import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.annotation.VSOAllowedServerMode;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.model.annotation.VSOServerMode;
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
import ch.dunes.model.configuration.IConfigurationElementFactory;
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
import ch.dunes.model.workflow.IWorkflowFactory;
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
import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.query.QuerySpec;
import com.vmware.o11n.model.server.ServerInfo;
import com.vmware.o11n.security.annotations.AccessRightsActions;
import com.vmware.o11n.security.annotations.AccessRightsFiltered;
import com.vmware.o11n.security.annotations.AccessRightsRestricted;
import com.vmware.o11n.security.annotations.AdminRestricted;
import com.vmware.o11n.security.annotations.LocalRestricted;
import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client API of the server: inventory objects (workflows, actions, resources, configurations, policies,
 * packages, web views, tasks, tokens, tags...), their runtime operations and the plug-in finders. The
 * annotations on the methods are read at run time: the access-rights interceptor checks them, and the server
 * mode checker allows or refuses the methods with a {@link VSOMethodId} in the current server mode.
 */
public interface IVSOFactory extends IObjectFactory, IWorkflowFactory, IConfigurationElementFactory {

    String getTopicJndiName() throws RemoteException, DunesServerException;

    void disconnect() throws RemoteException, DunesServerException;

    /**
     * The overload with a flag lets the caller choose whether the session is destroyed. The
     * no-argument disconnect does not expose that choice.
     */
    void disconnect(boolean destroySession) throws RemoteException, DunesServerException;

    VSOUser getVSOUser() throws RemoteException, DunesServerException;

    String getSessionID() throws RemoteException, DunesServerException;

    Set<String> getLicensedServerTypes() throws RemoteException, DunesServerException;

    /**
     * The id string matches the method name letter for letter as spelled here.
     * checkIfMethodAllowed takes these id strings, so if the method is renamed, the id must stay
     * as written. Create and edit methods like this one are allowed only in SERVER and REPOSITORY
     * modes, so a server in PLAYER mode refuses them.
     */
    @VSOMethodId("insertPolicyTempate")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    PolicyTemplate insertPolicyTempate(PolicyTemplate template) throws RemoteException, DunesServerException;

    @VSOMethodId("updatePolicyTempateOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updatePolicyTempateOnly(PolicyTemplate template) throws RemoteException, DunesServerException;

    /**
     * Every insert, insertNew and import method restricted on Edit sets youngster = true, and no
     * update or delete method does. A new creation method should follow that. The import variant
     * differs from insertNewPolicyTemplate only in its extra ContentSignature argument.
     */
    @VSOMethodId("importPolicyTemplate")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    PolicyTemplate importPolicyTemplate(PolicyTemplate template, PolicyContent content, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException;

    @VSOMethodId("deletePolicyTempate")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deletePolicyTempate(PolicyTemplate original) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    PolicyTemplate getPolicyTemplateForId(String id) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<PolicyTemplate> getPolicyTemplates( PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewPolicyTemplate")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    PolicyTemplate insertNewPolicyTemplate(PolicyTemplate original, PolicyContent content, VersionHistory vh) throws RemoteException, DunesServerException;

    @VSOMethodId("insertPolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    Policy insertPolicy(Policy policy) throws RemoteException, DunesServerException;

    @VSOMethodId("updatePolicyOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updatePolicyOnly(Policy policy) throws RemoteException, DunesServerException;

    @LocalRestricted
    Policy updatePolicyState(Policy policy, String newState) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Policy> getAllPolicies() throws RemoteException, DunesServerException;

    /**
     * Declares no checked exceptions, unlike most methods here. A caller needs no RemoteException
     * or DunesServerException handling for it, and an implementation cannot throw those checked
     * types from it.
     */
    @LocalRestricted
    Collection<Policy> getPolicyOrphaned();

    @AccessRightsFiltered(AccessRightsActions.View)
    Policy getPolicyForId(String id) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Policy> getPoliciesForState(String state) throws RemoteException, DunesServerException;

    Map<String, String> getAllPolicyStates() throws DunesServerException;

    @VSOMethodId("deletePolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deletePolicy(Policy policy) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Policy> getPoliciesForHolderId(String id) throws RemoteException, DunesServerException;

    /**
     * Runtime operations like this one (start, stop, execute, cancel, suspend, resume, debug) are
     * allowed in SERVER and PLAYER modes. That is the mirror of the edit methods: a server in
     * REPOSITORY mode refuses them.
     */
    @VSOMethodId("startPolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void startPolicy(Policy policy) throws RemoteException, DunesServerException;

    @VSOMethodId("startPolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void startPolicy(Policy policy, IUserToken token) throws RemoteException, DunesServerException;

    @VSOMethodId("stopPolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void stopPolicy(Policy policy) throws RemoteException, DunesServerException;

    /**
     * This overload shares the id "stopPolicy" with the one above. Keep the allowed modes of both
     * identical, because a check by id cannot separate them.
     */
    @VSOMethodId("stopPolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void stopPolicy(Policy policy, IUserToken token) throws RemoteException, DunesServerException;

    @VSOMethodId("resetPolicy")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void resetPolicy(Policy policy) throws RemoteException, DunesServerException;

    String getPolicyState(Policy policy) throws RemoteException, DunesServerException;

    @LocalRestricted
    void adoptPolicy(Policy policy) throws RemoteException, DunesServerException;

    /**
     * Reading content needs the Inspect action. That is stricter than the View used to find or
     * list the same object, so a user can see that a policy exists without being able to read its
     * content.
     */
    @AccessRightsRestricted(AccessRightsActions.Inspect)
    PolicyContent getPolicyContent(PolicyGeneric policyGeneric) throws RemoteException, DunesServerException;

    @VSOMethodId("updatePolicyWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updatePolicyWithContent(PolicyGeneric policyGeneric, PolicyContent policyContent) throws RemoteException, DunesServerException;

    @VSOMethodId("insertPolicyTemplateCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    PolicyTemplateCategory insertPolicyTemplateCategory( PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("updatePolicyTemplateCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updatePolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("deletePolicyTemplateCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deletePolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<PolicyTemplateCategory> getRootPolicyTemplateCategorys() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    PolicyTemplateCategory getPolicyTemplateCategory( PolicyTemplate template) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    PolicyTemplateCategory getParentPolicyTemplateCategory( PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<PolicyTemplateCategory> getPolicyTemplateCategorys( PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("insertScriptModule")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ScriptModule insertScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    /**
     * Takes no content argument. Content is written through updateScriptModuleWithContent, which
     * carries the same Edit rule and modes.
     */
    @VSOMethodId("updateScriptModuleOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateScriptModuleOnly(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewScriptModule")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ScriptModule insertNewScriptModule(ScriptModule scriptModule, ScriptModuleContent content, VersionHistory vh) throws RemoteException, DunesServerException;

    @VSOMethodId("importScriptModule")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ScriptModule importScriptModule(ScriptModule scriptModule, ScriptModuleContent content, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteScriptModule")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteScriptModule(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    /**
     * version is a String, like the version argument of getVersionHistoryContent.
     */
    @VSOMethodId("revertScriptModuleToVersion")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    ScriptModule revertScriptModuleToVersion(ScriptModule scriptModule, String version) throws RemoteException, DunesServerException;

    @VSOMethodId("restoreScriptModuleFromVersionHistory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    ScriptModule restoreScriptModuleFromVersionHistory(String dunesId) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<ScriptModule> getScriptModules(ScriptModuleCategory category) throws RemoteException, DunesServerException;

    /**
     * Reading an action's content needs Inspect, the same as workflow, policy and resource
     * content.
     */
    @AccessRightsRestricted(AccessRightsActions.Inspect)
    ScriptModuleContent getScriptModuleContent(ScriptModule scriptModule) throws RemoteException, DunesServerException;

    @VSOMethodId("updateScriptModuleWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateScriptModuleWithContent(ScriptModule module, ScriptModuleContent scriptModuleContent) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ScriptModuleCategory getScriptModuleCategoryForName(String name) throws RemoteException, DunesServerException;

    @VSOMethodId("insertScriptModuleCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ScriptModuleCategory insertScriptModuleCategory( ScriptModuleCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("updateScriptModuleCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteScriptModuleCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteScriptModuleCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<ScriptModuleCategory> getRootScriptModuleCategorys() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ScriptModuleCategory getScriptModuleCategory( ScriptModule scriptModule) throws RemoteException, DunesServerException;

    /**
     * Looks an action up by category name and action name together and filters the result by View.
     */
    @AccessRightsFiltered(AccessRightsActions.View)
    ScriptModule getScriptModule(String categoryName, String actionName) throws RemoteException, DunesServerException;

    boolean hasAdminRights() throws RemoteException, DunesServerException;

    ServerDunesObject getServerObject() throws RemoteException, DunesServerException;

    @VSOMethodId("insertVersionHistory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    VersionHistory insertVersionHistory(VersionHistory version) throws RemoteException, DunesServerException;

    @VSOMethodId("updateVersionHistory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    void updateVersionHistory(VersionHistory version) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteVersionHistory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    void deleteVersionHistory(VersionHistory version) throws RemoteException, DunesServerException;

    VersionHistory getVersionHistory(String dunesObjectId) throws RemoteException, DunesServerException;

    String getVersionHistoryContent(VersionHistory history, String version) throws RemoteException, DunesServerException;

    VersionHistory loadVersionHistoryContent(VersionHistory history) throws RemoteException, DunesServerException;

    Collection<VersionHistory> findDeletedVersionHistoriesByType( String type) throws RemoteException, DunesServerException;

    @VSOMethodId("insertContentSignature")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    ContentSignature insertContentSignature(ContentSignature contentSig) throws RemoteException, DunesServerException;

    @VSOMethodId("updateContentSignature")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    void updateContentSignature(ContentSignature contentSig) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteContentSignature")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    void deleteContentSignature(ContentSignature contentSig) throws RemoteException, DunesServerException;

    ContentSignature getContentSignature(String dunesObjectId) throws RemoteException, DunesServerException;

    /**
     * Returns nothing, so the outcome reaches the caller only as a thrown DunesServerException or
     * RemoteException.
     */
    void checkSignature(X509Certificate cert, byte[] signature, byte[] content) throws RemoteException, DunesServerException;

    /**
     * Child counts are returned as long, not int, here and in the other getChildsCount methods.
     */
    long getChildsCountForPolicyTemplateCategory(PolicyTemplateCategory category) throws RemoteException, DunesServerException;

    long getChildsCountForScriptModueCategory(ScriptModuleCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Workflow getWorkflowForId(String id) throws RemoteException, DunesServerException;

    String getWorkflowTokenStateForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    Workflow insertWorkflow(Workflow wf) throws RemoteException, DunesServerException;

    /**
     * Takes only the Workflow. Its content goes through updateWorkflowWithContent, which is
     * guarded the same way.
     */
    @VSOMethodId("updateWorkflowOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateWorkflowOnly(Workflow wf) throws RemoteException, DunesServerException;

    /**
     * Differs from insertNewWorkflow only in the extra ContentSignature. Both set youngster and
     * use the same modes.
     */
    @VSOMethodId("importWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    Workflow importWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteWorkflow(Workflow wf) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    Workflow insertNewWorkflow(Workflow wf, WorkflowContent content, VersionHistory vh) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Workflow> getWorkflows(WorkflowCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("executeWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, UserToken userToken) throws RemoteException, DunesServerException;

    /**
     * All four executeWorkflow overloads carry the id "executeWorkflow". Any change to the allowed
     * modes must be made on all four, or a check by id gives an answer that fits only some of
     * them.
     */
    @VSOMethodId("executeWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, IUserToken userToken) throws RemoteException, DunesServerException;

    /**
     * The workflow is passed as an id string, not as an object, so the annotation names its type
     * as "Workflow". The overloads that take a Workflow object leave type unset. A new id-based
     * overload needs the same type attribute.
     */
    @VSOMethodId("executeWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(value = AccessRightsActions.Execute, type = "Workflow")
    WorkflowToken executeWorkflow(String workflowId, String workflowTokenId, Collection attributes, IUserToken userToken) throws RemoteException, DunesServerException;

    @VSOMethodId("executeWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    WorkflowToken executeWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, String title) throws RemoteException, DunesServerException;

    @VSOMethodId("cancelWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void cancelWorkflow(WorkflowToken token, IUserToken userToken) throws RemoteException, DunesServerException;

    /**
     * The token is passed as an id string, so the annotation names its type as "WorkflowToken".
     * The overload above takes a WorkflowToken object and leaves type unset. Both share the id
     * "cancelWorkflow", so their mode sets must stay equal.
     */
    @VSOMethodId("cancelWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(value = AccessRightsActions.Execute, type = "WorkflowToken")
    void cancelWorkflow(String tokenId, IUserToken userToken) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    WorkflowToken getWorkflowTokenForId(String id) throws RemoteException, DunesServerException;

    @LocalRestricted
    WorkflowToken insertWorkflowToken(WorkflowToken token, WorkflowTokenContent content) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateWorkflowTokenOnly(WorkflowToken token) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateWorkflowTokenStackForDisplayOnly(WorkflowToken token) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WorkflowToken> getWorkflowTokensForTaskId(String id) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WorkflowToken> getWorkflowTokensForParentWorkflowTokenId(String id) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WorkflowToken> getWorkflowTokensForRootWorkflowId(String id) throws RemoteException, DunesServerException;

    @LocalRestricted
    Collection<WorkflowToken> getWorkflowTokensOrphaned();

    void deleteCompletedWorkflowTokensForRootWorkflowId(String id) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    WorkflowContent getWorkflowContent(Workflow wf) throws RemoteException, DunesServerException;

    @VSOMethodId("updateWorkflowWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateWorkflowWithContent(Workflow wf, WorkflowContent wfContent) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    WorkflowTokenContent getWorkflowTokenContent(WorkflowToken wfToken) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateWorkflowTokenWithContent(WorkflowToken token, WorkflowTokenContent wfTokenContent) throws RemoteException, DunesServerException;

    @VSOMethodId("insertWorkflowCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    WorkflowCategory insertWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("updateWorkflowCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteWorkflowCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WorkflowCategory> getRootWorkflowCategorys() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    WorkflowCategory getWorkflowCategory(Workflow wf) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    WorkflowCategory getParentWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WorkflowCategory> getWorkflowCategorys(WorkflowCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    SubWorkflowToken getSubWorkflowTokenForId(String id) throws RemoteException, DunesServerException;

    @LocalRestricted
    SubWorkflowToken insertSubWorkflowToken(SubWorkflowToken token, SubWorkflowTokenContent content) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateSubWorkflowTokenOnly(SubWorkflowToken token) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteSubWorkflowToken(SubWorkflowToken token) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<SubWorkflowToken> getAllSubWorkflowTokens() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowId(String id) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<SubWorkflowToken> getSubWorkflowTokensForWorkflowTokenId(String id) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<SubWorkflowToken> getSubWorkflowTokensForParentWorkflowTokenId(String id) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    SubWorkflowTokenContent getSubWorkflowTokenContent( SubWorkflowToken token) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateSubWorkflowTokenWithContent(SubWorkflowToken token, SubWorkflowTokenContent content) throws RemoteException, DunesServerException;

    WorkflowInput getWorkflowInputForId(String id) throws RemoteException, DunesServerException;

    Collection<WorkflowInput> getAllWorkflowInputs() throws RemoteException, DunesServerException;

    Collection<WorkflowInput> getAllWorkflowInputsForWorkflowId( String workflowId) throws RemoteException, DunesServerException;

    Collection<WorkflowInput> getWorkflowInputs(int state) throws RemoteException, DunesServerException;

    WorkflowInput getWorkflowInputForWorkflowTokenId(String tokenId) throws RemoteException, DunesServerException;

    /**
     * Gated only by mode, SERVER or PLAYER, like the other runtime actions. canAnswer further down
     * takes the user and the input.
     */
    @VSOMethodId("answerWorkflowInput")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void answerWorkflowInput(String wfInputId, Collection attributes) throws RemoteException, DunesServerException;

    @LocalRestricted
    WorkflowInput insertNewWorkflowInput(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateWorkflowInputOnly(WorkflowInput wfInput) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteWorkflowInput(WorkflowInput wfInput) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    WorkflowInputContent getWorkflowInputContent(WorkflowInput wfInput) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateWorkflowInputWithContent(WorkflowInput wfInput, WorkflowInputContent wfInputContent) throws RemoteException, DunesServerException;

    long getChildsCountForWorkflowCategory(WorkflowCategory category) throws RemoteException, DunesServerException;

    long getChildsCountForWorkflow(Workflow workflow) throws RemoteException, DunesServerException;

    long getChildsCountForWorkflowToken(WorkflowToken token) throws RemoteException, DunesServerException;

    /**
     * Like the id-based cancelWorkflow, the target is only a string id. The annotation therefore
     * names the type "WorkflowToken" and asks for Execute on it, not Edit, even though this call
     * changes the token's credential.
     */
    @AccessRightsRestricted(value = AccessRightsActions.Execute, type = "WorkflowToken")
    void changeWorkflowTokenCredential(String wfTokenId, IUserToken user) throws RemoteException, DunesServerException;

    @AdminRestricted
    void purgeWorkflowTokensByDistinctWorkflowId() throws RemoteException, DunesServerException;

    @VSOMethodId("insertConfigCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    ConfigCategory insertConfigCategory(ConfigCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("updateConfigCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void updateConfigCategory(ConfigCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteConfigCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void deleteConfigCategory(ConfigCategory category) throws RemoteException, DunesServerException;

    Collection<ConfigCategory> getAllConfigCategorys() throws RemoteException, DunesServerException;

    ConfigCategory getConfigCategory(ConfigItem item) throws RemoteException, DunesServerException;

    ConfigItem getConfigItemForName(String name) throws RemoteException, DunesServerException;

    @VSOMethodId("insertConfigItem")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    ConfigItem insertConfigItem(ConfigItem item) throws RemoteException, DunesServerException;

    @VSOMethodId("updateConfigItem")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void updateConfigItem(ConfigItem item) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteConfigItem")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void deleteConfigItem(ConfigItem item) throws RemoteException, DunesServerException;

    Collection<ConfigItem> getAllConfigItems() throws RemoteException, DunesServerException;

    Collection<ConfigItem> getConfigItems(ConfigCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Task getTaskForId(String id) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    Task insertTask(Task task) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateTask(Task task) throws RemoteException, DunesServerException;

    @LocalRestricted
    void updateTaskState(Task task, int state, Date lastExecutionDate) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteTask(Task task) throws RemoteException, DunesServerException;

    @VSOMethodId("suspendTask")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void suspendTask(Task task) throws RemoteException, DunesServerException;

    @VSOMethodId("resumeTask")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    void resumeTask(Task task) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Task> getAllTasks() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Task> getTasksFromDateToDate(Date from, Date to) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<Task> getTasks(Workflow workflow) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WorkflowToken> getWorkflowTokens(Task task) throws RemoteException, DunesServerException;

    long getChildsCountForTask(Task task) throws RemoteException, DunesServerException;

    @LocalRestricted
    Collection<Task> getTasksOrphaned();

    DunesQueryResult find(String type, String query, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    Object findForId(String type, String id, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    List<FinderResult> findRelation(String parentType, String parentId, String relationName, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    int hasChildrenInRelation(String parentType, String parentId, String relationName) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    void invalidateSDKObject(String type, String id) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    /**
     * Invalidating a whole plug-in needs admin rights. invalidateSDKObject above, which targets
     * one object, has no such annotation.
     */
    @AdminRestricted
    void invalidateSDKPlugin(String plugin) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    String[] getAvailableTypes() throws RemoteException, DunesServerException;

    FinderAttribute[] getAttributesForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException;

    SDKTypeRelation[] getRelationsForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException;

    FinderEvent[] getEventsForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException;

    byte[] getImageDataForType(String type) throws SDKNoSuchTypeException, RemoteException, DunesServerException;

    ModuleInfo[] getAllModuleInfo() throws RemoteException, DunesServerException;

    /**
     * Plug-in commands need admin rights and, being runtime actions, are allowed only in SERVER
     * and PLAYER modes.
     */
    @VSOMethodId("executePluginCommand")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AdminRestricted
    void executePluginCommand(String moduleName, String cmd) throws SDKModuleExecuteCommandException, RemoteException, DunesServerException;

    Collection<AccessRights> getAccessRights(String ownerId) throws RemoteException, DunesServerException;

    /**
     * Changing access rights needs the Admin action on the owning object. Edit, which covers the
     * object itself, is not enough.
     */
    @VSOMethodId("insertAccessRights")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Admin)
    AccessRights insertAccessRights(AccessRights ar) throws RemoteException, DunesServerException;

    @VSOMethodId("updateAccessRights")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Admin)
    void updateAccessRights(AccessRights ar) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteAccessRights")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Admin)
    void deleteAccessRights(AccessRights ar) throws RemoteException, DunesServerException;

    DunesQueryResult searchLdapElements(DunesQuery query) throws RemoteException, DunesServerException;

    LdapElement getLdapElement(String dn) throws RemoteException, DunesServerException;

    LdapUser getLdapUser(String dn) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    WebView getWebViewForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertWebView")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    WebView insertWebView(WebView webView) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewWebView")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    WebView insertNewWebView(WebView webView, WebViewContent wvContent, VersionHistory vh) throws RemoteException, DunesServerException;

    @VSOMethodId("importWebView")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    WebView importWebView(WebView webView, WebViewContent wvContent, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException;

    @VSOMethodId("updateWebViewOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateWebViewOnly(WebView webView) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteWebView")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteWebView(WebView webView) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<WebView> getAllWebViews() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    WebView getWebViewForName(String name) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    WebView getWebViewForUrlFolder(String urlFolder) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    WebViewContent getWebViewContent(WebView webView) throws RemoteException, DunesServerException;

    @VSOMethodId("updateWebViewWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateWebViewWithContent(WebView webView, WebViewContent wvContent) throws RemoteException, DunesServerException;

    /**
     * The fully qualified name keeps this type apart from java.lang.Package, which every Java file
     * imports implicitly. The same spelling is used wherever a package object is passed or
     * returned here.
     */
    @AccessRightsFiltered(AccessRightsActions.View)
    ch.dunes.model.pkg.Package getPackageForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertPackage")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ch.dunes.model.pkg.Package insertPackage(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewPackage")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ch.dunes.model.pkg.Package insertNewPackage(ch.dunes.model.pkg.Package pkg, PackageContent pkgContent) throws RemoteException, DunesServerException;

    @VSOMethodId("updatePackageOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updatePackageOnly(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException;

    @VSOMethodId("deletePackage")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deletePackage(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<ch.dunes.model.pkg.Package> getAllPackages() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    Collection<ch.dunes.model.pkg.Package> getPackagesForObjectId(String objectId) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ch.dunes.model.pkg.Package getPackageForName(String name) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    PackageContent getPackageContent(ch.dunes.model.pkg.Package pkg) throws RemoteException, DunesServerException;

    @VSOMethodId("updatePackageWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updatePackageWithContent(ch.dunes.model.pkg.Package pkg, PackageContent pkgContent) throws RemoteException, DunesServerException;

    PackageInfo[] getLibraryPackageInfos() throws DunesServerException, RemoteException;

    PackageInfo[] getCustomPackageInfos() throws DunesServerException, RemoteException;

    /**
     * Returns a PackageImport built from raw bytes. It is the value that importPackage or
     * cancelImportPackage takes next.
     */
    PackageImport extractPackageImportFromFileData(byte[] datas) throws DunesServerException, RemoteException;

    /**
     * Same result as extractPackageImportFromFileData, but it reads a path on the server rather
     * than bytes sent by the caller.
     */
    PackageImport extractPackageImportFromServerFile(String filePath) throws DunesServerException, RemoteException;

    @VSOMethodId("importPackage")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    ch.dunes.model.pkg.Package importPackage(PackageImport packageImport) throws DunesServerException, RemoteException;

    @VSOMethodId("cancelImportPackage")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AdminRestricted
    void cancelImportPackage(PackageImport packageImport) throws DunesServerException, RemoteException;

    /**
     * Two export overloads: one takes a PackageExportOption and one takes a String. Both take an
     * array of certificates and return the export as bytes.
     */
    byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] certificate, PackageExportOption options) throws DunesServerException, RemoteException;

    byte[] getExportDataForPackage(ch.dunes.model.pkg.Package pkg, X509Certificate[] certificate, String operations) throws DunesServerException, RemoteException;

    @AccessRightsFiltered(AccessRightsActions.View)
    DunesQueryResult findForQuery(String dunesObjectName, DunesQuery query) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    DunesQueryResult findWorkflowTokensForQuery(DunesQuery query) throws RemoteException, DunesServerException;

    /**
     * Returns a raw Collection. The annotation only silences the compiler warning and changes
     * nothing at run time.
     */
    @SuppressWarnings("rawtypes")
    Collection findAll(String dunesObjectName) throws RemoteException, DunesServerException;

    X509Certificate[] getAvailableCertificates() throws DunesServerException, RemoteException;

    /**
     * Importing a certificate is admin-only and allowed in SERVER and REPOSITORY modes.
     * removeCertificate below is admin-only too.
     */
    @VSOMethodId("importCertificate")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    boolean importCertificate(X509Certificate cert, boolean overwrite) throws DunesServerException, RemoteException;

    @AdminRestricted
    boolean removeCertificate(X509Certificate cert) throws DunesServerException, RemoteException;

    X509Certificate getSelfCertificate() throws DunesServerException, RemoteException;

    /**
     * Creating a signing request needs admin rights. getSelfCertificate above has no annotation.
     */
    @AdminRestricted
    byte[] createSelfCertificateSigningRequest() throws DunesServerException, RemoteException;

    CustomProperty getCustomPropertyForId(String id) throws RemoteException, DunesServerException;

    CustomProperty insertCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException;

    void updateCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException;

    void deleteCustomProperty(CustomProperty cp) throws RemoteException, DunesServerException;

    Collection<String> getAllCustomPropertyPossibleKeys() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ConfigurationElement getConfigurationElementForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertConfigurationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ConfigurationElement insertConfigurationElement(ConfigurationElement configElt) throws RemoteException, DunesServerException;

    @VSOMethodId("updateConfigurationElementOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateConfigurationElementOnly(ConfigurationElement configElt) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteConfigurationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteConfigurationElement(ConfigurationElement configElt) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewConfigurationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ConfigurationElement insertNewConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    List<ConfigurationElement> getConfigurationElements(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    /**
     * Of all the import methods, only this one takes import options in addition to content,
     * history and signature.
     */
    @VSOMethodId("importConfigurationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ConfigurationElement importConfigurationElement(ConfigurationElement configElt, ConfigurationElementContent configEltContent, VersionHistory vh, ContentSignature sig, ConfigurationImportOptions options) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    ConfigurationElementContent getConfigurationElementContent(ConfigurationElement configElt) throws RemoteException, DunesServerException;

    @VSOMethodId("updateConfigurationElementWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateConfigurationElementWithContent(ConfigurationElement configElt, ConfigurationElementContent configEltContent) throws RemoteException, DunesServerException;

    @VSOMethodId("insertConfigurationElementCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ConfigurationElementCategory insertConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("updateConfigurationElementCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteConfigurationElementCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    List<ConfigurationElementCategory> getRootConfigurationElementCategorys() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ConfigurationElementCategory getConfigurationElementCategory(ConfigurationElement configElt) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ConfigurationElementCategory getParentConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    List<ConfigurationElementCategory> getConfigurationElementCategorys(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    long getChildsCountForConfigurationElementCategory(ConfigurationElementCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ResourceElement getResourceElementForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertResourceElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ResourceElement insertResourceElement(ResourceElement resElt) throws RemoteException, DunesServerException;

    @VSOMethodId("updateResourceElementOnly")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateResourceElementOnly(ResourceElement resElt) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteResourceElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteResourceElement(ResourceElement resElt) throws RemoteException, DunesServerException;

    @VSOMethodId("insertNewResourceElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ResourceElement insertNewResourceElement(ResourceElement resElt, ResourceElementContent resEltContent, VersionHistory vh) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    List<ResourceElement> getResourceElements(ResourceElementCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("importResourceElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ResourceElement importResourceElement(ResourceElement resElt, ResourceElementContent resEltContent, VersionHistory vh, ContentSignature sig) throws RemoteException, DunesServerException;

    @AccessRightsRestricted(AccessRightsActions.Inspect)
    ResourceElementContent getResourceElementContent(ResourceElement resElt) throws RemoteException, DunesServerException;

    @VSOMethodId("updateResourceElementWithContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateResourceElementWithContent(ResourceElement resElt, ResourceElementContent resEltContent) throws RemoteException, DunesServerException;

    /**
     * Same guards and modes as updateResourceElementWithContent. The only difference is that it
     * also returns a ResourceElementContent.
     */
    @VSOMethodId("updateAndGetResourceElementContent")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    ResourceElementContent updateAndGetResourceElementContent(ResourceElement resElt, ResourceElementContent resEltContent) throws RemoteException, DunesServerException;

    @VSOMethodId("insertResourceElementCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(value = AccessRightsActions.Edit, youngster = true)
    ResourceElementCategory insertResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("updateResourceElementCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void updateResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteResourceElementCategory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    void deleteResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    List<ResourceElementCategory> getRootResourceElementCategorys() throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ResourceElementCategory getResourceElementCategory(ResourceElement resElt) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    ResourceElementCategory getParentResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;

    @AccessRightsFiltered(AccessRightsActions.View)
    List<ResourceElementCategory> getResourceElementCategorys(ResourceElementCategory category) throws RemoteException, DunesServerException;

    long getChildsCountForResourceElementCategory(ResourceElementCategory category) throws RemoteException, DunesServerException;

    @VSOMethodId("executeServerAction")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    StringRepresentation executeServerAction(String moduleName, String actionName, StringRepresentation[] args, int timeoutInSec, boolean withAuthorization) throws DunesServerException, RemoteException;

    AuthorizationElement getAuthorizationElementForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertAuthorizationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    AuthorizationElement insertAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException;

    @VSOMethodId("updateAuthorizationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void updateAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteAuthorizationElement")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void deleteAuthorizationElement(AuthorizationElement authElt) throws RemoteException, DunesServerException;

    AuthorizationElement getAuthorizationElement(AuthorizationReference authRef) throws RemoteException, DunesServerException;

    AuthorizationReference getAuthorizationReferenceForId(String id) throws RemoteException, DunesServerException;

    @VSOMethodId("insertAuthorizationReference")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    AuthorizationReference insertAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException;

    @VSOMethodId("updateAuthorizationReference")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void updateAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException;

    @VSOMethodId("deleteAuthorizationReference")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AdminRestricted
    void deleteAuthorizationReference(AuthorizationReference authRef) throws RemoteException, DunesServerException;

    List<AuthorizationReference> getAuthorizationReferences(AuthorizationElement authElt) throws RemoteException, DunesServerException;

    List<AuthorizationReference> getAuthorizationReferencesForReturnType(String returnType) throws RemoteException, DunesServerException;

    /**
     * Returns the new Breakpoint. getBreakpoint, removeBreakpoint, enableBreakpoint and
     * disableBreakpoint then address it by its id string.
     */
    Breakpoint addBreakpoint(String workflowId, String elementName, int lineNumber) throws RemoteException, DunesServerException;

    Breakpoint getBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

    List<Breakpoint> getAllBreakpoints() throws RemoteException, DunesServerException;

    List<Breakpoint> getBreakpointsForWorkflow(String workflowId) throws RemoteException, DunesServerException;

    void removeBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

    void removeAllBreakpoints() throws RemoteException, DunesServerException;

    void enableBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

    void disableBreakpoint(String breakpointId) throws RemoteException, DunesServerException;

    List<DebugLocation> getAllDebugLocations() throws RemoteException, DunesServerException;

    /**
     * The DebugLocation is found by workflow token id. The stepping methods, evalScript,
     * applyAttributes and getScriptSlotEntries all take the debug location id instead.
     */
    DebugLocation getDebugLocation(String workflowTokenId) throws RemoteException, DunesServerException;

    List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId) throws RemoteException, DunesServerException;

    /**
     * Same Execute rule as executeWorkflow but under its own id, "debugWorkflow". Its allowed
     * modes can therefore be set apart from normal execution.
     */
    @VSOMethodId("debugWorkflow")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    @AccessRightsRestricted(AccessRightsActions.Execute)
    WorkflowToken debugWorkflow(Workflow workflow, Collection attributes, IUserToken userToken, DebugOptions options) throws RemoteException, DunesServerException;

    /**
     * The stepping calls are keyed only by debugLocationId and are allowed in SERVER and PLAYER
     * modes, like the execution they control.
     */
    @VSOMethodId("resume")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void resume(String debugLocationId) throws RemoteException, DunesServerException;

    @VSOMethodId("suspend")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void suspend(String debugLocationId) throws RemoteException, DunesServerException;

    @VSOMethodId("stepInto")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void stepInto(String debugLocationId) throws RemoteException, DunesServerException;

    @VSOMethodId("stepOver")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void stepOver(String debugLocationId) throws RemoteException, DunesServerException;

    @VSOMethodId("stepReturn")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void stepReturn(String debugLocationId) throws RemoteException, DunesServerException;

    @VSOMethodId("evalScript")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    String evalScript(String debugLocationId, String script) throws RemoteException, DunesServerException;

    @VSOMethodId("applyAttributes")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.PLAYER })
    void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes) throws RemoteException, DunesServerException;

    boolean isInDebugMode() throws RemoteException, DunesServerException;

    /**
     * Switching debug mode needs admin rights. Reading it with isInDebugMode needs none.
     */
    @AdminRestricted
    void setDebugMode(boolean value) throws RemoteException, DunesServerException;

    void checkIfMethodAllowed(String methodId) throws RemoteException, DunesServerException;

    @AdminRestricted
    void sendAdminMessage(int mode, String text) throws RemoteException, DunesServerException;

    /**
     * Listing sessions is admin-only. getSessionID returns only the caller's own session.
     */
    @AdminRestricted
    List<String> getActiveSessions() throws RemoteException, DunesServerException;

    /**
     * Returns a LockingInfo. unlockRemote takes that object back, so the caller has to keep it to
     * release the lock.
     */
    LockingInfo tryLockRemote(String id, String owner, String descirption, String uri) throws RemoteException, DunesServerException;

    void unlockRemote(LockingInfo lock) throws RemoteException, DunesServerException;

    String getLockDescriptionRemote(String id) throws RemoteException, DunesServerException;

    boolean hasLockRemote(String id) throws RemoteException, DunesServerException;

    LockingInfo[] getAllLockingInfo() throws RemoteException, DunesServerException;

    /**
     * Filtered by View like the other category lookups, but addressed by id instead of by a child
     * object.
     */
    @AccessRightsFiltered(AccessRightsActions.View)
    WorkflowCategory getWorkflowCategoryForId(String categoryId) throws RemoteException, DunesServerException;

    boolean isSameToken(IUserToken token) throws RemoteException, DunesServerException;

    boolean isValidUser(IUserToken ut) throws RemoteException, DunesServerException;

    /**
     * rights is a single char. The method declares only RemoteException.
     */
    boolean hasAccessRights(IAccessRightsOwner owner, VSOUser user, char rights) throws RemoteException;

    boolean isOwnedByUser(IAccessRightsOwner target, VSOUser user) throws RemoteException;

    /**
     * The only access-rights query here that declares no checked exceptions.
     */
    ClientObjectAccessRights getAccessRightsOver(IAccessRightsOwner owner, VSOUser user);

    VcoSolutionUser getVcoSolutionUser() throws RemoteException;

    @LocalRestricted
    void registerDelegateToken(DelegatableUserToken<? extends IUserToken> delegatableToken) throws RemoteException, DunesServerException;

    @VSOMethodId("revertWorkflowToVersion")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    @AccessRightsRestricted(AccessRightsActions.Edit)
    Workflow revertWorkflowToVersion(Workflow element, String version) throws RemoteException, DunesServerException;

    /**
     * Takes the WorkflowCategory as well as the id. restoreScriptModuleFromVersionHistory takes
     * only the id.
     */
    @VSOMethodId("restoreWorkflowFromVersionHistory")
    @VSOAllowedServerMode({ VSOServerMode.SERVER, VSOServerMode.REPOSITORY })
    Workflow restoreWorkflowFromVersionHistory(String dunesId, WorkflowCategory category) throws RemoteException, DunesServerException;

    /**
     * The log methods declare only RemoteException, not DunesServerException. Their server-side
     * failures cannot arrive as that checked type.
     */
    LogQueryResult fetchLogEvents(LogQuery query) throws RemoteException;

    void purgeLogs(Date from, Date to, int severity) throws RemoteException;

    LogEvent insertLogEvent(int severity, String shortDescription, String longDescription, String originatorUri, String originatorUserName, String originatorId) throws RemoteException;

    void purgeLogEventsByDistinctOriginatorId() throws RemoteException;

    LogEvent getLogEventForId(String id) throws RemoteException;

    void removeLogForOriginatorId(String originatorId) throws RemoteException;

    ServerInfo getServerInfo();

    @LocalRestricted
    boolean updateWorkflowTokenRunningInstanceIdIfNotSet(String tokenId, String runningInstanceId);

    @LocalRestricted
    boolean adoptWorkflowToken(String tokenId, String newInstnceId, String oldInstanceId);

    @LocalRestricted
    boolean adoptTask(String tokenId, String newInstnceId, String oldInstanceId);

    String getCurrentNodeInstanceId();

    @LocalRestricted
    boolean adoptWorkflowInput(String wfInputId, String nodeInstanceId);

    boolean canAnswer(VSOUser vcoUser, WorkflowInput workflowInput) throws RemoteException;

    List<String> findAllTagsInUse() throws RemoteException, DunesServerException;

    List<Object> queryByTags(TagQuery query) throws RemoteException, DunesServerException;

    TagInstance tag(TagObjectCommand cmd) throws RemoteException, DunesServerException;

    void untag(UntagObjectCommand cmd) throws RemoteException, DunesServerException;

    List<TagInstance> findTagsForObject(String uri, SearchScope scope) throws RemoteException, DunesServerException;

    /**
     * These three tag lookups declare no checked exceptions. removeTagsOwnedBy and importTags
     * below declare only DunesServerException.
     */
    List<String> findTagNamesByOwner(String owner);

    List<String> findAllTagOwners();

    List<TagInstance> findTagsByTagNameAndOwner(String tagName, String owner);

    void removeTagsOwnedBy(String owner) throws DunesServerException;

    void importTags(ImportTagsCommand cmd) throws DunesServerException;

    /**
     * Each of these four methods repeats an earlier find method with an added QuerySpec. Keep each
     * pair's parameters and declared exceptions in step.
     */
    DunesQueryResult find(String type, String query, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    Object findForId(String type, String id, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    List<FinderResult> findRelation(String parentType, String parentId, String relationName, QuerySpec qs, ConvertorContext context) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    int hasChildrenInRelation(String parentType, String parentId, String relationName, QuerySpec qs) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;

    /**
     * Takes a module name, not a type name, unlike the find methods above.
     */
    boolean hasQuerySupport(String moduleName) throws SDKNoSuchTypeException, SDKFinderException, RemoteException, DunesServerException;
}
