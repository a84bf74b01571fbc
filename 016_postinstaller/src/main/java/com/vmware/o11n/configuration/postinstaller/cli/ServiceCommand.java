/*
 * Registers the "service" subcommand with JCommander under NAME; running it always ends in a
 * CommandException, so it does no work.
 */
package com.vmware.o11n.configuration.postinstaller.cli;

import com.beust.jcommander.Parameters;
import com.vmware.o11n.cli.BaseCommand;

public
@Parameters(commandNames = ServiceCommand.NAME, commandDescription = "Not implemented")
class ServiceCommand implements BaseCommand
{

   public static final String NAME = "service";

   public String getName()
   {
      return NAME;
   }

   @Override
   public void execute()
   {
      throw new CommandException("Not implemented");
   }

}
