package com.dradalia.treeagepro.functions;

import com.google.common.base.Preconditions;
import com.dradalia.model.tree.Table;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.eclipse.emf.common.util.EList;

/**
 * This class implements the extension of the evaluation table with matrix-oriented functions.
 *
 */
public final class MatrixFunctions extends CustomOperation {

	private final MatrixFunctionID fi;	// ID of the operation, and also its parameters and optional parameters

	public MatrixFunctions(MatrixFunctionID fi)
	{
		super(fi.funcName, fi.args, Optional.empty());
		this.fi = fi;
	}

	/**
	 * Enum of the supported functions.
	 */
	private enum MatrixFunctionID
	{
		/**
		 * Each entry of args is one accepted parameter list. ExpM accepts either (matrix) or
		 * (matrix, multiplier).
		 */
		FN_MATRIX_EXPONENT("ExpM",
			/* required */ List.of("matrix"),
			/* optional */ List.of("matrix", "multiplier")),
		FN_MATRIX_MULTIPLICATION("MatMul",
			/* required */ List.of("matrix", "multiplier")),
		FN_MATRIX_POWER("MatPow",
			/* required */ List.of("matrix", "power")),
		FN_MATRIX_PROB("MatProb",
			/* required */ List.of("matrix", "t")),
		FN_MATRIX_PROB_CUM("MatProbCum",
			/* required */ List.of("matrixFunction", "t", "dt")),
		FN_MATRIX_TRANS("MatTrans",
			/* required */ List.of("matrix"));

		public final String funcName;
		private final List<List<String>> args;

		MatrixFunctionID(String funcName, List<String> required)
		{
			this.funcName = funcName;
			this.args = List.of(required);
		}
		MatrixFunctionID(String funcName, List<String> required, List<String> optional)
		{
			this.funcName = funcName;
			this.args = List.of(required, optional);
		}
	}

	public static PMap<String, Operation> addFunctions(PMap<String, Operation> ops)
	{
		var ret = ops;
		for (final MatrixFunctionID id : MatrixFunctionID.values())
			ret = ret.put(id.funcName.toLowerCase(), new MatrixFunctions(id));
		return ret;
	}

	@Override
	public Object evaluate(final Object[] args,
			final VariableTable variables, final OperationTable operations, final ITreeNodeProxy formulaTree,
			final ParserIdentifierTables identifierTables, final ITreeGlobalsCache treeGlobals,
			final IParsingConsoleInfo parsingConsoleInfo, int precisionLevelIndex)
	{
		return switch (fi)
		{
		case FN_MATRIX_EXPONENT -> convertToObject(matrixExponent(args, identifierTables));
		// This is the only branch not wrapped in convertToObject. It returns a 2D array for matrix
		// or scalar multiplication and a flat Object[] of Double for a vector.
		case FN_MATRIX_MULTIPLICATION -> matrixMultiplication(args, identifierTables);
		case FN_MATRIX_POWER -> convertToObject(matrixPower(args, identifierTables));
		case FN_MATRIX_PROB -> convertToObject(matrixProb(args, identifierTables));
		case FN_MATRIX_PROB_CUM -> convertToObject(matrixProbCum(
			args, variables, operations, formulaTree, identifierTables, treeGlobals, parsingConsoleInfo,
			precisionLevelIndex));
		case FN_MATRIX_TRANS -> convertToObject(matrixTranspose(args, identifierTables));
		};
	}

	private static double[][] matrixExponent(final Object[] args, final ParserIdentifierTables identifierTables)
	{
		final int nArgs = args.length;
		if (nArgs != 1 && nArgs != 2) throw EvaluationHelper.newWrongNumberOfArgumentsException(
			MatrixFunctionID.FN_MATRIX_EXPONENT.funcName, nArgs, 1, 2);

		final double[][] matrix = getMatrix(args, 0, identifierTables, MatrixFunctionID.FN_MATRIX_EXPONENT);
		checkSquareMatrix(matrix);

		// The second argument scales the matrix in place before exponentiation, so ExpM(A, t)
		// computes e^(tA). The matrix comes fresh from getMatrix, so no caller data changes.
		if (nArgs > 1) // MatMul(matrix, t)
			matMul(matrix, (Double)args[1], true);

		return matExp(matrix);
	}

