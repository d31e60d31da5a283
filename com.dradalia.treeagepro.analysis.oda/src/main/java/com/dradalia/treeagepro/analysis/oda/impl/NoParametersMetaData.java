/*
 * Describes a query that takes no parameters, through one shared stateless instance.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

final class NoParametersMetaData implements IParameterMetaData {
	
	/**
	 * Stateless, so a single instance serves every query. The private constructor blocks any other
	 * instance.
	 */
	public static final IParameterMetaData INSTANCE = new NoParametersMetaData();
	
	private NoParametersMetaData() {}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getParameterCount()
	 */
	@Override
	public int getParameterCount() throws OdaException {
		// With a count of 0 no index is valid, which is why the per-index getters below throw.
		// Only getParameterMode answers, giving parameterModeUnknown.
		return 0;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getParameterMode(int)
	 */
	@Override
	public int getParameterMode(int index) throws OdaException {
		// Answers for any index, even a negative one or one past the count, without checking it.
		return parameterModeUnknown;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getParameterName(int)
	 */
	@Override
	public String getParameterName(int index) throws OdaException {
		// This getter and the remaining per-index ones throw an unchecked
		// UnsupportedOperationException, not OdaException. Callers that catch only OdaException
		// will see it propagate.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getParameterType(int)
	 */
	@Override
	public int getParameterType(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getParameterTypeName(int)
	 */
	@Override
	public String getParameterTypeName(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getPrecision(int)
	 */
	@Override
	public int getPrecision(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#getScale(int)
	 */
	@Override
	public int getScale(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IParameterMetaData#isNullable(int)
	 */
	@Override
	public int isNullable(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

}
