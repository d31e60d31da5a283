package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Filtering content provider that can filter based on object predicate.
 *
 */
public class FilteringContentProvider implements IStructuredContentProvider {
  //**************************************************************************
  // Fields
  //**************************************************************************

  private final IStructuredContentProvider delegate;
  /**
   * A raw Guava predicate. Null means no filtering.
   */
  private Predicate predicate;

  //**************************************************************************
  // Construction
  //**************************************************************************

  /**
   * Creates a filtering content provider.
   *
   * @param delegate the delegate content provider.
   */
  public FilteringContentProvider(IStructuredContentProvider delegate) {
    // Checked only when assertions are enabled. Otherwise a null delegate fails on first use.
    assert delegate != null : ("Null delegate content provider");
    this.delegate = delegate;
  }

  //**************************************************************************
  // Implementation
  //**************************************************************************

  @Override
  public Object[] getElements(final Object inputElement) {
    final Object[] superElements = delegate.getElements(inputElement);
    // Check for null predicate and empty elements.
    if (superElements.length > 0 && this.predicate != null) {
      // Collections2.filter gives a live view, and toArray copies the kept elements. For example,
      // 5 elements with 2 passing yield a new array of length 2.
      return Collections2.filter(Arrays.asList(superElements), this.predicate).toArray();
    }
    return superElements;
  }

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    // Lifecycle calls are passed straight to the delegate.
    delegate.inputChanged(viewer, oldInput, newInput);
  }

  @Override
  public void dispose() {
    delegate.dispose();
  }

  /**
   * Sets the filtering predicate.
   * @param predicate the predicate to filter elements.
   */
  public void setFilter(final Predicate predicate) {
    // Takes effect only the next time the viewer asks for elements, such as on refresh.
    this.predicate = predicate;
  }
}