	private static Object[] matrixMultiplication(final Object[] args, final ParserIdentifierTables identifierTables)
	{
		final int nArgs = args.length;
		if (nArgs != 2) throw EvaluationHelper.newWrongNumberOfArgumentsException(
			MatrixFunctionID.FN_MATRIX_MULTIPLICATION.funcName, nArgs, 2);

		// First argument is either a table name or a nested list of values that form the matrix.
		final double[][] matrix = getMatrix(args, 0, identifierTables, MatrixFunctionID.FN_MATRIX_MULTIPLICATION);

		// Depending on the second argument's type, we either
		// - multiply the matrix by a number,
		// - or multiply it by a vector of values,
		// - or multiply it by another a matrix specified by user.
		// Unfortunately, GRAMMAR makes no difference between a 1D array and a 2D one and just
		// represents them as Object[]. The only way to distingush them is to inspect the first element
		// of the array.
		if(args[1] instanceof Number m)
			return convertToObject(matMul(matrix, m.doubleValue(), true));
		else if(args[1] instanceof Object[] vector && vector[0] instanceof Double)
			return convertToObject(matMul(matrix, getVector(vector)));
		else if(args[1] instanceof Object[] || args[1] instanceof String)
			return convertToObject(matMul(matrix, getMatrix(args, 1, identifierTables, MatrixFunctionID.FN_MATRIX_MULTIPLICATION)));
		else throw new EvaluationException("Second argument of 'MatMul' function must be an array, a vector or a number.");
	}

	private static double[][] matrixPower(final Object[] args, final ParserIdentifierTables identifierTables)
	{
		final int nArgs = args.length;
		if (nArgs != 2) throw EvaluationHelper.newWrongNumberOfArgumentsException(
			MatrixFunctionID.FN_MATRIX_POWER.funcName, nArgs, 2);

		final double[][] matrix = getMatrix(args, 0, identifierTables, MatrixFunctionID.FN_MATRIX_POWER);
		checkSquareMatrix(matrix);
		final RealMatrix realMatrix = MatrixUtils.createRealMatrix(matrix);

		final double k = getNumber(args, 1, MatrixFunctionID.FN_MATRIX_POWER);
		// Only whole exponents from 1 up to the int range take this path. 3.0 uses power(3). 0,
		// 0.5, negative values and values too large for int use the eigen decomposition.
		if (k == (int)k && (int)k > 0)
			// We use a dedicated method if the exponent is a positive integer.
			return realMatrix.power((int)k).getData();

		// If the exponent is not a positive integer, we have to go a longer way.
		// We convert the matrix to the form A_mat = V D V^(-1), where D is a diagonal matrix of eigenvalues,
		// and V is the matrix of eigenvectors.
		// It is then easy to compute A_mat^k: A_mat^k = V D^k V^(-1).
		final EigenDecomposition eigenDecomposition = new EigenDecomposition(realMatrix);
		final RealMatrix D = eigenDecomposition.getD();
		final RealMatrix V = eigenDecomposition.getV();
		final RealMatrix Vinv;
		try
		{
			// A V with a determinant near zero under this tolerance is treated as singular. The
			// user then sees an evaluation error rather than the library exception.
			Vinv = MatrixUtils.inverse(V, 1E-12);
		}
		catch (SingularMatrixException e)
		{
			throw new EvaluationException("The input matrix is not diagonalizable.", e);
		}

		for (int i = 0; i < D.getColumnDimension(); i++)
		{
			// Only the diagonal entries are raised to k, as Math.pow does it. A zero eigenvalue
			// with k=0 gives 1, and a negative eigenvalue with a fractional k gives NaN.
			D.setEntry(i, i, Math.pow(D.getEntry(i, i), k));
		}

		return V.multiply(D).multiply(Vinv).getData();
	}

	private static double[][] matrixProb(final Object[] args, final ParserIdentifierTables identifierTables)
	{
		final int nArgs = args.length;
		if (nArgs != 2) throw EvaluationHelper.newWrongNumberOfArgumentsException(MatrixFunctionID.FN_MATRIX_PROB.funcName, nArgs, 2);

		final double[][] matrix = getMatrix(args, 0, identifierTables, MatrixFunctionID.FN_MATRIX_PROB);
		checkSquareMatrix(matrix);

		final double t = getNumber(args, 1, MatrixFunctionID.FN_MATRIX_PROB);

		// This scales the rate matrix by t in place, so the result is e^(tA).
		matMul(matrix, t, true);

		return matExp(matrix);
	}

