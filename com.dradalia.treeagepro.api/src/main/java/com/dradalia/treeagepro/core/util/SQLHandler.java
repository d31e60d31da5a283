package com.dradalia.treeagepro.core.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Executes SQL queries against the database
 */
public interface SQLHandler {
	/**
	 * Execute and return query
	 * @param query Query to execute
	 * @return Execution result
	 * @throws SQLException
	 */
	ResultSet execute(String query) throws SQLException;
	/**
	 * Execute query and return a scrollable result
	 * @param query Query to execute
	 * @return Execution result
	 * @throws SQLException
	 */
	ResultSet executeScroll(String query) throws SQLException;
}
