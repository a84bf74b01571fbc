/*
 * Removes the Orchestrator tables from the configured datasource by issuing "drop table"
 * statements, while subclasses supply the database-specific configure step. The tables are dropped
 * in groups, with one connection per group. A failing drop is logged at debug level and ends only
 * its own group, so the drop works whether or not the schema is present.
 */
package com.vmware.o11n.configuration.db;

import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DbConfigurator {

        private static Logger log = LoggerFactory.getLogger(DbConfigurator.class);

        /**
         * Implemented by each database-specific subclass; IOException is the only checked
         * exception it declares.
         */
        public abstract void configure(String filename, String dbHostname, String dbPassword) throws IOException;
        
        
        /**
         * Callers cannot tell which tables were dropped, because every SQL failure is swallowed
         * and logged here.
         */
        protected static void dropOrchestratorSchema() throws IOException {

            	    
            	    // Each inner array is one unit of work: the first failing drop in a group
            	    // skips the rest of that group. VMO_ClusterMember and
            	    // VMO_VersionHistoryContent each sit in their own group, so if one of them is
            	    // missing the long third group still runs.
            	    String[][] stables ={
            	    		{"VMO_ClusterMember"},
                    		{"VMO_VersionHistoryContent"},
            	    		{
                    		"VMO_Policy",
                    		"VMO_PolicyTemplate",
                    		"VMO_PolicyContent",
                    		"VMO_ScriptModule",
                    		"VMO_ScriptModuleContent",
                    		"VMO_PolicyTemplateCategory",
                    		"VMO_ScriptModuleCategory",
                    		"VMO_HighKey",
                    		"VMO_LogEvent",
                    		"VMO_Workflow",
                    		"VMO_WorkflowContent",
                    		"VMO_WorkflowToken",
                    		"VMO_WorkflowTokenContent",
                    		"VMO_WorkflowCategory",
                    		"VMO_ConfigCategory",
                    		"VMO_ConfigItem",
                    		"VMO_Task",
                    		"VMO_AccessRights",
                    		"VMO_WebView",
                    		"VMO_WebViewContent",
                    		"VMO_SubWorkflowToken",
                    		"VMO_SubWorkflowTokenContent",
                    		"VMO_Package",
                    		"VMO_PackageContent",
                    		"VMO_WorkflowInput",
                    		"VMO_WorkflowInputContent",
                    		"VMO_VersionHistory",
                    		"VMO_Keystore",
                    		"VMO_ContentSignature",
                    		"VMO_LicenseItem",
                    		"VMO_CustomProperty",
                    		"VMO_ResourceElementCategory",
                    		"VMO_ResourceElement",
                    		"VMO_ResourceElementContent",
                    		"VMO_ConfigElementCategory",
                    		"VMO_ConfigElement",
                    		"VMO_ConfigElementContent",
                    		"VMO_AuthorizationElement",
                    		"VMO_AuthorizationReference",
                    		"VMO_AuthToken",
                    		"VMO_SessionToken"
                    		}
            	    };

            	    
                    for (String tables[] : stables) {
                    	   DatasourceInformation dsInfo = null;
                           // Called outside the try block, so an exception from this lookup
                           // propagates to the caller instead of being logged.
                           dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
                           Connection con = null;
                           try {
                                   DatasourceConnectionFromXmlFile dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
                                   con = dsConnection.getConnection();
                                   // One statement is shared by all drops in the group, so when
                                   // one executeUpdate throws, control leaves this loop and the
                                   // remaining tables are never attempted. For example, if
                                   // VMO_Workflow fails, VMO_WorkflowContent and every table after
                                   // it stay in place.
                                   Statement st = con.createStatement();
                                   // drop every table of the schema
                                  for (String table : tables) {
                                        // Table names are concatenated directly, so they come only
                                        // from the fixed array above.
                                        String statement = "drop table " + table;
                                        st.executeUpdate(statement);
                                   }
                           } catch (Exception e) {
                                   // A missing table is treated as the normal case, which is why
                                   // this is logged at debug rather than error.
                                   log.debug("vCO schema not found in the database: " + e.getMessage());
                           } finally {
                                   // The connection is closed even after a failed drop, so each
                                   // group releases its connection before the next group opens a
                                   // new one.
                                   if (con != null) {
                                           try {
                                                   con.close();
                                           } catch (SQLException e) {
                                                   log.error(e.getMessage(), e);
                                           }
                                   }
                           }
                    }
                    

        }
        
       

}