	private static double[][] matrixProbCum(
		final Object[] args,
		final VariableTable variables, final OperationTable operations, final ITreeNodeProxy formulaTree,
		final ParserIdentifierTables identifierTables, final ITreeGlobalsCache treeGlobals,
		final IParsingConsoleInfo parsingConsoleInfo, int precisionLevelIndex)
	{
		final int nArgs = args.length;
		if (nArgs != 3) throw EvaluationHelper.newWrongNumberOfArgumentsException(
			MatrixFunctionID.FN_MATRIX_PROB_CUM.funcName, nArgs, 3);

		// Step 1: obtain the matrix function
		final CustomOperation matrixFunc = getMatrixFunc(args, 0, operations, MatrixFunctionID.FN_MATRIX_PROB_CUM);
		// Step 2: obtain time parameters
		final double tMax = getNonNegativeNumber(args, 1, MatrixFunctionID.FN_MATRIX_PROB_CUM);
		final double dt = getPositiveNumber(args, 2, MatrixFunctionID.FN_MATRIX_PROB_CUM);

		// tMax/dt approximates the number of steps, and each step costs one function evaluation
		// and one matrix exponential. dt is already known to be positive here.
		if (tMax/dt >= 1000000.)
			throw new EvaluationException("Too many iterations.");

		// Iterate
		double t = 0.0;
		double[][] partialProductMatrix = null;
		boolean done;
		do
		{
			final double nextT;
			final double h;
			if (t + dt < tMax)
			{
				nextT = t + dt;
				h = dt;
				done = false;
			}
			else
			{
				nextT = tMax;
				// The last step is shortened to end exactly at tMax. With tMax=1 and dt=0.4 the
				// steps end at 0.4, 0.8 and 1.0, and the last h is about 0.2. With dt=0.25, t+dt
				// equals tMax exactly, so h stays dt.
				h = t + dt == tMax ? dt : tMax - t;
				done = true;
			}

			// Obtain/compute matrix at the end of the step, check that it's square
			final double[][] rateMatrix = getMatrix(
				matrixFunc.evaluate(new Object[]{nextT}, variables, operations, formulaTree, identifierTables, treeGlobals,
					parsingConsoleInfo, precisionLevelIndex),
				0, identifierTables, MatrixFunctionID.FN_MATRIX_PROB_CUM);
			checkSquareMatrix(rateMatrix);

			// getMatrix always builds a new array, so rateMatrix can be scaled in place.
			if (tMax == 0.0) // ensure 0 power is 1, even with a matrix full of Infinity
				return createIdentityMatrix(rateMatrix.length);
			final double[][] currentMatrix = matMul(rateMatrix, h, true);

			// The step results are multiplied in time order, with earlier steps on the left: P =
			// e^(Q(t1)h1) * e^(Q(t2)h2) * ...
			if(partialProductMatrix == null)
				partialProductMatrix = matExp(currentMatrix);
			else
				partialProductMatrix = matMul(partialProductMatrix, matExp(currentMatrix));

			t = nextT;
		}
		while (!done);

		return partialProductMatrix;
	}

	private static double[][] matrixTranspose(final Object[] args, final ParserIdentifierTables identifierTables)
	{
		final int nArgs = args.length;
		if (nArgs != 1) throw EvaluationHelper.newWrongNumberOfArgumentsException(MatrixFunctionID.FN_MATRIX_TRANS.funcName, nArgs, 1);

		final double[][] matrix = getMatrix(args, 0, identifierTables, MatrixFunctionID.FN_MATRIX_TRANS);

		final double[][] tMatrix = new double[matrix[0].length][matrix.length];

		for(int row = 0; row < matrix.length; row++)
		{
			// The bound is the source column count, taken from the first row. Rows are assumed to
			// have equal length, which getMatrix enforces.
			for(int col = 0; col < tMatrix.length; col++)
			{
				tMatrix[col][row] = matrix[row][col];
			}
		}

		return tMatrix;
	}

