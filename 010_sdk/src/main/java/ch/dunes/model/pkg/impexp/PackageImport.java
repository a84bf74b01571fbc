package ch.dunes.model.pkg.impexp;

import ch.dunes.model.configuration.ConfigurationImportOptions;
import ch.dunes.model.pkg.Package;

import java.io.Serializable;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A package read from an archive and ready to import: the package, its elements, the signer's certificate
 * and the import options.
 */
public class PackageImport implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Package toImportPackage;
    /**
     * Elements keep archive order. getElements() returns this live list, so callers set importIt
     * and factory objects on it.
     */
    private final Vector<PackageImportElement> elements = new Vector<PackageImportElement>();
    private final ConfigurationImportOptions configurationImportOptions = new ConfigurationImportOptions();
    /**
     * Null when the archive carried no certificate.
     */
    private X509Certificate certificate;
    /**
     * False by default. The certificate is imported only when this is true and a certificate is
     * present.
     */
    private boolean importCertificate;

    public PackageImport(Package toImportPackage) {
        this.toImportPackage = toImportPackage;
    }

    public Package getToImportPackage() {
        return toImportPackage;
    }

    public Vector<PackageImportElement> getElements() {
        return elements;
    }

    public void addElement(PackageImportElement element) {
        elements.add(element);
    }

    public ConfigurationImportOptions getConfigurationImportOptions() {
        return configurationImportOptions;
    }

    /**
     * The certificate that signed the archive, or null when it was not signed.
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public boolean isImportCertificate() {
        return importCertificate;
    }

    public void setImportCertificate(boolean importCertificate) {
        this.importCertificate = importCertificate;
    }
}
