/* Tables of the server schema (MySQL and MariaDB), as the JPA entities and the SQL of the code
   use them. No foreign keys: the tables are dropped one by one in any order.
   The code names the tables in mixed case (VMO_ConfigItem, vmo_configitem): the server needs
   lower_case_table_names=1. Read by MySQLInstaller; DDL commits on its own here.
   Comments here are block comments without stars inside: the script reader skips those. */

create table vmo_accessrights (
    id varchar(100) not null,
    dunesobjectid varchar(100),
    ldapnamespace varchar(1024),
    rights varchar(20),
    primary key (id)
);

create table vmo_authorizationelement (
    id varchar(100) not null,
    description varchar(1024),
    ldapdn varchar(1024),
    name varchar(100),
    status integer,
    primary key (id)
);

create table vmo_authorizationreference (
    id varchar(100) not null,
    authelementid varchar(100),
    relationname varchar(100),
    returntype varchar(255),
    primary key (id)
);

create table vmo_clustermember (
    id varchar(100) not null,
    state integer,
    hostaddress varchar(1024),
    hostname longtext,
    primary key (id)
);

create table vmo_configcategory (
    id varchar(100) not null,
    description varchar(1024),
    name varchar(100),
    primary key (id)
);

create table vmo_configelement (
    id varchar(100) not null,
    allowedoperations varchar(30),
    categoryid varchar(100),
    description varchar(1024),
    name varchar(100),
    objversion varchar(20),
    primary key (id)
);

create table vmo_configelementcategory (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    parentcategoryid varchar(100),
    primary key (id)
);

