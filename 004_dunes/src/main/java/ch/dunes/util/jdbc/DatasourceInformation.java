package ch.dunes.util.jdbc;

/**
 * Settings of the server's database: JDBC driver class, URL, user, clear password and Hibernate
 * dialect (empty to let Hibernate detect it).
 */
public class DatasourceInformation {

    private String driver;
    private String url;
    private String user;
    private String password;
    /**
     * The default is "" rather than null; setHibernateDialect(null) can still make it null.
     */
    private String hibernateDialect = "";

    public DatasourceInformation() {
    }

    public DatasourceInformation(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getHibernateDialect() {
        return hibernateDialect;
    }

    public void setHibernateDialect(String hibernateDialect) {
        this.hibernateDialect = hibernateDialect;
    }

    /**
     * @return true when the database runs inside the server (HSQLDB)
     */
    public boolean isEmbeddedDatabase() {
        // Only the driver class name decides this; the URL is not looked at.
        return DatasourceConnectionUtil.isCheckpointForDatabaseNeeded(driver);
    }

    @Override
    public String toString() {
        // The password is left out, so logging this object does not expose it.
        return "DatasourceInformation[driver=" + driver + ", url=" + url + ", user=" + user + "]";
    }
}
