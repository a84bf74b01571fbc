/*
 * Backs the keystore page of the configuration tool. It opens a KeyStoreManager over the JDBC
 * datasource, reads the server's own certificate, and publishes labels, certificate rows and flags
 * that say which actions (create, import, export, CSR, import reply) are offered.
 * loadConfiguration runs only while the loaded flag is clear; getKeystoreManager sets that flag on
 * every call, and revertState or loadFromStream with a stream clears it. Each action method builds
 * a fresh manager, so no manager is kept between calls. initialize must come first, because error
 * reporting and getEnabled go through the stored ConfigurationEntry.
 */
package ch.dunes.vso.configuration.web.commons.keystore;

import ch.dunes.crypto.KeyStoreDatasource;
import ch.dunes.crypto.KeyStoreManager;
import ch.dunes.crypto.KeyStoreManagerException;
import ch.dunes.crypto.jdbc.JdbcKeystore;
import ch.dunes.util.Localizator;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.openssl.PEMWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_KeyStore implements ConfigurationElement
{
  static Localizator _local = new Localizator(Config_KeyStore.class.getClassLoader(),
    "ch/dunes/vso/configuration/web/commons/resources/Configuration");
  private static Logger log = LoggerFactory.getLogger(Config_KeyStore.class);

  /**
   * Label-to-value rows from CertificateAttributeViewHelper, rebuilt by each refresh.
   */
  private Properties certProps;
  private String signedLabel;
  private String selfCertLabel;
  /**
   * The five action flags from here on are set together by refresh and cleared together by
   * disableAll.
   */
  private boolean importKeystore;
  private boolean exportKeyStore;
  private boolean generateCSR;
  private boolean importCRT;
  private boolean createNewKeystore;
  /**
   * Imported certificates stored under CERT; only reassigned when an own certificate exists,
   * otherwise the earlier value stays.
   */
  private X509Certificate[] certs;
  /**
   * Gate for loadConfiguration; set by getKeystoreManager, cleared by revertState and
   * loadFromStream.
   */
  private boolean loaded;
  private ConfigurationEntry configEntry;

  public void loadConfiguration(List<ValidationElement> errors)
  {
    if (this.loaded)
    {
      return;
    }
    // May be null when no datasource is configured or opening it failed; refresh treats null as
    // the no-keystore state.
    KeyStoreManager keystoreManager = getKeystoreManager(errors);
    try
    {
      refresh(keystoreManager);
    }
    catch (Exception e)
    {
      // The flags were already cleared by refresh before it rethrew; here the failure is only
      // logged and reported.
      log.error("loadConfiguration() --> " + e, e);
      this.configEntry.createErrorValidationElement(errors, "Error in certificate", e.getMessage());
    }
  }

  protected KeyStoreManager getKeystoreManager(List<ValidationElement> errors)
  {
    DatasourceConnectionFromXmlFile dsConnection = null;

    KeyStoreManager keystoreManager = null;
    try {
      // Without datasource information, null is returned and no error is added; the finally block
      // still marks the element as loaded.
      DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
      if (dsInfo == null)
      {
        return null;
      }
      dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
      // Opening the connection here lets a connection failure land in the catch blocks below.
      dsConnection.getConnection();

      KeyStoreDatasource ds = new JdbcKeystore(dsConnection);
      keystoreManager = KeyStoreManager.createKeyStoreManager(ds);
    }
    catch (SQLException ex)
    {
      log.error("getKeystoreManager() --> ", ex);
      this.configEntry.createErrorValidationElement(errors, "Error in certificate database", 
        ex.getMessage() + ", check database configuration");

      disableAll();
    }
    catch (FileNotFoundException ex)
    {
      // A missing file only gives a warning and adds no validation error, but all actions are
      // still disabled.
      log.warn("Cannot load the DB keystore yet --> " + ex);
      disableAll();
    }
    catch (Exception ex)
    {
      // ClassNotFoundException is logged at trace level only and adds no validation error; every
      // other exception is reported.
      if ((ex instanceof ClassNotFoundException))
      {
        log.trace(ex.getMessage(), ex);
      }
      else
      {
        log.error("getKeystoreManager() --> ", ex);
        this.configEntry.createErrorValidationElement(errors, "Error while loading configuration", ex.getMessage());
      }

      disableAll();
    }
    finally
    {
     // Set whatever the outcome, so a failed load is not retried until loaded is cleared.
     this.loaded = true;
      if (dsConnection != null)
      {
        dsConnection.close();
      }
    }
    return keystoreManager;
  }

  protected void refresh(KeyStoreManager keystoreManager)
    throws Exception
  {
    try
    {
      // A new Properties on each call, so rows from an earlier certificate don't linger.
      this.certProps = new Properties();

      // Three states: with no manager, creating and importing a keystore and importing a reply are
      // offered; with a manager but no own certificate, only create or import keystore; with a
      // certificate, export and import reply, plus CSR only while it is self-signed.
      if (keystoreManager != null)
      {
        X509Certificate selfCert = keystoreManager.getSelfCertificate();
        if (selfCert != null)
        {
          this.createNewKeystore = false;
          this.importKeystore = false;
          this.exportKeyStore = true;

          if (KeyStoreManager.isSelfSigned(selfCert))
          {
            this.signedLabel = _local.getResourceString("CERTIFICATE_NOT_SIGNED");
            this.generateCSR = true;
            this.importCRT = true;
          }
          else
          {
            this.signedLabel = _local.getResourceString("CERTIFICATE_SIGNED", 
              new Object[] { selfCert.getIssuerDN().getName() });
            this.generateCSR = false;
            this.importCRT = true;
          }

          String[] keys = CertificateAttributeViewHelper.getInformationKeys();
          String[] values = CertificateAttributeViewHelper.getInformationValues(selfCert);

          // Keys and values are paired by index; the length check skips keys beyond the values
          // array, and null or empty values are stored as empty strings.
          for (int i = 0; i < keys.length; ++i)
          {
            String k = keys[i];
            if (values.length > i)
            {
              String v = values[i];
              this.certProps.setProperty(k, StringUtils.defaultIfEmpty(v, ""));
            }
          }
          // The label shows the issuer name followed by the validity range in brackets, formatted
          // with the default locale's date style.
          X509Name selfName = new X509Name(selfCert.getIssuerX500Principal().getName());
          String name = selfName + "  [from " + DateFormat.getDateInstance().format(selfCert.getNotBefore()) + 
            " to " + DateFormat.getDateInstance().format(selfCert.getNotAfter()) + "]";

          this.selfCertLabel = name;

          this.certs = keystoreManager.getAllImportedCertificates("CERT");
        }
        else
        {
          this.selfCertLabel = _local.getResourceString("CERTIFICATE_NOT_CREATE");
          this.signedLabel = "";
          this.createNewKeystore = true;
          this.importKeystore = true;
          this.generateCSR = false;
          this.importCRT = false;
          this.exportKeyStore = false;
        }
      }
      else
      {
        this.createNewKeystore = true;
        this.importKeystore = true;
        this.generateCSR = false;
        this.importCRT = true;
        this.exportKeyStore = false;
        this.selfCertLabel = _local.getResourceString("CERTIFICATE_NOT_CREATE");
      }
    }
    catch (Exception ex)
    {
      // All actions are disabled before the exception is passed on, so no action stays enabled
      // from a partly read state.
      log.error("refresh() --> ", ex);
      disableAll();
      throw ex;
    }
  }

  private void disableAll()
  {
    this.createNewKeystore = false;
    this.importKeystore = false;
    this.generateCSR = false;
    this.importCRT = false;
    this.exportKeyStore = false;
  }

  /**
   * A non-null passphrase sets the boolean argument to true; null passes false.
   */
  public OutputStream exportKeyStore(String passphrase)
    throws KeyStoreException, KeyStoreManagerException, IOException
  {
    KeyStoreManager keystoreManager = getKeystoreManager(null);

    OutputStream os = keystoreManager.exportKeyStoreToFOS(passphrase, passphrase != null);
    loadConfiguration(null);
    return os;
  }

  public ByteArrayInputStream exportCSR()
    throws KeyStoreException, KeyStoreManagerException, IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The CSR is written as PEM text into memory; closing the writer flushes it before the bytes
    // are copied into the returned stream.
    PEMWriter pem = new PEMWriter(new OutputStreamWriter(out));

    KeyStoreManager keystoreManager = getKeystoreManager(null);

    pem.writeObject(keystoreManager.createCertificateSigningRequest());
    pem.close();

    ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
    loadConfiguration(null);
    return is;
  }

  public void importKeyStore(File inputFile, String passphrase)
    throws Exception
  {
    KeyStoreManager keystoreManager = getKeystoreManager(null);
    try
    {
      keystoreManager.importKeyStore(inputFile.getAbsolutePath(), passphrase, passphrase != null);
    }
    finally
    {
      // Refreshing in finally keeps the flags and labels in step with the keystore even when the
      // import throws.
      refresh(keystoreManager);
    }
  }

  public void importCertificateSigningReply(File inputFile)
    throws FileNotFoundException, CertificateException, KeyStoreException, KeyStoreManagerException
  {
    // A null file is ignored. Every certificate in the file is parsed, so a reply holding a whole
    // chain is installed in one call.
    if (inputFile != null)
    {
      BufferedInputStream fos = new BufferedInputStream(new FileInputStream(inputFile.getAbsolutePath()));
      CertificateFactory fact = CertificateFactory.getInstance("X.509");
      Collection<? extends Certificate> certs = fact.generateCertificates(fos);
      KeyStoreManager keystoreManager = getKeystoreManager(null);

      keystoreManager.installCertificateSigningReply(certs);
    }
  }

  /**
   * Returns an empty string on success, otherwise the exception message; save persists the newly
   * created keystore.
   */
  public String createKeyStore(X509Name name)
  {
    StringBuffer messageBuffer = new StringBuffer();
    try
    {
      KeyStoreManager keystoreManager = getKeystoreManager(null);
      keystoreManager.create(name);
      keystoreManager.save();
    }
    catch (Exception ex)
    {
      messageBuffer.append(ex.getMessage());
      log.error("createKeyStore() --> ", ex);
    }

    return messageBuffer.toString();
  }

  /**
   * Must precede calls that report errors or check getEnabled, since both use configEntry.
   */
  public void initialize(ConfigurationEntry entry)
  {
    this.configEntry = entry;
    loadConfiguration(null);
  }

  public void didSelectElement()
  {
  }

  public void didDeselectElement()
  {
  }

  public void willStartValidation()
  {
  }

  public void didEndValidation()
  {
  }

  protected void applyChanges()
  {
    this.configEntry.applyChanges();
  }

  public void saveToStream(OutputStream outStream)
  {
  }

  /**
   * The stream's content is not read; a non-null stream only makes the next load run again.
   */
  public void loadFromStream(InputStream inStream)
  {
    if (inStream != null)
    {
      this.loaded = false;
    }
    loadConfiguration(null);
  }

  /**
   * Adds an info element for a self-signed certificate, and an error when there is no certificate
   * or no manager, then refreshes the flags; a refresh failure becomes one more error element.
   */
  public List<ValidationElement> validateConfiguration(ConfigurationEntry entry)
  {
    List<ValidationElement> errors = new ArrayList<>();
    try
    {
      KeyStoreManager keystoreManager = getKeystoreManager(null);
      if (keystoreManager != null)
      {
        X509Certificate selfCert = keystoreManager.getSelfCertificate();
        if (selfCert != null)
        {
          if (KeyStoreManager.isSelfSigned(selfCert))
          {
            this.configEntry.createInfoValidationElement(errors, _local.getResourceString("CERTIFICATE_NOT_SIGNED"), 
              "Your server certificate is not signed by a root authority");
          }
        }
        else
        {
          this.configEntry.createErrorValidationElement(errors, _local.getResourceString("CERTIFICATE_NOT_CREATE"), 
            "No valid certificate found on the server");
        }
      }
      else
      {
        this.configEntry.createErrorValidationElement(errors, _local.getResourceString("CERTIFICATE_NOT_CREATE_TEXT"), 
          "Create a certificate for your server !");
      }
      refresh(keystoreManager);
    }
    catch (Exception ex)
    {
      log.error("validateConfiguration() --> ", ex);
      this.configEntry.createErrorValidationElement(errors, "Error in certificate", ex.getMessage());
    }
    return errors;
  }

  /**
   * With no manager there is nothing to save, so true is returned; only a failed save gives false.
   */
  public boolean saveState()
  {
    KeyStoreManager keystoreManager = getKeystoreManager(null);
    if (keystoreManager != null)
    {
      try
      {
        keystoreManager.save();
      }
      catch (Exception ex)
      {
        log.error("saveState() --> ", ex);
        return false;
      }
    }
    return true;
  }

  public void revertState()
  {
    // Clearing loaded makes loadConfiguration rebuild the manager, labels and flags.
    this.loaded = false;
    loadConfiguration(null);
  }

  public Properties getCertProps() {
    return this.certProps;
  }

  public void setCertProps(Properties certProps)
  {
    this.certProps = certProps;
  }

  public String getSelfCertLabel()
  {
    return this.selfCertLabel;
  }

  public void setSelfCertLabel(String selfCertLabel)
  {
    this.selfCertLabel = selfCertLabel;
  }

  public String getSignedLabel()
  {
    return this.signedLabel;
  }

  public void setSignedLabel(String signedLabel)
  {
    this.signedLabel = signedLabel;
  }

  public boolean isCreateNewKeystore()
  {
    return this.createNewKeystore;
  }

  public void setCreateNewKeystore(boolean createNewKeystore)
  {
    this.createNewKeystore = createNewKeystore;
  }

  public boolean isExportKeyStore() {
    return this.exportKeyStore;
  }

  public void setExportKeyStore(boolean exportKeyStore)
  {
    this.exportKeyStore = exportKeyStore;
  }

  public boolean isGenerateCSR()
  {
    return this.generateCSR;
  }

  public void setGenerateCSR(boolean generateCSR)
  {
    this.generateCSR = generateCSR;
  }

  public boolean isImportCRT() {
    return this.importCRT;
  }

  public void setImportCRT(boolean importCRT)
  {
    this.importCRT = importCRT;
  }

  public boolean isImportKeystore() {
    return this.importKeystore;
  }

  public void setImportKeystore(boolean importKeystore)
  {
    this.importKeystore = importKeystore;
  }

  public boolean isLoaded() {
    return this.loaded;
  }

  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  public X509Certificate[] getCerts() {
    return this.certs;
  }

  public void setCerts(X509Certificate[] certs)
  {
    this.certs = certs;
  }

	@Override
	public boolean getEnabled() {
		List<ConfigurationEntry> entries = this.configEntry.getDependencyEntries();
		for (ConfigurationEntry configEntry : entries) {
			if ("database".equals(configEntry.getName())) {
				return ((Config_Database) configEntry.getConfigElement()).isExternalDatabase();
			}
		}
		return false;
	}

}
