/*
 * Sets the server up to authenticate through SSO. execute first builds an SSO admin client from
 * the STS and admin URLs and the admin credentials, so bad input fails before any file changes. It
 * then writes the SSO settings to sso.properties and switches the authentication provider in the
 * main configuration file to sso. Both writes run inside saveSSOProperties, and any IOException
 * there becomes a generic CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.LinkedProperties;
import ch.dunes.util.VSOPathConstants;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SsoDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SsoParametersDelegate;
import com.vmware.o11n.security.services.ISsoAdminService;
import com.vmware.o11n.security.services.ISsoConfigurationService;
import com.vmware.o11n.security.util.SharedBootstrap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
@Parameters(commandNames = SsoCommand.NAME, commandDescription = "Configures vCO to authenticate with SSO")
class SsoCommand implements BaseCommand
{

   private static Logger log = LoggerFactory.getLogger(SsoCommand.class);

   public static final String NAME = "sso";

   public String getName()
   {
      return NAME;
   }
   @ParametersDelegate
   public SsoParametersDelegate ssoParams = new SsoParametersDelegate();
   @ParametersDelegate
   public SsoDelegate params = new SsoDelegate();

   @Override
   public void execute()
   {
      final ISsoAdminService ssoAdminService = SharedBootstrap.getBean(ISsoAdminService.class);
      final ISsoConfigurationService ssoConfigService = SharedBootstrap.getBean(ISsoConfigurationService.class);
      // Validate.notNull throws IllegalArgumentException, so a missing bean stops the command
      // before any SSO call.
      Validate.notNull(ssoAdminService, "failed to lookup ssoAdminService bean");
      Validate.notNull(ssoConfigService, "failed to lookup ssoConfigService bean");
      try
      {
         // Any failure here, checked or unchecked, is rethrown as a CommandException, and nothing
         // is written.
         ssoAdminService.createSSOAdminClient(ssoParams.stsUrl, ssoParams.adminUrl, params.adminUsername, params.adminPassword);
      }
      catch (final Exception e)
      {
         throw new CommandException(e);
      }

      final String ssoUN = params.adminUsername;

      final LinkedProperties properties = new LinkedProperties();
      properties.setProperty("com.vmware.o11n.sso.admin.url", ssoParams.adminUrl);
      properties.setProperty("com.vmware.o11n.sso.sts.url", ssoParams.stsUrl);
      // Install state and the advanced flag are fixed values. Only the URLs, the user name, the
      // group and the group domain come from the parsed parameters.
      properties.setProperty("com.vmware.o11n.sso.install.state", "approved");
      properties.setProperty("com.vmware.o11n.sso.install.advanced", "true");
      properties.setProperty("com.vmware.o11n.sso.admin.user.name", ssoUN);
      properties.setProperty("com.vmware.o11n.sso.admin.group.name", params.adminGroup);
      // The group domain is taken from the parsed adminUser, not from adminGroup.
      properties.setProperty("com.vmware.o11n.sso.admin.group.domain", params.adminUser.getDomain());
      // A false return means an IOException was already logged inside saveSSOProperties. The cause
      // is not carried into this exception.
      if (!saveSSOProperties(properties))
      {
         throw new CommandException("Can not save properties");
      }

      log.info("finished sso configuration");

   }

   /**
    * Returns true when both files were written and false on an IOException from either write. The
    * path is built from the ch.dunes.install-path system property; if that property is unset,
    * string concatenation yields a path starting with "null".
    */
   private boolean saveSSOProperties(final Properties properties)
   {
      FileOutputStream fos = null;
      try
      {
         fos = new FileOutputStream(new File(System.getProperty("ch.dunes.install-path") + "/app-server/conf/sso.properties"));
         properties.store(fos, "SSO Properties");
         // Runs after sso.properties is stored, so a failure here leaves the SSO file written
         // while the method still returns false.
         saveDefaultAuthenticationMode();
      }
      catch (final IOException e)
      {
         log.error(e.getMessage(), e);
         return false;
      }
      finally
      {
         if (fos != null)
         {
            try
            {
               // A failing close is only logged and does not change the true result.
               fos.close();
            }
            catch (final IOException e)
            {
               log.error(e.getMessage(), e);
            }
         }
      }
      return true;
   }

   private String getFirstSSODomainByGroup(final String group, final ISsoConfigurationService ssoConfigService)
   {
      final Map<String, List<String>> res = ssoConfigService.getSSORoles(group);
      log.info("Getting roles by " + group);
      for (final Map.Entry<String, List<String>> ent : res.entrySet())
      {
         for (final String s : ent.getValue())
         {
            if (s.toLowerCase().equals(group.toLowerCase()))
            {
               return ent.getKey();
            }
         }
      }
      return null;
   }

   private String[] getLSDomainAndGroup(final ISsoConfigurationService ssoConfigService)
   {
      final Map<String, List<String>> res = ssoConfigService.getSSORoles("Admin");
      if (res == null)
      {
         return null;
      }
      List<String> lastGroups = null;
      String lastDomain = null;
      for (final Map.Entry<String, List<String>> ent : res.entrySet())
      {
         lastDomain = ent.getKey();
         lastGroups = ent.getValue();
      }
      if (lastGroups != null)
      {
         for (final String group : lastGroups)
         {
            if (group.contains("LSAdmin") || group.contains("LookupServiceAdministrators"))
            {
               return new String[] {lastDomain, group};
            }
         }
      }
      return null;
   }

   private boolean containsSSODomainByGroup(final String group, final String domain, final ISsoConfigurationService ssoConfigService)
   {
      log.info("Checking " + domain + " by " + group);
      return ssoConfigService.isRoleValid(group, domain);
   }

   // sets sso as the authentication provider in the config file
   public void saveDefaultAuthenticationMode() throws IOException
   {
      File vmo = null;

      final Properties properties = new LinkedProperties();

      // The configuration file is resolved through VSOPathConstants. When it already exists, its
      // keys are loaded first so the rewrite keeps them and changes only the provider key.
      vmo = new File(VSOPathConstants.getInstallPath(), VSOPathConstants.getConfigFile());
      if (vmo.exists())
      {
         final FileInputStream st = new FileInputStream(vmo);
         properties.load(st);
         st.close();
      }
      // The output stream is opened only after loading, because opening a FileOutputStream
      // truncates the file and a later load would read nothing.
      final FileOutputStream fos = new FileOutputStream(vmo);
      properties.setProperty("ch.dunes.authentication.provider", "sso");
      // Properties.store writes only the keys, the header and a timestamp, so comments in the
      // existing file are dropped.
      properties.store(fos, "vCO properties");
      fos.close();
   }

}
