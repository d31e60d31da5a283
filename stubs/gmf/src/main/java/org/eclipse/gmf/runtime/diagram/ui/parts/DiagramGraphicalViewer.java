// Stand-in for GMF's DiagramGraphicalViewer: a scrolling GEF viewer of a diagram with its own preference store; element ids map to the
// edit parts showing them
package org.eclipse.gmf.runtime.diagram.ui.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.DeferredUpdateManager;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.internal.parts.ElementToEditPartsMap;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DiagramGraphicalViewer extends ScrollingGraphicalViewer implements IDiagramGraphicalViewer {
	private IPreferenceStore workspacePreferenceStore = new PreferenceStore();
	private int updatesDisabled;
	private boolean redrawOff;
	private HeldUpdateManager updateManager;
	private ElementToEditPartsMap elementToEditPartsMap = new ElementToEditPartsMap();

	@Override
	public IPreferenceStore getWorkspaceViewerPreferenceStore() {
		return workspacePreferenceStore;
	}

	@Override
	public void hookWorkspacePreferenceStore(IPreferenceStore store) {
		if (store != null) {
			workspacePreferenceStore = store;
		}
	}

	/**
	 * Turns painting off (false) and on again (true); calls nest. While off, a job may change the figures off the display thread:
	 * their updates wait until updates are turned on again on the display thread.
	 */
	public void enableUpdates(boolean enable) {
		if (!enable) {
			updatesDisabled++;
		} else if (updatesDisabled > 0) {
			updatesDisabled--;
		}
		Control control = getControl();
		if (control == null || control.isDisposed() || control.getDisplay().getThread() != Thread.currentThread()) {
			return;
		}
		boolean off = updatesDisabled > 0;
		if (off != redrawOff) {
			control.setRedraw(!off);
			redrawOff = off;
		}
		if (!off) {
			updateManager.resume();
		}
	}

	@Override
	protected LightweightSystem createLightweightSystem() {
		LightweightSystem system = super.createLightweightSystem();
		updateManager = new HeldUpdateManager();
		system.setUpdateManager(updateManager);
		return system;
	}

	/** Sends its update requests only on the display thread while updates are on. */
	private final class HeldUpdateManager extends DeferredUpdateManager {
		@Override
		protected void sendUpdateRequest() {
			if (!areUpdatesDisabled() && Display.getCurrent() != null) {
				super.sendUpdateRequest();
			}
		}

		void resume() {
			super.sendUpdateRequest();
		}
	}

	public boolean areUpdatesDisabled() {
		return updatesDisabled > 0;
	}

	/** The id under which edit parts of an element are kept. */
	public static String getElementId(EObject element) {
		return element.eResource() != null ? element.eResource().getURIFragment(element) : EcoreUtil.getURI(element).toString();
	}

	public void registerEditPartForElement(String elementIdStr, EditPart part) {
		elementToEditPartsMap.registerEditPartForElement(elementIdStr, part);
	}

	public void unregisterEditPartForElement(String elementIdStr, EditPart part) {
		elementToEditPartsMap.unregisterEditPartForElement(elementIdStr, part);
	}

	@Override
	public List findEditPartsForElement(String elementIdStr, Class editPartClass) {
		List result = new ArrayList();
		for (EditPart part : elementToEditPartsMap.findEditPartsForElement(elementIdStr)) {
			if (editPartClass.isInstance(part)) {
				result.add(part);
			}
		}
		return result;
	}
}
