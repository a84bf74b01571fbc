/*
 * Generates the VC plugin configuration file from a bundled template. execute asks the CM service
 * for the VC SDK URI, and getVCXML reads the template line by line, filling placeholders through
 * convertTemplate. The result overwrites the file at the plugin's configuration path, and only an
 * IOException becomes a CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.util.EncryptHelper;
import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;
import ch.dunes.vso.sdk.helper.SDKHelper;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICmService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.VcPluginDelegate;
import com.vmware.o11n.configuration.postinstaller.fresh.VC_Configurator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.UUID;

public
@Parameters(commandNames = VcPluginCommand.NAME, commandDescription = "vCenter plugin configuration.")
class VcPluginCommand implements BaseCommand
{

   public static final String NAME = "vcPlugin";

   public String getName()
   {
      return NAME;
   }
   @ParametersDelegate
   public CmParametersDelegate cmParams = new CmParametersDelegate();
   @ParametersDelegate
   public VcPluginDelegate vcParams = new VcPluginDelegate();

   @Override
   public void execute()
   {
      try
      {
         final ICmService cmService = ConfigurationBootstrap.getBean("cmService", ICmService.class);
         URI vcSdkUri = cmService.getVcSdkUri(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);

         if (null == vcSdkUri)
         {
            // When CM reports no SDK URI, a local default on port 443 is written instead of
            // failing.
            vcSdkUri = URI.create("https://localhost:443/sdk");
         }

         final CharSequence bld = getVCXML(vcSdkUri);

         final String path = SDKHelper.getConfigurationPathForPluginName("VC");

         final File f = new File(path);
         // Creates any missing parent directories. The boolean result is not checked, so a failure
         // surfaces as an IOException from the FileWriter below.
         f.getParentFile().mkdirs();

         final FileWriter fw = new FileWriter(path);
         fw.append(bld);
         fw.close();

      }
      catch (final IOException e)
      {
         throw new CommandException(e);
      }
   }

   CharSequence getVCXML(final URI vcSdkUri) throws IOException
   {
      // The template is resolved relative to the package of VC_Configurator on the classpath.
      final InputStream st = VC_Configurator.class.getResource("VC.xml.template").openStream();

      final BufferedReader reader = new BufferedReader(new InputStreamReader(st));

      final StringBuilder bld = new StringBuilder();

      String line = reader.readLine();
      while (line != null)
      {
         bld.append(convertTemplate(line, vcSdkUri));
         // Each line ends with "\n", so the output always ends with a newline, whatever line
         // endings the template uses.
         bld.append("\n");
         line = reader.readLine();
      }
      reader.close();
      return bld;
   }

   private String convertTemplate(String line, final URI vcSdkUri)
   {
      // Per line, only the first placeholder kind found is replaced, checked in the order guid,
      // username, password, url, vcHttpPort. For "${url}:${vcHttpPort}" the port stays literal.
      // All occurrences of that one kind are replaced, and each guid line gets its own random
      // UUID.
      if (line.contains("${guid}"))
      {
         return line = line.replace("${guid}", UUID.randomUUID().toString());
      }
      if (line.contains("${username}"))
      {
         final String userName = cmParams.ssoAdminUsername;
         return line = line.replace("${username}", userName);
      }
      if (line.contains("${password}"))
      {
         // The password is written encrypted by EncryptHelper, while the user name is written as
         // given.
         return line = line.replace("${password}", EncryptHelper.encrypt(cmParams.ssoAdminPassword));
      }
      if (line.contains("${url}"))
      {
         return line = line.replace("${url}", vcSdkUri.toString());
      }
      if (line.contains("${vcHttpPort}"))
      {
         return line = line.replace("${vcHttpPort}", vcParams.vcHttpPort);
      }
      return line;
   }

}
