package com.dradalia.model.tree.event;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EContentAdapter;

/**
 * Watches a whole tree document and hands its changes to the parts that show them:
 * <ul>
 * <li>the variables and Markov info listeners of a node, for changes of the node or of what it contains (not of its
 * child nodes);</li>
 * <li>the root's variables and Markov info listener, for changes outside every node (variables, tables, trackers,
 * ...);</li>
 * <li>the variables listeners, for changes of variables and of variable definitions;</li>
 * <li>the root preferences listener, for changes of the preferences sets;</li>
 * <li>the tree document proxy (when it is a change listener), for every change.</li>
 * </ul>
 * While the listeners run, {@link #getOnChangeNotification()} holds the change. A {@link HighlightNotification}
 * is no change: it goes to the info listeners that are {@link IHighlightListener}s.
 * <p>
 * {@link #addEObject} makes a change on behalf of analysis code: through the resource owner (the editor, which runs
 * it as a command) when there is one, else directly.
 */
public class TreeDocumentEventBroker extends EContentAdapter {

	/**
	 * A change to apply to the model, handed to the resource owner.
	 */
	public static class ChangeEObject extends Observable {
		public final EObject elementToEdit;
		public final EStructuralFeature feature;
		public final Object value;
		public final Object key;

		public ChangeEObject(EObject elementToEdit, EStructuralFeature feature, Object value, Object key) {
			this.elementToEdit = elementToEdit;
			this.feature = feature;
			this.value = value;
			this.key = key;
		}

		@Override
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	}

	private final Map<TreeNode, List<IChangeListener>> nodeListeners = new IdentityHashMap<>();
	private final List<IChangeListener> variablesListeners = new CopyOnWriteArrayList<>();
	private IChangeListener rootVariablesAndMarkovListener;
	private IChangeListener rootPreferencesListener;
	private Object treeDocumentProxy;
	private Observer resourceOwner;
	private Notification onChangeNotification;
	private long modificationStamp;

