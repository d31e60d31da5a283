package com.dradalia.treeagepro.ui.editors.diagram.providers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gmf.runtime.common.ui.services.action.global.AbstractGlobalActionHandlerProvider;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandler;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandlerContext;
import org.eclipse.gmf.runtime.common.ui.util.PartListenerAdapter;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Caches one IGlobalActionHandler per workbench part, so the same handler
 * instance is returned every time a given part is active. This keeps a
 * handler (for example one that prints) bound to the DiagramEditor it was
 * created for. The cached handler is dropped when its part is closed.
 */
public abstract class BaseDiagramGlobalActionHandlerProvider extends
		AbstractGlobalActionHandlerProvider {

	private final Map<IWorkbenchPart, IGlobalActionHandler> handlerList = new HashMap<IWorkbenchPart, IGlobalActionHandler>();

	public IGlobalActionHandler getGlobalActionHandler(final IGlobalActionHandlerContext context) {
		final IWorkbenchPart activePart = context.getActivePart();
		IGlobalActionHandler handler =  handlerList.get(activePart);
		// A handler is created and cached only when the part's site has a page, because the close
		// listener is registered on that page. Otherwise nothing is cached and null may be
		// returned.
		if (handler == null && activePart.getSite().getPage() != null) {
			handler = createGlobalActionHandler();
			handlerList.put(activePart, handler);
			// Remove the handler from the list when activated diagram closes.
			activePart.getSite().getPage().addPartListener(new PartListenerAdapter() {
				public void partClosed(IWorkbenchPart part) {
					// Parts are matched by identity. The listener removes itself after dropping
					// the entry, so no listener outlives the part it watches.
					if (part == activePart) {
						handlerList.remove(part);
						activePart.getSite().getPage().removePartListener(this);
					}
				}
			});
		}
		return handler;
	}

	/**
	 * Called at most once per open part. The result is reused until that part closes.
	 */
	protected abstract IGlobalActionHandler createGlobalActionHandler();

}
