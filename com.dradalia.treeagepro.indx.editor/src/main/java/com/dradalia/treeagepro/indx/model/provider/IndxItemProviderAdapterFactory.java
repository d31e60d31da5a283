/*
 * Supplies the edit-time adapters for the influence diagram model: each request for a node, arc or
 * container adapter returns one IndxElementItemProvider per model class, created on first use and
 * then reused for every instance of that class. adapt routes requests through the generated switch
 * in IndxAdapterFactory and keeps the result only when it implements the requested interface.
 * Change notifications go to this factory's own listeners and then up to any parent composed
 * factory, and dispose releases whichever providers were created.
 */
package com.dradalia.treeagepro.indx.model.provider;

import com.dradalia.treeagepro.indx.model.util.IndxAdapterFactory;

import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.provider.ChangeNotifier;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.INotifyChangedListener;

/**
 * Item providers for the influence diagram model; the influence diagram editor hands it to the Properties view, which
 * shows the attributes of the selected node or arc.
 */
public class IndxItemProviderAdapterFactory extends IndxAdapterFactory implements ComposeableAdapterFactory, IChangeNotifier, IDisposable {

	/**
	 * Stays null until a composed factory adopts this one, and while it is null this factory acts
	 * as its own root.
	 */
	protected ComposedAdapterFactory parentAdapterFactory;

	protected IChangeNotifier changeNotifier = new ChangeNotifier();

	/**
	 * isFactoryForType accepts these two interfaces in addition to the model types accepted by the
	 * superclass.
	 */
	protected List<Object> supportedTypes = List.of(IItemLabelProvider.class, IItemPropertySource.class);

	/**
	 * One provider per class, as each caches the property descriptors of its class.
	 */
	protected IndxElementItemProvider influenceNodeItemProvider;

	protected IndxElementItemProvider influenceArcItemProvider;

	protected IndxElementItemProvider containerItemProvider;

	@Override
	public Adapter createInfluenceNodeAdapter() {
		// The provider is created here, when the first node needs an adapter, and the same
		// instance is returned for every later node.
		if (influenceNodeItemProvider == null) {
			influenceNodeItemProvider = new IndxElementItemProvider(this);
		}
		return influenceNodeItemProvider;
	}

	@Override
	public Adapter createInfluenceArcAdapter() {
		if (influenceArcItemProvider == null) {
			influenceArcItemProvider = new IndxElementItemProvider(this);
		}
		return influenceArcItemProvider;
	}

	@Override
	public Adapter createContainerAdapter() {
		if (containerItemProvider == null) {
			containerItemProvider = new IndxElementItemProvider(this);
		}
		return containerItemProvider;
	}

	@Override
	public ComposeableAdapterFactory getRootAdapterFactory() {
		// Walks up the chain of parent factories, so nested composed factories all report the same
		// top-level factory.
		return parentAdapterFactory == null ? this : parentAdapterFactory.getRootAdapterFactory();
	}

	@Override
	public void setParentAdapterFactory(ComposedAdapterFactory parentAdapterFactory) {
		this.parentAdapterFactory = parentAdapterFactory;
	}

	@Override
	public boolean isFactoryForType(Object type) {
		return supportedTypes.contains(type) || super.isFactoryForType(type);
	}

	@Override
	public Adapter adapt(Notifier notifier, Object type) {
		// Passes this factory, not the requested interface, as the type, so a notifier gets one
		// adapter from this factory whichever interface is asked for.
		return super.adapt(notifier, this);
	}

	@Override
	public Object adapt(Object object, Object type) {
		if (isFactoryForType(type)) {
			Object adapter = super.adapt(object, type);
			// For a Class type the adapter must implement it: asking for IItemPropertySource
			// returns the provider only if it is one, otherwise null.
			if (!(type instanceof Class<?>) || (((Class<?>) type).isInstance(adapter))) {
				return adapter;
			}
		}
		return null;
	}

	@Override
	public void addListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.addListener(notifyChangedListener);
	}

	@Override
	public void removeListener(INotifyChangedListener notifyChangedListener) {
		changeNotifier.removeListener(notifyChangedListener);
	}

	@Override
	public void fireNotifyChanged(Notification notification) {
		// Local listeners hear the change first, then the parent forwards it, so views registered
		// on the root also see it.
		changeNotifier.fireNotifyChanged(notification);
		if (parentAdapterFactory != null) {
			parentAdapterFactory.fireNotifyChanged(notification);
		}
	}

	@Override
	public void dispose() {
		// Null checks skip providers that were never requested, since creation is lazy.
		if (influenceNodeItemProvider != null) influenceNodeItemProvider.dispose();
		if (influenceArcItemProvider != null) influenceArcItemProvider.dispose();
		if (containerItemProvider != null) containerItemProvider.dispose();
	}
}
