/*
 * Opens, queries and packages a simulation results database through a DatabaseManager held in dbm.
 * A Database is built either from a StoredAnalysisRunnable, using its analysis's database path and
 * connecting, or from a file path, reading the path back from the manager. execute returns null
 * instead of throwing, so callers get null when there is no manager or a statement fails.
 * createMonteCarloAggregate copies this database's schema into a new AggregateDatabase, widened
 * with VARIABLEINDEX and SENSITIVITYITERATION key columns. save zips the on-disk database files.
 */
package com.dradalia.treeagepro.oi.impl;

import com.google.common.io.ByteStreams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Database {

	public static Database getDatabase(StoredAnalysisRunnable storedAnalysisRunnable) {
		return new Database(storedAnalysisRunnable);
	}

	/**
	 * Inner, non-static class, so the no-argument constructor reads the enclosing instance's
	 * dbPath, which must already be set.
	 */
	private final class DummyDBManager extends DatabaseManager {

		private DummyDBManager() throws Exception {
			super(dbPath);
		}

		private DummyDBManager(String path) throws Exception {
			super(path, "");
		}

		@Override
		public String getSubClassName() {
			return null;
		}
	}

	private DatabaseManager dbm;

	protected DatabaseManager getDbm() {
		return dbm;
	}

	protected String dbPath;

	/**
	 * Reads the path before resetAnalysis is called, then connects to that path.
	 */
	public Database(StoredAnalysisRunnable storedAnalysisRunnable) {
		dbPath = storedAnalysisRunnable.getAnalysis().getDbPath();
		storedAnalysisRunnable.resetAnalysis();
		createDatabaseManager();
	}

	public Database(String file) {
		createDatabaseManager(file);
	}

	/**
	 * Returns null when the manager could not be created or the statement fails, so callers must
	 * check for null.
	 */
	protected ResultSet execute(String query) {
		if (dbm == null)
			return null;
		try {
			return dbm.execute(query);
		} catch (SQLException e) {
			LoggingUtil.getLog().error("", e);
			return null;
		}
	}

	/**
	 * Both databases are used while holding this database's connection monitor, which
	 * AggregateDatabase.aggregate also takes on the source connection.
	 */
	public AggregateDatabase createMonteCarloAggregate(String file) {

		AggregateDatabase aggDb = new AggregateDatabase(file);

		synchronized (dbm.getConnection()) {
			try {

				// copy the schema; VARICOL primary keys are deferred until the columns are added
				ResultSet rs = dbm.execute("SCRIPT NODATA");

				// Get CONSTRAINT list
				Pattern p = Pattern.compile("(ALTER TABLE .+VARICOL ADD CONSTRAINT .+(CONSTRAINT_.*) PRIMARY KEY[(](.+)[)])");
				// iterate output, correct
				List<String> list = new ArrayList<>();
				int i = 0;
				while (rs.next()) {
					String sql = rs.getString("SCRIPT");
					Matcher m = p.matcher(sql);
					if (m.find() && m.groupCount() > 1) {
						String constName = m.group(2);
						String fields = m.group(3);

						// Example: for "ALTER TABLE PUBLIC.XVARICOL ADD CONSTRAINT
						// PUBLIC.CONSTRAINT_5 PRIMARY KEY(ID)", the stored statement becomes "...
						// PUBLIC.CONSTRAINT_110 PRIMARY KEY(VARIABLEINDEX, SENSITIVITYITERATION,
						// ID)". It is run only after the loop below adds those columns.
						list.add(sql.replace(fields, "VARIABLEINDEX, SENSITIVITYITERATION, " + fields).replace(constName, "CONSTRAINT_11" + i++));

					} else
						aggDb.execute(sql);

				}
				rs.close();

				// create sensitivity info table
				aggDb.execute("CREATE TABLE SENSVARIABLEINFO (VARIABLEINDEX INT NOT NULL, SENSITIVITYITERATION INT NOT NULL, VARIABLENAME VARCHAR, VARIABLEVALUE DOUBLE , PRIMARY KEY(VARIABLEINDEX, SENSITIVITYITERATION))");

				// Patch *VARICOL tables
				ResultSet tablesList = aggDb.execute("SELECT DISTINCT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME LIKE('%VARICOL') OR TABLE_NAME = 'CEDECISIONINFO'");
				// Each table gets VARIABLEINDEX and then SENSITIVITYITERATION inserted before its
				// first column, giving the order (VARIABLEINDEX, SENSITIVITYITERATION, original
				// columns). The positional INSERTs in AggregateDatabase.aggregate depend on this
				// order.
				while (tablesList.next()) {
					String tbl = tablesList.getString("TABLE_NAME");
					ResultSet rs2 = aggDb.execute(String.format("SELECT TOP 1 COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '%s'", tbl));
					rs2.next();
					String cName = rs2.getString("COLUMN_NAME");
					aggDb.execute(String.format("ALTER TABLE %s ADD COLUMN VARIABLEINDEX INT NOT NULL BEFORE %s", tbl, cName));
					aggDb.execute(String.format("ALTER TABLE %s ADD COLUMN SENSITIVITYITERATION INT NOT NULL BEFORE %s", tbl, cName));
					rs2.close();
				}
				tablesList.close();

				// Patch CONSTRAINTS
				for (String sql : list) {
					aggDb.execute(sql);
				}

			} catch (SQLException e) {
				LoggingUtil.getLog().error("", e);
				throw new IllegalStateException("Could not build aggregate database schema", e);
			}
		}

		return aggDb;
	}

	/**
	 * Does nothing if a manager already exists. On failure dbm stays null and dbPath keeps its
	 * previous value.
	 */
	private void createDatabaseManager(String file) {
		if (dbm == null) {
			try {
				dbm = new DummyDBManager(file);
				dbPath = dbm.getDatabasePath();
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
	}

	private void createDatabaseManager() {
		if (dbm == null) {
			try {
				dbm = new DummyDBManager();
				dbm.connect("", true);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
	}

	public String getDbPath() {
		return dbPath;
	}

	public void close() {
		dbm.close();
	}

	/**
	 * Writes the base file, then the single ".h2.db" file if present, otherwise the ".data.db",
	 * ".index.db" and ".trace.db" files. Any error becomes an IllegalStateException.
	 */
	public void save(String file) {
		try {
			try (OutputStream out = Files.newOutputStream(Paths.get(file));
					ZipOutputStream zip = new ZipOutputStream(out)) {

				zipDataFile(zip, dbPath, "");
				if (new File(dbPath + ".h2.db").exists())
					zipDataFile(zip, dbPath, ".h2.db");
				else {
					zipDataFile(zip, dbPath, ".data.db");
					zipDataFile(zip, dbPath, ".index.db");
					zipDataFile(zip, dbPath, ".trace.db");
				}
			}
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
			throw new IllegalStateException("Could not save database to " + file, e);
		}
	}

	/**
	 * A file that does not exist is skipped. The entry is named "datasource" plus the suffix, for
	 * example "datasource.h2.db".
	 */
	private static void zipDataFile(ZipOutputStream zip, String file, String prefix) throws IOException {
		File dataFile = new File(file + prefix);
		if (dataFile.exists()) {
			try (InputStream in = Files.newInputStream(dataFile.toPath());
					BufferedInputStream bin = new BufferedInputStream(in)) {
				zip.putNextEntry(new ZipEntry("datasource" + prefix));
				ByteStreams.copy(bin, zip);
			} finally {
				zip.closeEntry();
			}
		}
	}
}
