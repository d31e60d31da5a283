// Stand-in for GMF's DiagramEventBroker: after each commit on an editing domain, hands each change to the listeners of its notifier
// (changes of a view's styles and bounds also go to the view's listeners)
package org.eclipse.gmf.runtime.diagram.core.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.service.ProviderRegistry;
import org.eclipse.gmf.runtime.diagram.core.services.eventbroker.CreateDiagramEventBrokerOperation;
import org.eclipse.gmf.runtime.notation.View;

public class DiagramEventBroker extends ResourceSetListenerImpl {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.diagram.core.diagramEventBrokerProviders";

	private static final Map<TransactionalEditingDomain, DiagramEventBroker> BROKERS = new WeakHashMap<>();
	private static final ProviderRegistry PROVIDERS = new ProviderRegistry(EXTENSION_POINT);

	/** Listeners by notifier, then by feature (null = every feature). */
	private final Map<EObject, Map<EStructuralFeature, List<NotificationListener>>> listeners = new HashMap<>();

	protected DiagramEventBroker() {
		super(NotificationFilter.NOT_TOUCH);
	}

	public static synchronized DiagramEventBroker getInstance(TransactionalEditingDomain domain) {
		DiagramEventBroker broker = BROKERS.get(domain);
		if (broker == null) {
			broker = (DiagramEventBroker) PROVIDERS.executeFirst(new CreateDiagramEventBrokerOperation(domain));
			if (broker == null) {
				broker = new DiagramEventBroker();
			}
			domain.addResourceSetListener(broker);
			BROKERS.put(domain, broker);
		}
		return broker;
	}

	public static synchronized void stopListening(TransactionalEditingDomain domain) {
		DiagramEventBroker broker = BROKERS.remove(domain);
		if (broker != null) {
			domain.removeResourceSetListener(broker);
		}
	}

	public synchronized void addNotificationListener(EObject target, NotificationListener listener) {
		addNotificationListener(target, null, listener);
	}

	public synchronized void addNotificationListener(EObject target, EStructuralFeature feature, NotificationListener listener) {
		if (target == null) {
			return;
		}
		List<NotificationListener> list = listeners.computeIfAbsent(target, t -> new HashMap<>()).computeIfAbsent(feature, f -> new ArrayList<>());
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void removeNotificationListener(EObject target, NotificationListener listener) {
		removeNotificationListener(target, null, listener);
	}

	public synchronized void removeNotificationListener(EObject target, EStructuralFeature feature, NotificationListener listener) {
		Map<EStructuralFeature, List<NotificationListener>> byFeature = listeners.get(target);
		if (byFeature != null) {
			List<NotificationListener> list = byFeature.get(feature);
			if (list != null) {
				list.remove(listener);
				if (list.isEmpty()) {
					byFeature.remove(feature);
				}
			}
			if (byFeature.isEmpty()) {
				listeners.remove(target);
			}
		}
	}

	/**
	 * Changes reach listeners here only after their transaction commits. GMF's broker also has
	 * pre-commit listeners, which it tells of changes before the commit.
	 */
	@Override
	public boolean isPostcommitOnly() {
		return true;
	}

	@Override
	public void resourceSetChanged(ResourceSetChangeEvent event) {
		for (Object o : event.getNotifications()) {
			handleNotification((Notification) o);
		}
	}

	/** Delivers one change to the listeners of its notifier, and to those of the view that holds a changed style or bound. */
	protected void handleNotification(Notification notification) {
		if (!(notification.getNotifier() instanceof EObject notifier)) {
			return;
		}
		List<NotificationListener> targets = getInterestedListeners(notifier, notification.getFeature());
		if (!(notifier instanceof View)) {
			for (EObject c = notifier.eContainer(); c != null; c = c.eContainer()) {
				if (c instanceof View) {
					for (NotificationListener l : getInterestedListeners(c, null)) {
						if (!targets.contains(l)) {
							targets.add(l);
						}
					}
					break;
				}
			}
		}
		for (NotificationListener l : targets) {
			l.notifyChanged(notification);
		}
	}

	private synchronized List<NotificationListener> getInterestedListeners(EObject notifier, Object feature) {
		List<NotificationListener> result = new ArrayList<>();
		Map<EStructuralFeature, List<NotificationListener>> byFeature = listeners.get(notifier);
		if (byFeature != null) {
			List<NotificationListener> all = byFeature.get(null);
			if (all != null) {
				result.addAll(all);
			}
			if (feature != null) {
				List<NotificationListener> some = byFeature.get(feature);
				if (some != null) {
					for (NotificationListener l : some) {
						if (!result.contains(l)) {
							result.add(l);
						}
					}
				}
			}
		}
		return result;
	}

	/** The listeners kept for after-commit delivery. */
	protected ListenersMap getPostCommitListenersMap() {
		return new ListenersMap();
	}

	/** A view of the listeners by notifier. */
	public class ListenersMap {
		public Set getAllListeners(Object notifier) {
			synchronized (DiagramEventBroker.this) {
				Set<NotificationListener> result = new LinkedHashSet<>();
				Map<EStructuralFeature, List<NotificationListener>> byFeature = listeners.get(notifier);
				if (byFeature != null) {
					byFeature.values().forEach(result::addAll);
				}
				return result;
			}
		}
	}
}
