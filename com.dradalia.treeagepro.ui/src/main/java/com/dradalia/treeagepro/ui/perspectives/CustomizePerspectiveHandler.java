package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.Perspective;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.dialogs.cpd.CustomizePerspectiveDialog;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;

/**
 * Opens the workbench's Customize Perspective dialog for the active perspective. The platform's own
 * customize command is removed at start (BindingsCustomizer keeps only the product's categories), so
 * the product runs the dialog from here; the dialog needs the window configurer, which the window
 * advisor hands over once the window exists.
 */
public class CustomizePerspectiveHandler extends AbstractHandler {

	private static IWorkbenchWindowConfigurer configurer;

	public static void setConfigurer(IWorkbenchWindowConfigurer windowConfigurer) {
		configurer = windowConfigurer;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		IWorkbenchPage page = window.getActivePage();
		if (configurer == null || !(page instanceof WorkbenchPage workbenchPage)) {
			return null;
		}
		if (!(workbenchPage.getPerspective() instanceof PerspectiveDescriptor descriptor) || workbenchPage.getCurrentPerspective() == null) {
			return null;
		}
		Perspective perspective = new Perspective(descriptor, workbenchPage.getCurrentPerspective(), workbenchPage);
		IEclipseContext context = window.getService(IEclipseContext.class);
		new CustomizePerspectiveDialog(configurer, perspective, context).open();
		return null;
	}

	@Override
	public boolean isEnabled() {
		return configurer != null;
	}
}