	private static double[] getVector(final Object[] args)
	{
		// Unfortunately, GRAMMAR makes no difference between a 1D array and a 2D one and just
		// represents them as Object[]. We validate that the passed argument is indeed a vector.
		// At high level, we use Object instead of Double for the sake of consistency with GRAMMAR.
		final int nCols	= args.length;
		final double[] a = new double[nCols];

		for(int i = 0; i < nCols; i++)
		{
			for(int col = 0; col < nCols; col++)
			{
				if(args[col] instanceof Double d)
					a[col] = d;
				else throw new EvaluationException("The input array contains a non-numeric value " + args[col] + ".");
			}
		}

		return a;
	}

	private static double[][] getMatrix(
		final Object[] args, final int argIdx,
		final ParserIdentifierTables identifierTables, final MatrixFunctionID fi)
	{
		return getMatrix(args[argIdx], argIdx, identifierTables, fi);
	}

	private static double[][] getMatrix(
		final Object arg, final int argIdx,
		final ParserIdentifierTables identifierTables, final MatrixFunctionID fi)
	{
		double[][] matrix;

		// The argument must be a name of defined table or a nested array that represents the matrix.
		if(arg instanceof String tableName)
		{
			final TreeTableDefinition definition = identifierTables.getTable(tableName);
			if(definition == null)
				throw new EvaluationException("The table '%s' doesn't exist.".formatted(tableName));

			final Table table = definition.getTable();
			final int nRows = table.getRows().size();
			// Each row takes all of its values, and squareness is checked later where needed.
			matrix = new double[nRows][];

			for (int rowIdx = 0; rowIdx < nRows; rowIdx++) // filling the matrix from the table
			{
				@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
				final EList<Double> row = table.getRows().get(rowIdx).getValues();

				// Every row must have as many values as the first one.
				if (rowIdx > 0 && row.size() != matrix[0].length)
					throw new EvaluationException("The table used as a matrix has rows of different lengths.");
				matrix[rowIdx] = new double[row.size()];
				for (int col = 0; col < row.size(); col++)
					matrix[rowIdx][col] = row.get(col);
			}
		}
		else if(arg instanceof Object[] rows)
		{
			// Unfortunately, GRAMMAR makes no difference between a 1D array and a 2D one and just
			// represents them as Object[]. We validate that the passed argument is indeed a table.
			// At high level, we use Object instead of Double for the sake of consistency with GRAMMAR.
			final int nRows = rows.length;
			matrix = new double[nRows][];
			int nColsInPrevRow = -1;	// Initialize to normally impossible value, this will be changed in the 1st iteration.

			for(int row = 0; row < nRows; row++)
			{
				if (!(rows[row] instanceof Object[]))
					throw new EvaluationException("The input array doesn't represent a matrix.");

				final Object[] rowCells = (Object[])rows[row];
				final int nColsInCurRow = rowCells.length;
				// The first row fixes the column count, and every later row must match it.
				if(nColsInPrevRow > -1 && nColsInCurRow != nColsInPrevRow)
					throw new EvaluationException("The array used as a matrix has rows of different lengths.");
				else nColsInPrevRow = nColsInCurRow;

				matrix[row] = new double[nColsInCurRow];
				for(int col = 0; col < nColsInCurRow; col++)
				{
					// Only Double cells are accepted. The result is always a freshly allocated
					// array, which is why callers may scale it in place.
					if(rowCells[col] instanceof Double d)
						matrix[row][col] = d;
					else throw new EvaluationException("The input 2D matrix contains a non-numeric value " + rowCells[col] + ".");
				}
			}
		}
		else
			throw new EvaluationException(
				"The argument at index %d of %s has unsupported type. It must be either a table name or a 2-dimensional array of numbers."
					.formatted(argIdx + 1, fi.funcName));

		// Only the outer array is checked for emptiness. Later code reads matrix[0].
		if(matrix.length == 0) throw new EvaluationException("The matrix is empty.");

		return matrix;
	}

