/*
 * Installation action that reads the script named by its "resource" property through the plugin
 * class loader and runs it, as the factory's user, through the script launcher bean. A missing
 * property, a missing resource, or any failure while reading or running ends in an
 * InstallationException that names the plugin.
 */
package ch.dunes.vso.sdk.install;

import ch.dunes.io.ByteArrayHelper;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.util.UserToken;

import com.vmware.o11n.service.script.IScriptLauncher;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.management.MBeanException;

public class Action_ExecuteScript extends AbstractInstallationAction
{
	public boolean performInstallation(String moduleName, IVSOFactoryClient factory) throws InstallationException
	{
		String res = getProperty("resource");
		if (res != null)
		{
			try
			{
				// Read the resource
				InputStream in = getResourceStream(res);
				if (in == null)
				{
					throw new InstallationException("(plugin - " + moduleName
							+ ") Unable to execute installation script resource script '" + res + "' not found !");
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(128);
				// The whole resource is buffered in 128-byte chunks before decoding; new String
				// uses the platform default charset.
				ByteArrayHelper.fillOutputStream(in, out, 128);
				in.close();

				String script = new String(out.toByteArray());

				UserToken token = factory.getUserToken();

				IScriptLauncher scriptLauncher = Bootstrap.getBean(IScriptLauncher.class);
				// The call passes null for the last two launcher arguments.
				scriptLauncher.executeScript(factory, token, script, null, null);
				return true;
			}
			catch (Exception e)
			{
				String error = e.getMessage();
				// When the failure arrives wrapped in an MBeanException, the wrapped exception's
				// message is reported, if there is one.
				if (e instanceof MBeanException)
				{
					Exception target = ((MBeanException)e).getTargetException();
					if (target != null)
					{
						error = target.getMessage();
					}
				}
				log.debug("(plugin - " + moduleName + ") Install script error : " + error, e);
				throw new InstallationException("(plugin - " + moduleName + ") Unable to execute installation script '"
				        + res + "' , reason : " + error);
			}
		}
		// Reached only when the "resource" property is absent.
		throw new InstallationException("(plugin - " + moduleName
				+ ") Unable to execute installation script, 'resource' attribute not set ");
	}

	public String getDisplayName()
	{
		return "Script execution";
	}
}
