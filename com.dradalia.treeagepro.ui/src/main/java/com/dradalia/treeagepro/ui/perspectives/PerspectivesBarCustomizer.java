package com.dradalia.treeagepro.ui.perspectives;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * Fits the window's perspective bar (the e4 perspective switcher) to the product: only the
 * product's perspectives stay on the bar, and the bar's "Customize..." menu item runs the product's
 * CustomizePerspectiveHandler (the platform command behind it is removed at start).
 */
public class PerspectivesBarCustomizer {

	private static final String PRODUCT_PERSPECTIVE_PREFIX = "com.dradalia.treeagepro."; //$NON-NLS-1$

	private final WorkbenchWindow window;

	public PerspectivesBarCustomizer(WorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Closes the perspectives of other products (restored from an earlier workspace state) in the
	 * window's page, so they drop off the bar. The active perspective is kept.
	 */
	public void customize() {
		if (window == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return;
		}
		IPerspectiveDescriptor active = page.getPerspective();
		for (IPerspectiveDescriptor perspective : page.getOpenPerspectives()) {
			if (perspective != active && !perspective.getId().startsWith(PRODUCT_PERSPECTIVE_PREFIX)) {
				page.closePerspective(perspective, false, false);
			}
		}
	}

	/**
	 * The switcher builds a new pop-up menu (its data is the perspective) on each right click; the
	 * first item is "Customize...". When such a menu is shown, that item is re-pointed at the
	 * product's handler.
	 */
	public void customizePopupMenu(ToolBar toolBar) {
		Listener showFilter = event -> {
			if (event.widget instanceof Menu menu && menu.getShell() == toolBar.getShell()) {
				menuShown(event);
			}
		};
		toolBar.getDisplay().addFilter(SWT.Show, showFilter);
		toolBar.addDisposeListener(e -> e.display.removeFilter(SWT.Show, showFilter));
	}

	private void menuShown(Event event) {
		if (!(event.widget instanceof Menu menu) || !(menu.getData() instanceof MPerspective) || menu.getItemCount() == 0) {
			return;
		}
		MenuItem customizeItem = menu.getItem(0);
		for (Listener listener : customizeItem.getListeners(SWT.Selection)) {
			customizeItem.removeListener(SWT.Selection, listener);
		}
		customizeItem.addListener(SWT.Selection, e -> {
			try {
				IHandlerService handlerService = window.getService(IHandlerService.class);
				new CustomizePerspectiveHandler().execute(new ExecutionEvent(null, Map.of(), null, handlerService.getCurrentState()));
			} catch (ExecutionException ex) {
				LoggingUtil.getLog().error("", ex);
			}
		});
	}
}
