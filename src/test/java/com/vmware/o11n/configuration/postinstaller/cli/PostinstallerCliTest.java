package com.vmware.o11n.configuration.postinstaller.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.dunes.vso.db.HSQLDBInstaller;

import com.vmware.o11n.configuration.cm.standin.CmServiceStandIn;
import com.vmware.o11n.configuration.postinstaller.cli.delegate.CertificateValidatorDelegate;
import com.vmware.o11n.security.JSSECACertsCache;
import com.vmware.o11n.service.RunningServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The post-install command line: choosing a sub-command and running it on an install folder. */
public class PostinstallerCliTest {

    /**
     * Used both as the store password and as the key password, and passed as changeit on the
     * command line below.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String previousInstallPath;
    private File install;

    @Before
    public void useTemporaryInstallFolder() throws Exception {
        // Saved so that it can be restored; the property is shared by every test in this JVM.
        previousInstallPath = System.getProperty("ch.dunes.install-path");
        install = folder.newFolder("install");
        // The security folder must exist for the import to write jssecacerts into it.
        new File(install, "app-server/conf/security").mkdirs();
        System.setProperty("ch.dunes.install-path", install.getAbsolutePath());
        // The cache is refreshed after the path changes so it reads the temporary install. It is
        // refreshed again on restore so later tests do not see the temporary install.
        JSSECACertsCache.getInstance().refreshCache();
    }

    @After
    public void restoreInstallFolder() {
        if (previousInstallPath == null) {
            System.clearProperty("ch.dunes.install-path");
        } else {
            System.setProperty("ch.dunes.install-path", previousInstallPath);
        }
        JSSECACertsCache.getInstance().refreshCache();
    }

    @Test
    public void parsesTheNamedCommandWithItsOptions() {
        // parse only binds the options to the command; nothing is run.
        CertificateValidatorCommand command = (CertificateValidatorCommand) new PostinstallerCli().parse(
                "certificateValidator", "--keystore", "server.ks", "--keystore-type", "VCOCONFIG", "--import");
        assertEquals("server.ks", command.params.keystore);
        assertEquals(CertificateValidatorDelegate.KeystoreType.VCOCONFIG, command.params.keystoreType);
        assertTrue(command.params.doImport);

        // No command, or a command missing its required options, is a command-line error. The
        // service command instead gives FAILED.
        assertEquals(PostinstallerCli.EXIT_WRONG_COMMAND_LINE, new PostinstallerCli().run());
        assertEquals(PostinstallerCli.EXIT_WRONG_COMMAND_LINE, new PostinstallerCli().run("certificateValidator"));
        assertEquals(PostinstallerCli.EXIT_FAILED, new PostinstallerCli().run("service"));
    }

    @Test
    public void importsTheCertificateIntoTheInstallFolder() throws Exception {
        KeyPair ca = keyPair();
        KeyPair server = keyPair();
        X509Certificate caCert = certificate("CN=Test CA", ca, "CN=Test CA", ca.getPrivate());
        X509Certificate serverCert = certificate("CN=vco.test", server, "CN=Test CA", ca.getPrivate());
        // The chain is stored in order: the server certificate first, then the CA.
        File signed = keystore("signed.ks", server.getPrivate(), serverCert, caCert);
        File serverKeystore = new File(install, "app-server/conf/security/jssecacerts");
        // The import is what creates jssecacerts.
        assertFalse(serverKeystore.exists());

        assertEquals(PostinstallerCli.EXIT_OK, new PostinstallerCli().run("certificateValidator",
                "--keystore", signed.getPath(), "--keystore-password", "changeit", "--key-password", "changeit",
                "--import"));
        KeyStore imported = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream in = new FileInputStream(serverKeystore);
        try {
            // The imported store is opened with the cache's own password, not the source
            // keystore's.
            imported.load(in, JSSECACertsCache.getInstance().getKestorePassword());
        } finally {
            in.close();
        }
        assertEquals(serverCert, imported.getCertificate("dunes"));
        // The whole chain of two certificates is kept under the alias.
        assertEquals(2, imported.getCertificateChain("dunes").length);
    }

    @Test
    public void componentManagerCommandsRunAgainstTheStandIn() throws Exception {
        System.setProperty(CmServiceStandIn.URL_PROPERTY, "https://cm.test");
        // Each service is given as NAME=STATE, separated by commas.
        System.setProperty(CmServiceStandIn.SERVICES_PROPERTY, "vc=RUNNING,sso=RUNNING,vco=RUNNING");
        try {
            // The in-memory database lives as long as the JVM, so the schema made here is the one
            // the sst command finds at the same URL.
            new HSQLDBInstaller("jdbc:hsqldb:mem:sst", "SA", "").installDB();
            // cm[1] is the host:port value, which is changed further down.
            String[] cm = {"--cm-url", "cm.test:443", "--sso-admin-username", "admin", "--sso-admin-password", "pw"};
            assertEquals(PostinstallerCli.EXIT_OK, run("service-status", cm, "--service", "VCO"));
            assertEquals(PostinstallerCli.EXIT_OK, run("wait", cm, "--service", "SSO"));
            assertEquals(PostinstallerCli.EXIT_OK, run("sst", cm, "--jdbc-url", "jdbc:hsqldb:mem:sst", "--db-username", "SA",
                    "--db-password", ""));
            assertEquals(PostinstallerCli.EXIT_OK, run("vcPlugin", cm, "--vc-http-port", "8080"));
            String vc = new String(Files.readAllBytes(new File(install, "app-server/conf/plugins/VC.xml").toPath()), "UTF-8");
            // The cm-url host and port become the VC SDK URL over https.
            assertTrue(vc, vc.contains("<url>https://cm.test:443/sdk</url>") && vc.contains("<http-port>8080</http-port>"));

            // CM is not an accepted service, so this is a command-line error rather than a failed
            // run.
            assertEquals(PostinstallerCli.EXIT_WRONG_COMMAND_LINE, run("service-status", cm, "--service", "CM"));
            cm[1] = "other.test";
            assertEquals(PostinstallerCli.EXIT_FAILED, run("service-status", cm, "--service", "VCO"));
        } finally {
            System.clearProperty(CmServiceStandIn.URL_PROPERTY);
            System.clearProperty(CmServiceStandIn.SERVICES_PROPERTY);
        }
    }

    /** The sso sub-command in a child JVM against the sign-on stand-in: the solution user's key is made. */
    @Test
    public void ssoRegistersTheSolutionUserWithTheAdminLogin() throws Exception {
        // The failing login runs first, so the keystore checked afterwards comes from the
        // successful run.
        assertEquals(1, sso("wrong"));
        assertEquals(0, sso("Admin-pw1"));
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        FileInputStream in = new FileInputStream(new File(install, "app-server/conf/security/sso.keystore"));
        try {
            // This is the password of sso.keystore as written by the sso command.
            keystore.load(in, "dunesdunes".toCharArray());
        } finally {
            in.close();
        }
        String subject = ((X509Certificate) keystore.getCertificate("vcosso")).getSubjectX500Principal().getName();
        assertTrue(subject, subject.startsWith("CN=vco-"));
        assertTrue(new File(install, "app-server/conf/sso.properties").isFile());
    }

