package com.dradalia.treeagepro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.h2.Procedures;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.graph.histogram.ProbDistHistogramBuilder;

import java.nio.file.Path;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: a histogram table built through the H2 procedures, as the Monte Carlo reports do. */
class HistogramProcedureTest {

    @TempDir
    Path dir;

    @Test
    void probDistProcedureFillsTheHistogramTable() throws Exception {
        // what the bundle activator installs on start
        Procedures.HistogramDataBuilder.setHistogramDataBuilder(new ProbDistHistogramBuilder());
        DatabaseManager db = new DatabaseManager(dir.resolve("mc").toString());
        try {
            db.execute("CREATE ALIAS IF NOT EXISTS probDist FOR \"com.dradalia.h2.Procedures.probDist\" ");
            db.createTable("Trials", "(val DOUBLE, prob DOUBLE, cnt INT)");
            for (int i = 0; i < 100; i++) {
                db.execute("INSERT INTO Trials VALUES (" + (i % 10) + ", 0.01, 1)");
            }
            ResultSet called = db.execute("CALL probDist('SELECT val, prob, cnt FROM Trials', 'Hist')");
            assertTrue(called.next() && called.getBoolean(1));

            ResultSet hist = db.execute("SELECT SUM(prob), SUM(count), COUNT(*) FROM Hist");
            assertTrue(hist.next());
            assertEquals(1.0, hist.getDouble(1), 1e-9);
            assertEquals(100, hist.getInt(2));
            assertTrue(hist.getInt(3) > 1);
        } finally {
            db.close();
        }
    }

    /** A results table copied to a report's database, with an index over two columns as the filtered raw data has. */
    @Test
    void copiesATableWithItsIndexes() throws Exception {
        DatabaseManager src = new DatabaseManager(dir.resolve("src").toString());
        DatabaseManager trg = new DatabaseManager(dir.resolve("trg").toString());
        try {
            src.createTable("Raw", "(trial INT, strategy INT, val DOUBLE)");
            src.execute("CREATE INDEX RawTrialStrategy ON Raw(trial, strategy)");
            src.execute("INSERT INTO Raw VALUES (1, 2, 3.5)");
            DatabaseManager.copyTable(src, trg, "Raw");

            ResultSet copied = trg.execute("SELECT trial, strategy, val FROM Raw");
            assertTrue(copied.next());
            assertEquals(3.5, copied.getDouble(3), 1e-12);
        } finally {
            src.close();
            trg.close();
        }
    }

    /** A database made with its own user and password is opened as that user, not the default one. */
    @Test
    void opensTheDatabaseAsTheGivenUser() throws Exception {
        DatabaseManager db = new DatabaseManager(dir.resolve("own").toString(), "owner", "secret");
        try {
            ResultSet user = db.execute("SELECT CURRENT_USER");
            assertTrue(user.next());
            assertEquals("OWNER", user.getString(1));
        } finally {
            db.close();
        }
    }
}
