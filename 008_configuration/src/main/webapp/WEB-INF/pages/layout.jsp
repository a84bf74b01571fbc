<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="vmo" uri="/vmo-tags" %>
<%-- Page of every action: header, menu with entry states, messages, the tabs of the package and the action template (requestType=1 also validates) --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><s:text name="application.title"/> - <s:property value="title"/></title>
<style>
body { font-family: sans-serif; margin: 0; }
#header { background: #33475b; color: #fff; padding: 8px 16px; }
#header a { color: #fff; float: right; }
#menu { float: left; width: 220px; padding: 8px; }
#menu li { list-style: none; margin: 4px 0; }
#content { margin-left: 250px; padding: 8px 16px; }
.state-ok { color: #2a7a2a; } .state-error { color: #b00; } .state-warning { color: #b60; }
p.error { color: #b00; } p.notice { color: #2a7a2a; } p.warning, p.info { color: #b60; }
.tabs a { margin-right: 12px; } .tabs a.selected { font-weight: bold; }
table.list td, table.list th { border-bottom: 1px solid #ccc; padding: 2px 8px; text-align: left; }
</style>
</head>
<body>
<div id="header"><a href="<s:url action="logout"/>"><s:text name="general.logout"/></a><s:text name="application.title"/></div>
<div id="menu">
<ul>
    <li><vmo:ajaxLink href="general.action"><s:text name="commons.base.title"/></vmo:ajaxLink></li>
    <li><s:property value="getConfigurationEntry('database').title"/>
        <s:set var="entryState" value="databaseConfigState"/><%@ include file="state.jspf" %></li>
    <li><s:property value="getConfigurationEntry('ldap').title"/>
        <s:set var="entryState" value="authenticationConfigState"/><%@ include file="state.jspf" %></li>
    <li><s:property value="getConfigurationEntry('plugins').title"/>
        <s:set var="entryState" value="pluginsConfigState"/><%@ include file="state.jspf" %></li>
    <li><vmo:ajaxLink href="licenseServer.action"><s:property value="getConfigurationEntry('licenses').title"/></vmo:ajaxLink>
        <s:set var="entryState" value="licenseConfigState"/><%@ include file="state.jspf" %></li>
</ul>
</div>
<div id="content">
<h2><s:property value="title"/></h2>
<s:if test="hasTabs()"><jsp:include page="${tabsTemplatePath}"/></s:if>
<s:iterator value="messages.popIterator()"><p class="<s:property value="type"/>"><s:property value="message"/></p></s:iterator>
<jsp:include page="${templatePath}"/>
</div>
</body>
</html>
