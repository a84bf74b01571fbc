<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Plug-in licences: serials kept in the database, each for the first plug-in whose licence files accept it --%>
<%@ include file="validation_errors.jspf" %>
<s:if test="licenseElements != null && licenseElements.size() > 0">
<table class="list">
<tr><th><s:text name="license.list.serial"/></th><th><s:text name="license.list.owner"/></th><th><s:text name="license.list.target"/></th><th><s:text name="license.list.description"/></th><th></th></tr>
<s:iterator value="licenseElements" status="row"><tr><td><s:property value="licenseString"/></td><td><s:property value="owner"/></td><td><s:property value="pluginTarget"/></td><td><s:property value="licenseDescription"/></td>
<td><form method="post" action="<s:url action="licensePluginRemove"/>"><input type="hidden" name="rowIndex" value="<s:property value="#row.index"/>"><input type="submit" value="<s:text name="license.remove"/>"></form></td></tr></s:iterator>
</table>
</s:if>
<form method="post" action="<s:url action="licensePluginSave"/>">
<table>
<tr><td><s:text name="license.serial"/></td><td><input type="text" name="serialNum" size="35" value="<s:property value="serialNum"/>"></td></tr>
<tr><td><s:text name="license.owner"/></td><td><input type="text" name="owner" maxlength="30" value="<s:property value="owner"/>"></td></tr>
<tr><td></td><td><input type="submit" value="<s:text name="license.apply"/>"></td></tr>
</table>
</form>
