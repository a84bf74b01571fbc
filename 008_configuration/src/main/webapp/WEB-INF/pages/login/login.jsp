<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><s:text name="application.title"/> - <s:text name="login.title"/></title></head>
<body>
<h2><s:text name="application.title"/></h2>
<s:if test="message != null"><p class="error" id="login-message"><s:property value="message"/></p></s:if>
<form method="post" action="j_security_check">
<table>
<tr><td><label for="j_username"><s:text name="login.username"/></label></td><td><input type="text" id="j_username" name="j_username"></td></tr>
<tr><td><label for="j_password"><s:text name="login.password"/></label></td><td><input type="password" id="j_password" name="j_password"></td></tr>
<tr><td></td><td><input type="submit" value="<s:text name="login.submit"/>"></td></tr>
</table>
</form>
</body>
</html>
