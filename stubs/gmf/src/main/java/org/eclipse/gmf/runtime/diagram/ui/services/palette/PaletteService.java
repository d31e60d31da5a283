// Stand-in for GMF's PaletteService: fills an editor's palette from extension point org.eclipse.gmf.runtime.diagram.ui.paletteProviders
// (providers whose editor id matches; contribution factoryClass; entries kind="drawer"|"tool"|"separator" with id, label, path)
package org.eclipse.gmf.runtime.diagram.ui.services.palette;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public final class PaletteService {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.diagram.ui.paletteProviders";

	private static final PaletteService INSTANCE = new PaletteService();

	public static PaletteService getInstance() {
		return INSTANCE;
	}

	public void contributeToPalette(IEditorPart editor, PaletteRoot root) {
		if (Platform.getExtensionRegistry() == null) {
			return;
		}
		String editorId = editor.getSite() == null ? null : editor.getSite().getId();
		// Providers are taken in registry order and their priority is not read, whereas GMF's
		// palette service orders providers by priority.
		for (IConfigurationElement provider : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (!appliesTo(provider, editorId)) {
				continue;
			}
			for (IConfigurationElement contribution : provider.getChildren("contribution")) {
				PaletteFactory factory = null;
				if (contribution.getAttribute("factoryClass") != null) {
					try {
						factory = (PaletteFactory) contribution.createExecutableExtension("factoryClass");
					} catch (CoreException | ClassCastException e) {
						Platform.getLog(PaletteService.class).error("Palette factory not loaded", e);
					}
				}
				for (IConfigurationElement entry : contribution.getChildren("entry")) {
					add(root, entry, factory);
				}
			}
		}
	}

	private static boolean appliesTo(IConfigurationElement provider, String editorId) {
		IConfigurationElement[] editors = provider.getChildren("editor");
		if (editors.length == 0) {
			return true;
		}
		for (IConfigurationElement e : editors) {
			if (editorId != null && editorId.equals(e.getAttribute("id"))) {
				return true;
			}
		}
		return false;
	}

	private static void add(PaletteRoot root, IConfigurationElement entry, PaletteFactory factory) {
		String id = entry.getAttribute("id");
		String label = entry.getAttribute("label");
		String kind = entry.getAttribute("kind");
		ImageDescriptor small = icon(entry, "small_icon");
		ImageDescriptor large = icon(entry, "large_icon");
		PaletteEntry made;
		// A stack entry becomes a drawer in this stub, whereas GMF builds a palette stack for it.
		// A template entry falls to the tool branch below, so the factory's getTemplate is never
		// asked.
		if ("drawer".equals(kind) || "stack".equals(kind)) {
			PaletteDrawer drawer = new PaletteDrawer(label, small);
			made = drawer;
		} else if ("separator".equals(kind)) {
			made = new PaletteSeparator(id);
		} else {
			final PaletteFactory f = factory;
			made = new ToolEntry(label, entry.getAttribute("description"), small, large) {
				@Override
				public Tool createTool() {
					return f == null ? null : f.createTool(id);
				}
			};
		}
		made.setId(id);
		container(root, entry.getAttribute("path")).add(made);
	}

	/** The container a path ("/drawerId/") names, else the root. */
	private static PaletteContainer container(PaletteRoot root, String path) {
		PaletteContainer current = root;
		if (path != null) {
			for (String segment : path.split("/")) {
				if (segment.isEmpty()) {
					continue;
				}
				PaletteContainer next = null;
				for (Object child : current.getChildren()) {
					if (child instanceof PaletteContainer c && segment.equals(c.getId())) {
						next = c;
					}
				}
				if (next == null) {
					break;
				}
				current = next;
			}
		}
		return current;
	}

	private static ImageDescriptor icon(IConfigurationElement entry, String attribute) {
		String path = entry.getAttribute(attribute);
		return path == null ? null : AbstractUIPlugin.imageDescriptorFromPlugin(entry.getContributor().getName(), path);
	}
}
