package com.dradalia.treeagepro.ui.report.chart.line.model.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource </b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.dradalia.treeagepro.ui.report.chart.line.model.util.WTPLineModelResourceFactoryImpl
 */
public class WTPLineModelResourceImpl extends XMLResourceImpl {
	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param uri the URI of the new resource.
	 */
	public WTPLineModelResourceImpl(URI uri) {
		// This is a plain XML resource with no behaviour of its own. Its load and save defaults
		// are set in WTPLineModelResourceFactoryImpl.createResource.
		super(uri);
	}

} //WTPLineModelResourceImpl
