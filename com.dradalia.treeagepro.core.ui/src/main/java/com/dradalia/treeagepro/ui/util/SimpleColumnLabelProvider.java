package com.dradalia.treeagepro.ui.util;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * ColumnLabelProvider that makes use of generics.
 *
 * @param <T> Type of the object involved in obtaining the column text.
 */
public final class SimpleColumnLabelProvider<T> extends ColumnLabelProvider {

  private final Function<T, String> function;

  /**
   * Ctor
   * @param function Function that is capable of obtaining the column text.
   */
  public SimpleColumnLabelProvider(Function<T, String> function) {
    super();
    this.function = function;
  }

  /**
   * The cast is unchecked; an element of another type fails only when function uses it as T.
   */
  @SuppressWarnings("unchecked")
  @Override
  public String getText(Object element) {
    return function.apply((T) element);
  }
}
