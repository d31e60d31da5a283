/*
 * Wraps an H2 database file for report code. It opens one JDBC connection lazily from a path and
 * user/password properties, runs SQL text and prepared inserts through it, copies tables with
 * their indexes between managers, and stores its connection settings as a packaged report filter
 * item. execute, prepare and tableExists reconnect whenever the connection is missing or closed,
 * so calls may follow close(). A plain manager creates no tables; subclasses supply the report
 * work through createTables and the createDBProcedures hook, which the credential constructor
 * calls last.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.dradalia.h2.ConnectionFactory;
import com.dradalia.treeagepro.preferences.TreePrefsReader;
import com.dradalia.treeagepro.report.IPackagedReportFilterItem;
import com.dradalia.treeagepro.report.ReportParameters;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DatabaseManager implements IPackagedReportFilterItem, SQLHandler {
	public static final String PACKAGED_REPORT_KEY = DatabaseManager.class.getSimpleName();

	public static final String IDENTIFYING_VALUES_TABLE = "IdentifyingValues";

	/**
	 * Column list for IDENTIFYING_VALUES_TABLE, passed whole to createTable;
	 * fillIdentifyingVarsTable fills the three columns in this order.
	 */
	public static final String IDENTIFYING_VALUES_COLUMNS = " (variable VARCHAR, val DOUBLE, notes VARCHAR)";

	/**
	 * Final, so every subclass reports this class's simple name as its key.
	 */
	@Override
	public final String getSuperClassKey() {
		return PACKAGED_REPORT_KEY;
	}

	@Override
	public String getSubClassName() {
		return null;
	}

	/**
	 * Transient fields are skipped by Java serialization; loadParams restores the path, and the
	 * connection is reopened on demand.
	 */
	private transient String databasePath;

	private transient Connection conn;

	private Properties connectionProperties;

	@Override
	public void saveParams(Map<String, Object> oos) {
		final IPackagedReportFilterItem.Saver saver = new IPackagedReportFilterItem.Saver(this);
		saver.put(oos, "connectionProperties", connectionProperties);
	}

	@Override
	public void loadParams(IAdapterFactory factory, Map<String, Object> ois) {
		final IPackagedReportFilterItem.Loader loader = new IPackagedReportFilterItem.Loader(factory, this);
		// saveParams writes only the connection properties; the path is read here straight from
		// the map, not through the loader.
		this.connectionProperties = (Properties) loader.get(ois, "connectionProperties");
		databasePath = (String) ois.get("databasePath");
	}

	/**
	 * The credentials go into Properties so connect can pass them on; createDBProcedures runs
	 * after the path and credentials are set.
	 */
	public DatabaseManager(String dbFullpath, String user, String password) throws SQLException {
		databasePath = dbFullpath;
		connectionProperties = new Properties();
		connectionProperties.setProperty("user", user);
		connectionProperties.setProperty("password", password);
		createDBProcedures();
	}

	public DatabaseManager(String dbNamePrefix, String dbNameSuffix) throws Exception {
		// Uses a new temporary file path and the default H2 user and password.
		this(ResourcesManager.getInstance().getNewTempFileAbsolutePath(dbNamePrefix, dbNameSuffix, null), "sa", "sa");
	}

	public DatabaseManager(String dbFullpath) throws SQLException {
		this(dbFullpath, "sa", "sa");
	}

	/**
	 * Leaves path and properties unset. connect logs an error and returns while the path is empty,
	 * so loadParams must run before any query.
	 */
	public DatabaseManager() {
	}

	protected void createDBProcedures() throws SQLException {}

	/**
	 * returns java.sql.ResultSet
	 */
	public ResultSet getTable(String tableName) throws SQLException {
		String sql = "SELECT * FROM " + tableName + ";";
		return execute(sql); // ResultSet
	}

	public void createTable(String name, String columnsDescription) throws SQLException {
		String sql = "CREATE TABLE " + name + " " + columnsDescription;
		execute(sql);
	}

	public void createTable(String name, Iterable<String> columnsDescripion) throws SQLException {
		execute("CREATE TABLE " + name + " (" + Joiner.on(", ").join(columnsDescripion) + ")");
	}

	public void createTableIfNotExists(String name, String columnsDescription) throws SQLException {
		execute("CREATE TABLE IF NOT EXISTS " + name + " " + columnsDescription);
	}

	public void createTableIfNotExists(String name, Iterable<String> columnsDescription) throws SQLException {
		execute("CREATE TABLE IF NOT EXISTS " + name + " (" + Joiner.on(", ").join(columnsDescription) + ")");
	}


	public PreparedStatement prepareInsertRequest(final String tableName, final int count) throws SQLException {
		Preconditions.checkArgument(count > 0);
		// Example: count 3 gives INSERT INTO T VALUES (?,?,?); checkArgument throws
		// IllegalArgumentException for a count of 0 or less.
		final String PRESM = "INSERT INTO " + tableName + " VALUES (?" + Strings.repeat(",?", count - 1) + ")";
		return prepare(PRESM);
	}

	public PreparedStatement prepareInsertRequest(final String tableName, final Collection<String> columnNames) throws SQLException {
		Preconditions.checkArgument(!columnNames.isEmpty()); // at least use count method if not
		// Example: columns [a, b] give INSERT INTO T (a, b) VALUES (?,?).
		final String PRESM = "INSERT INTO " + tableName + " (" + String.join(", ", columnNames) + ") VALUES (?" + Strings.repeat(",?", columnNames.size() - 1) + ")";
		return prepare(PRESM);
	}

	public PreparedStatement prepare(String presm) throws SQLException {
		String connectionPostfix = "";
		connect(connectionPostfix);
		return conn.prepareStatement(presm);
	}

	public void connect(String connectionPostfix) throws SQLException {
		connect(connectionPostfix, false);
	}

	public void connect(String connectionPostfix, boolean usePool) throws SQLException {
		if (Strings.isNullOrEmpty(databasePath)) {
			LoggingUtil.getLog().error("Null or empty database path");
			return;
		}
		// An open connection is reused, so a postfix or pool flag passed later has no effect until
		// the connection is closed.
		if (conn == null || conn.isClosed()) {
			if (connectionPostfix.isEmpty()) { // by default
				connectionPostfix += ";" + "AUTO_RECONNECT=TRUE";
				connectionPostfix += ";" + "FILE_LOCK=NO";
				connectionPostfix += ";" + "LOCK_MODE=0"; // no lock
				connectionPostfix += ";" + "CACHE_SIZE=524288"; // 512mb
			}
			// Example with the defaults and path /tmp/r:
			// jdbc:h2:/tmp/r;AUTO_RECONNECT=TRUE;FILE_LOCK=NO;LOCK_MODE=0;CACHE_SIZE=524288.
			String connectionString = "jdbc:h2:" + databasePath + connectionPostfix;
			conn = ConnectionFactory.getConnection(connectionString, usePool,
					connectionProperties.getProperty("user"), connectionProperties.getProperty("password"));
		}

	}

	/**
	 * Errors while closing are logged, not thrown; a later call reconnects.
	 */
	public void close() {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public ResultSet executeScroll(String sql) throws SQLException {
		return execute(sql, ResultSet.TYPE_SCROLL_INSENSITIVE);
	}

	@Override
	public ResultSet execute(String sql) throws SQLException {
		return execute(sql, ResultSet.TYPE_FORWARD_ONLY);
	}

	public ResultSet execute(String sql, int type) throws SQLException {
		if (conn == null || conn.isClosed()) {
			connect("");
		}
		// connect leaves conn null when the path is empty, so this returns null instead of
		// throwing.
		if (conn == null) {
			LoggingUtil.getLog().error("Connection to DB was not set");
			return null;
		}
		Statement stmt = conn.createStatement(type, ResultSet.CONCUR_READ_ONLY);

		try {
			stmt.execute(sql);
		} catch (SQLException e) {
			// Retries once with apostrophes between two word characters removed: a failing WHERE
			// name = 'it's' is retried as WHERE name = 'its'. If the retry also fails, the
			// statement is closed and the second exception is thrown.
			final String adjustedSQL = sql.replaceAll("(\\w)(')(\\w)", "$1$3");
			try {
				stmt.execute(adjustedSQL);
			} catch (SQLException e2) {
				stmt.close();
				throw e2;
			}
		}
		// A null result set means the statement produced an update count, so nothing is left to
		// read.
		final ResultSet rs = stmt.getResultSet();
		if (rs == null) {
			stmt.close();
		} else {
			// closing the result set closes the statement too
			stmt.closeOnCompletion();
		}
		return rs;
	}

	/**
	 * Reads column 1 of the first row as a double, so the query must return at least one row.
	 */
	public double getSingleValue(final String command) throws SQLException {
		final ResultSet rs = execute(command);
		rs.next();
		return rs.getDouble(1);
	}

	public Connection getConnection() {
		return conn;
	}

	/**
	 * Execute query and check result on first row is present
	 * <p>In case of SQLExeption it will return default value to avoid additional branches</p>
	 */
	public boolean hasRows(String tableName, boolean defaultFlag) {
		return hasRows(tableName, null, defaultFlag);
	}

	/**
	 * Returns defaultFlag when the result set is null or any SQLException occurs, including one
	 * thrown by first().
	 */
	public boolean hasRows(String tableName, String criteria, boolean defaultFlag) {
		try {
			final ResultSet rs = execute("Select TOP 1 * FROM " + tableName + (criteria == null ? "" : " WHERE " + criteria));
			return rs == null ? defaultFlag : rs.first();
		} catch (SQLException e) {
			return defaultFlag;
		}
	}

	public boolean tableExists(String table) throws SQLException {
		if (conn == null || conn.isClosed()) {
			connect("");
		}
		// Upper-cased because H2 stores unquoted identifiers in upper case; with null catalog and
		// schema, a match in any schema counts.
		ResultSet tables = conn.getMetaData().getTables(null, null, table.toUpperCase(), null);
		try {
			return tables.first();
		} finally {
			tables.close();
		}
	}

	public String getDatabasePath() {
		return databasePath;
	}

	public String backupDatabase() throws SQLException {
		final String dbZipFilePath = getDatabasePath() + ".zip";
		// Single quotes are doubled for the SQL literal: path a'b gives BACKUP TO 'a''b.zip'.
		final String sqlQuery = "BACKUP TO '" + dbZipFilePath.replace("'", "''") + "'";
		execute(sqlQuery);
		return dbZipFilePath;
	}

	@Override
	public void prepareGC() {

	}

	/**
	 * Creates and fills the report tables; runs the monitored form without a monitor to cancel it.
	 */
	public void createTables(ReportParameters params) throws Exception {
		createTables(params, new NullProgressMonitor());
	}

	/**
	 * Creates and fills the report tables, checking the monitor for cancellation. A plain manager has
	 * none; each report's manager overrides one of the two forms.
	 */
	public void createTables(ReportParameters params, IProgressMonitor monitor) throws Exception {
	}

	public void updateParameters(ReportParameters params) {
	}

	/**
	 * Copies the whole table, its definition, indexes and rows, reading it from src with SELECT *.
	 */
	public static void copyTable(DatabaseManager src, DatabaseManager trg, String tableName) throws SQLException {
		ResultSet rs = src.getTable(tableName);
		copyTable(src, rs, trg, tableName);
	}

	public static void copyTable(DatabaseManager src, ResultSet rs, DatabaseManager trg, String tableName) throws SQLException {
		copyTable(src, rs, trg, tableName, true);
	}

	public static void copyTable(DatabaseManager src, ResultSet rs, DatabaseManager trg, String tableName, boolean copyData) throws SQLException {
		// Column definitions take the label and type name from the source metadata, with names in
		// backticks. The target table is dropped and recreated before any index or row is copied.
		int columnsCount = rs.getMetaData().getColumnCount();
		List<String> tableDescription = new ArrayList<>();
		for (int i = 1; i <= columnsCount; i++) {
			tableDescription.add('`' + rs.getMetaData().getColumnLabel(i) + "` " + rs.getMetaData().getColumnTypeName(i));
		}
		trg.execute("DROP TABLE IF EXISTS " + tableName);
		trg.createTable(tableName, tableDescription);

		// copy indexes info
		DatabaseMetaData md = src.getConnection().getMetaData();
		ResultSet specIndexes = md.getIndexInfo(null, null, tableName.toUpperCase(), false, false);
		// LinkedHashMap groups the index metadata rows by index name and keeps their order, so a
		// two-column index gives one entry with both columns in sequence.
		Map<String, List<String>> indexColumns = new LinkedHashMap<>();
		try {
			while (specIndexes.next()) {
				indexColumns.computeIfAbsent(specIndexes.getString("INDEX_NAME"), k -> new ArrayList<>())
						.add(specIndexes.getString("COLUMN_NAME"));
			}
		} finally {
			specIndexes.close();
		}
		for (Map.Entry<String, List<String>> index : indexColumns.entrySet()) {
			// Issues one CREATE INDEX per source index, reusing its name and column order.
			trg.execute(String.format("CREATE INDEX %s ON %s(%s)",
					index.getKey(),
					tableName,
					String.join(", ", index.getValue())));
		}

		// copy data
		if (copyData) {
			// Copies rows from the result set's current position onward, one insert per row; rs is
			// used up afterwards.
			PreparedStatement sh = trg.prepareInsertRequest(tableName, columnsCount);
			try {
				while (rs.next()) {
					for (int i = 1; i <= columnsCount; i++) {
						sh.setObject(i, rs.getObject(i));
					}
					sh.execute();
				}
			} finally {
				sh.close();
			}
		}
	}

	protected void fillIdentifyingVarsTable(Map<String, Object> params) throws SQLException {
		final PreparedStatement sh = prepareInsertRequest(IDENTIFYING_VALUES_TABLE, 3);
		final String vars = (String) params.get("monteIdentifyingVrs");
		try {
			// A value of two characters or fewer counts as no identifiers and gives one
			// placeholder row with null val and notes.
			if (vars != null && vars.length() > 2) {
				List identifyingValues = new ArrayList();
				for (String s : TreePrefsReader.splitPreference(vars)) {
					// Values are looked up under the lower-cased name, while the row stores the
					// trimmed name; names with no entry are skipped. Element 0 is the value and
					// element 1 the notes.
					final Object[] mvs = (Object[]) params.get("monteIdentifyingVrs." + s.toLowerCase());
					if (mvs == null) {
						continue;
					} else {
						identifyingValues.add(((Double) mvs[0]));
						sh.setString(1, s.trim());
						sh.setString(2, mvs[0].toString());
						sh.setString(3, mvs[1].toString());
						sh.execute();
					}
				}
				// Hands the first value of each stored entry back to the caller through params.
				params.put("monteIdentifyingVariablesValues", identifyingValues);
			} else {
				sh.setString(1, "no identifiers");
				sh.setObject(2, null);
				sh.setObject(3, null);
				sh.execute();
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		} finally {
			sh.close();
		}
	}

	/**
	 * Throws an unchecked exception, so cancellation stops the calling work at this check.
	 */
	protected static void checkCancelled(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new RuntimeException("The operation has been cancelled");
		}
	}
}