	public void addVariablesAndMarkovChangeListener(IChangeListener listener, TreeNode node) {
		List<IChangeListener> listeners = nodeListeners.computeIfAbsent(node, n -> new CopyOnWriteArrayList<>());
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeVariablesAndMarkovChangeListener(IChangeListener listener, TreeNode node) {
		List<IChangeListener> listeners = nodeListeners.get(node);
		if (listeners != null) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				nodeListeners.remove(node);
			}
		}
	}

	public void addRootVariablesAndMarkovChangeListener(IChangeListener listener) {
		rootVariablesAndMarkovListener = listener;
	}

	public void removeRootVariablesAndMarkovChangeListener() {
		rootVariablesAndMarkovListener = null;
	}

	public void clearVariablesAndMarkovChangeListeners() {
		nodeListeners.clear();
		rootVariablesAndMarkovListener = null;
	}

	public void addRootPreferencesChangeListener(IChangeListener listener) {
		rootPreferencesListener = listener;
	}

	public void removeRootPreferencesChangeListener() {
		rootPreferencesListener = null;
	}

	public void addVariablesListener(IChangeListener listener) {
		if (!variablesListeners.contains(listener)) {
			variablesListeners.add(listener);
		}
	}

	public void removeVariablesListener(IChangeListener listener) {
		variablesListeners.remove(listener);
	}

	/**
	 * The change being handed to the listeners, or <code>null</code> outside of that (or once a listener took it
	 * with {@link #getOnChangeNotificationThenRemove()}).
	 */
	public Notification getOnChangeNotification() {
		return onChangeNotification;
	}

	public Notification getOnChangeNotificationThenRemove() {
		Notification result = onChangeNotification;
		onChangeNotification = null;
		return result;
	}

	public void setResourceOwner(Observer owner) {
		resourceOwner = owner;
	}

	public void setTreeDocumentProxy(Object proxy) {
		treeDocumentProxy = proxy;
	}

	public long getModificationStamp() {
		return modificationStamp;
	}

	/**
	 * Sets, adds or replaces the value of the owner's feature: a collection replaces the contents of a many-valued
	 * feature, a key (an Integer index) replaces the element at that index, otherwise the value is added (many) or
	 * set (single).
	 */
	public void addEObject(EObject owner, EStructuralFeature feature, Object value, Object key) {
		ChangeEObject change = new ChangeEObject(owner, feature, value, key);
		if (resourceOwner != null) {
			change.addObserver(resourceOwner);
			change.notifyObservers(null);
		} else {
			apply(change);
		}
	}

	@SuppressWarnings("unchecked")
	private static void apply(ChangeEObject change) {
		if (!change.feature.isMany()) {
			change.elementToEdit.eSet(change.feature, change.value);
			return;
		}
		EList<Object> list = (EList<Object>) change.elementToEdit.eGet(change.feature);
		if (change.value instanceof Collection<?> values) {
			List<Object> copy = new ArrayList<>(values);
			list.clear();
			list.addAll(copy);
		} else if (change.key instanceof Integer index) {
			list.set(index, change.value);
		} else {
			list.add(change.value);
		}
	}

	@Override
	public void notifyChanged(Notification notification) {
		// keeps this adapter on every object of the document
		super.notifyChanged(notification);

		if (notification instanceof HighlightNotification) {
			Object element = Boolean.TRUE.equals(notification.getNewValue()) ? notification.getNotifier() : null;
			for (IChangeListener listener : infoListeners()) {
				if (listener instanceof IHighlightListener highlightListener) {
					highlightListener.onHighlight(element);
				}
			}
			return;
		}
		if (notification.isTouch() || notification.getEventType() == Notification.REMOVING_ADAPTER) {
			return;
		}

		modificationStamp++;
		Notification previous = onChangeNotification;
		onChangeNotification = notification;
		try {
			Object notifier = notification.getNotifier();
			TreeNode node = owningNode(notifier);
			if (node != null) {
				List<IChangeListener> listeners = nodeListeners.get(node);
				if (listeners != null) {
					fire(listeners);
				}
			} else if (rootVariablesAndMarkovListener != null) {
				fire(List.of(rootVariablesAndMarkovListener));
			}
			if (isVariablesChange(notification)) {
				fire(variablesListeners);
			}
			if (treeDocumentProxy instanceof IChangeListener proxy) {
				fire(List.of(proxy));
			}
			if (rootPreferencesListener != null && isPreferencesChange(notification)) {
				fire(List.of(rootPreferencesListener));
			}
		} finally {
			onChangeNotification = previous;
		}
	}

	private void fire(List<IChangeListener> listeners) {
		for (IChangeListener listener : listeners) {
			listener.onChange();
		}
	}

	private List<IChangeListener> infoListeners() {
		List<IChangeListener> result = new ArrayList<>();
		for (List<IChangeListener> listeners : nodeListeners.values()) {
			result.addAll(listeners);
		}
		if (rootVariablesAndMarkovListener != null && !result.contains(rootVariablesAndMarkovListener)) {
			result.add(rootVariablesAndMarkovListener);
		}
		return result;
	}

	/**
	 * The nearest node that is or holds the notifier.
	 */
	private static TreeNode owningNode(Object notifier) {
		for (EObject object = notifier instanceof EObject eObject ? eObject : null; object != null; object = object
				.eContainer()) {
			if (object instanceof TreeNode node) {
				return node;
			}
		}
		return null;
	}

	private static boolean isVariablesChange(Notification notification) {
		Object notifier = notification.getNotifier();
		Object feature = notification.getFeature();
		return notifier instanceof Variable || notifier instanceof VariableDefinition
				|| notification.getNewValue() instanceof Variable || notification.getOldValue() instanceof Variable
				|| feature == TreePackage.Literals.TREE_DOCUMENT__VARIABLES
				|| feature == TreePackage.Literals.TREE_NODE__DEFINITIONS;
	}

	private static boolean isPreferencesChange(Notification notification) {
		Object notifier = notification.getNotifier();
		Object feature = notification.getFeature();
		return notifier instanceof TreePreferencesSet || notifier instanceof Preference
				|| feature == TreePackage.Literals.TREE_DOCUMENT__ACTIVE_PREFERENCES_SET
				|| feature == TreePackage.Literals.TREE_DOCUMENT__PREFERENCE_SETS;
	}
}
