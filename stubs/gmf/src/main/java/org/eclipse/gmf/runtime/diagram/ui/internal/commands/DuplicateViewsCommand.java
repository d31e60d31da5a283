// Stand-in for GMF's DuplicateViewsCommand: copies views next to the originals, pointing at the duplicated semantic elements given in the
// map (original -> copy), moved by an offset; the result is the list of new views
package org.eclipse.gmf.runtime.diagram.ui.internal.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;
import org.eclipse.gmf.runtime.emf.commands.core.commands.DuplicateEObjectsCommand;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class DuplicateViewsCommand extends DuplicateEObjectsCommand {
	private final DuplicateRequest request;
	private final List viewsToDuplicate;
	private final Point offset;

	public DuplicateViewsCommand(TransactionalEditingDomain editingDomain, String label, DuplicateRequest request, List viewsToDuplicate,
			Map duplicatedElements, Point offset) {
		super(editingDomain, label, viewsToDuplicate, duplicatedElements);
		this.request = request;
		this.viewsToDuplicate = viewsToDuplicate;
		this.offset = offset;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		Map map = getAllDuplicatedObjectsMap();
		EcoreUtil.Copier copier = new EcoreUtil.Copier() {
			@Override
			public EObject get(Object key) {
				Object semantic = map.get(key);
				return semantic instanceof EObject e && !(key instanceof View) ? e : super.get(key);
			}
		};
		copier.copyAll(viewsToDuplicate);
		copier.copyReferences();
		List<View> result = new ArrayList<>();
		for (Object o : viewsToDuplicate) {
			View original = (View) o;
			View copy = (View) copier.get(original);
			if (copy == null) {
				continue;
			}
			if (original.isSetElement() && map.get(original.getElement()) instanceof EObject dup) {
				copy.setElement(dup);
			}
			if (copy instanceof Node node && node.getLayoutConstraint() instanceof Location l && offset != null) {
				l.setX(l.getX() + offset.x);
				l.setY(l.getY() + offset.y);
			}
			if (copy instanceof Edge edge) {
				Diagram d = original.getDiagram();
				if (d != null) {
					d.insertEdge(edge);
				}
			} else if (original.eContainer() instanceof View container) {
				container.insertChild(copy);
			}
			map.put(original, copy);
			result.add(copy);
		}
		if (request != null) {
			request.setDuplicatedViews(result);
		}
		return CommandResult.newOKCommandResult(result);
	}

	@Override
	protected Map getAllDuplicatedObjectsMap() {
		return super.getAllDuplicatedObjectsMap();
	}
}
