/*
 * Declares the factory that creates each view-model object, with a shared instance taken from the
 * implementation's init method when the interface is first used.
 */
package com.dradalia.treeagepro.diagram.viewmodel;

import com.dradalia.treeagepro.diagram.viewmodel.impl.ViewFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ViewFactory extends EFactory {

	ViewFactory eINSTANCE = ViewFactoryImpl
			.init();

	ContainerView createContainerView();

	NodeView createNodeView();

	ConnectionView createConnectionView();

	Properties createProperties();

	ViewPackage getViewPackage();

}
