/* Tables of the server schema (SQL Server 2005 and later), as the JPA entities and the SQL of the code
   use them. No foreign keys: the tables are dropped one by one in any order.
   Read by SQLServerInstaller (jTDS) and, through an ODBC data source, by VDBSQLInstaller.
   Comments here are block comments without stars inside: the script reader skips those. */

create table vmo_accessrights (
    id nvarchar(100) not null,
    dunesobjectid nvarchar(100),
    ldapnamespace nvarchar(1024),
    rights nvarchar(20),
    primary key (id)
);

create table vmo_authorizationelement (
    id nvarchar(100) not null,
    description nvarchar(1024),
    ldapdn nvarchar(1024),
    name nvarchar(100),
    status int,
    primary key (id)
);

create table vmo_authorizationreference (
    id nvarchar(100) not null,
    authelementid nvarchar(100),
    relationname nvarchar(100),
    returntype nvarchar(255),
    primary key (id)
);

create table vmo_clustermember (
    id nvarchar(100) not null,
    state int,
    hostaddress nvarchar(1024),
    hostname nvarchar(max),
    primary key (id)
);

create table vmo_configcategory (
    id nvarchar(100) not null,
    description nvarchar(1024),
    name nvarchar(100),
    primary key (id)
);

create table vmo_configelement (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    categoryid nvarchar(100),
    description nvarchar(1024),
    name nvarchar(100),
    objversion nvarchar(20),
    primary key (id)
);

create table vmo_configelementcategory (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    parentcategoryid nvarchar(100),
    primary key (id)
);

