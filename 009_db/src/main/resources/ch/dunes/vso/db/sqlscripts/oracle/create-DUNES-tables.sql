/* Tables of the server schema (Oracle), as the JPA entities and the SQL of the code
   use them. No foreign keys: the tables are dropped one by one in any order.
   Read by OracleInstaller and, through an ODBC data source, by VDBSQLInstaller.
   Comments here are block comments without stars inside: the script reader skips those. */

create table vmo_accessrights (
    id varchar2(100) not null,
    dunesobjectid varchar2(100),
    ldapnamespace varchar2(1024),
    rights varchar2(20),
    primary key (id)
);

create table vmo_authorizationelement (
    id varchar2(100) not null,
    description varchar2(1024),
    ldapdn varchar2(1024),
    name varchar2(100),
    status number(10),
    primary key (id)
);

create table vmo_authorizationreference (
    id varchar2(100) not null,
    authelementid varchar2(100),
    relationname varchar2(100),
    returntype varchar2(255),
    primary key (id)
);

create table vmo_clustermember (
    id varchar2(100) not null,
    state number(10),
    hostaddress varchar2(1024),
    hostname clob,
    primary key (id)
);

create table vmo_configcategory (
    id varchar2(100) not null,
    description varchar2(1024),
    name varchar2(100),
    primary key (id)
);

create table vmo_configelement (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    categoryid varchar2(100),
    description varchar2(1024),
    name varchar2(100),
    objversion varchar2(20),
    primary key (id)
);

create table vmo_configelementcategory (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    parentcategoryid varchar2(100),
    primary key (id)
);

