/*
 * ODA driver entry point that hands out a new Connection on each request, ignoring the data source
 * type and the app context it is given.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class CSVDataDriver implements IDriver {

	public CSVDataDriver() { }

	@Override
	public IConnection getConnection(String dataSourceType) throws OdaException {
		// The connection comes back unopened; the caller must open it and pass it any app context
		// separately.
		return new Connection( );
	}

	@Override
	public int getMaxConnections() throws OdaException {
		return 0;
	}

	@Override
	public void setAppContext(Object context) throws OdaException { }

	@Override
	public void setLogConfiguration(LogConfiguration logConfig) throws OdaException {
		throw new UnsupportedOperationException();
	}

}
