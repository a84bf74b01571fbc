package com.vmware.vim.common.vdb;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;

/**
 * To enable the jndi/dbcp connection pool, add the statements below to the config file:
 * <pre>
  JNDI configuration file: datasources.xml
  ===============================
  <?xml version="1.0" encoding="UTF-8"?>
  <Context>
    <!-- ... other resources -->
    <Resource
       name="myDS"
 (1)   type="javax.sql.DataSource" auth="Container"
 (2)    factory="com.vmware.vim.common.vdb.VdbConnectionPoolFactory"
 (3) />
  </Context>
...
  <% Get a datasource then a connection //>
 (1) Context ctx = (Context) new InitialContext().lookup("java:comp/env");
 (2) DataSource ds = (DataSource) ctx.lookup("myDS");
 (3) Connection conn = ds.getConnection();
  ...
 * </pre>
 * <p>
 * To add this feature where
  <ul>
    <li>1. Add this statement the datasources.xml file in the WEB-INF directory
    <code>
      factory="com.vmware.vim.common.vdb.VdbConnectionPoolFactory"
      </code></li>


    <li>2. Set /WEB-INF/conf/web.xml to point to the location of datasources.xml.
    Do not miss the <b>java:comp/env</b> in front is required by Tomcat.
    <code>
      &lt;resource-ref&gt;
      &lt;res-ref-name&gt;<b>java:comp/env</b>/myDS&lt;/res-ref-name&gt;
      &lt;res-type&gt;javax.sql.DataSource&lt;/res-type&gt;
      &lt;res-auth&gt;Container&lt;/res-auth&gt;
      &lt;/resource-ref&gt;
      </code></li>
    <li> 3. In your Java code, let jndi find the named data source from
    the java:comp/env jndi binding.
    <code>
            Context ctx = (Context) new InitialContext().lookup("java:comp/env");
           DataSource ds = (DataSource) ctx.lookup("myDS");
           Connection conn = ds.getConnection();
      </code></li>
  </ul>

 */
public class VdbConnectionPoolFactory implements ObjectFactory {

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx,
            Hashtable<?, ?> environment) throws Exception {
        // Returning null tells JNDI that this factory cannot build the object, so other factories
        // may be tried.
        if (obj == null || !(obj instanceof Reference)) {
            return null;
        }
        Reference ref = (Reference) obj;
        if (!"javax.sql.DataSource".equals(ref.getClassName())) {
            return null;
        }

        // The first component of the name is the config name
        String dsName = name.get(0);
        // Only the first name component is used; "myDS" loads myDS.properties from the common
        // config directory.
        VdbConfig config = new VdbConfig(dsName);
        Properties p = createDBCPProperties(config);

        // Make apache commons do the work
        DataSource ds = BasicDataSourceFactory.createDataSource(p);

        return ds;
    }

    public static DataSource createDataSource(String name) throws VdbException {
        VdbConfig config = new VdbConfig(name); // load the bits
        return createDataSource(config);
    }

    /**
     * VdbException is rethrown unchanged so that it is not wrapped twice; any other DBCP failure
     * is wrapped with the config name.
     */
    public static DataSource createDataSource(VdbConfig config)
            throws VdbException {
        try {
            Properties p = createDBCPProperties(config);
            // Make apache commons do the work
            DataSource ds = BasicDataSourceFactory.createDataSource(p);

            return ds;
        } catch (VdbException e) {
            throw e;
        } catch (Exception e) {
            throw new VdbException("Unable to create pooled data source "
                    + config.getName(), e);
        }
    }

    private static Properties createDBCPProperties(VdbConfig config) {
        // Create a property object for use with DBCP Source
        // First copy over the optional properties in case that's all we have
        Properties p = config.getOtherProperties();
        if (p == null) {
            p = new Properties();
        }

        // Now set the other fields
        if (config.getUserName() != null) {
            p.setProperty("username", config.getUserName());
        }
        if (config.getPassword() != null) {
            p.setProperty("password", config.getPassword());
        }
        // DBCP expects driverClassName, whereas the config file uses driver; the url and driver
        // are never null here because VdbConfig requires them.
        p.setProperty("url", config.getDbUrl());
        p.setProperty("driverClassName", config.getDriverClass());

        return p;
    }

}
