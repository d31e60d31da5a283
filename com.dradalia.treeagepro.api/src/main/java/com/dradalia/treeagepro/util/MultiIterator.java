/*
 * Chains the iterators of a collection of iterables into one sequence, in collection order.
 */
package com.dradalia.treeagepro.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class MultiIterator<E> implements Iterator<E> {
  private Iterator<? extends Iterable<E>> iterables;
  private Iterator<E> current;

  public MultiIterator(Collection<? extends Iterable<E>> parent) {
    iterables = parent.iterator();
  }

  @Override
  public boolean hasNext() {
    // Skips empty iterables. For [[], [1], []], the first call moves past the empty list and stops
    // at 1.
    while (current == null || !current.hasNext()) {
      if (!iterables.hasNext()) {
        return false;
      }
      current = iterables.next().iterator();
    }

    return true;
  }

  @Override
  public E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }

    return current.next();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
