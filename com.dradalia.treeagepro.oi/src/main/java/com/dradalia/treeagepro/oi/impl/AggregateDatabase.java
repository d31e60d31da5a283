package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Holds results gathered from many source databases. Each copied row is prefixed with
 * VARIABLEINDEX and SENSITIVITYITERATION so rows from different iterations can coexist.
 */
public final class AggregateDatabase extends Database {

	AggregateDatabase(String path) {
		super(path);
		LoggingUtil.getLog().debug("DATABASE: {}", dbPath);
	}

	/**
	 * Copies every *VARICOL and CEDECISIONINFO row of db with (variableIndex, iteration)
	 * prepended. STATISTICSINDEXES and STRATEGIES are copied only when both are 1.
	 */
	public void aggregate(Database db, int variableIndex, int iteration, String variableName, Double value) {
		LoggingUtil.getLog().debug("iteration: {}", iteration);
		// Holds the source connection's monitor for the whole copy, so no other thread using it
		// interleaves.
		synchronized (db.getDbm().getConnection()) {
			// record the sensitivity variable for this iteration
			execute(String.format("INSERT INTO SENSVARIABLEINFO(VARIABLEINDEX, SENSITIVITYITERATION, VARIABLENAME, VARIABLEVALUE) VALUES (%d, %d, '%s', %s)", variableIndex, iteration, escape(variableName), value));

			// retrieve table names from db
			ResultSet tableNames = db.execute("SELECT DISTINCT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS " +
					" WHERE TABLE_NAME LIKE('%VARICOL') OR TABLE_NAME = 'STATISTICSINDEXES' OR TABLE_NAME = 'STRATEGIES' OR TABLE_NAME = 'CEDECISIONINFO' ");
			try {
				while (tableNames.next()) {
					// retrieve values from db
					ResultSet data = db.execute(String.format("SELECT * FROM %s", tableNames.getString(1)));

					// record fields
					ResultSetMetaData meta = data.getMetaData();
					int columnCount = meta.getColumnCount();

					// iterate data
					while (data.next()) {
						// retrieve fields with quotes around string quantities
						StringBuilder fields = new StringBuilder();
						for (int column = 1; column <= columnCount; column++) {
							fields.append(getData(data.getObject(column)));
							if (column < columnCount) {
								fields.append(", ");
							}
						}

						// build query
						String query;
						if (tableNames.getString(1).contains("STATISTICSINDEXES") ||
								tableNames.getString(1).contains("STRATEGIES")) {
							// these tables are copied only once, on the first iteration
							if (variableIndex != 1 || iteration != 1)
								continue;
							query = String.format("INSERT INTO %s VALUES(%s)", tableNames.getString(1), fields);
						} else
							query = String.format("INSERT INTO %s VALUES(%d, %d, %s)", tableNames.getString(1), variableIndex, iteration, fields);

						// run query
						execute(query);
					}
					data.close();
				}
				tableNames.close();
			} catch (RuntimeException e) {
				LoggingUtil.getLog().error("", e);
				// Runtime failures are logged and rethrown. Checked failures are only logged, and
				// any tables not yet copied are left out.
				throw e;
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
		}
	}

	/**
	 * Renders one value as an SQL literal. Null becomes null, O'Neil becomes 'O''Neil', and any
	 * other value uses toString, so 1.5 becomes 1.5.
	 */
	private static String getData(Object in) {
		if (in == null)
			return "null";
		if (in instanceof String)
			return "'" + escape((String) in) + "'";
		return in.toString();
	}

	// doubles single quotes for use inside an SQL string literal
	private static String escape(String in) {
		// String.valueOf turns a null argument into the text null instead of throwing.
		return String.valueOf(in).replace("'", "''");
	}

	// Insert info for identifying values
	public void insertIdentifyingVariable(String name, double value) {
		// The third column is always written as NULL.
		execute(String.format("INSERT INTO %s VALUES('%s', %s, NULL)", "IdentifyingValues", escape(name), value));
	}
}
