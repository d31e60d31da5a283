package com.dradalia.treeagepro.ui.report.chart.scatter.model.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * <!-- begin-user-doc -->
 * The <b>Resource </b> associated with the package.
 * <!-- end-user-doc -->
 * @see com.dradalia.treeagepro.ui.report.chart.scatter.model.util.CustomScatterChartModelResourceFactoryImpl
 * @generated
 */
public class CustomScatterChartModelResourceImpl extends XMLResourceImpl
{
	/**
	 * Creates an instance of the resource.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param uri the URI of the new resource.
	 * @generated
	 */
	public CustomScatterChartModelResourceImpl(URI uri)
	{
		super(uri);
	}

} //CustomScatterChartModelResourceImpl
