/*
 * Reports the fixed capabilities of the analysis data source to ODA. Its name and version come
 * from plug-in properties, and every support flag is false, matching a source with one unnamed
 * result set and no parameters. The version is parsed once and cached in a static field shared by
 * all instances, so every connection reports the same numbers.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import com.dradalia.treeagepro.analysis.oda.ODAAnalysisPlugin;

import org.eclipse.datatools.connectivity.Version;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

class DataSetMetaData implements IDataSetMetaData {
	
	/**
	 * Filled lazily by getVersion. Once a non-null Version is parsed, it stays set for the life of
	 * the class.
	 */
	private static Version version;
	
	/**
	 * Parses the oda.data.source.version property on first use. The product version string and the
	 * major and minor numbers all come from this one Version: a property of 3.2.0 would give major
	 * 3 and minor 2.
	 */
	private static Version getVersion() {
		if (version == null) {
			version = Version.valueOf(ODAAnalysisPlugin.getPluginProperty("oda.data.source.version"));  //$NON-NLS-1$
		}
		return version;
	}
	
	/**
	 * Only returned by getConnection; none of the other metadata answers read from it.
	 */
	private final IConnection connection;
	
	DataSetMetaData(IConnection connection) {
		this.connection = connection;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getConnection()
	 */
	@Override
	public IConnection getConnection() throws OdaException {
		return connection;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getDataSourceObjects(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public IResultSet getDataSourceObjects(String catalog, String schema, String objectNamePattern, String objectTypePattern) throws OdaException {
		// Catalog browsing is not offered. Any call fails with an unchecked exception rather than
		// OdaException.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getDataSourceProductName()
	 */
	@Override
	public String getDataSourceProductName() throws OdaException {
		// Falls back to the key text when the plug-in is not started or the property is missing.
		return ODAAnalysisPlugin.getPluginProperty("data.source.name"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getDataSourceProductVersion()
	 */
	@Override
	public String getDataSourceProductVersion() throws OdaException {
		return getVersion().toString();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getDataSourceMajorVersion()
	 */
	@Override
	public int getDataSourceMajorVersion() throws OdaException {
		return getVersion().getMajor();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getDataSourceMinorVersion()
	 */
	@Override
	public int getDataSourceMinorVersion() throws OdaException {
		return getVersion().getMinor();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getSQLStateType()
	 */
	@Override
	public int getSQLStateType() throws OdaException {
		return 1;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#supportsMultipleResultSets()
	 */
	@Override
	public boolean supportsMultipleResultSets() throws OdaException {
		// This flag and the ones that follow are fixed at false. They agree with ResultSet and
		// NoParametersMetaData in this package, which offer one forward-only result and no
		// parameters.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#supportsMultipleOpenResults()
	 */
	@Override
	public boolean supportsMultipleOpenResults() throws OdaException {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#supportsNamedResultSets()
	 */
	@Override
	public boolean supportsNamedResultSets() throws OdaException {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#supportsInParameters()
	 */
	@Override
	public boolean supportsInParameters() throws OdaException {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#supportsOutParameters()
	 */
	@Override
	public boolean supportsOutParameters() throws OdaException {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#supportsNamedParameters()
	 */
	@Override
	public boolean supportsNamedParameters() throws OdaException {
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.datatools.connectivity.oda.IDataSetMetaData#getSortMode()
	 */
	@Override
	public int getSortMode() {
		return 0;
	}

}