create table vmo_configelementcontent (
    id varchar(100) not null,
    elementid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_configitem (
    id varchar(100) not null,
    configcategoryid varchar(100),
    name varchar(100),
    itemvalue longtext,
    itemtype integer,
    primary key (id)
);

create table vmo_contentsignature (
    id varchar(100) not null,
    dunesobjectid varchar(100),
    signature longblob,
    signatureowner varchar(1024),
    primary key (id)
);

create table vmo_customproperty (
    id varchar(100) not null,
    content longblob,
    ownerid varchar(255),
    ownertype varchar(100),
    propkey varchar(255),
    primary key (id)
);

create table vmo_keystore (
    id varchar(100) not null,
    content longblob,
    name varchar(100),
    primary key (id)
);

create table vmo_licenseitem (
    id varchar(100) not null,
    licensedescription varchar(1024),
    licenseowner varchar(255),
    licensestring varchar(1024),
    licensetarget varchar(255),
    primary key (id)
);

create table vmo_logevent (
    id varchar(100) not null,
    logtimestamp datetime,
    longdescription varchar(1024),
    originatorid varchar(100),
    originatortype varchar(100),
    originatoruri varchar(1024),
    originatorusername varchar(32),
    severity numeric(1,0),
    shortdescription longtext,
    primary key (id)
);

create table vmo_package (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    legalowner longtext,
    name varchar(100),
    primary key (id)
);

create table vmo_packagecontent (
    id varchar(100) not null,
    packageid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_policy (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    holderid varchar(100),
    name varchar(100),
    objlocked numeric(1,0),
    objectname varchar(50),
    policytemplateid varchar(100),
    policytype numeric(1,0),
    priority numeric(1,0),
    runninginstanceid varchar(100),
    runningpassword varchar(100),
    runningusername varchar(50),
    sealed numeric(1,0),
    startmode numeric(1,0),
    state varchar(10),
    version integer not null,
    primary key (id)
);

create table vmo_policycontent (
    id varchar(100) not null,
    obfuscationowner varchar(50),
    policyid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_policytemplate (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    objversion varchar(20),
    policytemplatecategoryid varchar(100),
    policytype numeric(1,0),
    primary key (id)
);

create table vmo_policytemplatecategory (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    parentcategoryid varchar(100),
    primary key (id)
);

create table vmo_resourceelement (
    id varchar(100) not null,
    allowedoperations varchar(30),
    categoryid varchar(100),
    contentsize numeric(19,2),
    description varchar(1024),
    mimetype varchar(100),
    name varchar(100),
    objversion varchar(20),
    primary key (id)
);

create table vmo_resourceelementcategory (
    id varchar(100) not null,
    checksum varchar(32),
    description varchar(1024),
    name varchar(100),
    parentcategoryid varchar(100),
    primary key (id)
);

create table vmo_resourceelementcontent (
    id varchar(100) not null,
    checksum varchar(32),
    content longblob,
    elementid varchar(100),
    obfuscationowner varchar(50),
    primary key (id)
);

create table vmo_scriptmodule (
    id varchar(100) not null,
    actionpurpose numeric(1,0),
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    objlocked numeric(1,0),
    objversion varchar(20),
    returntype varchar(100),
    scriptmode numeric(1,0),
    scriptmodulecategoryid varchar(100),
    xmlparameter longtext,
    primary key (id)
);

create table vmo_scriptmodulecategory (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    primary key (id)
);

create table vmo_scriptmodulecontent (
    id varchar(100) not null,
    obfuscationowner varchar(50),
    scriptmoduleid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_subworkflowtoken (
    id varchar(100) not null,
    globalstate varchar(20),
    itemname varchar(50),
    parentwftokenid varchar(100),
    runningpassword varchar(100),
    runningusername varchar(50),
    serveruri varchar(255),
    workflowid varchar(100),
    workflowtokenid varchar(100),
    primary key (id)
);

create table vmo_subworkflowtokencontent (
    id varchar(100) not null,
    subworkflowtokenid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_tag (
    id varchar(100) not null,
    owner varchar(1024),
    refobjid varchar(1024),
    refobjtype varchar(255),
    tag varchar(255),
    value varchar(1024),
    primary key (id)
);

create table vmo_task (
    id varchar(100) not null,
    description varchar(1024),
    executiondate datetime,
    lastexecutiondate datetime,
    name varchar(100),
    recurrencecycle varchar(50),
    recurrenceenddate datetime,
    recurrencepattern varchar(100),
    restartmode numeric(1,0),
    runninginstanceid varchar(100),
    runningpassword varchar(100),
    runningusername varchar(50),
    taskstate numeric(19,2),
    version bigint,
    workflowid varchar(100),
    xmlparameters longtext,
    primary key (id)
);

create table vmo_versionhistory (
    id varchar(100) not null,
    deletionDate datetime,
    dunesobjectid varchar(100),
    dunesObjectName longtext,
    lastcontentsignature longblob,
    xmlcontent longtext,
    primary key (id)
);

create table vmo_versionhistorycontent (
    dunesObjectId varchar(255) not null,
    version varchar(255) not null,
    xmlContent longtext,
    primary key (dunesObjectId, version)
);

create table vmo_webview (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    objversion varchar(20),
    urlfolder varchar(255),
    viewstate numeric(1,0),
    webviewversion numeric(19,2),
    xmllinks longtext,
    primary key (id)
);

create table vmo_webviewcontent (
    id varchar(100) not null,
    content longblob,
    webviewid varchar(100),
    primary key (id)
);

create table vmo_workflow (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    iconId varchar(100),
    name varchar(100),
    objlocked numeric(2,0),
    objversion varchar(20),
    objectname varchar(50),
    referencetypes longtext,
    restartmode numeric(2,0),
    workflowcategoryid varchar(100),
    primary key (id)
);

create table vmo_workflowcategory (
    id varchar(100) not null,
    allowedoperations varchar(30),
    description varchar(1024),
    name varchar(100),
    parentcategoryid varchar(100),
    primary key (id)
);

create table vmo_workflowcontent (
    id varchar(100) not null,
    obfuscationowner varchar(50),
    workflowid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_workflowinput (
    id varchar(100) not null,
    creationdate datetime,
    description varchar(1024),
    inputstate numeric(1,0),
    ldapgroupname varchar(1024),
    name varchar(100),
    runninginstanceid varchar(100),
    version bigint,
    workflowItemName varchar(100),
    workflowtokenid varchar(100),
    primary key (id)
);

create table vmo_workflowinputcontent (
    id varchar(100) not null,
    workflowinputid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_workflowtoken (
    id varchar(100) not null,
    businessstate varchar(100),
    currentitemstate varchar(20),
    enddate datetime,
    globalstate varchar(20),
    itemdisplaynamestack varchar(2048),
    itemnamestack varchar(1024),
    itemstackfordisplay varchar(1024),
    runninginstanceid varchar(100),
    runningpassword varchar(100),
    runningusername varchar(50),
    startdate datetime,
    taskid varchar(100),
    title varchar(100),
    wfexecutionstack varchar(1024),
    primary key (id)
);

create table vmo_workflowtokencontent (
    id varchar(100) not null,
    compressedXmlcontent longblob,
    workflowtokenid varchar(100),
    xmlcontent longtext,
    primary key (id)
);

create table vmo_workflowtokenoperation (
    id varchar(100) not null,
    operation varchar(100),
    parameters longblob,
    originatorUserName varchar(100),
    workflowTokenId varchar(100),
    primary key (id)
);

