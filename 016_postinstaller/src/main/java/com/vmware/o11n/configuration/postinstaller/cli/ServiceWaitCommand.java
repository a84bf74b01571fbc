/*
 * Blocks until the CM service reports one chosen service as running, polling its status at a fixed
 * interval. execute picks the status query for the selected service and wraps it in an anonymous
 * WaitForRunning. That class's waitSvc loop calls the query repeatedly until it gets a terminal
 * status or reaches the time limit. The command returns normally only on a RUNNING status; every
 * other outcome ends in a CommandException.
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
@Parameters(commandNames = ServiceWaitCommand.NAME, commandDescription = "Wait for 'running' status of some services from CM")
class ServiceWaitCommand implements BaseCommand
{

   public static final String NAME = "wait";

   public String getName()
   {
      return NAME;
   }
   @ParametersDelegate
   public ServiceDelegate params = new ServiceDelegate();
   @ParametersDelegate
   public CmParametersDelegate cmParams = new CmParametersDelegate();

   /**
    * Polling loop with the status query left abstract. Each subclass binds getStatus to one CM
    * call, and waitSvc supplies the timing and the decision.
    */
   private abstract class WaitForRunning
   {

      /**
       * 15 minutes in milliseconds. With SLEEP at 15 seconds, this allows about 60 re-polls after
       * the first query.
       */
      public static final long TIMEOUT = 900000L;
      public static final String RUNNING = "RUNNING";
      public static final String UNSUPPORTED = "UNSUPPORTED";
      public static final String SERVICE_CONFIGURATION_ERROR = "SERVICE_CONFIGURATION_ERROR";
      public static final long SLEEP = 15000L;
      private Logger log = LoggerFactory.getLogger(ServiceWaitCommand.class);

      public abstract String getStatus();

      public void waitSvc(final String svcName)
      {
         final long start = System.currentTimeMillis();
         String status = getStatus();
         log.debug("Service " + svcName + " status is " + status);
         // Stops on timeout or on any of the three terminal statuses, compared without regard to
         // case. Any other value, including null, keeps it polling.
         while ((System.currentTimeMillis() - start < TIMEOUT) && !RUNNING.equalsIgnoreCase(status) && !SERVICE_CONFIGURATION_ERROR.equalsIgnoreCase(status)
                 && !UNSUPPORTED.equalsIgnoreCase(status))
         {
            try
            {
               Thread.sleep(SLEEP);
               // This logs the status from the previous query, because the next getStatus runs
               // only after the sleep.
               log.debug("Service " + svcName + " status is " + status);
            }
            catch (final InterruptedException e)
            {
               // An interrupt during the sleep aborts the wait as a command failure.
               throw new CommandException(e);
            }
            status = getStatus();
         }
         if (SERVICE_CONFIGURATION_ERROR.equals(status))
         {
            throw new CommandException("Service " + svcName + " not properly configured in Component Manager. Unable to get status.");
         }
         // UNSUPPORTED is only warned about here and then falls into the check below, so it too
         // ends with the timeout exception.
         if (UNSUPPORTED.equalsIgnoreCase(status))
         {
            log.warn("Service " + svcName + " status is " + status);
         }
         if (!RUNNING.equalsIgnoreCase(status))
         {
            throw new CommandException("Timed out waiting for " + svcName);
         }
      }
   }

   @Override
   public void execute()
   {
      final ICmService cm = ConfigurationBootstrap.getBean("cmService", ICmService.class);
      switch (params.service)
      {
         case VC:
         {
            // Each anonymous subclass captures cm and reads cmParams on every poll, so all queries
            // use the same URL and credentials.
            new WaitForRunning()
            {
               @Override
               public String getStatus()
               {
                  return cm.getVcServiceStatus(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
               }
            }.waitSvc("vCenter");

            break;
         }
         case SSO:
         {
            new WaitForRunning()
            {
               @Override
               public String getStatus()
               {
                  return cm.getSsoServiceStatus(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
               }
            }.waitSvc("SSO");

            break;
         }
         case VCO:
         {
            new WaitForRunning()
            {
               @Override
               public String getStatus()
               {
                  return cm.getVcoServiceStatus(cmParams.cmUrl, cmParams.ssoAdminUsername, cmParams.ssoAdminPassword);
               }
            }.waitSvc("VCO");

            break;
         }
         default:
         {
            throw new CommandException("Unknown service " + params.service);
         }
      }
   }

}
