package com.vmware.o11n.service.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vmware.o11n.service.RunningServer;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The directory software "Embedded LDAP": a fresh install whose ldap.properties selects it, then the
 * server's start, which starts the embedded directory and logs its users in through it.
 */
public class EmbeddedLdapTest {

    @Test
    public void theStartServesTheDirectoryOfTheSettings() throws Exception {
        File install = RunningServer.freshInstall();
        // The port is found free, then closed, so the embedded directory can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Appending keeps the rest of the fresh install's settings. When Properties reads a key
        // twice, the last value wins.
        append(new File(install, "app-server/conf/vmo.properties"), "ch.dunes.authentication.provider=ldap\n");
        append(new File(install, "app-server/conf/ldap.properties"), "ch.dunes.ldap.ldap-software=Embedded LDAP\n"
                + "ch.dunes.ldap.url=ldap://localhost:" + port + "/dc=vco\n"
                + "ch.dunes.ldap.principal=cn=vcoadmin,ou=organization,dc=vco\nch.dunes.ldap.password=secret\n"
                + "ch.dunes.ldap.user-search=ou=organization,dc=vco\nch.dunes.ldap.group-search=ou=organization,dc=vco\n"
                + "ch.dunes.ldap.vso-admin-group=cn=admins,ou=organization,dc=vco\n");
        RunningServer server = new RunningServer(install);
        try {
            // The login goes through the directory, with the principal and password of the
            // settings.
            String user = server.get("/vco/api/users", "vcoadmin:secret").text();
            assertTrue(user, user.contains("\"admin-rights\":true"));
            assertTrue(user, user.contains("\"distinguished-name\":\"cn=admins,ou=organization,dc=vco\""));
            // A wrong password gets 401, so logins are really checked against the directory.
            assertEquals(401, server.get("/vco/api/users", "vcoadmin:wrong").status);
        } finally {
            server.stop();
        }
    }

    private static void append(File file, String settings) throws Exception {
        FileWriter out = new FileWriter(file, true);
        out.write(settings);
        out.close();
    }
}
