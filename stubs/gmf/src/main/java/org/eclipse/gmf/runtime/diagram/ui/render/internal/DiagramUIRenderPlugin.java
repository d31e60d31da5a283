// Stand-in for GMF's DiagramUIRenderPlugin: the plug-in under which render errors are logged (this stand-in bundle)
package org.eclipse.gmf.runtime.diagram.ui.render.internal;

import org.eclipse.core.runtime.Plugin;

public class DiagramUIRenderPlugin extends Plugin {
	private static final DiagramUIRenderPlugin INSTANCE = new DiagramUIRenderPlugin();

	public static DiagramUIRenderPlugin getInstance() {
		return INSTANCE;
	}

	public static String getPluginId() {
		return "org.eclipse.gmf.runtime.standin";
	}
}
