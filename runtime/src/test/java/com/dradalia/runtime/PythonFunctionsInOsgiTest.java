/*
 * Runs four scenarios of the Python formula functions inside the parser.python bundle. Each JUnit
 * test puts a scenario name in a system property and asks the OSGi runtime to run the nested
 * Jython callable there. Its call() then invokes the public method of that name by reflection.
 * Each scenario builds a fresh Model, evaluates formulas against it and checks the numbers, the
 * table contents or the errors that come back. The external-interpreter test also sets a second
 * property naming a directory that holds a python3 wrapper script, and it must be set before the
 * scenario runs.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The parser.python bundle: the Python formula functions, registered through the api bundle's ext.functions point,
 * evaluated by the formula evaluator in the embedded Jython interpreter and, with the useExternalPython preference, in
 * the machine's python3 through Py4J (inside OSGi).
 */
class PythonFunctionsInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void formulaCallsPythonFunctionDefinedInTheModel() throws Exception {
        run("modelFunction");
    }

    @Test
    void formulaCallsPythonFunctionInExternalPython() throws Exception {
        // the machine's python3, with the Python side of Py4J from stubs/py4j-python on its path
        Path bin = Files.createTempDirectory("python");
        // The wrapper is named python3 so the external-interpreter setup can find it in the
        // directory; it sets PYTHONPATH to the Py4J stubs, resolved from the working directory,
        // and then execs the real python3 with all arguments.
        Path python = bin.resolve("python3");
        Files.writeString(python, "#!/bin/sh\nPYTHONPATH=" + Path.of("../stubs/py4j-python").toAbsolutePath().normalize()
                + " exec python3 \"$@\"\n");
        // Without the execute bit the script could not be launched as an interpreter.
        python.toFile().setExecutable(true);
        // The directory, not the script, is passed on; externalPython stores it as the python.path
        // preference.
        System.setProperty(Jython.PYTHON_BIN, bin.toString());
        try {
            run("externalPython");
        } finally {
            // Cleared in finally so later tests in the same JVM never see a stale interpreter
            // path, even when the scenario fails.
            System.clearProperty(Jython.PYTHON_BIN);
        }
    }

    @Test
    void scriptReadsModelValuesTrackersAndTablesAndFillsATable() throws Exception {
        run("modelObject");
    }

    @Test
    void pythonErrorsAreReportedAsEvaluationErrors() throws Exception {
        run("errors");
    }

    /** Runs one scenario of {@link Jython} inside the bundle (the body and its nested classes are defined there). */
    private static void run(String scenario) throws Exception {
        // runIn takes only a class, so the scenario name crosses into the bundle through a system
        // property, which the whole JVM shares.
        System.setProperty(Jython.SCENARIO, scenario);
        try {
            OSGI.runIn("com.dradalia.treeagepro.parser.python", Jython.class);
        } finally {
            System.clearProperty(Jython.SCENARIO);
        }
    }

    public static final class Jython implements Callable<Void> {
        static final String SCENARIO = "python.test.scenario";
        static final String PYTHON_BIN = "python.test.bin";

        @Override
        public Void call() throws Exception {
            // getMethod finds only public methods, so every scenario method is public; a failed
            // assertion reaches the caller wrapped in an InvocationTargetException.
            getClass().getMethod(System.getProperty(SCENARIO)).invoke(this);
            return null;
        }

        /** A model: root node defining x = 21 and the Python function sq, a global tracker g = 5, a table t. */
        static final class Model {
            final TreeDocument doc;
            final TreeNode root;
            /**
             * Kept so modelObject can inspect the rows that PythonGetList writes.
             */
            final Table table;

            Model() {
                TreeFactory f = TreeFactory.eINSTANCE;
                root = f.createTreeNode();
                root.setNodeType(NodeType.CHANCE_NODE);
                doc = SemanticUtil.createDocument(root);
                define("x", "21");
                // The value is Python source with tab indentation, so square(3) gives 3 * 3 + x =
                // 9 + 21 = 30, the 30.0 the scenarios expect.
                define("sq", "def square(v):\n\treturn v * v + dradalia.eval('x')");
                Tracker g = f.createTracker();
                g.setNameID("g");
                // The 5 is the value that getGlobalTracker reads before any increment.
                g.setDefaultValue(5);
                doc.getGlobals().add(g);
                table = f.createTable();
                table.setNameID("t");
                // Two value columns follow each row's index.
                table.setColumnsCount(2);
                doc.getTables().add(table);
                // Row indexed 2 holds 20 and 21, so getTable('t')[2, 1] gives 20.
                row(1, 10, 11);
                row(2, 20, 21);
            }

            private void define(String name, String value) {
                Variable v = TreeFactory.eINSTANCE.createVariable();
                v.setNameID(name);
                doc.getVariables().add(v);
                VariableDefinition d = TreeFactory.eINSTANCE.createVariableDefinition();
                // The definition refers to the variable by its name string, which matches the
                // Variable's nameID set above.
                d.setVariable(name);
                d.setValue(value);
                root.getDefinitions().add(d);
            }

            private void row(double index, double... values) {
                TableRow r = TreeFactory.eINSTANCE.createTableRow();
                r.setIndex(index);
                for (double v : values) {
                    r.getValues().add(v);
                }
                table.getRows().add(r);
            }

            ParserIdentifierTables tables() {
                // Each call builds new identifier tables from the document's preferences;
                // modelObject reuses one instance across its evaluations, so the tracker increment
                // it checks is read from the same tables.
                ParserIdentifierTables t = new ParserIdentifierTables(null, TreePreferencesRegistry.getTreePreferences(doc), null);
                t.setupValueTables(doc);
                return t;
            }

            Object eval(String formula, ParserIdentifierTables tables) {
                // A new evaluator is made for every formula, rooted at the model's root node and
                // formatting numbers with US regional settings.
                return Evaluator.create(root, new NumericFormatting(new RegionalSettings(Locale.US)))
                        .evaluate(formula, tables, null, null);
            }
        }

        public void modelFunction() {
            Model m = new Model();
            // sq(3) is rewritten to User("sq"; 3): the model's def runs in Jython, calling back into the model for x
            assertEquals(30.0, m.eval("sq(3) + 0", m.tables()));
            // Python evaluates the string as an expression, so "1 + 2" gives 3.0.
            assertEquals(3.0, m.eval("Python(\"1 + 2\")", m.tables()));
        }

        public void externalPython() {
            // These three preferences of the ui bundle switch the Python functions to the external
            // python3 found in the wrapper's directory.
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.dradalia.treeagepro.ui");
            prefs.put("python.path", System.getProperty(PYTHON_BIN));
            prefs.putBoolean("usePython3", true);
            prefs.putBoolean("useExternalPython", true);
            try {
                Model m = new Model();
                assertEquals(30.0, m.eval("sq(3) + 0", m.tables()));
                assertEquals(42.0, m.eval("Python(\"dradalia.eval('x') * 2\")", m.tables()));
                // In the external interpreter the syntax error's message chain is checked only for
                // the lowercase word "syntax".
                EvaluationException error = assertThrows(EvaluationException.class,
                        () -> m.eval("Python(\"1 +\")", m.tables()));
                assertTrue(EvaluationException.getMessageChain(error, 0).contains("syntax"), error::getMessage);
            } finally {
                // Only useExternalPython is reset, so later scenarios run in Jython again;
                // python.path and usePython3 stay set.
                prefs.putBoolean("useExternalPython", false);
            }
        }

        public void modelObject() {
            Model m = new Model();
            ParserIdentifierTables tables = m.tables();
            // dradalia.eval('x') returns x = 21, so the expression gives 42.
            assertEquals(42.0, m.eval("Python(\"dradalia.eval('x') * 2\")", tables));
            assertEquals(5.0, m.eval("Python(\"dradalia.getGlobalTracker('g')\")", tables));
            // PythonRun runs the statement and gives 1.0; the increment moves g from 5 to 7, which
            // the next line reads back.
            assertEquals(1.0, m.eval("PythonRun(\"dradalia.incrGlobalTracker('g', 2)\")", tables));
            assertEquals(7.0, m.eval("Python(\"dradalia.getGlobalTracker('g')\")", tables));
            assertEquals(20.0, m.eval("Python(\"dradalia.getTable('t')[2, 1]\")", tables));
            // PythonGetList: rows [index, values...], short rows padded with 0
            assertEquals(2.0, m.eval("PythonGetList(\"[[5, 1.5, 2.5], [6, 3.5]]\"; \"t\")", tables));
            // The two rows given replace the table's two original rows, and the call gave 2.0 with
            // two rows given.
            List<TableRow> rows = m.table.getRows();
            assertEquals(2, rows.size());
            assertEquals(5.0, rows.get(0).getIndex());
            assertEquals(List.of(1.5, 2.5), rows.get(0).getValues());
            // The second row had only one value, so its second column is padded with 0.0.
            assertEquals(List.of(3.5, 0.0), rows.get(1).getValues());
            // a list with a row that is no list fills nothing: the table keeps its rows
            assertEquals(0.0, m.eval("PythonGetList(\"[[7, 9.5], 8]\"; \"t\")", tables));
            // The indexes are still 5 and 6 from the previous fill.
            assertEquals(List.of(5.0, 6.0), rows.stream().map(TableRow::getIndex).toList());
        }

        public void errors() {
            Model m = new Model();
            EvaluationException syntax = assertThrows(EvaluationException.class,
                    () -> m.eval("Python(\"1 +\")", m.tables()));
            // Jython's message chain names the Python exception class, SyntaxError.
            assertTrue(EvaluationException.getMessageChain(syntax, 0).contains("SyntaxError"), syntax::getMessage);
            // a failing statement is reported on the console and gives 0; the analysis goes on
            assertEquals(0.0, m.eval("PythonRun(\"undefined_name + 1\")", m.tables()));
            // a model function that raises surfaces as an evaluation error
            assertThrows(EvaluationException.class, () -> m.eval("sq(\"a\")", m.tables()));
        }
    }
}
