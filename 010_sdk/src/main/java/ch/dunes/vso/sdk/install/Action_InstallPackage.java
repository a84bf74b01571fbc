/*
 * Installation action that imports a package resource through the plugin class loader, selecting
 * only the elements that are missing on the server or older there than in the package. Each
 * element is first matched to its server object by fetchServerObject, then the versions are
 * compared. The package import runs only when at least one element is marked, and certificate
 * import is turned on for it. Failures on single elements are logged and skipped, while failures
 * reading or importing the package become an InstallationException.
 */
package ch.dunes.vso.sdk.install;

import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.model.IPackageable;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.PolicyTemplate;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.pkg.impexp.PackageFileManager2;
import ch.dunes.model.pkg.impexp.PackageImport;
import ch.dunes.model.pkg.impexp.PackageImportElement;
import ch.dunes.model.pkg.impexp.PackageImporterHelper;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.webview.WebView;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.util.VersionUtil;

import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.management.MBeanException;
import javax.naming.InitialContext;

public class Action_InstallPackage extends AbstractInstallationAction
{

	/**
	 * A null side counts as version "0". The caller treats a negative result as the server copy
	 * being older than the package's copy.
	 */
	private int compareVersion(IPackageable oldElement, IPackageable newElement)
	{
		String oldVersion = oldElement != null ? oldElement.getVersion() : "0";
		String newVersion = newElement != null ? newElement.getVersion() : "0";
		return VersionUtil.compareVersions(oldVersion, newVersion);
	}

	@SuppressWarnings("deprecation")
	public boolean performInstallation(String moduleName, IVSOFactoryClient factory) throws InstallationException
	{
		String packageResource = getProperty("resource");
		if (packageResource != null)
		{
			try
			{
				InputStream in = getResourceStream(packageResource);
				if (in == null)
				{
					throw new InstallationException("(plug-in - " + moduleName + ") Unable to import package resource '"
							+ packageResource + "' not found !");
				}

				new InitialContext();

				KeyStoreManager ksm = Bootstrap.getBean(KeyStoreManager.class);
				// The same key store manager bean is used to read the package and to import it.
				PackageFileManager2 packageFileManager = new PackageFileManager2(ksm);

				PackageImport pkgImp = packageFileManager.readAndCreatePackageImport(in);
				Vector<PackageImportElement> elements = pkgImp.getElements();

				boolean needUpdate = false;
				for (PackageImportElement element : elements)
				{
					try
					{
						fetchServerObject(element, factory);

						DunesObject newObject = element.getToImportObject();
						DunesObject currentObject = element.getFactoryObject();

						boolean importIt = false;
						// Trace: if no server copy is found, currentObject is null and the element
						// is marked without any version check. A server copy is marked only when
						// compareVersion is negative.
						if (currentObject != null)
						{
							int cmp = compareVersion((IPackageable)currentObject, (IPackageable)newObject);
							if (cmp < 0)
							{
								importIt = true;
							}
							else
							{
								log.debug("(plug-in - " + moduleName + ") Element is up-to-date (same version) : "
								        + Action_InstallPackage.getObjectDisplayName(element));
							}
						}
						else
						{
							importIt = true;
						}

						if (importIt)
						{
							log.debug("(plug-in - " + moduleName + ") Importing package element : "
							        + Action_InstallPackage.getObjectDisplayName(element));
							element.setImportIt(true);
							needUpdate = true;
						}
					}
					catch (Exception ex)
					{
						log.error("(plug-in - " + moduleName + ") Unable to import package element : "
						        + Action_InstallPackage.getObjectDisplayName(element) + " reason, " + ex.getMessage());
						log.debug("Unable to import", ex);
					}
				}

				// If nothing was marked, no import call is made and the action still reports
				// success.
				if (needUpdate)
				{
					pkgImp.setImportCertificate(true);
					ch.dunes.model.pkg.Package pkg = PackageImporterHelper.importPackageImport(factory, pkgImp, ksm);
					log.info("(plug-in - " + moduleName + ") Package with name '" + pkg.getName() + "' imported");
				}

				in.close();
				return true;
			}
			catch (Exception e)
			{
				String error = e.getMessage();
				if (e instanceof MBeanException)
				{
					Exception target = ((MBeanException)e).getTargetException();
					if (target != null)
					{
						error = target.getMessage();
					}
				}
				log.debug("(plug-in - " + moduleName + ") Install package error : " + error, e);
				throw new InstallationException("(plug-in - " + moduleName + ") Unable to install package '"
				        + packageResource + "' , reason : " + error);
			}
		}
		throw new InstallationException("(plug-in - " + moduleName
				+ ") Unable to import Package, 'resource' attribute not set ");
	}

	/**
	 * Maps the element's object type to a label used only in log messages; any other type gives
	 * "Unknown".
	 */
	private static String getObjectDisplayName(PackageImportElement importingElement)
	{
		Object obj = importingElement.getToImportObject();
		if (obj instanceof PolicyTemplate)
		{
			return "PolicyTemplate : " + ((PolicyTemplate)obj).getName();
		}
		if (obj instanceof Workflow)
		{
			return "Workflow : " + ((Workflow)obj).getName();
		}
		if (obj instanceof ScriptModule)
		{
			return "Action : " + ((ScriptModule)obj).getName();
		}
		if (obj instanceof WebView)
		{
			return "WebView : " + ((WebView)obj).getName();
		}
		return "Unknown";
	}

	private static void fetchServerObject(PackageImportElement importingElement, IVSOFactory factory)
	{
		// Only elements that have no server object yet are looked up, so an object set earlier is
		// kept.
		if (importingElement.getFactoryObject() == null)
		{
			Object o = null;
			try
			{
				DunesObject fObject = importingElement.getToImportObject();
				if (((Object)fObject) instanceof ScriptModule)
				{
					// Script modules are found by the name of their first category plus their own
					// name, instead of by URI.
					String module = importingElement.getToImportCategories()[0].getName();
					String actionName = ((ScriptModule)(Object)fObject).getName();

					o = factory.getScriptModule(module, actionName);
				}
				else
				{
					URI uri = URIGenerator.toUri(fObject);
					// Other objects are resolved by turning the packaged object into a URI and
					// resolving that URI against the server factory.
					o = (DunesObject)URIGenerator.fromUri(uri, factory, ConvertorContext.SERVER_CONTEXT);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (DunesServerException e)
			{
				e.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Any failure leaves o null, so the element ends up with no server object, and the
			// caller treats it as new and marks it for import.
			importingElement.setFactoryObject((DunesObject)o);
		}
	}

	public String getDisplayName()
	{
		return "Package installation";

	}
}
