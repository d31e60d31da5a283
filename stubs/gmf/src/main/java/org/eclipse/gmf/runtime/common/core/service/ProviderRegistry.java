// Stand-in for GMF's service machinery: reads the providers of one extension point and hands operations to them
package org.eclipse.gmf.runtime.common.core.service;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/** Providers are the elements with a {@code class} attribute; a {@code Priority name="..."} child orders them (Highest first). */
public class ProviderRegistry {
	private static final List<String> PRIORITIES = List.of("highest", "high", "medium", "low", "lowest");

	private final String extensionPoint;
	private List<IProvider> providers;

	public ProviderRegistry(String extensionPoint) {
		this.extensionPoint = extensionPoint;
	}

	public synchronized List<IProvider> getProviders() {
		if (providers == null) {
			providers = new ArrayList<>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				List<IConfigurationElement> elements = new ArrayList<>();
				for (IConfigurationElement e : registry.getConfigurationElementsFor(extensionPoint)) {
					if (e.getAttribute("class") != null) {
						elements.add(e);
					}
				}
				elements.sort((a, b) -> Integer.compare(priority(a), priority(b)));
				for (IConfigurationElement e : elements) {
					try {
						providers.add((IProvider) e.createExecutableExtension("class"));
					} catch (CoreException | ClassCastException ex) {
						Platform.getLog(ProviderRegistry.class).error("Provider not loaded from " + extensionPoint, ex);
					}
				}
			}
		}
		return providers;
	}

	private static int priority(IConfigurationElement e) {
		for (IConfigurationElement p : e.getChildren("Priority")) {
			int i = PRIORITIES.indexOf(String.valueOf(p.getAttribute("name")).toLowerCase());
			if (i >= 0) {
				return i;
			}
		}
		return 2;
	}

	/** The result of the first provider that provides the operation and gives a non-null answer. */
	public Object executeFirst(IOperation operation) {
		for (IProvider p : getProviders()) {
			if (p.provides(operation)) {
				Object result = operation.execute(p);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/** The results of every provider that provides the operation. */
	public List<Object> executeAll(IOperation operation) {
		List<Object> results = new ArrayList<>();
		for (IProvider p : getProviders()) {
			if (p.provides(operation)) {
				Object result = operation.execute(p);
				if (result != null) {
					results.add(result);
				}
			}
		}
		return results;
	}
}