	private static CustomOperation getMatrixFunc(
		final Object[] args, final int argIdx,
		final OperationTable operations, final MatrixFunctionID fi)
	{
		final String errorMsg = "The argument at index %d of %s must be a name (in quotes) of a function that returns a matrix.";

		// The argument must be the name of a one-parameter custom function that returns a matrix.
		if (args[argIdx] instanceof String funcName)
		{
			final Optional<Operation> opOpt = operations.getFunction(funcName);
			if (opOpt.isEmpty())
				throw new EvaluationException("The function '%s' doesn't exist.".formatted(funcName));

			final Operation op = opOpt.get();
			if (op instanceof CustomOperation cop)
			{
				// The function must declare exactly one parameter, which receives the time. A
				// function with an unspecified count is rejected as well.
				if (cop.getNumberOfArguments().isEmpty() || cop.getNumberOfArguments().get() != 1)
					throw new EvaluationException("The function '%s' has a wrong number of parameters (must be one numeric parameter).".formatted(cop.getName()));
				else
					return cop;
			}
			else
				throw new EvaluationException(errorMsg.formatted(argIdx + 1, fi.funcName));
		}
		else
			throw new EvaluationException(errorMsg.formatted(argIdx + 1, fi.funcName));
	}

	private static void checkSquareMatrix(final double[][] matrix)
	{
		// This reads matrix[0], so it relies on getMatrix having rejected an empty matrix. A
		// failure throws IllegalArgumentException, not EvaluationException.
		Preconditions.checkArgument(matrix.length == matrix[0].length,
			"The matrix is not square (%d rows, %d columns).".formatted(matrix.length, matrix[0].length));
	}

	private static double getNonNegativeNumber(final Object[] args, final int argIdx, final MatrixFunctionID fi)
	{
		final double num = getNumber(args, argIdx, fi);

		if(num < 0.)
			throw new EvaluationException(
				"The argument at index %d of %s must be non-negative.".formatted(argIdx + 1, fi.funcName));

		return num;
	}

	private static double getPositiveNumber(final Object[] args, final int argIdx, final MatrixFunctionID fi)
	{
		final double num = getNumber(args, argIdx, fi);

		if(num <= 0.)
			throw new EvaluationException(
				"The argument at index %d of %s must be positive.".formatted(argIdx + 1, fi.funcName));

		return num;
	}

	private static double getNumber(final Object[] args, final int argIdx, final MatrixFunctionID fi)
	{
		if (args[argIdx] instanceof Number n)
			return n.doubleValue();
		else
			throw new EvaluationException(
				"The argument at index %d of %s must be a number.".formatted(argIdx + 1, fi.funcName));
	}

	/**
	 * This is the maximum absolute row sum. For [[1,-2],[3,0.5]] it is max(3, 3.5) = 3.5.
	 */
	private static double matNorm(final double[][] m)
	{
		double norm = 0.;
		for(final double[] row : m)
			norm = Math.max(norm, Arrays.stream(row).map(Math::abs).sum());
		return norm;
	}

	/**
	 * With inPlace set, m itself is changed and returned. Otherwise a new array is filled.
	 */
	private static double[][] matMul(final double[][] m, final double r, final boolean inPlace)
	{
		final int nCols = m[0].length;
		final int nRows = m.length;
		final double[][] ret = inPlace ? m : new double[nRows][nCols];
		for (int i = 0; i < nRows; i++)
		{
			for (int j = 0; j < nCols; j++)
				ret[i][j] = m[i][j] * r;
		}
		return ret;
	}

	private static double[] matMul(final double[][] m, final double[] a)
	{
		final int mNRows = m.length;
		final int mNCols = m[0].length;
		final int aLength = a.length;

		Preconditions.checkArgument(mNCols == a.length,
			"The %dx%d matrix cannot be multiplied by the vector of length %d.".formatted(mNRows, mNCols, aLength));

		final double[] ret = new double[mNRows];
		for (int i = 0; i < mNRows; i++)
		{
			double sum = 0.;
			for (int j = 0; j < mNCols; j++)
			{
				sum += m[i][j] * a[j];
			}
			ret[i] = sum;
		}
		return ret;
	}

