/*
 * Holds the settings of a multivariate normal or correlation distribution: a matrix type, a mean
 * vector, a standard-deviation vector, a matrix and optional variate names, each held as a list of
 * string rows. The map constructor first checks the required keys with verifyParams, then parses
 * each value from JSON. Every constructor ends by filling missing or empty mean, SD and matrix
 * values with defaults. getParamString turns the fields back into JSON under the same keys the map
 * constructor reads, and the static helpers flatten a vector or a matrix's first row into display
 * text.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MultiNormalAdapter {

    public static final String MATRIX_TYPE_PARAM = "Type";
    public static final String MEAN_PARAM = "Mean";
    public static final String SD_PARAM = "SD";
    public static final String MATRIX_PARAM = "Matrix";
    public static final String MATRIX_VARIATE_NAMES_PARAM = "MatrixVariateNames";

    public enum MatrixType {
        COVARIANCE("Covariance"),
        CORRELATION("Correlation"),
        CHOLESKY_COVARIANCE("Cholesky (Var/CoVar)"),
        CHOLESKY_CORRELATION("Cholesky (Correlation)");
        private final String name;

        MatrixType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Used whenever no type is given: both the map constructor with no "Type" entry and the
     * five-argument constructor with a null type fall back to this.
     */
    private MatrixType matrixType = MatrixType.CORRELATION;
    private List<List<String>> mean;
    private List<List<String>> sd;
    private List<List<String>> matrix;
    private List<String> variateNames;
    private boolean correlateDistributions;

    public MultiNormalAdapter() {
        fillDefault();
    }

    public MultiNormalAdapter(Map<String, String> paramMap, boolean multiNormal) {
        try {
            // A missing key throws here, outside the IOException handler, so it is not replaced by
            // defaults. Only malformed JSON falls through to the catch below.
            String error = verifyParams(paramMap, multiNormal);
            if (error != null) {
                throw new RuntimeException(error);
            }

            String typeStr = paramMap.get(MATRIX_TYPE_PARAM);
            String sdStr = paramMap.get(SD_PARAM);
            String meanStr = paramMap.get(MEAN_PARAM);
            String matrixStr = paramMap.get(MATRIX_PARAM);
            String matrixVariateNamesStr = paramMap.get(MATRIX_VARIATE_NAMES_PARAM);

            matrixType = typeStr == null ? MatrixType.CORRELATION : StringUtil.fromJSON(typeStr, MatrixType.class);
            sd = sdStr == null ? null : StringUtil.fromJSON(sdStr, List.class);
            mean = meanStr == null ? null : StringUtil.fromJSON(meanStr, List.class);
            matrix = StringUtil.fromJSON(matrixStr, List.class);
            if (!Strings.isNullOrEmpty(matrixVariateNamesStr)) {
                variateNames = StringUtil.fromJSON(matrixVariateNamesStr, List.class);
            }

            // scalar vectors or a single-row matrix are replaced by the defaults
            if (sd != null && sd.size() > 0 && sd.get(0).size() == 1 || mean != null && mean.size() > 0 && mean.get(0).size() == 1 || matrix.size() == 1) {
                sd = null;
                mean = null;
                matrix = null;
                fillDefault();
            }
        } catch (IOException e) {
            LoggingUtil.getLog().error("", e);
            // Fields parsed before the failure, such as matrixType, keep their values. fillDefault
            // only replaces mean, SD or matrix where they are still null or empty.
            fillDefault();
        }
    }

    /**
     * Mean and SD are required only for a multinormal distribution, the matrix always, and the
     * variate names only for a correlation distribution. Returns null when nothing is missing.
     * Example: multinormal with only "Matrix" present gives "Missing required parameters for
     * MultiNormal distribution: Mean, SD".
     */
    public static String verifyParams(Map<String, String> paramMap, boolean isMultiNormal) {
        String mean = verifyParam(paramMap, MEAN_PARAM, isMultiNormal);
        String sd = verifyParam(paramMap, SD_PARAM, isMultiNormal);
        String matrix = verifyParam(paramMap, MATRIX_PARAM, true);
        String variateNames = verifyParam(paramMap, MATRIX_VARIATE_NAMES_PARAM, !isMultiNormal);
        if (mean == null && sd == null && matrix == null && variateNames == null) {
            return null;
        }
        return "Missing required parameters for %s distribution: %s".formatted(isMultiNormal ? "MultiNormal" : "Correlation",
                Stream.of(mean, sd, matrix, variateNames).filter(Objects::nonNull).collect(Collectors.joining(", ")));
    }

    private static String verifyParam(Map<String, String> params, String name, boolean isRequired) {
        return isRequired && !params.containsKey(name) ? name : null;
    }

    public static List<String> getVariateNames(String matrixVariateNamesStr) throws IOException {
        return StringUtil.fromJSON(matrixVariateNamesStr, List.class);
    }

    public MultiNormalAdapter(List<List<String>> corMatrix, List<String> variateNames) {
        this(null, null, null, corMatrix, variateNames);
    }

    public MultiNormalAdapter(MatrixType matrixType, List<List<String>> meanVector, List<List<String>> sdVector, List<List<String>> corMatrix, List<String> variateNames) {
        this.matrixType = matrixType == null ? MatrixType.CORRELATION : matrixType;
        matrix = corMatrix;
        sd = sdVector;
        mean = meanVector;
        this.variateNames = variateNames;
        fillDefault();
    }

    /**
     * The matrix must be filled first, because the default mean and SD length is taken from
     * matrix.size(). Example: a 3-row matrix with no mean gives a single mean row ["0","0","0"]
     * and an SD row ["1","1","1"]. The default matrix is 2x2 with "1" on the diagonal and ""
     * elsewhere.
     */
    private void fillDefault() {
        if (matrix == null || matrix.isEmpty()) {
            matrix = Lists.newArrayList(Lists.newArrayList("1", ""), Lists.newArrayList("", "1"));
        }
        if (mean == null || mean.isEmpty()) {
            mean = Lists.<List<String>>newArrayList(new ArrayList<>(Collections.nCopies(matrix.size(), "0")));
        }
        if (sd == null || sd.isEmpty()) {
            sd = Lists.<List<String>>newArrayList(new ArrayList<>(Collections.nCopies(matrix.size(), "1")));
        }
    }

    public MatrixType getMatrixType() {
        return matrixType;
    }

    public List<List<String>> getSD() {
        return sd;
    }

    public List<List<String>> getMean() {
        return mean;
    }

    public List<List<String>> getMatrix() {
        return matrix;
    }

    public List<String> getVariateNames() {
        return variateNames;
    }

    public boolean correlateDistributions() {
        return correlateDistributions;
    }

    public String getParamString(String name) {
        return switch (name) {
            case MATRIX_TYPE_PARAM -> StringUtil.toJSON(matrixType);
            case SD_PARAM -> StringUtil.toJSON(sd);
            case MATRIX_PARAM -> StringUtil.toJSON(matrix);
            case MATRIX_VARIATE_NAMES_PARAM ->
                    variateNames == null || variateNames.isEmpty() ? "" : StringUtil.toJSON(variateNames);
            case MEAN_PARAM -> StringUtil.toJSON(mean);
            // Any name other than the five parameter keys returns null.
            default -> null;
        };
    }

    public static String getValuesStringFromVector(List<String> listArr) {
        // Blank entries are dropped before joining. Example: ["1", "", "2"] becomes "1; 2".
        return listArr.stream().filter(e -> !e.isEmpty()).collect(Collectors.joining("; "));
    }

    public static String getValuesStringFromMatrix(List<List<String>> mtxArr) {
        // Only the first row is used, so for the single-row mean and SD vectors this is the whole
        // vector.
        return mtxArr == null || mtxArr.isEmpty() ? "" : MultiNormalAdapter.getValuesStringFromVector(mtxArr.get(0));
    }
}
