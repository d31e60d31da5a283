// Stand-in for GMF's clipboard support registry: the support of a package from extension point
// org.eclipse.gmf.runtime.emf.clipboard.core.clipboardSupport (elements with nsURI and class of an IClipboardSupportFactory)
package org.eclipse.gmf.runtime.emf.clipboard.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.runtime.notation.providers.internal.copypaste.NotationClipboardOperationHelper;

public final class ClipboardSupportManager {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.emf.clipboard.core.clipboardSupport";

	private static final IClipboardSupport DEFAULT = new NotationClipboardOperationHelper();
	private static Map<String, IClipboardSupportFactory> factories;

	private ClipboardSupportManager() {
	}

	private static synchronized Map<String, IClipboardSupportFactory> factories() {
		if (factories == null) {
			factories = new HashMap<>();
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
					if (e.getAttribute("nsURI") != null && e.getAttribute("class") != null) {
						try {
							factories.put(e.getAttribute("nsURI"), (IClipboardSupportFactory) e.createExecutableExtension("class"));
						} catch (CoreException | ClassCastException ex) {
							Platform.getLog(ClipboardSupportManager.class).error("Clipboard support not loaded", ex);
						}
					}
				}
			}
		}
		return factories;
	}

	public static IClipboardSupport getClipboardSupport(EPackage ePackage) {
		IClipboardSupportFactory factory = ePackage == null ? null : factories().get(ePackage.getNsURI());
		IClipboardSupport support = factory == null ? null : factory.newClipboardSupport(ePackage);
		return support != null ? support : DEFAULT;
	}
}
