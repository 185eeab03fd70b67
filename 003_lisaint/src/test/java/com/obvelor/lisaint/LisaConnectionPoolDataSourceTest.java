/*
 * Runs LisaConnectionPoolDataSource over in-memory H2 databases. One test runs a query through the
 * example, and one gives the data source its delegate after it is built. Another checks how
 * closing a handle, and then the pooled connection, reaches the event listeners and the open
 * handles.
 */
package com.obvelor.lisaint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

import com.obvelor.lisaint.examples.PooledConnectionExample;

class LisaConnectionPoolDataSourceTest {

  @Test
  void pooledConnectionRunsAQuery() throws Exception {
    // SELECT 6*7 comes back as the text "42" because the example reads the column with getString.
    assertEquals("42", PooledConnectionExample.query("jdbc:h2:mem:", "SELECT 6*7"));
  }

  @Test
  void aDataSourceMadeWithoutArgumentsUsesTheDelegateSetLater() throws Exception {
    JdbcDataSource h2 = new JdbcDataSource();
    h2.setURL("jdbc:h2:mem:");
    // The no-argument constructor needs setDelegate before getPooledConnection.
    LisaConnectionPoolDataSource ds = new LisaConnectionPoolDataSource();
    ds.setDelegate(h2);
    PooledConnection pooled = ds.getPooledConnection();
    ResultSet rs = pooled.getConnection().createStatement().executeQuery("SELECT 6*7");
    assertTrue(rs.next());
    assertEquals(42, rs.getInt(1));
    pooled.close();
  }

  @Test
  void closingTheHandleGivesTheConnectionBackToTheListeners() throws Exception {
    JdbcDataSource h2 = new JdbcDataSource();
    h2.setURL("jdbc:h2:mem:");
    PooledConnection pooled = new LisaConnectionPoolDataSource(h2).getPooledConnection();
    List<ConnectionEvent> closed = new ArrayList<>();
    // The listener records only close events, so the test can count how many were sent.
    pooled.addConnectionEventListener(new ConnectionEventListener() {
      public void connectionClosed(ConnectionEvent event) {
        closed.add(event);
      }

      public void connectionErrorOccurred(ConnectionEvent event) {
      }
    });

    Connection first = pooled.getConnection();
    first.createStatement().execute("CREATE TABLE T(A INT)");
    first.close();
    first.close();
    assertTrue(first.isClosed());
    assertThrows(SQLException.class, first::createStatement);
    assertEquals(1, closed.size());
    // The event's source must be the pooled connection, not the handle, so a listener can tell
    // which physical connection came back.
    assertSame(pooled, closed.get(0).getSource());

    // Table T made through the first handle is still there, and an unnamed H2 memory database
    // belongs to one physical connection, so the second handle reuses it.
    Connection second = pooled.getConnection();
    ResultSet rs = second.createStatement().executeQuery("SELECT COUNT(*) FROM T");
    assertTrue(rs.next());
    assertFalse(second.isClosed());
    pooled.close();
    // Closing the pooled connection also closes the handle that is still open.
    assertTrue(second.isClosed());
  }
}
