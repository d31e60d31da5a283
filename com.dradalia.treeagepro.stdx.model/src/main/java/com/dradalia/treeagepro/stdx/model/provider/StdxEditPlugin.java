package com.dradalia.treeagepro.stdx.model.provider;

import org.eclipse.emf.common.EMFPlugin;
import org.eclipse.emf.common.util.ResourceLocator;

/**
 * <!-- begin-user-doc --> The resource locator of the stdx item providers: their strings are read
 * from this bundle's plugin.properties. <!-- end-user-doc -->
 * 
 * @generated NOT
 */
public final class StdxEditPlugin extends EMFPlugin {
	/**
	 * Keep track of the singleton. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static final StdxEditPlugin INSTANCE = new StdxEditPlugin();

	/**
	 * Create the instance. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public StdxEditPlugin() {
		super(new ResourceLocator[] {});
	}

	/**
	 * Returns no Eclipse plugin: the bundle has no activator, so strings are loaded from the
	 * bundle's base URL. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return null.
	 * @generated NOT
	 */
	@Override
	public ResourceLocator getPluginResourceLocator() {
		return null;
	}

}
