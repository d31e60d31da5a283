package com.dradalia.datatools.enablement.oda.ecore.impl;

/**
 * The ODA data source of EMF model objects (queried with OCL). The report UI's chart editing hands such a data
 * source the reference of the tree it reads (EditGraphAction); this bundle's id names the data source extension.
 */
public final class EcoreOCLDriver {

	/** The extension id of the data source in a report design. */
	public static final String DATA_SOURCE_ID = "com.dradalia.datatools.enablement.oda.ecore"; //$NON-NLS-1$

	private EcoreOCLDriver() {
	}
}
