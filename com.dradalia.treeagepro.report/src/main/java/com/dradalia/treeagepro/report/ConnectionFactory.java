/*
 * Hands BIRT's JDBC data source connections to the application's H2 database, opened by URL.
 */
package com.dradalia.treeagepro.report;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.birt.report.data.oda.jdbc.IConnectionFactory;

/**
 * Supplies BIRT with connections to the application's H2 database.
 */
public class ConnectionFactory implements IConnectionFactory {

  @Override
  public Connection getConnection(final String driverClass, final String url,
      final Properties props) throws SQLException {

    // Only the URL is used; the driver class and properties BIRT passes are ignored.
    return com.dradalia.h2.ConnectionFactory.getConnection(url);
  }

}
