/*
 * Subclasses GMF's internal DuplicateViewsCommand only to make the map of duplicated objects
 * callable from outside.
 */
package com.dradalia.treeagepro.ui.commands;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.DuplicateViewsCommand;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;

public class DuplicateViewsCommandEx extends DuplicateViewsCommand {

	/**
	 * Every argument goes to the superclass as given; this class adds no state.
	 */
	public DuplicateViewsCommandEx(TransactionalEditingDomain editingDomain, String label, DuplicateRequest request, List correspondents, Map views, Point yoff) {
		super(editingDomain, label, request, correspondents, views, yoff);
	}

	/** Makes the map of duplicated objects publicly accessible. */
	@Override
	public Map getAllDuplicatedObjectsMap() {
		return super.getAllDuplicatedObjectsMap();
	}

}
