/*
 * Collects the edit parts to draw when a diagram is saved as an image. It walks the edit part tree
 * from a root and keeps container parts plus the connections ending at each visited part. Children
 * are appended at the deque's tail while pop takes from its head, so parts are visited level by
 * level.
 */
package com.dradalia.treeagepro.diagram.editor.action;

import com.dradalia.treeagepro.diagram.editor.editpart.BaseContainerEditPart;
import com.dradalia.treeagepro.ui.saveimage.SaveDiagramAsImageAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.gef.GraphicalEditPart;

public class SaveDiagramAsImageHandler extends SaveDiagramAsImageAction {
	@Override
	public List<GraphicalEditPart> getAllParts(final GraphicalEditPart rootNode) {
		final List<GraphicalEditPart> result = new ArrayList<>();
		final Deque<GraphicalEditPart> toProcess = new ArrayDeque<>();
		toProcess.push(rootNode);

		while (!toProcess.isEmpty()) {
			final GraphicalEditPart ep = toProcess.pop();
			// A hidden figure is skipped together with its whole subtree, since its children are
			// never queued.
			if (!ep.getFigure().isVisible()) {
				continue;
			}

			if (ep instanceof BaseContainerEditPart) {
				result.add(ep);
			}

			if (ep.getTargetConnections().size() > 0) {
				// Connections are gathered only from their target end.
				result.addAll(ep.getTargetConnections());
			}

			if (!ep.getChildren().isEmpty()) {
				toProcess.addAll(ep.getChildren());
			}
		}
		return result;
	}
}
