/*
 * Integration tests run the SQL table provider against a live PostgreSQL server, whose address,
 * database, user and password come from system properties. Setup points user.home at a temporary
 * folder, copies the PostgreSQL driver jar into the driver folder there and recreates a three-row
 * survival table whose third cost is NULL. Each test stores provider options in a model table,
 * configures a fresh provider from it, and checks the rows, the generated index, NULL handling or
 * error messages. user.home is restored after all the tests.
 */
package com.dradalia.treeagepro.tables.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the PostgreSQL server that .ci/run starts on this machine: database, user and password "dradalia"
 * (system properties dradalia.pg.address, dradalia.pg.database, dradalia.pg.user, dradalia.pg.password override them).
 */
class TableProviderTest {
	private static final String ADDRESS = System.getProperty("dradalia.pg.address", "localhost:5432");
	/**
	 * The value starts with "//" so that appending it to "jdbc:postgresql:" gives a full JDBC URL,
	 * for example "//localhost:5432/" followed by the database name.
	 */
	private static final String DATABASE = "//" + ADDRESS + "/" + System.getProperty("dradalia.pg.database", "dradalia");
	private static final String USER = System.getProperty("dradalia.pg.user", "dradalia");
	private static final String PASSWORD = System.getProperty("dradalia.pg.password", "dradalia");

	@TempDir
	static Path home;
	/**
	 * Holds the real home directory so restoreHome can put it back.
	 */
	private static String savedHome;

	@BeforeAll
	static void database() throws Exception {
		// The provider finds drivers in ~/.dradalia-jdbc.
		savedHome = System.getProperty("user.home");
		// This must happen before any provider is created, so that the provider's driver search
		// looks in the temporary home.
		System.setProperty("user.home", home.toString());
		// Finds the jar the PostgreSQL driver class was loaded from on the test class path.
		Path driverJar = Path.of(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.copy(driverJar, Files.createDirectories(home.resolve(".dradalia-jdbc")).resolve(driverJar.getFileName()));

		try (Connection c = DriverManager.getConnection("jdbc:postgresql:" + DATABASE, USER, PASSWORD)) {
			try (Statement s = c.createStatement()) {
				// Dropping the table first keeps the setup repeatable when an earlier run left the
				// table behind.
				s.execute("DROP TABLE IF EXISTS survival");
				s.execute("CREATE TABLE survival (cycle INTEGER, p_alive DOUBLE PRECISION, cost DOUBLE PRECISION)");
			}
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO survival VALUES (?, ?, ?)")) {
				// The NULL cost in the third row is what the nullValues test depends on.
				Object[][] rows = { { 1, 0.9, 100.0 }, { 2, 0.8, 250.5 }, { 3, 0.7, null } };
				for (Object[] row : rows) {
					insert.setInt(1, (Integer) row[0]);
					insert.setDouble(2, (Double) row[1]);
					// setObject with Types.DOUBLE can bind SQL NULL for the third row, which
					// setDouble cannot.
					insert.setObject(3, row[2], Types.DOUBLE);
					insert.executeUpdate();
				}
			}
		}
	}

	@AfterAll
	static void restoreHome() {
		// Restoring the property after all tests lets later tests in the same JVM see the real
		// home directory.
		System.setProperty("user.home", savedHome);
	}

	/** A model table as the program stores it: provider id and options. */
	private static Table table(String password, String query) {
		Table table = TreeFactory.eINSTANCE.createTable();
		table.setDataProvider(TableProvider.class.getName());
		var options = table.getDataProviderOptions();
		options.put("datasource", "org.postgresql.Driver");
		options.put("database", DATABASE);
		options.put("user", USER);
		options.put("passsword", password);
		options.put("query", query);
		return table;
	}

	private static TableProvider provider(Table table) {
		TableProvider provider = new TableProvider();
		provider.setConfigProperties(table);
		return provider;
	}

	/** Job: a model table is filled from a database table through a driver found in the driver folder. */
	@Test
	void rowsComeFromDatabase() throws Exception {
		TableProvider provider = new TableProvider();
		// The data sources are listed from the driver folder, and the PostgreSQL one is found by
		// its driver class id.
		JdbcDataSource postgres = provider.getDataSources().stream().filter(d -> d.getId().equals("org.postgresql.Driver")).findFirst().orElseThrow();
		assertTrue(postgres.getName().startsWith("Postgresql "), postgres.getName());

		Table table = table(PASSWORD, "SELECT cycle, p_alive, cost FROM survival WHERE cost IS NOT NULL ORDER BY cycle");
		// The WHERE clause drops cycle 3, which leaves two rows.
		List<TableRow> rows = provider(table).getTableRows();
		assertEquals(2, rows.size());
		// With no generated index the first column becomes the index and the remaining columns
		// become the values, so row 1 (cycle 2) has index 2.0 and values 0.8 and 250.5.
		assertEquals(2.0, rows.get(1).getIndex());
		assertEquals(List.of(0.8, 250.5), rows.get(1).getValues());
		assertEquals(PASSWORD, table.getPassword());

		// Generated index: start 1, step 0.5; every column is a value.
		table.getDataProviderOptions().put("gen_idx", "true");
		table.getDataProviderOptions().put("idx", "1");
		table.getDataProviderOptions().put("inc", "0.5");
		rows = provider(table).getTableRows();
		// With the generated index, row 0 gets 1 and row 1 gets 1 + 0.5 = 1.5, and cycle moves
		// into the values as 2.0.
		assertEquals(1.5, rows.get(1).getIndex());
		assertEquals(List.of(2.0, 0.8, 250.5), rows.get(1).getValues());
	}

	/** A wrong password and an unreachable server are reported with the driver's message. */
	@Test
	void connectionFailuresAreReported() {
		// The error comes from testConnection and carries the server's authentication message.
		Exception wrongPassword = assertThrows(Exception.class, () -> provider(table("wrong", "SELECT 1")).testConnection());
		assertTrue(wrongPassword.getMessage().contains("password authentication failed"), wrongPassword.getMessage());

		Table unreachable = table(PASSWORD, "SELECT 1");
		// Nothing listens on port 1, so the connection is refused and the message has to name the
		// host and port.
		unreachable.getDataProviderOptions().put("database", "//localhost:1/dradalia");
		Exception refused = assertThrows(Exception.class, () -> provider(unreachable).getTableRows());
		assertTrue(refused.getMessage().contains("localhost:1"), refused.getMessage());
	}

	/** An unknown data source is reported by its id. */
	@Test
	void unknownDataSourceIsReported() {
		Table table = table(PASSWORD, "SELECT 1");
		table.getDataProviderOptions().put("datasource", "no.such.Driver");
		Exception e = assertThrows(Exception.class, () -> provider(table).testConnection());
		assertTrue(e.getMessage().contains("no.such.Driver"), e.getMessage());
	}

	/** NULL cells: an error in "error" mode, else the 0 JDBC reads is kept (also with the mode unset). */
	@Test
	void nullValues() throws Exception {
		Table table = table(PASSWORD, "SELECT cycle, cost FROM survival ORDER BY cycle");
		// With null_values unset, the NULL cost of cycle 3 keeps the 0 that JDBC's getDouble
		// returns for NULL. Cycle is the index, so 0.0 is the only value.
		assertEquals(List.of(0.0), provider(table).getTableRows().get(2).getValues());

		table.getDataProviderOptions().put("null_values", "error");
		Exception e = assertThrows(Exception.class, () -> provider(table).getTableRows());
		// The message names the column and the row number, counted from 1.
		assertEquals("NULL value in column cost, row 3", e.getMessage());
	}
}
