package com.obvelor.lisaint.examples;

import com.obvelor.lisaint.LisaConnectionPoolDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.PooledConnection;

import org.h2.jdbcx.JdbcDataSource;

/**
 * LisaConnectionPoolDataSource over an H2 data source: a pooled connection runs a query and the
 * first column of its first row is printed. Arguments: [jdbc url] [sql]
 */
public class PooledConnectionExample {

    public static String query(String url, String sql) throws SQLException {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(url);
        PooledConnection pooled = new LisaConnectionPoolDataSource(h2).getPooledConnection();
        try (Connection conn = pooled.getConnection();
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            pooled.close();
        }
    }

    public static void main(String[] args) throws SQLException {
        System.out.println(query(args.length > 0 ? args[0] : "jdbc:h2:mem:lisaint", args.length > 1 ? args[1] : "SELECT H2VERSION()"));
    }
}
