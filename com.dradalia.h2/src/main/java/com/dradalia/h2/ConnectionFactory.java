package com.dradalia.h2;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Opens the connections to the application's H2 database files. Every connection handed out is
 * remembered under its URL, so closeByURL can release a database file for deletion or packaging.
 */
public final class ConnectionFactory {

	private static final String PREFIX = "jdbc:h2:";
	private static final String USER = "sa";
	private static final String PASSWORD = "sa";

	private static final Map<String, JdbcConnectionPool> pools = new HashMap<>();
	private static final Map<String, List<Connection>> connections = new HashMap<>();

	private ConnectionFactory() {
	}

	public static Connection getConnection(String url) throws SQLException {
		return getConnection(url, false);
	}

	public static Connection getConnection(String url, boolean usePool) throws SQLException {
		return getConnection(url, usePool, USER, PASSWORD);
	}

	/**
	 * A pooled connection comes from one pool per URL; an unpooled one is opened directly. Both log
	 * in with the given user and password.
	 */
	public static synchronized Connection getConnection(String url, boolean usePool, String user, String password) throws SQLException {
		Connection conn;
		if (usePool) {
			conn = pools.computeIfAbsent(url, u -> JdbcConnectionPool.create(u, user, password)).getConnection();
		} else {
			conn = DriverManager.getConnection(url, user, password);
		}
		List<Connection> open = connections.computeIfAbsent(url, u -> new ArrayList<>());
		open.removeIf(ConnectionFactory::isClosed);
		open.add(conn);
		return conn;
	}

	/**
	 * Closes every connection and pool opened for the database. The argument is either a JDBC URL
	 * or a bare database path; settings after ';' are ignored when matching.
	 */
	public static synchronized void closeByURL(String url) {
		if (url == null) {
			return;
		}
		String db = database(url);
		connections.entrySet().removeIf(e -> {
			if (!database(e.getKey()).equals(db)) {
				return false;
			}
			for (Connection c : e.getValue()) {
				try {
					c.close();
				} catch (SQLException ex) {
					// already closed or broken: nothing more to release
				}
			}
			return true;
		});
		pools.entrySet().removeIf(e -> {
			if (!database(e.getKey()).equals(db)) {
				return false;
			}
			e.getValue().dispose();
			return true;
		});
	}

	/**
	 * Writes an online backup of the database (a zip holding its data file) to a temporary file
	 * and returns that file's path.
	 */
	public static String backup(String dbpath) throws IOException {
		File zip = File.createTempFile("dbbackup", ".zip");
		zip.delete();
		String url = dbpath.startsWith(PREFIX) ? dbpath : PREFIX + dbpath;
		try (Connection conn = DriverManager.getConnection(url, USER, PASSWORD);
				PreparedStatement st = conn.prepareStatement("BACKUP TO ?")) {
			st.setString(1, zip.getAbsolutePath());
			st.execute();
		} catch (SQLException e) {
			throw new IOException(e);
		}
		return zip.getAbsolutePath();
	}

	private static boolean isClosed(Connection c) {
		try {
			return c.isClosed();
		} catch (SQLException e) {
			return true;
		}
	}

	private static String database(String url) {
		String db = url.startsWith(PREFIX) ? url.substring(PREFIX.length()) : url;
		int settings = db.indexOf(';');
		return settings < 0 ? db : db.substring(0, settings);
	}
}
