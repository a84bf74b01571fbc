<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><s:text name="application.title"/> - <s:text name="password.title"/></title></head>
<body>
<h2><s:text name="password.title"/></h2>
<p><s:text name="password.intro"/> <s:property value="username"/></p>
<s:iterator value="actionErrors"><p class="error"><s:property/></p></s:iterator>
<form method="post" action="<s:url action="password"/>">
<table>
<tr><td><s:text name="password.old"/></td><td><input type="password" name="oldPassword"></td></tr>
<tr><td><s:text name="password.new"/></td><td><input type="password" name="newPassword"></td></tr>
<tr><td><s:text name="password.confirm"/></td><td><input type="password" name="confirmPassword"></td></tr>
<tr><td></td><td><input type="submit" value="<s:text name="password.submit"/>"></td></tr>
</table>
</form>
<p><a href="<s:url action="logout"/>"><s:text name="general.logout"/></a></p>
</body>
</html>
