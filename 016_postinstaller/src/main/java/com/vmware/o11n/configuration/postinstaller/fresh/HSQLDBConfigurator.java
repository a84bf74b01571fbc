package com.vmware.o11n.configuration.postinstaller.fresh;

import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationUtils;
import ch.dunes.vso.db.DatabaseException;
import ch.dunes.vso.db.HSQLDBInstaller;

import com.vmware.o11n.configuration.postinstaller.C_PostInstaller;
import com.vmware.o11n.configuration.postinstaller.I_Configurator;
import com.vmware.o11n.configuration.postinstaller.I_Properties;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the server up on its embedded HSQLDB database (JDBC_URL; user VC_Database_User_Name, "SA"
 * when not given; password DB_USER_P) and installs its tables from scratch.
 */
public class HSQLDBConfigurator extends DB_Configurator implements C_PostInstaller, I_Configurator {

    private static final Logger log = LoggerFactory.getLogger(HSQLDBConfigurator.class);

    private static final String DEFAULT_USER = "SA";

    @Override
    public boolean configure(I_Properties prop) {
        try {
            String url = prop.getProperty("JDBC_URL");
            String user = prop.getProperty("VC_Database_User_Name");
            // An empty user name also falls back to "SA".
            if (user == null || user.length() == 0) {
                user = DEFAULT_USER;
            }
            String password = prop.getProperty("DB_USER_P");
            // A missing password is passed on as an empty string rather than null.
            if (password == null) {
                password = "";
            }
            DatasourceInformation dsInfo = new DatasourceInformation(ConfigurationUtils.DBHSQLDBDriverClassName, url,
                    user, password);
            // Saved before the drop, which connects through the saved datasource settings.
            DatasourceConnectionUtil.saveDatasourceInformation(dsInfo, null);
            // Existing server tables are dropped first, so the installer always starts from an
            // empty schema and a rerun ends in the same state.
            dropOrchestratorSchema();
            new HSQLDBInstaller(url, user, password).installDB();
            return true;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } catch (DatabaseException e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }
}
