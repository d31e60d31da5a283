/*
 * Creates the three .diagx model objects; eINSTANCE holds the shared factory that
 * DiagxFactoryImpl.init builds.
 */
package com.dradalia.treeagepro.diagx;

import com.dradalia.treeagepro.diagx.impl.DiagxFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DiagxFactory extends EFactory {

	DiagxFactory eINSTANCE = DiagxFactoryImpl.init();

	Container createContainer();

	Node createNode();

	Arc createArc();
}
