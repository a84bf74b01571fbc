/*
 * Runs a short self-test of the installation. It connects to the configured database through
 * PostgreSQLInstaller, then asks the CM service for the VCO service id. The database check runs
 * first, so a DatabaseException, wrapped as a CommandException, stops the command before CM is
 * contacted. The CM check signals failure through Validate, which throws IllegalArgumentException
 * rather than CommandException.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.PostgreSQLInstaller;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICmService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.SstDelegate;
import com.vmware.o11n.security.JSSECACertsCache;

import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
@Parameters(commandNames = SstCommand.NAME, commandDescription = "Run SST for vco")
class SstCommand implements BaseCommand
{

   private static Logger log = LoggerFactory.getLogger(SstCommand.class);

   public static final String NAME = "sst";
   private static final String ALIAS = "dunes";

   public String getName()
   {
      return NAME;
   }
   @ParametersDelegate
   public SstDelegate params = new SstDelegate();
   @ParametersDelegate
   public CmParametersDelegate cmParams = new CmParametersDelegate();

   @Override
   public void execute()
   {
      try
      {
         checkDatabase();
         checkCm();
      }
      catch (final DatabaseException e)
      {
         // Only DatabaseException is wrapped here; runtime exceptions from either check pass
         // through unchanged.
         throw new CommandException(e);
      }

   }

   private void checkCm()
   {
      final ICmService cmService = ConfigurationBootstrap.getBean("cmService", ICmService.class);
      final String vcoServiceId = cmService.getVcoServiceId(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
      // A null id means CM returned no VCO service for this URL and these credentials. Validate
      // then throws IllegalArgumentException with this message, which execute does not catch.
      Validate.notNull(vcoServiceId, "No vco service registered in component manager");
   }

   private void checkDatabase() throws DatabaseException
   {
      // The JDBC URL, user and password come from SstDelegate; testInstalledDB reports a failed
      // check as a DatabaseException.
      final PostgreSQLInstaller installer = new PostgreSQLInstaller(params.jdbcUrl, params.dbUsername, params.dbPassword);
      installer.testInstalledDB();
   }

   private void checkCertificates() throws KeyStoreException
   {
      final JSSECACertsCache cache = JSSECACertsCache.getInstance();
      final Certificate certificate = cache.getKeyStore().getCertificate(ALIAS);
      Validate.notNull(certificate, "Missing certificate");
      if (certificate instanceof X509Certificate)
      {
         final X509Certificate c = (X509Certificate) certificate;
         Validate.isTrue(c.getSubjectDN().getName().startsWith("CN=\"vco"), "Wrong certificate subject " + c.getSubjectDN().getName());
      }
   }

}