create table vmo_configelementcontent (
    id nvarchar(100) not null,
    elementid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_configitem (
    id nvarchar(100) not null,
    configcategoryid nvarchar(100),
    name nvarchar(100),
    itemvalue nvarchar(max),
    itemtype int,
    primary key (id)
);

create table vmo_contentsignature (
    id nvarchar(100) not null,
    dunesobjectid nvarchar(100),
    signature varbinary(max),
    signatureowner nvarchar(1024),
    primary key (id)
);

create table vmo_customproperty (
    id nvarchar(100) not null,
    content varbinary(max),
    ownerid nvarchar(255),
    ownertype nvarchar(100),
    propkey nvarchar(255),
    primary key (id)
);

create table vmo_keystore (
    id nvarchar(100) not null,
    content varbinary(max),
    name nvarchar(100),
    primary key (id)
);

create table vmo_licenseitem (
    id nvarchar(100) not null,
    licensedescription nvarchar(1024),
    licenseowner nvarchar(255),
    licensestring nvarchar(1024),
    licensetarget nvarchar(255),
    primary key (id)
);

create table vmo_logevent (
    id nvarchar(100) not null,
    logtimestamp datetime,
    longdescription nvarchar(1024),
    originatorid nvarchar(100),
    originatortype nvarchar(100),
    originatoruri nvarchar(1024),
    originatorusername nvarchar(32),
    severity numeric(1,0),
    shortdescription nvarchar(max),
    primary key (id)
);

create table vmo_package (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    legalowner nvarchar(max),
    name nvarchar(100),
    primary key (id)
);

create table vmo_packagecontent (
    id nvarchar(100) not null,
    packageid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_policy (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    holderid nvarchar(100),
    name nvarchar(100),
    objlocked numeric(1,0),
    objectname nvarchar(50),
    policytemplateid nvarchar(100),
    policytype numeric(1,0),
    priority numeric(1,0),
    runninginstanceid nvarchar(100),
    runningpassword nvarchar(100),
    runningusername nvarchar(50),
    sealed numeric(1,0),
    startmode numeric(1,0),
    state nvarchar(10),
    version int not null,
    primary key (id)
);

create table vmo_policycontent (
    id nvarchar(100) not null,
    obfuscationowner nvarchar(50),
    policyid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_policytemplate (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    objversion nvarchar(20),
    policytemplatecategoryid nvarchar(100),
    policytype numeric(1,0),
    primary key (id)
);

create table vmo_policytemplatecategory (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    parentcategoryid nvarchar(100),
    primary key (id)
);

create table vmo_resourceelement (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    categoryid nvarchar(100),
    contentsize numeric(19,2),
    description nvarchar(1024),
    mimetype nvarchar(100),
    name nvarchar(100),
    objversion nvarchar(20),
    primary key (id)
);

create table vmo_resourceelementcategory (
    id nvarchar(100) not null,
    checksum nvarchar(32),
    description nvarchar(1024),
    name nvarchar(100),
    parentcategoryid nvarchar(100),
    primary key (id)
);

create table vmo_resourceelementcontent (
    id nvarchar(100) not null,
    checksum nvarchar(32),
    content varbinary(max),
    elementid nvarchar(100),
    obfuscationowner nvarchar(50),
    primary key (id)
);

create table vmo_scriptmodule (
    id nvarchar(100) not null,
    actionpurpose numeric(1,0),
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    objlocked numeric(1,0),
    objversion nvarchar(20),
    returntype nvarchar(100),
    scriptmode numeric(1,0),
    scriptmodulecategoryid nvarchar(100),
    xmlparameter nvarchar(max),
    primary key (id)
);

create table vmo_scriptmodulecategory (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    primary key (id)
);

create table vmo_scriptmodulecontent (
    id nvarchar(100) not null,
    obfuscationowner nvarchar(50),
    scriptmoduleid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_subworkflowtoken (
    id nvarchar(100) not null,
    globalstate nvarchar(20),
    itemname nvarchar(50),
    parentwftokenid nvarchar(100),
    runningpassword nvarchar(100),
    runningusername nvarchar(50),
    serveruri nvarchar(255),
    workflowid nvarchar(100),
    workflowtokenid nvarchar(100),
    primary key (id)
);

create table vmo_subworkflowtokencontent (
    id nvarchar(100) not null,
    subworkflowtokenid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_tag (
    id nvarchar(100) not null,
    owner nvarchar(1024),
    refobjid nvarchar(1024),
    refobjtype nvarchar(255),
    tag nvarchar(255),
    value nvarchar(1024),
    primary key (id)
);

create table vmo_task (
    id nvarchar(100) not null,
    description nvarchar(1024),
    executiondate datetime,
    lastexecutiondate datetime,
    name nvarchar(100),
    recurrencecycle nvarchar(50),
    recurrenceenddate datetime,
    recurrencepattern nvarchar(100),
    restartmode numeric(1,0),
    runninginstanceid nvarchar(100),
    runningpassword nvarchar(100),
    runningusername nvarchar(50),
    taskstate numeric(19,2),
    version bigint,
    workflowid nvarchar(100),
    xmlparameters nvarchar(max),
    primary key (id)
);

create table vmo_versionhistory (
    id nvarchar(100) not null,
    deletionDate datetime,
    dunesobjectid nvarchar(100),
    dunesObjectName nvarchar(max),
    lastcontentsignature varbinary(max),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_versionhistorycontent (
    dunesObjectId varchar(255) not null,
    version varchar(255) not null,
    xmlContent nvarchar(max),
    primary key (dunesObjectId, version)
);

create table vmo_webview (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    objversion nvarchar(20),
    urlfolder nvarchar(255),
    viewstate numeric(1,0),
    webviewversion numeric(19,2),
    xmllinks nvarchar(max),
    primary key (id)
);

create table vmo_webviewcontent (
    id nvarchar(100) not null,
    content varbinary(max),
    webviewid nvarchar(100),
    primary key (id)
);

create table vmo_workflow (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    iconId nvarchar(100),
    name nvarchar(100),
    objlocked numeric(2,0),
    objversion nvarchar(20),
    objectname nvarchar(50),
    referencetypes nvarchar(max),
    restartmode numeric(2,0),
    workflowcategoryid nvarchar(100),
    primary key (id)
);

create table vmo_workflowcategory (
    id nvarchar(100) not null,
    allowedoperations nvarchar(30),
    description nvarchar(1024),
    name nvarchar(100),
    parentcategoryid nvarchar(100),
    primary key (id)
);

create table vmo_workflowcontent (
    id nvarchar(100) not null,
    obfuscationowner nvarchar(50),
    workflowid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_workflowinput (
    id nvarchar(100) not null,
    creationdate datetime,
    description nvarchar(1024),
    inputstate numeric(1,0),
    ldapgroupname nvarchar(1024),
    name nvarchar(100),
    runninginstanceid nvarchar(100),
    version bigint,
    workflowItemName nvarchar(100),
    workflowtokenid nvarchar(100),
    primary key (id)
);

create table vmo_workflowinputcontent (
    id nvarchar(100) not null,
    workflowinputid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_workflowtoken (
    id nvarchar(100) not null,
    businessstate nvarchar(100),
    currentitemstate nvarchar(20),
    enddate datetime,
    globalstate nvarchar(20),
    itemdisplaynamestack nvarchar(2048),
    itemnamestack nvarchar(1024),
    itemstackfordisplay nvarchar(1024),
    runninginstanceid nvarchar(100),
    runningpassword nvarchar(100),
    runningusername nvarchar(50),
    startdate datetime,
    taskid nvarchar(100),
    title nvarchar(100),
    wfexecutionstack nvarchar(1024),
    primary key (id)
);

create table vmo_workflowtokencontent (
    id nvarchar(100) not null,
    compressedXmlcontent varbinary(max),
    workflowtokenid nvarchar(100),
    xmlcontent nvarchar(max),
    primary key (id)
);

create table vmo_workflowtokenoperation (
    id nvarchar(100) not null,
    operation nvarchar(100),
    parameters varbinary(max),
    originatorUserName nvarchar(100),
    workflowTokenId nvarchar(100),
    primary key (id)
);

