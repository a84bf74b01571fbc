/*
 * Keeps the server mode and cluster settings (heartbeat interval, failover heartbeat count, active
 * node count) as strings. It loads them from a properties stream or, when no stream is given, from
 * the 'cat_cluster' rows of the configuration table. saveState writes them back by deleting those
 * rows and inserting new ones in a single transaction. initialize must run first, because it
 * stores the entry that applyChanges and getEnabled use and it loads the database values at once.
 * getStartedClusterNodes turns the cluster member table into ServerNode objects, and getEnabled
 * depends on whether the "database" dependency entry is external.
 */
package ch.dunes.vso.configuration.web.commons.availability;

import ch.dunes.util.Localizator;
import ch.dunes.util.jdbc.DatasourceConnectionFromXmlFile;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;
import ch.dunes.vso.configuration.web.commons.ConfigurationElement;
import ch.dunes.vso.configuration.web.commons.ConfigurationEntry;
import ch.dunes.vso.configuration.web.commons.ValidationElement;
import ch.dunes.vso.configuration.web.commons.database.Config_Database;

import com.vmware.o11n.model.server.NodeState;
import com.vmware.o11n.model.server.ServerModeConstants;
import com.vmware.o11n.model.server.ServerNode;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config_Availability implements ConfigurationElement {
	private static final String CONFIG_CAT_CLUSTER = "cat_cluster";

	/**
	 * getStartedClusterNodes reads the columns by position, so this column order (id, state, host
	 * address, host name) must stay as it is.
	 */
	private static final String SELECT_QUERY = "select id, state, hostAddress, hostName from VMO_ClusterMember";
	/**
	 * Each row becomes one property, with id as the key and itemvalue as the value; the ids are
	 * the property keys that persistConfiguration writes into the first column.
	 */
	private static final String SELECT_CONFIG_QUERY = "select id, itemvalue from VMO_ConfigItem where configcategoryid = 'cat_cluster'";
	/**
	 * Clearing the whole category before inserting means a key absent from the new properties no
	 * longer appears in the table after a save.
	 */
	private static final String DELETE_CONFIG_QUERY = "delete from Vmo_ConfigItem where configcategoryid = 'cat_cluster'";
	/**
	 * The five positional values follow the table's column order: key, category, config name,
	 * value and an integer.
	 */
	private static final String INSERT_QUERY = "insert into Vmo_ConfigItem values (?, ?, ?, ?, ?)";

	private static Logger log = LoggerFactory
			.getLogger(Config_Availability.class);

	/**
	 * These fields stay null until loadFromStream has set them; after that they hold either stored
	 * values or the defaults chosen there.
	 */
	private String serverMode;

	private String heartbeatInterval;
	private String failoverHeartbeats;
	private String activeNodes;

	private ConfigurationEntry configEntry;

	public String getServerMode() {
		return serverMode;
	}

	public void setServerMode(String serverMode) {
		this.serverMode = serverMode;
	}

	public String getHeartbeatInterval() {
		return this.heartbeatInterval;
	}

	public void setHeartbeatInterval(String heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public String getFailoverHeartbeats() {
		return this.failoverHeartbeats;
	}

	public void setFailoverHeartbeats(String failoverHeartbeats) {
		this.failoverHeartbeats = failoverHeartbeats;
	}

	public String getActiveNodes() {
		return this.activeNodes;
	}

	public void setActiveNodes(String activeNodes) {
		this.activeNodes = activeNodes;
	}

	static Localizator _local = new Localizator(Config_Availability.class
			.getClassLoader(),
			"ch/dunes/vso/configuration/web/commons/resources/Configuration");

	/**
	 * A null stream makes loadFromStream read from the database, so the fields are filled as soon
	 * as the entry is set.
	 */
	public void initialize(ConfigurationEntry entry) {
		configEntry = entry;
		loadFromStream(null);
	}

	protected void applyChanges() {
		this.configEntry.applyChanges();
	}

	/**
	 * A null stream writes nothing. Properties rejects null values, so if any field is still null
	 * the NullPointerException is logged and nothing is stored.
	 */
	public void saveToStream(OutputStream stream) {
		if (stream != null) {
			try {
				Properties prop = new Properties();
				prop.setProperty(
						"com.vmware.o11n.server.mode", serverMode);
				prop.setProperty(
						"com.vmware.o11n.cluster.heartbeat.interval",
						heartbeatInterval);
				prop.setProperty(
						"com.vmware.o11n.cluster.failover.heartbeats",
						failoverHeartbeats);
				prop.setProperty(
						"com.vmware.o11n.cluster.active.nodes",
						activeNodes);
				prop.store(stream, null);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public void loadFromStream(InputStream stream) {
		Properties prop = new Properties();
		try {
			// No stream means the values come from the database; getClusterConfiguration returns
			// an empty set when that fails, which leads to the defaults below.
			if (stream == null) {
				prop = getClusterConfiguration();
			} else {
				prop.load(stream);
			}

			String serverMode = prop
					.getProperty("com.vmware.o11n.server.mode");
			// Worked example: with no 'cat_cluster' rows the fields become "standalone", "5000",
			// "12" and "1".
			if (serverMode == null)
				serverMode = "standalone";
			this.setServerMode(serverMode);

			String heartbeatProp = prop
					.getProperty("com.vmware.o11n.cluster.heartbeat.interval");
			if (heartbeatProp == null) {
				heartbeatProp = String.valueOf(5000);
			}
			this.setHeartbeatInterval(heartbeatProp);

			String failoverProp = prop
					.getProperty("com.vmware.o11n.cluster.failover.heartbeats");
			if (failoverProp == null) {
				failoverProp = String.valueOf(12);
			}
			this.setFailoverHeartbeats(failoverProp);

			String activeNodesProp = prop
					.getProperty("com.vmware.o11n.cluster.active.nodes");
			if (activeNodesProp == null) {
				activeNodesProp = String.valueOf(1);
			}
			this.setActiveNodes(activeNodesProp);

		} catch (Exception e) {
			// If an exception escapes, the fields set before the failing step keep their new
			// values and the later ones keep their old values.
			if (e instanceof ClassNotFoundException) {
				log.trace(e.getMessage(), e);
				return;
			} else {
				log.error(e.getMessage(), e);
			}

		}
	}

	public List<ValidationElement> validateConfiguration(
			ConfigurationEntry entry) {
		return null;
	}

	/**
	 * This builds the same four properties as saveToStream. A null field or a database failure is
	 * logged and gives false, while a missing datasource writes nothing yet still gives true.
	 */
	public boolean saveState() {
		try {
			Properties prop = new Properties();
			prop.setProperty(
					"com.vmware.o11n.server.mode",
					serverMode);
			prop.setProperty(
					"com.vmware.o11n.cluster.heartbeat.interval",
					heartbeatInterval);
			prop.setProperty(
					"com.vmware.o11n.cluster.failover.heartbeats",
					failoverHeartbeats);
			prop.setProperty(
					"com.vmware.o11n.cluster.active.nodes",
					activeNodes);

			this.persistConfiguration(prop);
			return true;
		} catch (Exception ex) {
			log.error("Unable to save server mode configuration: ", ex);
			return false;
		}
	}

	public void willStartValidation() {
		// do nothing
	}

	/**
	 * The delete runs first, then the inserts, then the commit. On any failure the rollback is
	 * tried and the exception is rethrown to saveState. Under standard JDBC the rollback can only
	 * undo the delete if the connection is not in auto-commit mode.
	 */
	private void persistConfiguration(Properties prop) throws Exception {
		PreparedStatement deleteStatement = null;
		PreparedStatement insertStatement = null;

		DatasourceConnectionFromXmlFile dsConnection = null;
		Connection con = null;

		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
			if (dsInfo != null) {
				dsConnection = new DatasourceConnectionFromXmlFile(dsInfo);
				con = dsConnection.connect();

				deleteStatement = con.prepareStatement(DELETE_CONFIG_QUERY);
				deleteStatement.execute();

				insertStatement = con.prepareStatement(INSERT_QUERY);
				// In standalone mode only the mode row is stored, and the heartbeat and node
				// settings are dropped. Any other mode stores all four properties, one row each.
				if (prop.get("com.vmware.o11n.server.mode").equals("standalone")) {
					insertStatement
							.setString(1,
									"com.vmware.o11n.server.mode");
					insertStatement.setString(2, CONFIG_CAT_CLUSTER);
					insertStatement
							.setString(
									3,
									ServerModeConstants.getConfigName("com.vmware.o11n.server.mode"));
					insertStatement.setString(4, "standalone");
					insertStatement.setInt(5, 0);
					insertStatement.executeUpdate();
				}
				else {
					for (Map.Entry<Object, Object> entry : prop.entrySet()) {
						insertStatement.setString(1, entry.getKey()
								.toString());
						insertStatement
								.setString(2, CONFIG_CAT_CLUSTER);
						insertStatement.setString(3, entry.getKey()
								.toString());
						// The config name column is filled from ServerModeConstants for each key.
						insertStatement.setString(3,
								ServerModeConstants.getConfigName(entry.getKey().toString()));
						insertStatement.setString(4, entry.getValue()
								.toString());
						insertStatement.setInt(5, 0);
						insertStatement.executeUpdate();
					}
				}

				// Committing only after every insert has succeeded keeps a failed save from
				// leaving the category half written.
				con.commit();
			}
		} catch (Exception ex) {
			// roll back everything
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e) {
					log.warn("Exception while rolling back transaction: ", e);
				}
			}

			// rethrow exception
			throw ex;

		} finally {
			// Both close helpers swallow their own errors, so a failure while closing cannot
			// replace the exception that is being rethrown.
			this.closeStatement(deleteStatement);
			this.closeStatement(insertStatement);
			if (dsConnection != null) {
				dsConnection.close();
			}
		}
	}

	/**
	 * Returns an empty Properties when there is no datasource information; if the query fails
	 * partway, the rows already read stay in the result. Errors are only logged, never thrown.
	 */
	public Properties getClusterConfiguration() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		Properties configuration = new Properties();

		DatasourceConnectionFromXmlFile dsConnection = null;

		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
			if (dsInfo == null) {
				return configuration;
			}

			dsConnection = new DatasourceConnectionFromXmlFile(
					dsInfo);
			dsConnection.getConnection();

			statement = dsConnection.getConnection().prepareStatement(
					SELECT_CONFIG_QUERY);
			boolean result = statement.execute();

			// execute returns true only when the statement produced a result set, which a select
			// always does.
			if (result) {
				rs = statement.getResultSet();

				while (rs.next()) {
					configuration.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException ex) {
			log.error("Unable to get started cluster nodes info: ", ex);
		} catch (Exception ex) {
			if (ex instanceof ClassNotFoundException) {
				log.trace(ex.getMessage(), ex);
			} else {
				log.error("Unable to get started cluster nodes info: ", ex);
			}

		} finally {
			this.closeResultSet(rs);
			this.closeStatement(statement);
			if (dsConnection != null) {
				dsConnection.close();
			}

		}

		return configuration;
	}

	/**
	 * The filled list is returned only when datasource information exists and the query completes.
	 * A missing datasource or any exception gives an empty immutable list, and rows read before a
	 * failure are dropped. The finally block still runs before the in-try return.
	 */
	public List<ServerNode> getStartedClusterNodes() {
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<ServerNode> clusterNodes = new Vector<ServerNode>();

		DatasourceConnectionFromXmlFile dsConnection = null;

		try {
			DatasourceInformation dsInfo = DatasourceConnectionUtil.getDatasourceInformation();
			if (dsInfo != null) {
				dsConnection = new DatasourceConnectionFromXmlFile(
						dsInfo);
				dsConnection.getConnection();

				statement = dsConnection.getConnection().prepareStatement(
						SELECT_QUERY);
				boolean result = statement.execute();

				if (result) {
					rs = statement.getResultSet();

					while (rs.next()) {
						ServerNode member = new ServerNode();
						member.setInstanceId(rs.getString(1));
						// The state is stored as an integer, and NodeState converts it to its
						// state type.
						member.setState(NodeState.toNodeStateType(rs.getInt(2)));
						member.setHostAddressesFormatted(rs.getString(3));
						member.setHostName(rs.getString(4));
						clusterNodes.add(member);
					}
				}
				return clusterNodes;
			}
		} catch (SQLException ex) {
			log.error("Unable to get started cluster nodes info: ", ex);
		} catch (Exception ex) {
			if (ex instanceof ClassNotFoundException) {
				log.trace(ex.getMessage(), ex);
			} else {
				log.error("Unable to get started cluster nodes info: ", ex);
			}

		} finally {
			this.closeResultSet(rs);
			this.closeStatement(statement);
			if (dsConnection != null) {
				dsConnection.close();
			}

		}

		return Collections.emptyList();
	}

	/**
	 * The first dependency named "database" decides the result, and its element is cast to
	 * Config_Database. So cluster settings are enabled only when that database is external, and
	 * they are enabled by default when there is no such dependency.
	 */
	public boolean getEnabled() {
		List<ConfigurationEntry> entries = this.configEntry
				.getDependencyEntries();

		for (ConfigurationEntry configEntry : entries) {
			if ("database".equals(configEntry.getName())) {
				return ((Config_Database) configEntry.getConfigElement())
						.isExternalDatabase();
			}
		}

		return true;
	}

	/**
	 * Errors while closing are ignored so that cleanup never throws.
	 */
	private void closeStatement(PreparedStatement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (Exception ex) {
			}
		}
	}

	private void closeResultSet(ResultSet result) {
		if (result != null) {
			try {
				result.close();
			} catch (Exception ex) {
			}
		}
	}
}
