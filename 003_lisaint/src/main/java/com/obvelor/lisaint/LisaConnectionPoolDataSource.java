package com.obvelor.lisaint;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.apache.log4j.Logger;

/**
 * Delegates all non-overriden method calls to the LisaDataSource.
 */
public class LisaConnectionPoolDataSource extends LisaDataSource implements ConnectionPoolDataSource {
  private static Logger LOGGER = Logger.getLogger("com.obvelor.lisaint.LisaConnectionPoolDataSource");

  public LisaConnectionPoolDataSource(DataSource ds) {
    super(ds);
  }


  public LisaConnectionPoolDataSource() {
  }

  // javax.sql.ConnectionPoolDataSource

  /**
   * Attempts to establish a physical database connection that can be used as a pooled connection. 
   */
  public PooledConnection getPooledConnection() throws SQLException {
    // Every call wraps a connection from the inherited getConnection in a new
    // LisaPooledConnection; nothing is cached or pooled in this class.
    Connection conn = getConnection();
    return new LisaPooledConnection(conn);
  }

  /**
   * Attempts to establish a physical database connection that can be used as a pooled connection. 
   */
  public PooledConnection getPooledConnection(String username, String password) throws SQLException {
    // Same as above, but passes the credentials through to the inherited getConnection.
    Connection conn = getConnection(username, password);
    return new LisaPooledConnection(conn);
  }
}
