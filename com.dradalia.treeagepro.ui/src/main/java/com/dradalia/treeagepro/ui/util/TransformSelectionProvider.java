/*
 * Presents another provider's selection in a different form. Reads pass the target's selection
 * through transformFrom, writes pass through transformTo before reaching the target, and
 * subclasses supply both conversions. Listeners are never registered directly; each one is wrapped
 * so the target's events reach it with a converted selection, and a map from listener to wrapper
 * lets removal find the same wrapper.
 */
package com.dradalia.treeagepro.ui.util;

import java.util.HashMap;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Transform one selection provider into another
 * 
 * 
 */
public abstract class TransformSelectionProvider implements
		ISelectionProvider {

	/**
	 * Provider that actually holds the selection; every call here delegates to it.
	 */
	private final ISelectionProvider targetProvider;
	
	/**
	 * Map for transformation of listeners
	 */
	private final HashMap<ISelectionChangedListener, ISelectionChangedListener> listenersMap = new HashMap<ISelectionChangedListener, ISelectionChangedListener>();

	/**
	 * Constructor
	 * 
	 * @param targetProvider
	 */
	public TransformSelectionProvider(ISelectionProvider targetProvider) {
		this.targetProvider = targetProvider;
	}

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		// An existing wrapper is reused, so adding the same listener twice hands the same wrapper
		// object to the target, while one removal drops it from the map.
		ISelectionChangedListener newListener = listenersMap.get(listener);
		if (newListener == null) {
			newListener = new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// The new event keeps the target as its source rather than this provider; only
					// the selection is converted.
					listener.selectionChanged(new SelectionChangedEvent(event
							.getSelectionProvider(), transformFrom(event
							.getSelection())));
				}
			};
			listenersMap.put(listener, newListener);
		}
		targetProvider.addSelectionChangedListener(newListener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		// Removing a listener that was never added, or removing it a second time, finds no wrapper
		// and leaves the target untouched.
		ISelectionChangedListener newListener = listenersMap.remove(listener);
		if (newListener != null) {
			targetProvider.removeSelectionChangedListener(newListener);
		}
	}

	@Override
	public ISelection getSelection() {
		return transformFrom(targetProvider.getSelection());
	}

	@Override
	public void setSelection(ISelection selection) {
		targetProvider.setSelection(transformTo(selection));
	}

	/**
	 *
	 * @param selection
	 * @return selection that is the result of transformation of given selection
	 */
	protected abstract ISelection transformFrom(ISelection selection);

	/**
	 *
	 * @param selection
	 * @return selection that is the result of transformation of given selection
	 */
	protected abstract ISelection transformTo(ISelection selection);

}
