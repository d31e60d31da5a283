// Stand-in for GMF's DiagramRulerProvider: the GEF ruler provider of a diagram ruler: guides with their positions (in pixels, as the
// program's tree layout reads them), commands that create, move and delete them, and ruler listeners told when guides change
package org.eclipse.gmf.runtime.diagram.ui.internal.ruler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.rulers.RulerChangeListener;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands.CreateGuideCommand;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands.DeleteGuideCommand;
import org.eclipse.gmf.runtime.diagram.ui.internal.ruler.commands.MoveGuideCommand;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.notation.Guide;

public class DiagramRulerProvider extends RulerProvider {
	private final TransactionalEditingDomain editingDomain;
	private final DiagramRuler ruler;
	private final IMapMode mapMode;
	private final List<Guide> watched = new ArrayList<>();

	private final AdapterImpl guideListener = new AdapterImpl() {
		@Override
		public void notifyChanged(Notification msg) {
			if (msg.isTouch()) {
				return;
			}
			Object notifier = msg.getNotifier();
			if (notifier instanceof Guide guide) {
				for (Object l : new ArrayList<>(listeners)) {
					((RulerChangeListener) l).notifyGuideMoved(guide);
				}
			} else {
				watchGuides();
				Object guide = msg.getNewValue() != null ? msg.getNewValue() : msg.getOldValue();
				for (Object l : new ArrayList<>(listeners)) {
					((RulerChangeListener) l).notifyGuideReparented(guide);
				}
			}
		}
	};

	public DiagramRulerProvider(TransactionalEditingDomain editingDomain, DiagramRuler ruler, IMapMode mapMode) {
		this.editingDomain = editingDomain;
		this.ruler = ruler;
		this.mapMode = mapMode;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	public IMapMode getMapMode() {
		return mapMode;
	}

	/** Starts following the guides. */
	public void init() {
		if (!ruler.getGuideStyle().eAdapters().contains(guideListener)) {
			ruler.getGuideStyle().eAdapters().add(guideListener);
		}
		watchGuides();
	}

	/** Stops following the guides. */
	public void uninit() {
		ruler.getGuideStyle().eAdapters().remove(guideListener);
		for (Guide g : watched) {
			g.eAdapters().remove(guideListener);
		}
		watched.clear();
	}

	private void watchGuides() {
		for (Guide g : watched) {
			g.eAdapters().remove(guideListener);
		}
		watched.clear();
		for (Object o : ruler.getGuides()) {
			Guide g = (Guide) o;
			g.eAdapters().add(guideListener);
			watched.add(g);
		}
	}

	@Override
	public Object getRuler() {
		return ruler;
	}

	@Override
	public int getUnit() {
		return ruler.getUnit();
	}

	@Override
	public void setUnit(int newUnit) {
		ruler.setUnit(newUnit);
		for (Object l : new ArrayList<>(listeners)) {
			((RulerChangeListener) l).notifyUnitsChanged(newUnit);
		}
	}

	@Override
	public List getGuides() {
		return ruler.getGuides();
	}

	@Override
	public int getGuidePosition(Object guide) {
		return ((Guide) guide).getPosition();
	}

	@Override
	public int[] getGuidePositions() {
		List guides = getGuides();
		int[] result = new int[guides.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = getGuidePosition(guides.get(i));
		}
		return result;
	}

	@Override
	public List getAttachedModelObjects(Object guide) {
		return new ArrayList<>(((Guide) guide).getNodeMap().keySet());
	}

	@Override
	public Command getCreateGuideCommand(int position) {
		return new ICommandProxy(new CreateGuideCommand(editingDomain, ruler, position));
	}

	@Override
	public Command getMoveGuideCommand(Object guide, int positionDelta) {
		return new ICommandProxy(new MoveGuideCommand(editingDomain, (Guide) guide, positionDelta));
	}

	@Override
	public Command getDeleteGuideCommand(Object guide) {
		return new ICommandProxy(new DeleteGuideCommand(editingDomain, (Guide) guide));
	}
}