    private static int run(String command, String[] cm, String... more) {
        // Copied into an ArrayList because Arrays.asList is fixed in size and cannot be added to.
        List<String> args = new ArrayList<String>(Arrays.asList(command));
        args.addAll(Arrays.asList(cm));
        args.addAll(Arrays.asList(more));
        return new PostinstallerCli().run(args.toArray(new String[0]));
    }

    private int sso(String password) throws Exception {
        String sso = "https://sso.test:7444";
        Process process = RunningServer.start(install, folder.newFile(), false, PostinstallerCli.class.getName(),
                "-Dcom.vmware.vim.sso.standin.url=" + sso, "-Dcom.vmware.vim.sso.standin.admin=administrator@test.local",
                "-Dcom.vmware.vim.sso.standin.adminPassword=Admin-pw1", "sso", "--sso-admin-url",
                sso + "/sso-adminserver/sdk", "--sso-sts-url", sso + "/sts/STSService", "--admin-username",
                "administrator@test.local", "--admin-password", password, "--admin-group", "admins", "--admin-user",
                "admin@test.local");
        // A timed wait returns false and leaves the process running; exitValue would then throw
        // IllegalThreadStateException.
        process.waitFor(2, TimeUnit.MINUTES);
        return process.exitValue();
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey)
            throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // A nanoTime serial keeps the CA and server certificates from sharing a serial.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        // Valid from a minute ago until a day ahead, so the validator sees the certificate in
        // date.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(subjectKeys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(issuerKey);
    }

    private File keystore(String name, PrivateKey key, Certificate... chain) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, PASSWORD);
        ks.setKeyEntry("dunes", key, PASSWORD, chain);
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            ks.store(out, PASSWORD);
        } finally {
            out.close();
        }
        return file;
    }
}
