// Stand-in for GMF's ContributionItemService: builds popup menus from extension point
// org.eclipse.gmf.runtime.common.ui.services.action.contributionItemProviders: each provider's popupContribution (whose criteria -
// popupStructuredContributionCriteria objectClass, objectCount, policy - fit the selection) adds its popupMenu, popupAction,
// popupGroup and popupSeparator items at their paths ("/group" or "/menu/group") and removes its popupPredefinedItem ids
package org.eclipse.gmf.runtime.common.ui.services.action.contributionitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gmf.runtime.common.ui.action.IDisposableAction;
import org.eclipse.gmf.runtime.common.ui.util.IWorkbenchPartDescriptor;
import org.eclipse.gmf.runtime.common.ui.util.WorkbenchPartDescriptor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.framework.Bundle;

public class ContributionItemService {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.action.contributionItemProviders";

	private static final ContributionItemService INSTANCE = new ContributionItemService();

	private List<Object[]> providers;
	private final Map<IMenuManager, List<IDisposableAction>> madeActions = new WeakHashMap<>();

	public static ContributionItemService getInstance() {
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
						providers.add(new Object[] { e.createExecutableExtension("class"), e });
					} catch (CoreException | ClassCastException ex) {
						Platform.getLog(ContributionItemService.class).error("Contribution item provider not loaded", ex);
					}
				}
			}
		}
		return providers;
	}

	public void contributeToPopupMenu(IMenuManager popupMenu, IWorkbenchPart workbenchPart) {
		List<IDisposableAction> old = madeActions.remove(popupMenu);
		if (old != null) {
			old.forEach(IDisposableAction::dispose);
		}
		List<IDisposableAction> made = new ArrayList<>();
		madeActions.put(popupMenu, made);
		ISelection selection = workbenchPart.getSite().getSelectionProvider() == null ? null
				: workbenchPart.getSite().getSelectionProvider().getSelection();
		IWorkbenchPartDescriptor partDescriptor = new WorkbenchPartDescriptor(workbenchPart.getSite().getId(), workbenchPart.getClass(),
				workbenchPart.getSite().getPage());
		for (Object[] p : getProviders()) {
			AbstractContributionItemProvider provider = (AbstractContributionItemProvider) p[0];
			IConfigurationElement config = (IConfigurationElement) p[1];
			for (IConfigurationElement contribution : config.getChildren("popupContribution")) {
				if (!contributionApplies(contribution, popupMenu, selection)) {
					continue;
				}
				for (IConfigurationElement item : contribution.getChildren()) {
					contribute(provider, item, popupMenu, partDescriptor, made);
				}
			}
		}
	}

	private boolean contributionApplies(IConfigurationElement contribution, IMenuManager popupMenu, ISelection selection) {
		String menuClass = contribution.getAttribute("class");
		if (menuClass != null && !isInstance(popupMenu, menuClass, contribution)) {
			return false;
		}
		IConfigurationElement[] criteria = contribution.getChildren("popupStructuredContributionCriteria");
		if (criteria.length == 0) {
			return true;
		}
		for (IConfigurationElement c : criteria) {
			if (criteriaFit(c, selection)) {
				return true;
			}
		}
		return false;
	}

	private boolean criteriaFit(IConfigurationElement c, ISelection selection) {
		List<?> elements = selection instanceof IStructuredSelection ss ? ss.toList() : List.of();
		String count = c.getAttribute("objectCount");
		if (count != null) {
			if ("+".equals(count) && elements.isEmpty() || "1".equals(count) && elements.size() != 1
					|| count.matches("\\d+") && elements.size() != Integer.parseInt(count)) {
				return false;
			}
		}
		String objectClass = c.getAttribute("objectClass");
		if (objectClass != null) {
			for (Object o : elements) {
				if (!isInstance(o, objectClass, c)) {
					return false;
				}
			}
		}
		if (c.getAttribute("policyClass") != null || c.getAttribute("policy") != null) {
			try {
				Object policy = c.createExecutableExtension(c.getAttribute("policyClass") != null ? "policyClass" : "policy");
				if (policy instanceof IPopupMenuContributionPolicy pol && !pol.appliesTo(selection, c)) {
					return false;
				}
			} catch (CoreException e) {
				return false;
			}
		}
		return true;
	}

	private static boolean isInstance(Object o, String className, IConfigurationElement config) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getName().equals(className)) {
				return true;
			}
			for (Class<?> i : c.getInterfaces()) {
				if (implementsNamed(i, className)) {
					return true;
				}
			}
		}
		try {
			Bundle bundle = Platform.getBundle(config.getContributor().getName());
			return bundle != null && bundle.loadClass(className).isInstance(o);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static boolean implementsNamed(Class<?> i, String className) {
		if (i.getName().equals(className)) {
			return true;
		}
		for (Class<?> s : i.getInterfaces()) {
			if (implementsNamed(s, className)) {
				return true;
			}
		}
		return false;
	}

	private void contribute(AbstractContributionItemProvider provider, IConfigurationElement item, IMenuManager popupMenu,
			IWorkbenchPartDescriptor partDescriptor, List<IDisposableAction> made) {
		String id = item.getAttribute("id");
		String path = item.getAttribute("path");
		switch (item.getName()) {
		case "popupMenu" -> {
			IMenuManager menu = provider.getMenuManager(id, partDescriptor);
			if (menu != null && popupMenu.findUsingPath(id) == null) {
				add(popupMenu, path, menu);
			}
		}
		case "popupAction" -> {
			IAction action = provider.getAction(id, partDescriptor);
			if (action != null) {
				if (action instanceof IDisposableAction d) {
					d.init();
					made.add(d);
				}
				add(popupMenu, path, new org.eclipse.jface.action.ActionContributionItem(action));
			}
		}
		case "popupGroup" -> add(popupMenu, path, Boolean.parseBoolean(item.getAttribute("separator")) ? new Separator(id) : new GroupMarker(id));
		case "popupSeparator" -> add(popupMenu, path, new Separator(id));
		case "popupPredefinedItem" -> {
			if (Boolean.parseBoolean(item.getAttribute("remove"))) {
				IContributionManager manager = manager(popupMenu, path);
				if (manager != null) {
					manager.remove(id);
				}
			}
		}
		default -> {
		}
		}
	}

	private static IContributionManager manager(IMenuManager popupMenu, String path) {
		if (path == null) {
			return popupMenu;
		}
		String p = path.startsWith("/") ? path.substring(1) : path;
		int slash = p.lastIndexOf('/');
		if (slash < 0) {
			return popupMenu;
		}
		IMenuManager sub = popupMenu.findMenuUsingPath(p.substring(0, slash));
		return sub != null ? sub : popupMenu;
	}

	private static void add(IMenuManager popupMenu, String path, IContributionItem item) {
		IContributionManager manager = manager(popupMenu, path);
		String p = path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
		String group = p.contains("/") ? p.substring(p.lastIndexOf('/') + 1) : p;
		if (!group.isEmpty() && manager.find(group) != null) {
			manager.appendToGroup(group, item);
		} else {
			manager.add(item);
		}
	}
}
