/*
 * Orders adaptable objects by adapting both to the key type and handing the two adapters to the
 * delegate comparator.
 */
package com.dradalia.treeagepro.util;

import java.util.Comparator;

import org.eclipse.core.runtime.IAdaptable;

public class AdapterComparator<T extends IAdaptable, E> implements Comparator<T> {
  private final Class<E> key;
  private final Comparator<E> delegate;

  public AdapterComparator(Class<E> key, Comparator<E> delegate) {
    this.key = key;
    this.delegate = delegate;
  }

  @Override
  public int compare(T l, T r) {
    return delegate.compare(l.getAdapter(key), r.getAdapter(key));
  }
}
