/*
 * Walks a base iterator of adaptable objects and returns each one's adapter for the key type.
 * hasNext and remove pass straight through to the base.
 */
package com.dradalia.treeagepro.util;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;

public class AdapterIterator<E> implements Iterator<E> {
  private final Iterator<IAdaptable> baseIterator;
  private final Class<E> key;

  public AdapterIterator(Iterator<IAdaptable> base, Class<E> key) {
    this.baseIterator = base;
    this.key = key;
  }

  @Override
  public boolean hasNext() {
    return baseIterator.hasNext();
  }

  @Override
  public E next() {
    return baseIterator.next().getAdapter(key);
  }

  @Override
  public void remove() {
    baseIterator.remove();
  }
}
