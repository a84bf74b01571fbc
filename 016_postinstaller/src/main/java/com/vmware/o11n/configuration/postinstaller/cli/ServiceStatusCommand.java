/*
 * Looks up one service's status through the CM service bean and logs it. ServiceDelegate picks the
 * service to probe, and CmParametersDelegate supplies the CM URL and SSO admin credentials;
 * JCommander fills both before execute runs. The result is only logged, so a non-running status
 * does not fail the command.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import ch.dunes.vso.configuration.web.commons.ConfigurationBootstrap;

import com.beust.jcommander.Parameters;
import com.beust.jcommander.ParametersDelegate;
import com.vmware.o11n.cli.BaseCommand;
import com.vmware.o11n.configuration.cm.ICmService;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CmParametersDelegate;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.ServiceDelegate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public
@Parameters(commandNames = ServiceStatusCommand.NAME, commandDescription = "Check status of some services in CM")
class ServiceStatusCommand implements BaseCommand
{

   public static final String NAME = "service-status";

   public String getName()
   {
      return NAME;
   }
   private Logger log = LoggerFactory.getLogger(ServiceStatusCommand.class);
   @ParametersDelegate
   public ServiceDelegate params = new ServiceDelegate();
   @ParametersDelegate
   public CmParametersDelegate cmParams = new CmParametersDelegate();

   @Override
   public void execute()
   {
      final ICmService cm = ConfigurationBootstrap.getBean("cmService", ICmService.class);
      // Every branch that does not throw replaces this value, so it never reaches the log line. It
      // only gives the variable a definite value.
      String status = "NOT PROBED";
      // Switching on a null enum throws NullPointerException, so an unset service fails before any
      // CM call.
      switch (params.service)
      {
         case VC:
         {
            status = cm.getVcServiceStatus(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
            break;
         }
         case SSO:
         {
            status = cm.getSsoServiceStatus(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
            break;
         }
         case VCO:
         {
            status = cm.getVcoServiceStatus(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
            break;
         }
         default:
         {
            throw new CommandException("Unknown service " + params.service);
         }
      }
      log.info("Service " + params.service + " status is " + status);
   }

}
