/*
 * Shared, stateless parameter metadata for queries that take no parameters: it reports a count of
 * zero, and every per-parameter lookup other than the mode throws.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

final class NoParametersMetaData implements IParameterMetaData {

	private NoParametersMetaData() {}

	/**
	 * Single instance, since the private constructor blocks others and the object holds no state.
	 */
	public static final IParameterMetaData INSTANCE = new NoParametersMetaData();

	@Override
	public int getParameterCount() throws OdaException {
		return 0;
	}

	@Override
	public int getParameterMode(int param) throws OdaException {
		// Answers 0 for any index, even though no parameter exists.
		return 0;
	}

	@Override
	public String getParameterName(int param) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getParameterType(int param) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getParameterTypeName(int param) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPrecision(int param) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getScale(int param) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int isNullable( int param ) throws OdaException {
		throw new UnsupportedOperationException();
	}

}
