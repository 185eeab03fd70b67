/*
 * Keeps one c3p0 pooled DataSource for each distinct combination of driver class, URL, user name
 * and password, stored in a static map. getPooledConnection looks up or builds the pool while
 * holding the map's lock, then borrows a connection outside the lock. Pool settings come from
 * environment properties under the "lisa.jdbc.pool" prefix. The prefix is stripped and connection
 * keys are dropped before the rest is handed to c3p0. The static block adds a default maxIdleTime
 * of 45 before any pool can be built.
 */
package com.obvelor.util;

import com.obvelor.util.env.EnvProperties;
import com.obvelor.util.module.ModuleITKOUtils;
import com.mchange.v2.c3p0.DataSources;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Simple utility to provide pooled connections via mchange c3p0
 */
public class JdbcConnectionPool {

    private static final Logger LOGGER = Logger.getLogger("com.obvelor.util.JdbcConnectionPool");
    /**
     * Nothing in this class removes entries, so each distinct identifier keeps its pool for as
     * long as the class is loaded.
     */
    private static Map<JdbcConnectionPoolIdentifier, DataSource> pools = new HashMap<>();
    private static final Map<String,String> connPoolPropsFromLisaPropsFile = EnvProperties.propsStartingWith("lisa.jdbc.pool");
    static {
        //default idle time used when none is configured
        if(!connPoolPropsFromLisaPropsFile.containsKey("lisa.jdbc.pool.maxIdleTime")) {
            // createDataSource reads this shared map, so the default applies to every pool created
            // afterwards unless the property file sets its own value.
            connPoolPropsFromLisaPropsFile.put("lisa.jdbc.pool.maxIdleTime", "45");
        }
    }

    private JdbcConnectionPool() {
        super();
    }

    public static Connection getPooledConnection(String driverClass, String url, String username, String password) throws SQLException {
        JdbcConnectionPoolIdentifier id = new JdbcConnectionPoolIdentifier(driverClass, url, username, password);

        long startTime = System.currentTimeMillis();
        DataSource dataSource;
        // Lookup and creation share one lock so that two threads asking for the same identifier
        // cannot both build a pool. The possibly slow getConnection call happens after the lock is
        // released, so waiting on one pool does not block callers of other pools.
        synchronized(pools) {
            dataSource = pools.get(id);
            if(dataSource == null) {
                try {
                    dataSource = createDataSource(id);
                } catch (Exception e) {
                    // On failure nothing is stored in the map, so the next call with the same
                    // identifier tries to create the pool again.
                    final String msg = ModuleITKOUtils.resources.get("autogen.util.JdbcConnectionPool.str.0", new Object[]{id});
                    LOGGER.error(msg, e);
                    throw new SQLException(msg);
                }
                pools.put(id, dataSource);
            }
        }
        Connection connection = dataSource.getConnection();
        // The measured time covers the map lookup, any pool creation and the wait for a free
        // connection.
        long t = System.currentTimeMillis() - startTime;
        if(LOGGER.isDebugEnabled()) LOGGER.debug("Waited " + t + " ms for connection"+connection+" from DataSource: " + dataSource);
        return connection;
    }
    private static DataSource createDataSource(JdbcConnectionPoolIdentifier id) throws Exception {
        Properties connProps = new Properties();
        for(Map.Entry<String,String> e : connPoolPropsFromLisaPropsFile.entrySet()) {
            // Strips the prefix and its dot, for example "lisa.jdbc.pool.maxIdleTime" becomes the
            // c3p0 key "maxIdleTime".
            String key = e.getKey().substring("lisa.jdbc.pool.".length());
            connProps.put(key, e.getValue());
        }
        //connection settings come from the identifier, not the pool properties
        connProps.remove("user");
        connProps.remove("password");
        connProps.remove("url");
        connProps.remove("driverClass");

        DataSource ds_unpooled = null;
        // If either credential is empty, both are ignored and only the URL is passed to c3p0.
        if(StrUtil.isEmpty(id.username) || StrUtil.isEmpty(id.password)) {
            ds_unpooled = DataSources.unpooledDataSource(id.url);
        } else {
            ds_unpooled = DataSources.unpooledDataSource(id.url, id.username, id.password);
        }

        //explicitly load the driver class
        Class.forName(id.driverClass);

        DataSource ds = DataSources.pooledDataSource(ds_unpooled, connProps);
        if(LOGGER.isDebugEnabled()) LOGGER.debug("Created new ComboPooledDataSource " + ds);
        return ds;
    }

    /**
     * Acts as the map key. equals and hashCode compare all four fields, so the same URL with a
     * different password gets its own pool.
     */
    private static class JdbcConnectionPoolIdentifier {
        String driverClass;
        String url;
        String username;
        String password;
        public JdbcConnectionPoolIdentifier(String driverClass,
                String url, String username, String password) {
            super();
            this.driverClass = driverClass;
            this.password = password;
            this.url = url;
            this.username = username;
        }
        @Override
        public String toString() {
            // The password is left out of the arguments, so error messages and logs built from
            // this identifier do not contain it.
            return ModuleITKOUtils.resources.get("autogen.util.JdbcConnectionPool.JdbcConnectionPoolIdentifier.str.0", new String[]{driverClass, url, username});
        }
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((driverClass == null) ? 0 : driverClass.hashCode());
            result = prime * result
                    + ((password == null) ? 0 : password.hashCode());
            result = prime * result + ((url == null) ? 0 : url.hashCode());
            result = prime * result
                    + ((username == null) ? 0 : username.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            JdbcConnectionPoolIdentifier other = (JdbcConnectionPoolIdentifier) obj;
            // Each field is compared null-safely, so two identifiers whose field is null in both
            // count as equal on that field.
            if (driverClass == null) {
                if (other.driverClass != null)
                    return false;
            } else if (!driverClass.equals(other.driverClass))
                return false;
            if (password == null) {
                if (other.password != null)
                    return false;
            } else if (!password.equals(other.password))
                return false;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            if (username == null) {
                if (other.username != null)
                    return false;
            } else if (!username.equals(other.username))
                return false;
            return true;
        }
    }
}
