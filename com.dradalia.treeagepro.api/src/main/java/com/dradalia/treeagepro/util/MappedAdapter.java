/*
 * Adapts a map entry: each getAdapter call looks the key up anew and returns the value only when
 * it is an instance of the requested type, otherwise null.
 */
package com.dradalia.treeagepro.util;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

public final class MappedAdapter implements IAdaptable {

	private final Map<?, ?> map;

	private final Object key;

	public MappedAdapter(Map<?, ?> map, Object key) {
		this.map = map;
		this.key = key;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		Object context = map.get(key);
		if (adapter.isInstance(context))
			return context;
		return null;
	}

}