create table vmo_configelementcontent (
    id varchar2(100) not null,
    elementid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_configitem (
    id varchar2(100) not null,
    configcategoryid varchar2(100),
    name varchar2(100),
    itemvalue clob,
    itemtype number(10),
    primary key (id)
);

create table vmo_contentsignature (
    id varchar2(100) not null,
    dunesobjectid varchar2(100),
    signature blob,
    signatureowner varchar2(1024),
    primary key (id)
);

create table vmo_customproperty (
    id varchar2(100) not null,
    content blob,
    ownerid varchar2(255),
    ownertype varchar2(100),
    propkey varchar2(255),
    primary key (id)
);

create table vmo_keystore (
    id varchar2(100) not null,
    content blob,
    name varchar2(100),
    primary key (id)
);

create table vmo_licenseitem (
    id varchar2(100) not null,
    licensedescription varchar2(1024),
    licenseowner varchar2(255),
    licensestring varchar2(1024),
    licensetarget varchar2(255),
    primary key (id)
);

create table vmo_logevent (
    id varchar2(100) not null,
    logtimestamp timestamp,
    longdescription varchar2(1024),
    originatorid varchar2(100),
    originatortype varchar2(100),
    originatoruri varchar2(1024),
    originatorusername varchar2(32),
    severity number(1,0),
    shortdescription clob,
    primary key (id)
);

create table vmo_package (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    legalowner clob,
    name varchar2(100),
    primary key (id)
);

create table vmo_packagecontent (
    id varchar2(100) not null,
    packageid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_policy (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    holderid varchar2(100),
    name varchar2(100),
    objlocked number(1,0),
    objectname varchar2(50),
    policytemplateid varchar2(100),
    policytype number(1,0),
    priority number(1,0),
    runninginstanceid varchar2(100),
    runningpassword varchar2(100),
    runningusername varchar2(50),
    sealed number(1,0),
    startmode number(1,0),
    state varchar2(10),
    version number(10) not null,
    primary key (id)
);

create table vmo_policycontent (
    id varchar2(100) not null,
    obfuscationowner varchar2(50),
    policyid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_policytemplate (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    objversion varchar2(20),
    policytemplatecategoryid varchar2(100),
    policytype number(1,0),
    primary key (id)
);

create table vmo_policytemplatecategory (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    parentcategoryid varchar2(100),
    primary key (id)
);

create table vmo_resourceelement (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    categoryid varchar2(100),
    contentsize number(19,2),
    description varchar2(1024),
    mimetype varchar2(100),
    name varchar2(100),
    objversion varchar2(20),
    primary key (id)
);

create table vmo_resourceelementcategory (
    id varchar2(100) not null,
    checksum varchar2(32),
    description varchar2(1024),
    name varchar2(100),
    parentcategoryid varchar2(100),
    primary key (id)
);

create table vmo_resourceelementcontent (
    id varchar2(100) not null,
    checksum varchar2(32),
    content blob,
    elementid varchar2(100),
    obfuscationowner varchar2(50),
    primary key (id)
);

create table vmo_scriptmodule (
    id varchar2(100) not null,
    actionpurpose number(1,0),
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    objlocked number(1,0),
    objversion varchar2(20),
    returntype varchar2(100),
    scriptmode number(1,0),
    scriptmodulecategoryid varchar2(100),
    xmlparameter clob,
    primary key (id)
);

create table vmo_scriptmodulecategory (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    primary key (id)
);

create table vmo_scriptmodulecontent (
    id varchar2(100) not null,
    obfuscationowner varchar2(50),
    scriptmoduleid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_subworkflowtoken (
    id varchar2(100) not null,
    globalstate varchar2(20),
    itemname varchar2(50),
    parentwftokenid varchar2(100),
    runningpassword varchar2(100),
    runningusername varchar2(50),
    serveruri varchar2(255),
    workflowid varchar2(100),
    workflowtokenid varchar2(100),
    primary key (id)
);

create table vmo_subworkflowtokencontent (
    id varchar2(100) not null,
    subworkflowtokenid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_tag (
    id varchar2(100) not null,
    owner varchar2(1024),
    refobjid varchar2(1024),
    refobjtype varchar2(255),
    tag varchar2(255),
    value varchar2(1024),
    primary key (id)
);

create table vmo_task (
    id varchar2(100) not null,
    description varchar2(1024),
    executiondate timestamp,
    lastexecutiondate timestamp,
    name varchar2(100),
    recurrencecycle varchar2(50),
    recurrenceenddate timestamp,
    recurrencepattern varchar2(100),
    restartmode number(1,0),
    runninginstanceid varchar2(100),
    runningpassword varchar2(100),
    runningusername varchar2(50),
    taskstate number(19,2),
    version number(19),
    workflowid varchar2(100),
    xmlparameters clob,
    primary key (id)
);

create table vmo_versionhistory (
    id varchar2(100) not null,
    deletionDate timestamp,
    dunesobjectid varchar2(100),
    dunesObjectName clob,
    lastcontentsignature blob,
    xmlcontent clob,
    primary key (id)
);

create table vmo_versionhistorycontent (
    dunesObjectId varchar2(255) not null,
    version varchar2(255) not null,
    xmlContent clob,
    primary key (dunesObjectId, version)
);

create table vmo_webview (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    objversion varchar2(20),
    urlfolder varchar2(255),
    viewstate number(1,0),
    webviewversion number(19,2),
    xmllinks clob,
    primary key (id)
);

create table vmo_webviewcontent (
    id varchar2(100) not null,
    content blob,
    webviewid varchar2(100),
    primary key (id)
);

create table vmo_workflow (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    iconId varchar2(100),
    name varchar2(100),
    objlocked number(2,0),
    objversion varchar2(20),
    objectname varchar2(50),
    referencetypes clob,
    restartmode number(2,0),
    workflowcategoryid varchar2(100),
    primary key (id)
);

create table vmo_workflowcategory (
    id varchar2(100) not null,
    allowedoperations varchar2(30),
    description varchar2(1024),
    name varchar2(100),
    parentcategoryid varchar2(100),
    primary key (id)
);

create table vmo_workflowcontent (
    id varchar2(100) not null,
    obfuscationowner varchar2(50),
    workflowid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_workflowinput (
    id varchar2(100) not null,
    creationdate timestamp,
    description varchar2(1024),
    inputstate number(1,0),
    ldapgroupname varchar2(1024),
    name varchar2(100),
    runninginstanceid varchar2(100),
    version number(19),
    workflowItemName varchar2(100),
    workflowtokenid varchar2(100),
    primary key (id)
);

create table vmo_workflowinputcontent (
    id varchar2(100) not null,
    workflowinputid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_workflowtoken (
    id varchar2(100) not null,
    businessstate varchar2(100),
    currentitemstate varchar2(20),
    enddate timestamp,
    globalstate varchar2(20),
    itemdisplaynamestack varchar2(2048),
    itemnamestack varchar2(1024),
    itemstackfordisplay varchar2(1024),
    runninginstanceid varchar2(100),
    runningpassword varchar2(100),
    runningusername varchar2(50),
    startdate timestamp,
    taskid varchar2(100),
    title varchar2(100),
    wfexecutionstack varchar2(1024),
    primary key (id)
);

create table vmo_workflowtokencontent (
    id varchar2(100) not null,
    compressedXmlcontent blob,
    workflowtokenid varchar2(100),
    xmlcontent clob,
    primary key (id)
);

create table vmo_workflowtokenoperation (
    id varchar2(100) not null,
    operation varchar2(100),
    parameters blob,
    originatorUserName varchar2(100),
    workflowTokenId varchar2(100),
    primary key (id)
);

