/*
 * Samples a vector of correlated normal values. init parses the adapter's matrix, mean and SD
 * cells into arrays, turns a correlation matrix into a covariance, and gets a lower-triangular
 * Cholesky factor, either supplied directly or computed. nextSample then fills the shared cache
 * with independent standard normals, multiplies them by the factor and applies the mean and scale,
 * so the results sit in cache rather than in the return value. A failure during init is stored in
 * errorMessage, and sampling later throws it through checkError.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.MultiNormalAdapter;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.MyRandGen;

import java.util.List;

/**
 * Class for handling a multivariate normal distribution.  When asked for
 * a sample, the cache contains a corresponding number of normal, correlated samples.
 */
public abstract class DistMultiNormal extends Distribution {
    //mean of individual distributions
    double[] mean;

    //standard errors of individual distributions; null if correlation
    double[] se;

    //cholesky factor of the matrix
    double[][] chol;

    //original matrix information as double[][]
    double[][] doubleMatrix;

    //scratch place for matrix
    double[] scratch;

    //number of items in the cholesky or correlation matrix
    int numItems;

    /**
     * Holds the first failure message from init or setError; once it is non-null, every later
     * nextSample throws.
     */
    String errorMessage;
    /**
     * init reads this inside its try block, so a missing adapter becomes an error message rather
     * than an escaping exception.
     */
    MultiNormalAdapter multiNormalAdapter;

    public DistMultiNormal(TreeDistSamplerI distSamplerInfo, NumericFormatting numFormat) {
        super(distSamplerInfo, numFormat);
    }

    @Override
    public void init(MyRandGen rg) {
        super.init(rg);

        try {
            List<List<String>> corr = multiNormalAdapter.getMatrix();
            List<List<String>> mean = multiNormalAdapter.getMean();
            List<List<String>> SE = multiNormalAdapter.getSD();

            // Sizes come from the number of matrix rows and the width of the first row; only the
            // first row of mean and SD is ever read.
            doubleMatrix = new double[corr.size()][corr.get(0).size()];
            chol = new double[doubleMatrix.length][doubleMatrix[0].length];
            this.mean = (mean == null) ? null : new double[mean.get(0).size()];
            se = (SE == null) ?
                    null : new double[SE.get(0).size()];

            for (int i = 0; i < corr.size(); i++) {
                for (int j = 0; j < corr.get(0).size(); j++) {
                    // An empty cell leaves the matrix entry at 0; an empty mean cell defaults to
                    // 0.0 and an empty SD cell to 1.0.
                    if (!corr.get(i).get(j).isEmpty()) {
                        double val = calculateParam(
                                distSamplerAnalyze.createParseable(corr.get(i).get(j)),
                                1,
                                multiNormalAdapter.getMatrixType().toString() +" Matrix (" + i + ", " + j + ")");
                        doubleMatrix[i][j] = val;
                    }

                    if (this.mean != null) {
                        if (!mean.get(0).get(j).isEmpty()) {
                            double val = calculateParam(
                                    distSamplerAnalyze.createParseable(mean.get(0).get(j)),
                                    1,
                                    "Mean (" + j + ")");
                            this.mean[j] = val;
                        } else {
                            this.mean[j] = 0.0;
                        }
                    }

                    if (se != null) {
                        if (!SE.get(0).get(j).isEmpty()) {
                            double val = calculateParam(
                                    distSamplerAnalyze.createParseable(SE.get(0).get(j)),
                                    1,
                                    "SD (" + j + ")");
                            se[j] = val;
                        } else {
                            se[j] = 1.0;
                        }
                    }

                    chol[i][j] = 0;
                }
            }

            // The correlation matrix takes in the SDs here, and se is cleared so that nextSample
            // does not scale a second time.
            if (multiNormalAdapter.getMatrixType() == MultiNormalAdapter.MatrixType.CORRELATION) {
                doubleMatrix = toCovariance(doubleMatrix, se);
                se = null;
            }

            if (multiNormalAdapter.getMatrixType() == MultiNormalAdapter.MatrixType.CHOLESKY_COVARIANCE
                    || multiNormalAdapter.getMatrixType() == MultiNormalAdapter.MatrixType.CHOLESKY_CORRELATION) {
                // For the Cholesky types the matrix is used as the factor itself; nextSample reads
                // only its lower triangle.
                chol = doubleMatrix;
            } else {
                chol = MathUtils.cholesky(doubleMatrix);
            }
        } catch (Exception e) {
            // The error is logged and recorded rather than thrown, so init returns normally and
            // the failure shows up at the first nextSample.
            LoggingUtil.getLog().error("", e);
            errorMessage = "Error while initializing distribution "
                    + distSamplerAnalyze.getName();
        }
    }

    /**
     * Reads only the lower triangle (i ≥ j) and mirrors it, so any upper entries of corr are
     * ignored; with SE null it returns a symmetric copy. Example: corr[1][0] = 0.5 with SE = {2,
     * 3} puts 3 at both [1][0] and [0][1], and a diagonal 1 becomes SE[i]².
     */
    public static double[][] toCovariance(double[][] corr, double[] SE) {
        double[][] doubleMatrix = new double[corr.length][corr[0].length];
        for (int i = 0; i < corr.length; i++) {
            for (int j = 0; j < corr[0].length; j++) {
                if (i >= j) {
                    doubleMatrix[i][j] = (SE == null) ? corr[i][j] : corr[i][j] * SE[i] * SE[j];
                    if (i > j) {
                        doubleMatrix[j][i] = doubleMatrix[i][j];
                    }
                }
            }
        }
        return doubleMatrix;
    }

    @Override
    protected double nextSample() {
        // Throws the stored init error before touching arrays that a failed init may have left
        // unset.
        checkError();
        //generate a series of normal samples
        for (int i = 0; i < numItems; ++i) {
            cache[i] = DistNormal.normalSampler(rg);
            // scratch has to restart at 0 on each draw because the next loop adds into it.
            scratch[i] = 0;
        }

        //translate back to multivariate normal
        for (int i = 0; i < numItems; ++i)
            for (int j = 0; j <= i; ++j)
                scratch[i] += chol[i][j] * cache[j];

        //transfer to master cache
        for (int i = 0; i < numItems; ++i)
            cache[i] = (mean == null ? 0.0 : mean[i]) + scratch[i] * (se == null ? 1.0 : se[i]);

        //return dummy value
        return 0;
    }

    @Override
    public int multiVariate() {
        // One less than numItems, never below 0: 3 items give 2, and 0 items give 0.
        return Math.max(numItems - 1, 0);
    }

    public String getError() {
        return errorMessage;
    }

    public void setError(String errorMessage) {
        // Only the first message is kept; later calls are ignored while a message is pending.
        if (this.errorMessage == null) {
            this.errorMessage = errorMessage;
        }
    }

    void checkError() {
        if (errorMessage != null) {
            throw new RuntimeException(errorMessage);
        }
    }
}
