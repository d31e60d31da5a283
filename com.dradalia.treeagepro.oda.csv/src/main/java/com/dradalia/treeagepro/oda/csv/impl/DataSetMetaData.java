/*
 * Reports the data source's name and version to the ODA framework, reading both from plug-in
 * properties, and declares no support for multiple or named result sets or for parameters. The
 * version is parsed once and shared by all instances through a static cache.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import com.dradalia.treeagepro.oda.csv.Activator;

import org.eclipse.datatools.connectivity.Version;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

class DataSetMetaData implements IDataSetMetaData {
	/**
	 * Static, so the first parse serves every instance for the life of the class.
	 */
	static private Version version;

	private final IConnection connection;

	private static Version getVersion() {
		if(version == null)
			version = Version.valueOf(Activator.getPluginProperty("oda.data.source.version"));
		return version;
	}

	DataSetMetaData(IConnection connection) {
		this.connection = connection;
	}

	@Override
	public IConnection getConnection() throws OdaException {
		return connection;
	}

	@Override
	public IResultSet getDataSourceObjects(String catalog, String schema, String objectNamePattern, String objectType) throws OdaException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getDataSourceProductName() throws OdaException {
		// Falls back to the key text when the property is absent.
		return Activator.getPluginProperty("data.source.name");
	}

	@Override
	public String getDataSourceProductVersion() throws OdaException {
		// Full, major and minor version all come from the same cached object, so they stay
		// consistent with each other.
		return getVersion().toString();
	}

	@Override
	public int getDataSourceMajorVersion() throws OdaException {
		return getVersion().getMajor();
	}

	@Override
	public int getDataSourceMinorVersion() throws OdaException {
		return getVersion().getMinor();
	}

	@Override
	public int getSQLStateType() throws OdaException {
		return 1;
	}

	@Override
	public boolean supportsMultipleResultSets() throws OdaException {
		return false;
	}

	@Override
	public boolean supportsMultipleOpenResults() throws OdaException {
		return false;
	}

	@Override
	public boolean supportsNamedResultSets() throws OdaException {
		return false;
	}

	@Override
	public boolean supportsInParameters() throws OdaException {
		return false;
	}

	@Override
	public boolean supportsOutParameters() throws OdaException {
		return false;
	}

	@Override
	public boolean supportsNamedParameters() throws OdaException {
		return false;
	}

	@Override
	public int getSortMode() {
		return 0;
	}

}
