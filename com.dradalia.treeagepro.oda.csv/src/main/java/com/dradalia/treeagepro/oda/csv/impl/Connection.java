/*
 * Opens the zip archive that holds tab-delimited data entries and serves one query per named
 * entry. The archive comes either from a file path in the open properties, in which case the
 * connection owns and later closes it, or from a ZipFile placed in the app context map under the
 * same key, which newQuery reads when open supplied none. So without that property, setAppContext
 * must run before newQuery. Each query gets its own input stream over its entry.
 */
package com.dradalia.treeagepro.oda.csv.impl;

import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class Connection implements IConnection {
	private boolean opened;
	private Map<?,?> appContext;

	private static final String CSV = ".tab"; //$NON-NLS-1$
	private static final String DATA_CONTEXT_INPUT = "DATA_CONTEXT_INPUT";
	private ZipFile zip;
	/**
	 * True only when open created the zip; this decides whether close releases it.
	 */
	private boolean ownsZip;

	public Connection() {}

	@Override
	public void open(Properties connProperties) throws OdaException {
		if ( connProperties != null && ! connProperties.isEmpty( ) ) {
			if ( connProperties.containsKey( DATA_CONTEXT_INPUT ) ) {
				String path = (String) connProperties.get( DATA_CONTEXT_INPUT );
				try {
					zip = new ZipFile(path);
					ownsZip = true;
				} catch (Exception e) {
					throw new OdaException(e);
				}
			}
		}
		opened = true;
	}

	/**
	 * Clears the flag and releases a zip file that open created; a zip taken from the app context is left open.
	 */
	@Override
	public void close() throws OdaException {
		opened = false;
		if ( ownsZip && zip != null ) {
			// Cleared before closing so a close that throws is not repeated on a later call; the
			// finally still drops the reference.
			ownsZip = false;
			try {
				zip.close();
			} catch (IOException e) {
				throw new OdaException(e);
			} finally {
				zip = null;
			}
		}
	}

	@Override
	public boolean isOpen() throws OdaException {
		return opened;
	}

	@Override
	public IDataSetMetaData getMetaData(String dataSetType) throws OdaException {
		return new DataSetMetaData(this);
	}

	@Override
	public IQuery newQuery(String dataSetType) throws OdaException {
		if ( zip == null )
			zip = (ZipFile) appContext.get( DATA_CONTEXT_INPUT );
		try {
			// The entry name is the data set type plus the suffix, so type Results looks up
			// Results.tab.
			ZipEntry entry = zip.getEntry(dataSetType + CSV);
			if ( entry == null )
				throw new OdaException( "No entry " + dataSetType + CSV ); //$NON-NLS-1$
			return new Query( zip.getInputStream(entry) );
		} catch (IOException e) {
			throw new OdaException(e);
		}
	}

	@Override
	public int getMaxQueries() throws OdaException {
		return 0;
	}

	@Override
	public void commit() throws OdaException { }

	@Override
	public void rollback() throws OdaException { }

	@Override
	public void setAppContext(Object context) throws OdaException {
		this.appContext = context instanceof Map ? (Map) context : null;
	}

	@Override
	public void setLocale(ULocale locale) throws OdaException { }
}
