/*
 * Wraps one physical Connection and hands out proxy handles to it. Each handle's Handle forwards
 * calls to conn until the handle is closed. Closing a handle notifies the connection listeners
 * rather than closing conn, and only close() closes the physical connection.
 */
package com.obvelor.lisaint;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A PooledConnection over one physical connection. Each getConnection hands out a handle to it;
 * closing the handle tells the listeners that the connection is free again, and close() closes
 * the physical connection.
 */
public class LisaPooledConnection implements PooledConnection {

  private final Connection conn;
  /**
   * Copy-on-write lists let a listener be added or removed while a close event is being sent,
   * without a ConcurrentModificationException.
   */
  private final List<ConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<ConnectionEventListener>();
  private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<StatementEventListener>();

  public LisaPooledConnection(Connection conn) {
    this.conn = conn;
  }

  public Connection getConnection() throws SQLException {
    // Each call builds a new proxy with its own Handle, so each handle has its own closed flag.
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
        new Class[] { Connection.class }, new Handle());
  }

  public void close() throws SQLException {
    // Handles are not marked closed here, so their calls still go through to conn.
    conn.close();
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    connectionListeners.add(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    connectionListeners.remove(listener);
  }

  public void addStatementEventListener(StatementEventListener listener) {
    statementListeners.add(listener);
  }

  public void removeStatementEventListener(StatementEventListener listener) {
    statementListeners.remove(listener);
  }

  /** The connection handed out: close() gives it back to the pool, not to the database. */
  private class Handle implements InvocationHandler {
    private boolean closed;

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      if (name.equals("close")) {
        // Listeners hear about a handle's close only once; later close calls do nothing.
        if (!closed) {
          closed = true;
          for (ConnectionEventListener l : connectionListeners) {
            l.connectionClosed(new ConnectionEvent(LisaPooledConnection.this));
          }
        }
        return null;
      }
      // After its close, a handle answers true itself instead of asking conn.
      if (name.equals("isClosed") && closed) {
        return true;
      }
      // Methods declared by Object, such as toString, still pass through to conn after close.
      if (closed && method.getDeclaringClass() != Object.class) {
        throw new SQLException("Connection is closed");
      }
      try {
        return method.invoke(conn, args);
      } catch (InvocationTargetException e) {
        // Unwraps the reflection wrapper so callers see the SQLException or other exception that
        // conn actually threw.
        throw e.getCause();
      }
    }
  }
}
