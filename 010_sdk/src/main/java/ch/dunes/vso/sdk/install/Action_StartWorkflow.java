/*
 * Installation action that, when given an "object-name" property, logs an info message with that
 * name and reports success; without the property it throws InstallationException.
 */
package ch.dunes.vso.sdk.install;

import ch.dunes.model.client.IVSOFactoryClient;

import org.slf4j.LoggerFactory;

public class Action_StartWorkflow extends AbstractInstallationAction
{

	public boolean performInstallation(String moduleName, IVSOFactoryClient factory) throws InstallationException
	{
		String workflowObjectName = getProperty("object-name");
		if (workflowObjectName != null)
		{
			try
			{
				LoggerFactory.getLogger(getClass())
				        .info("((PLACE HOLDER))  Starting workflow for installation : " + workflowObjectName);

				return true;
			}
			catch (Exception e)
			{
				throw new InstallationException("Unable to start workflow with object name : " + workflowObjectName, e);
			}
		}
		// Reached only when the "object-name" property is absent.
		throw new InstallationException("Unable to start workflow, 'object-name' attribute not set ");
	}

	public String getDisplayName()
	{
		return "Workflow execution";
	}
}