	/**
	 * Exponentiate a matrix. The input matrix is scaled in place.
	 *
	 * @param A matrix to exponentiate
	 * @return the matrix exponential of A
	 */
	private static double[][] matExp(final double[][] A)
	{
		// Handling pre-conditions
		final int nCols = A.length;

		for (int i = 0; i < nCols; i++)
		{
			for (int j = 0; j < nCols; j++)
			{
				if(!Double.isFinite(A[i][j]))
					throw new EvaluationException("The input matrix contains a non-finite value.");
			}
		}

		// We use the fact that e^A = (e^(A/2^n))^(2^n), where n is such that ||A/2^n|| <= 1
		int n = 0;
		// Halving continues until the maximum absolute row sum is at most 1, and n counts the
		// halvings. For a norm of 5 the norm goes 2.5, 1.25, 0.625, so n=3 and the series result
		// is squared 3 times (power 8). The halving also changes the caller's array.
		while (matNorm(A) > 1.)
		{
			matMul(A, .5, true); // divide by two
			n++;
		}

		// ==============================================
		// Compute e^(A/2^n) = sum over k of (A/2^n)^k / k!
		double[][] A1 = createIdentityMatrix(nCols);
		double[][] S = A1; // summer
		int k = 1;
		boolean isEq;

		// Add terms until adding one no longer changes the sum
		while(true)
		{
			for (int i = 0; i < nCols; i++)
			{
				for (int j = 0; j < nCols; j++)
				{
					A1[i][j] /= k;
				}
			}
			// After pass k, A1 holds A^k/k!, because each pass divides by k and then multiplies by
			// A. For A = [[0.5]], the terms are 0.5, 0.125, 0.0208 and so on.
			A1 = matMul(A1, A);

			// increment S and check equality
			isEq = true;
			for (int i = 0; i < nCols; i++)
			{
				for (int j = 0; j < nCols; j++)
				{
					double sum = S[i][j] + A1[i][j];

					// detect an overflow; that should only happen if the numbers
					// in the matrix were huge
					final boolean inf = Double.isInfinite(sum);
					if (inf)
					{
						throw new EvaluationException("The result of matrix exponentiation is too high.");
					}

					// The series stops only when adding a term changes no entry of S in double
					// precision. Because the norm is at most 1, the terms shrink factorially and
					// the loop ends.
					if (isEq) isEq = sum == S[i][j];
					S[i][j] = sum;
				}
			}
			if (isEq) break;
			k++;
		}

		// ==============================================
		// Compute S^2^n
		while (n > 0)
		{
			// Squaring n times undoes the 2^n halvings. matMul returns a new array, so S is never
			// read while it is being written.
			S = matMul(S, S);
			n--;
		}
		return S;
	}

	private static double[][] matMul(final double[][] m1, final double[][] m2)
	{
		// Handling preconditions
		final int m1nCols = m1[0].length;
		final int m2nCols = m2[0].length;
		final int m1nRows = m1.length;
		final int m2nRows = m2.length;

		Preconditions.checkArgument(m2nRows == m1nCols,
			"Wrong matrix dimensions for multiplication: (%dx%d) and (%dx%d).".formatted(
				m1nRows, m1nCols, m2nRows, m2nCols));

		final double[][] m = new double[m1nRows][m2nCols];

		for (int i = 0; i < m1nRows; i++)
		{
			for (int j = 0; j < m2nCols; j++)
			{
				double v = 0.;
				for (int k = 0; k < m1nCols; k++)
				{
					v += m1[i][k] * m2[k][j];
				}
				m[i][j] = v;
			}
		}

		return m;
	}

	private static double[][] createIdentityMatrix(final int n)
	{
		final double[][] e = new double[n][n];
		for (int i = 0; i < n; i++)
			e[i][i] = 1.;
		return e;
	}

	/**
	 * The result is nested Object[] rows of Double, the same shape getMatrix accepts. Results can
	 * therefore be passed to other matrix functions.
	 */
	private static Object[] convertToObject(final double[][] m)
	{
		final int m1nRows = m.length;
		final Object[][] om = new Object[m1nRows][];
		for (int i = 0; i < m1nRows; i++)
		{
			om[i] = convertToObject(m[i]);
		}
		return om;
	}

	/**
	 * Box a vector (or matrix row) into an {@code Object[]} of {@code Double} values.
	 *
	 * @param a vector to convert
	 * @return {@code a} converted to a boxed representation {@code Object[]}
	 */
	private static Object[] convertToObject(final double[] a)
	{
		return Arrays.stream(a).mapToObj(Double::valueOf).toArray();
	}
}
