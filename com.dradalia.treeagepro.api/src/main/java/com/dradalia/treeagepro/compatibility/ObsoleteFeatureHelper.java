/*
 * Rewrites multivariate normal distributions saved in an older form into the current form, with
 * the four parameters Type, Mean, SD and Matrix. importObsoleteFeature scans the document's
 * distributions. A table parameter is turned, through importMNTable and tableToList, into an
 * adapter holding the Cholesky matrix, mean and SD rows. A subtype parameter on its own yields a
 * default adapter. setParameters then replaces the distribution's parameters with values taken
 * from that adapter, and each replacement runs inside a document transaction.
 */
package com.dradalia.treeagepro.compatibility;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides access to compatibility methods which are not used any more in this version of the software
 * because of some specific features in the past that are now deprecated.
 */
public final class ObsoleteFeatureHelper {
    /**
     * Returns true if at least one distribution was rewritten. Any exception is logged and makes
     * the result false, but this method does not undo rewrites made before the failure.
     */
    public static boolean importObsoleteFeature(TreeDocument treeDoc) {
        try {
            boolean hasMultiNormContent = false;
            for (DistributionSampler distribution : treeDoc.getDistributions()) {
                if (distribution.getType() == DistributionType.MULTI_NORMAL) {
                    final List<DistSampParameter> parameters = distribution.getParams();
                    boolean hasTableArg = false;
                    for (DistSampParameter p : parameters) {
                        // Parameter names are compared ignoring case, and only the first parameter
                        // named table is used.
                        if (p.getName().equalsIgnoreCase("table")) {
                            hasTableArg = true;
                            final MultiNormalAdapter multiNormalContent = importMNTable(treeDoc, p.getValue());
                            EMFUtil.doInTransaction(treeDoc, false, () -> setParameters(parameters, multiNormalContent));
                            hasMultiNormContent = true;
                            // The scan stops here because setParameters has just cleared and
                            // refilled this same list.
                            break;
                        }
                    }
                    // Without a table parameter, a subtype parameter alone still marks the old
                    // form. The replacement values then come from an empty adapter.
                    if (!hasTableArg) {
                        // check if there is the subtype parameter in the multinorm dist
                        if (parameters.stream().anyMatch(p -> p.getName().equalsIgnoreCase("subtype"))) {
                            MultiNormalAdapter multiNormalContent = new MultiNormalAdapter();
                            EMFUtil.doInTransaction(treeDoc, false, () -> setParameters(parameters, multiNormalContent));
                            hasMultiNormContent = true;
                        }
                    }
                }
            }
            return hasMultiNormContent;
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return false;
        }
    }

    private static void setParameters(List<DistSampParameter> parameters,
                                      MultiNormalAdapter multiNormalContent) {
        // All old parameters are dropped, including table and subtype. The new ones are added in
        // the order Type, Mean, SD, Matrix.
        parameters.clear();
        final DistSampParameter PType = TreeFactory.eINSTANCE.createDistSampParameter();
        PType.setName("Type");
        PType.setValue(multiNormalContent.getParamString("Type"));
        final DistSampParameter PMatrix = TreeFactory.eINSTANCE.createDistSampParameter();
        PMatrix.setName("Matrix");
        PMatrix.setValue(multiNormalContent.getParamString("Matrix"));
        final DistSampParameter PMean = TreeFactory.eINSTANCE.createDistSampParameter();
        PMean.setName("Mean");
        PMean.setValue(multiNormalContent.getParamString("Mean"));
        final DistSampParameter PSD = TreeFactory.eINSTANCE.createDistSampParameter();
        PSD.setName("SD");
        PSD.setValue(multiNormalContent.getParamString("SD"));
        parameters.add(PType);
        parameters.add(PMean);
        parameters.add(PSD);
        parameters.add(PMatrix);
    }

    /**
     * @return a MultiNormalAdapter that holds the contents of the specified table. If the table is not found,
     * returns an empty MultiNormalAdapter.
     */
    private static MultiNormalAdapter importMNTable(TreeDocument treeDoc, String tableName) {
        // Memoized so the formatting helper is built at most once, and only when a table with a
        // matching name is found.
        Supplier<NumericFormatting> info = Suppliers.memoize(() -> new TreePreferencesCache(treeDoc.getActivePreferencesSet()).getNumericFormattingHelper());
        for (Table table : treeDoc.getTables()) {
            // Table names are matched ignoring case, and the first match wins.
            if (table.getNameID().equalsIgnoreCase(tableName)) {
                List<List<String>> tableAsList = tableToList(table.getRows(), info);
                List<List<String>> mean = new ArrayList<>();
                List<List<String>> sd = new ArrayList<>();
                List<List<String>> cholesky = new ArrayList<>();

                if (!tableAsList.isEmpty() && !tableAsList.get(0).isEmpty()) {
                    // The width of the first row sets the matrix size n: rows 0 to n-1 are the
                    // Cholesky matrix, row n is the mean and row n+1 is the SD. For a 3-column
                    // table with 5 rows, rows 0-2 are the matrix, row 3 the mean and row 4 the SD.
                    // With only 3 rows, mean and SD stay empty.
                    int matrixSize = tableAsList.get(0).size();
                    // If the table has fewer rows than its first row has values, subList throws,
                    // and the exception reaches the catch in importObsoleteFeature.
                    cholesky = tableAsList.subList(0, matrixSize);
                    if (tableAsList.size() > matrixSize) {
                        mean = tableAsList.subList(matrixSize , matrixSize + 1);
                    }
                    if (tableAsList.size() > matrixSize + 1) {
                        sd = tableAsList.subList(matrixSize + 1, matrixSize + 2);
                    }
                }

                // The matrix, mean and SD lists are subList views of tableAsList, not copies.
                return new MultiNormalAdapter(MultiNormalAdapter.MatrixType.CHOLESKY_CORRELATION, mean, sd, cholesky, null);
            }
        }

        return new MultiNormalAdapter();
    }

    private static List<List<String>> tableToList(List<TableRow> rows,
                                                  java.util.function.Supplier<NumericFormatting> info) {
        List<List<String>> data = new ArrayList<>();
        for (TableRow row : rows) {
            data.add(new ArrayList<>());
            // Each value is added, as text from the document's numeric formatting, to the list
            // just appended for this row.
            row.getValues().forEach(v -> data.get(data.size() - 1).add(info.get().formatDouble(v, 16)));
        }

        return data;
    }
}
