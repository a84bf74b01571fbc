package com.vmware.o11n.configuration.postinstaller.fresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.vso.db.DBInstaller;
import ch.dunes.vso.db.HSQLDBInstaller;

import com.vmware.o11n.configuration.postinstaller.InstallerProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The post-installer's fresh-install database step on an embedded HSQLDB file database. */
public class HSQLDBFreshInstallTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String previousInstallPath;
    private String url;

    @Before
    public void useTemporaryInstallFolder() throws Exception {
        previousInstallPath = System.getProperty("ch.dunes.install-path");
        File install = folder.newFolder("install");
        new File(install, "app-server/conf").mkdirs();
        System.setProperty("ch.dunes.install-path", install.getAbsolutePath());
        // This file database sits inside the install folder, and the same URL is used by the
        // checks below.
        url = "jdbc:hsqldb:file:" + new File(install, "app-server/data/internal.hsqldb").getAbsolutePath();
    }

    @After
    public void restoreInstallFolder() throws Exception {
        // A file database stays open in this JVM after its connections close; SHUTDOWN closes it
        // and releases its files.
        DriverManager.getConnection(url, "SA", "").createStatement().execute("SHUTDOWN");
        if (previousInstallPath == null) {
            System.clearProperty("ch.dunes.install-path");
        } else {
            System.setProperty("ch.dunes.install-path", previousInstallPath);
        }
    }

    @Test
    public void freshInstallCreatesTheSchemaAndReplacesAnOldOne() throws Exception {
        Properties installer = new Properties();
        installer.setProperty("JDBC_URL", url);
        HSQLDBConfigurator step = new HSQLDBConfigurator();

        assertTrue(step.configure(new InstallerProperties(installer, "-", "-", "-", "")));
        // Configuring also records the URL as the server's datasource.
        assertEquals(url, DatasourceConnectionUtil.getDatasourceInformation().getUrl());
        HSQLDBInstaller check = new HSQLDBInstaller(url, "SA", "");
        check.testInstalledDB();
        // A fresh schema is stamped with the current database version.
        assertEquals(DBInstaller.CURR_DB_VERSION, check.getOldVersion());
        // The underscore is escaped because '_' is a LIKE wildcard; unescaped, it would also count
        // tables named VMO followed by any character.
        assertEquals(42, count("select count(*) from information_schema.tables"
                + " where table_schema = 'PUBLIC' and table_name like 'VMO\\_%' escape '\\'"));

        // An existing schema is replaced: the inserted row is gone, and the version item is there
        // exactly once.
        sql("insert into vmo_workflow (id, name) values ('w1', 'old')");
        assertTrue(step.configure(new InstallerProperties(installer, "-", "-", "-", "")));
        assertEquals(0, count("select count(*) from vmo_workflow"));
        assertEquals(1, count("select count(*) from vmo_configitem where id = 'item_db_version'"));
    }

    private int count(String query) throws Exception {
        Connection connection = DriverManager.getConnection(url, "SA", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery(query);
            // A count query always returns exactly one row.
            rs.next();
            return rs.getInt(1);
        } finally {
            connection.close();
        }
    }

    private void sql(String statement) throws Exception {
        Connection connection = DriverManager.getConnection(url, "SA", "");
        try {
            connection.createStatement().execute(statement);
        } finally {
            connection.close();
        }
    }
}
