/*
 * Yields only the base elements that the subclass's accept admits, looking ahead by one element.
 * hasNext pulls from the base until a match and parks it. next hands the parked element out and
 * clears the flag.
 */
package com.dradalia.treeagepro.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class FilteredIterator<E> implements Iterator<E> {
  private final Iterator<?> baseIterator;
  private Object nextObject;
  private boolean nextObjectValid;

  public FilteredIterator(Iterator<?> base) {
    this.baseIterator = base;
  }

  @Override
  public boolean hasNext() {
    // The flag keeps repeated hasNext calls from pulling past, and so losing, an accepted element.
    if (nextObjectValid) {
      return true;
    }

    while (baseIterator.hasNext()) {
      nextObject = baseIterator.next();
      if (accept(nextObject)) {
        nextObjectValid = true;
        return true;
      }
    }

    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public E next() {
    if (!hasNext()) {
      // Exhaustion is signalled with NoSuchElementException.
      throw new NoSuchElementException();
    }

    nextObjectValid = false;
    /*
     * unchecked cast: accept() is expected to admit only instances of E.
     */
    return (E) nextObject;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  protected abstract boolean accept(Object o);
}
