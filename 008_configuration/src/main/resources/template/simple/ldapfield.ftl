<#--
  Template of the "ldapfield" tag (LdapField): a text field for a directory name (DN), followed by
  the kind of directory object it names (the objectType parameter).
-->
<#include "/${parameters.templateDir}/simple/text.ftl" />
<#if parameters.objectType??> <span class="ldapfield-type">(${parameters.objectType?html})</span></#if>
