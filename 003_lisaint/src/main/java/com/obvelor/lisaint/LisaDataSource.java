/*
 * Wraps one DataSource and forwards every call to it, answering unwrap and isWrapperFor itself
 * when asked for a type this wrapper already is. The delegate comes from the constructor or from
 * setDelegate and must be set before any call.
 */
package com.obvelor.lisaint;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A DataSource that delegates every call to the DataSource it wraps.
 */
public class LisaDataSource implements DataSource {

  /**
   * Null after the no-argument constructor; any call before setDelegate throws
   * NullPointerException.
   */
  private DataSource delegate;

  public LisaDataSource(DataSource ds) {
    delegate = ds;
  }

  public LisaDataSource() {
  }

  public void setDelegate(DataSource ds) {
    delegate = ds;
  }

  public Connection getConnection() throws SQLException {
    return delegate.getConnection();
  }

  public Connection getConnection(String username, String password) throws SQLException {
    return delegate.getConnection(username, password);
  }

  public PrintWriter getLogWriter() throws SQLException {
    return delegate.getLogWriter();
  }

  public void setLogWriter(PrintWriter out) throws SQLException {
    delegate.setLogWriter(out);
  }

  public void setLoginTimeout(int seconds) throws SQLException {
    delegate.setLoginTimeout(seconds);
  }

  public int getLoginTimeout() throws SQLException {
    return delegate.getLoginTimeout();
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return delegate.getParentLogger();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Checks this wrapper first, so unwrap(LisaDataSource.class) returns this; any other type is
    // passed on to the delegate.
    return iface.isInstance(this) ? iface.cast(this) : delegate.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // True for a type this wrapper is, otherwise the delegate decides.
    return iface.isInstance(this) || delegate.isWrapperFor(iface);
  }
}
