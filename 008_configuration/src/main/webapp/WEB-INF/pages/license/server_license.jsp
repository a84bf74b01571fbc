<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Server licence: from the infrastructure server (mode 1) or a serial entered by hand and kept in the database (mode 2) --%>
<%@ include file="validation_errors.jspf" %>
<form method="get" action="<s:url action="licenseServer"/>">
<s:iterator value="licenseType">
<label><input type="radio" name="licenseMode" value="<s:property value="key"/>" <s:if test="key == licenseMode">checked</s:if> onclick="this.form.submit()"> <s:property value="value"/></label><br>
</s:iterator>
<noscript><input type="submit" value="<s:text name="license.mode.choose"/>"></noscript>
</form>
<s:if test="licenseMode == 1">
<s:if test="licenseDescription != null"><p><s:property value="licenseDescription"/></p></s:if>
<form method="post" action="<s:url action="licenseServerVcSave"/>">
<table>
<tr><td><s:text name="license.vc.host"/></td><td><input type="text" name="host" value="<s:property value="host"/>"></td></tr>
<tr><td><s:text name="license.vc.port"/></td><td><input type="text" name="port" value="<s:property value="port"/>"></td></tr>
<tr><td><s:text name="license.vc.secure"/></td><td><input type="checkbox" name="secureChannel" value="true" <s:if test="secureChannel">checked</s:if>><input type="hidden" name="__checkbox_secureChannel" value="true"></td></tr>
<tr><td><s:text name="license.vc.path"/></td><td><input type="text" name="path" value="<s:property value="path"/>"></td></tr>
<tr><td><s:text name="license.vc.username"/></td><td><input type="text" name="username" value="<s:property value="username"/>"></td></tr>
<tr><td><s:text name="license.vc.password"/></td><td><input type="password" name="password"></td></tr>
<tr><td></td><td><input type="submit" value="<s:text name="license.apply"/>"></td></tr>
</table>
</form>
</s:if>
<s:else>
<s:if test="licenseElements != null && licenseElements.size() > 0">
<table class="list">
<tr><th><s:text name="license.list.serial"/></th><th><s:text name="license.list.owner"/></th><th><s:text name="license.list.description"/></th><th></th></tr>
<s:iterator value="licenseElements" status="row"><tr><td><s:property value="licenseString"/></td><td><s:property value="owner"/></td><td><s:property value="licenseDescription"/></td>
<td><form method="post" action="<s:url action="licenseServerRemove"/>"><input type="hidden" name="licenseMode" value="2"><input type="hidden" name="rowIndex" value="<s:property value="#row.index"/>"><input type="submit" value="<s:text name="license.remove"/>"></form></td></tr></s:iterator>
</table>
</s:if>
<form method="post" action="<s:url action="licenseServerManualSave"/>">
<input type="hidden" name="licenseMode" value="2">
<table>
<tr><td><s:text name="license.serial"/></td><td><input type="text" name="serialNum" size="35" value="<s:property value="serialNum"/>"></td></tr>
<tr><td><s:text name="license.owner"/></td><td><input type="text" name="owner" maxlength="30" value="<s:property value="owner"/>"></td></tr>
<tr><td></td><td><input type="submit" value="<s:text name="license.apply"/>"></td></tr>
</table>
</form>
</s:else>
