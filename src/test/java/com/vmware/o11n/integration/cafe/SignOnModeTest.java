package com.vmware.o11n.integration.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.o11n.configuration.postinstaller.cli.PostinstallerCli;
import com.vmware.o11n.security.sso.admin.SSOSolutionRegisterer;
import com.vmware.o11n.service.RunningServer;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sign-on mode and the platform's component registry, from the start on a fresh install
 * configured for sign-on (the post-installer's sso command) against the sign-on stand-in, with the
 * registry settings.
 */
public class SignOnModeTest {
    private static final String SSO = "https://sso.test:7444";
    private static final String STS = SSO + "/sts/STSService";
    private static final String ADMIN_URL = SSO + "/sso-adminserver/sdk";
    private static final String ADMIN = "administrator@test.local";
    private static final String PASSWORD = "Admin-pw1";
    /**
     * The registration id must reappear in the server's registration log line.
     */
    private static final String REGISTRATION_ID = "5c1e7a2e-0d3f-4b8e-9a61-3f2b7c9d0e14";

    private static File install;
    private static String[] standIn;
    private static RunningServer server;

    @BeforeClass
    public static void start() throws Exception {
        install = RunningServer.freshInstall();
        standIn = new String[] { "-Dcom.vmware.vim.sso.standin.url=" + SSO, "-Dcom.vmware.vim.sso.standin.admin=" + ADMIN,
                "-Dcom.vmware.vim.sso.standin.adminPassword=" + PASSWORD,
                "-Dcom.vmware.vim.sso.standin.store=" + new File(install.getParentFile(), "sso.store") };
        // Order matters: the solution user is registered, then the group is made, then the
        // settings are appended, and only then does the server start.
        run(PostinstallerCli.class.getName(), "sso", "--sso-admin-url", ADMIN_URL, "--sso-sts-url", STS,
                "--admin-username", ADMIN, "--admin-password", PASSWORD, "--admin-group",
                SSOSolutionRegisterer.VCO_OPTIONAL_ADMIN_GROUP, "--admin-user", ADMIN);
        run(SignOnModeTest.class.getName(), "group");
        // write appends, so the settings the sso command left in these files stay in place.
        write("vmo.properties", "vco.sso.ssl-certificate.alias=sso-standin\n");
        write("cafe.properties", "vco.cafe.component-registry.url=https://localhost:8443/component-registry\n"
                + "vco.cafe.service.registrationid=" + REGISTRATION_ID + "\nvco.cafe.service.host=localhost\n");
        server = new RunningServer(install, standIn);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startRegistersTheServerInTheRegistry() throws Exception {
        assertTrue(server.log(), server.waitFor("Registered service vco (" + REGISTRATION_ID + ") with 4 endpoint(s)", 5));
        assertTrue(server.log(), server.waitFor("Spring profiles of the server: [sso, cafe]", 1));
    }

    @Test
    public void restCallsAreAuthenticatedByTheirSignOnToken() throws Exception {
        // Each test waits for the start itself, because test order is not fixed.
        assertTrue(server.log(), server.waitFor("vCO Server started", 120));
        String token = new String(Files.readAllBytes(run(SignOnModeTest.class.getName(), "token").toPath()),
                StandardCharsets.UTF_8).replaceAll("(?s).*TOKEN:(\\S+).*", "$1");
        // The name is changed without signing the token again, so the server must answer 401.
        String forged = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)
                .replace("Name=\"administrator\"", "Name=\"intruder\"");
        assertEquals(401, server.get("/vco/api/users",
                "SAML t=\"" + Base64.getEncoder().encodeToString(forged.getBytes(StandardCharsets.UTF_8)) + "\"").status);
        // the administrator, whose group is the server's administrators group
        RunningServer.Response user = server.get("/vco/api/users", "SAML t=\"" + token + "\"");
        assertEquals(user.toString(), 200, user.status);
        assertTrue(user.text(), user.text().contains("\"admin-rights\":true"));
        String mode = server.get("/vco/api/server/authentication", "SAML t=\"" + token + "\"").text();
        assertTrue(mode, mode.contains("\"mode\":\"sso\""));
    }

    @Test
    public void basicAuthenticationAnswers401ForAWrongPassword() throws Exception {
        assertTrue(server.log(), server.waitFor("vCO Server started", 120));
        // The credentials are given as user:password.
        assertEquals(401, server.get("/vco/api/users", ADMIN + ":wrong").status);
        RunningServer.Response user = server.get("/vco/api/users", ADMIN + ":" + PASSWORD);
        assertEquals(user.toString(), 200, user.status);
    }

    private static void write(String settingsFile, String settings) throws Exception {
        FileWriter out = new FileWriter(new File(install, "app-server/conf/" + settingsFile), true);
        out.write(settings);
        out.close();
    }

    /** Runs a main class on the install in a child JVM with the stand-in's settings; answers its output. */
    private static File run(String mainClass, String... args) throws Exception {
        String[] all = new String[standIn.length + args.length];
        System.arraycopy(standIn, 0, all, 0, standIn.length);
        System.arraycopy(args, 0, all, standIn.length, args.length);
        File log = File.createTempFile("sso", ".log", install.getParentFile());
        Process process = RunningServer.start(install, log, false, mainClass, all);
        // On a timeout the test fails here instead of reading the exit value of a process still
        // running.
        assertTrue(process.waitFor(2, TimeUnit.MINUTES));
        // On a non-zero exit, the child's log becomes the failure message.
        assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, process.exitValue());
        return log;
    }

    /**
     * In the child JVM, as the sign-on server's administrator: "group" makes the server administrators'
     * group with the administrator in it; "token" prints a token of the administrator.
     */
    public static void main(String[] args) throws Exception {
        if ("group".equals(args[0])) {
            // The administrator is given as user name and domain separately.
            assertTrue(SSOSolutionRegisterer.createSSOAdminGroup(STS, ADMIN_URL, ADMIN, PASSWORD, "administrator", "test.local"));
        } else {
            String xml = DefaultSecurityTokenServiceFactory.getSecurityTokenService(new SecurityTokenServiceConfig(
                    new SecurityTokenServiceConfig.ConnectionConfig(new URL(STS), null, null), new X509Certificate[0], null))
                    .acquireToken(ADMIN, PASSWORD, new TokenSpec.Builder(600)
                            .delegationSpec(new TokenSpec.DelegationSpec(true)).createTokenSpec()).toXml();
            // Base64 keeps the XML on one line without spaces, so the regex in the test can take
            // it whole.
            System.out.println("TOKEN:" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
