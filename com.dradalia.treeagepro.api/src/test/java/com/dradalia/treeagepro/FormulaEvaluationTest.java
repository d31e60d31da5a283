/*
 * Checks that formulas evaluate against a variable table, that numbers in the program's own format
 * parse under another locale, that syntax errors raise ParseException, and that table lookups
 * follow each table's lookup method. The table case needs an order of calls: build a document, add
 * its tables, set up the identifier tables from it, then evaluate with those tables passed in.
 */
package com.dradalia.treeagepro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.ParseException;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Job: parse and evaluate formulas with variables, tables and the built-in function library. */
class FormulaEvaluationTest {

    /**
     * US regional settings, so decimals are read with a dot; the variable table is built by
     * chained updates that bind cost to 200 and p to 0.25.
     */
    private final Evaluator evaluator = Evaluator.create(new NumericFormatting(new RegionalSettings(Locale.US)))
            .updateVariableTable(VariableTable.EMPTY.updateVariable("cost", 200).updateVariable("p", 0.25));

    @Test
    void evaluatesVariablesAndBuiltInFunctions() {
        // Arguments are separated by semicolons; the sum is 50 + 4 + 3 = 57.
        assertEquals(200 * 0.25 + 4 + 3, evaluator.evaluateNumeric("cost * p + sqrt(16) + max(1; 3)"), 1e-12);
        // p is 0.25, so the third argument is taken: 200 / 4 = 50, even though the formula writes
        // Cost and the variable was bound as cost.
        assertEquals(50, evaluator.evaluateNumeric("if(p > 0.5; 0; Cost / 4)"), 1e-12);
    }

    /** Numbers the program writes in its own format read the same under decimal-comma settings. */
    @Test
    void readsTheProgramsOwnNumbersUnderDecimalCommaSettings() {
        NumericFormatting german = new NumericFormatting(new RegionalSettings(Locale.GERMANY));
        // Under German settings parseDoubleUS still reads the dot as the decimal mark.
        assertEquals(1.5, german.parseDoubleUS("1.5"), 1e-12);
        assertEquals(2, german.sigDigs(1.25));
    }

    @Test
    void malformedFormulaIsReported() {
        // The open parenthesis is never closed, so parsing fails before any evaluation.
        assertThrows(ParseException.class, () -> evaluator.evaluateNumeric("cost * (p + "));
    }

    /** A document's tables, looked up by name through the identifier tables the analyses build from it. */
    @Test
    void looksUpDocumentTablesWithInterpolation() {
        TreeFactory f = TreeFactory.eINSTANCE;
        TreeNode root = f.createTreeNode();
        root.setNodeType(NodeType.CHANCE_NODE);
        TreeDocument doc = SemanticUtil.createDocument(root);
        // Both tables get the same rows; only their lookup method differs.
        Table survival = table(doc, "Survival", TableMissingRowColLookup.ROW_COL_INTERPOLATE);
        Table exact = table(doc, "Exact", TableMissingRowColLookup.ROW_COL_EXACT);
        for (Table t : new Table[] {survival, exact}) {
            row(t, 0, 1.0, 10);
            row(t, 10, 0.5, 30);
        }
        // setupValueTables registers the document's tables under their names so that formulas can
        // look them up.
        ParserIdentifierTables ids = new ParserIdentifierTables(null, TreePreferencesRegistry.getTreePreferences(doc), null);
        ids.setupValueTables(doc);
        Evaluator e = Evaluator.create(root, new NumericFormatting(new RegionalSettings(Locale.US)));

        // default column, a row between two rows, then a column between two columns as well
        assertEquals(0.75, e.evaluateNumeric("survival[5]", ids), 1e-12);
        // Row 4 lies 0.4 of the way from row 0 to row 10, giving 0.8 in column 1 and 18 in column
        // 2; column 1.5 is midway between them.
        assertEquals(0.5 * (0.8 + 18), e.evaluateNumeric("Survival[4; 1.5]", ids), 1e-12);
        assertEquals(30, e.evaluateNumeric("Exact[10; 2]", ids), 1e-12);
        // Row 5 lies between rows, and the exact lookup method does not interpolate, so evaluation
        // fails.
        assertThrows(EvaluationException.class, () -> e.evaluateNumeric("Exact[5]", ids));
    }

    /**
     * Two columns with column 1 as the default, which is used when a reference gives only the row.
     */
    private static Table table(TreeDocument doc, String name, TableMissingRowColLookup lookup) {
        Table t = TreeFactory.eINSTANCE.createTable();
        t.setNameID(name);
        t.setColumnsCount(2);
        t.setDefaultColumn(1);
        t.setLookupMethod(lookup);
        doc.getTables().add(t);
        return t;
    }

    /**
     * The values fill the columns in order, so row(t, 10, 0.5, 30) puts 0.5 in column 1 and 30 in
     * column 2.
     */
    private static void row(Table t, double index, double... values) {
        TableRow r = TreeFactory.eINSTANCE.createTableRow();
        r.setIndex(index);
        for (double v : values) {
            r.getValues().add(v);
        }
        t.getRows().add(r);
    }
}
