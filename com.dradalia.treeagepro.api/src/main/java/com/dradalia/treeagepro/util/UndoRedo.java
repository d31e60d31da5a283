/*
 * Keeps a bounded history around a current value. Older values sit on the undo deque and newer
 * ones on the redo deque, each with the nearest value at its front; undo and redo move current
 * between them.
 */
package com.dradalia.treeagepro.util;

import com.google.common.collect.Queues;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Deque;
import java.util.Objects;

public final class UndoRedo<A> {

  private final int maxSize;
  private final Deque<A> undo = Queues.newArrayDeque();
  private A current;
  private final Deque<A> redo = Queues.newArrayDeque();

  private UndoRedo(A current, int maxSize) {
    this.current = Objects.requireNonNull(current);
    this.maxSize = MathUtils.checkPositive(maxSize);
  }

  public static <A> UndoRedo<A> undoRedo(A initial, int maxSize) {
    return new UndoRedo<A>(initial, maxSize);
  }

  /**
   * @return true if undo occurred
   */
  public boolean undo() {
    if (undo.isEmpty()) {
      return false;
    } else {
      redo.addFirst(current);
      this.current = undo.removeFirst();
      return true;
    }
  }

  public boolean redo() {
    if (redo.isEmpty()) {
      return false;
    } else {
      undo.addFirst(current);
      this.current = redo.removeFirst();
      return true;
    }
  }

  public A current() {
    return current;
  }

  public void add(A newCurrent) {
    redo.clear();
    // Example: maxSize 2, current c, undo [b, a]: add(d) drops a, leaving undo [c, b] and current
    // d.
    if (undo.size() == maxSize) {
      undo.removeLast();
    }
    undo.addFirst(current);
    current = newCurrent;
  }
}
