/*
 * Declares access to user matrices keyed by integer, their removal, text export by id or
 * dimension, and a varargs dispatch of global functions by identifier.
 */
package com.dradalia.treeagepro.parser;

import com.dradalia.treeagepro.functions.GlobalFunctions;
import com.dradalia.treeagepro.util.math.Matrix;

public interface UserMatrixData {
	public Matrix getMatrixIfPresent(int matrix);
	
	public Matrix getMatrix(int matrix);

	public void clearAll();

	public void deleteMatrix(int matrix);
	
	public void saveGlobalToText(String value, Matrix matrix, String id);

	public void saveGlobalToText(String value, Matrix matrix, int dim);

	public Object doGlobal(GlobalFunctions.GlobalFuncIDs identifier, Object... parameters);
}
