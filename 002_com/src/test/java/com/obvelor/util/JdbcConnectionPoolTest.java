/*
 * Gets pooled connections to in-memory H2 databases through JdbcConnectionPool, checks that they
 * are c3p0 proxies that run a query, and checks the error message when the driver class cannot be
 * loaded.
 */
package com.obvelor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class JdbcConnectionPoolTest {

    /**
     * The %s is filled with the password, so each loop pass uses its own named database;
     * DB_CLOSE_DELAY=-1 keeps it alive after its last connection closes.
     */
    private static final String URL = "jdbc:h2:mem:pool%s;DB_CLOSE_DELAY=-1";

    /** Pooled connections to H2 answer queries, with and without credentials; an unknown driver is reported by id. */
    @Test
    void poolsConnectionsToH2() throws SQLException {
        // The empty password covers a connection made without a real credential.
        for (String password : new String[] {"pw", ""}) {
            try (Connection c = JdbcConnectionPool.getPooledConnection("org.h2.Driver", String.format(URL, password), "sa", password);
                 ResultSet rs = c.createStatement().executeQuery("select 1+1")) {
                // The class name shows the connection came through the c3p0 pool and not directly
                // from the driver.
                assertEquals("com.mchange.v2.c3p0.impl.NewProxyConnection", c.getClass().getName());
                rs.next();
                assertEquals(2, rs.getInt(1));
            }
        }
        SQLException e = assertThrows(SQLException.class,
            () -> JdbcConnectionPool.getPooledConnection("no.such.Driver", "jdbc:none", "sa", "pw"));
        // The message names driver, url and user, but not the password.
        assertEquals("Could not create the data source driver=no.such.Driver, url=jdbc:none, user=sa.", e.getMessage());
    }
}
