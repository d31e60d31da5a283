/*
 * Models an object holding a single raw HashMap attribute, typed as a custom data type rather than
 * as modeled entries.
 */
package com.dradalia.treeagepro.diagram.viewmodel;

import java.util.HashMap;

import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface Properties extends EObject {

	/**
	 * @model dataType=
	 *        "com.dradalia.treeagepro.diagram.viewmodel.Map"
	 */
	HashMap getMap();

	void setMap(HashMap value);
}
