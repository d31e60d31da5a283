// Stand-in for GMF's GlobalActionHandlerService: finds the global action handler of a context among the providers of extension point
// org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders; a provider that lists action ids (attribute actionId
// of any element below it) serves only those
package org.eclipse.gmf.runtime.common.ui.services.action.global;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class GlobalActionHandlerService {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.action.globalActionHandlerProviders";

	private static final GlobalActionHandlerService INSTANCE = new GlobalActionHandlerService();

	private List<Object[]> providers;

	public static GlobalActionHandlerService getInstance() {
		return INSTANCE;
	}

	private synchronized List<Object[]> getProviders() {
		if (providers == null) {
			providers = new ArrayList<>();
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
					if (e.getAttribute("class") == null) {
						continue;
					}
					try {
						Set<String> ids = new HashSet<>();
						collectActionIds(e, ids);
						providers.add(new Object[] { e.createExecutableExtension("class"), ids });
					} catch (CoreException | ClassCastException ex) {
						Platform.getLog(GlobalActionHandlerService.class).error("Global action handler provider not loaded", ex);
					}
				}
			}
		}
		return providers;
	}

	private static void collectActionIds(IConfigurationElement e, Set<String> ids) {
		for (IConfigurationElement c : e.getChildren()) {
			if (c.getAttribute("actionId") != null) {
				ids.add(c.getAttribute("actionId"));
			}
			collectActionIds(c, ids);
		}
	}

	@SuppressWarnings("unchecked")
	public IGlobalActionHandler getGlobalActionHandler(IGlobalActionHandlerContext context) {
		for (Object[] p : getProviders()) {
			Set<String> ids = (Set<String>) p[1];
			if (!ids.isEmpty() && !ids.contains(context.getActionId())) {
				continue;
			}
			IGlobalActionHandler handler = ((AbstractGlobalActionHandlerProvider) p[0]).getGlobalActionHandler(context);
			if (handler != null) {
				return handler;
			}
		}
		return null;
	}
}
