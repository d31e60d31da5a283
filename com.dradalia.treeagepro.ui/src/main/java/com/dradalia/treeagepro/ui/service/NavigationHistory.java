package com.dradalia.treeagepro.ui.service;

/**
 * Bounded back/forward history of entries, kept as a doubly linked list around the current entry.
 */
public class NavigationHistory<T> {

  /**
   * Null while the history is empty; getCurrent() throws NullPointerException in that state.
   */
  private HistoryEntry<T> currentEditor = null;

  public static final int HISTORY_SIZE = 10;

  public void addEntry(T e) {
    HistoryEntry<T> newEntry = new HistoryEntry<>(e);
    if (currentEditor != null) {
      // Adding the entry that is already current is a no-op, so repeated activations of one entry
      // make only one entry.
      if (currentEditor.eRef.equals(e)) {
        return;
      }
      // Linking the new entry after the current one cuts off any forward history, which is no
      // longer reachable.
      newEntry.prev = currentEditor;
      currentEditor.next = newEntry;
    }
    currentEditor = newEntry;

    // new entry added. If the history grew too long, trim the oldest
    HistoryEntry<T> first = currentEditor;
    // Walks HISTORY_SIZE steps back from the newest entry. With 11 entries, first lands on the
    // oldest and is cut off, which keeps 10.
    for (int i = 0; i < HISTORY_SIZE && first != null; i++, first = first.prev) {
    }

    // first now is the 10th consecutive prev entry from the last added, or null
    if (first != null) {
      // first.next is never null here, because first was reached through prev links from the
      // current entry.
      first.next.prev = null;
      first.next = null;
    }
  }

  public void removeEntry(T e) {
    if (currentEditor == null) {
      return;
    }
    // Moves the current entry to its previous neighbour, or to its next one, before the other
    // occurrences of e are removed.
    if (e.equals(currentEditor.eRef)) {
      currentEditor = currentEditor.remove();
    }
    if (currentEditor == null) {
      return;
    }

    // The same element can occur several times. remove() hands back a neighbour still in the list,
    // and the loop goes on from there.
    for (HistoryEntry<T> h = currentEditor.getFirst(); h != null; h = h.next) {
      if (h.eRef.equals(e)) {
        h = h.remove();
      }
    }

    // remove duplicates
    HistoryEntry<T> h = currentEditor.getFirst();
    // Removals can leave equal entries side by side. For example, A B A with B removed gives A A.
    // h stays put after a removal so the new neighbour is compared too.
    while (h != null && h.next != null) {
      if (h.eRef.equals(h.next.eRef)) {
        if (currentEditor == h.next) {
          // duplicate entries may be next to each other after removeEntry, a duplicates removed
          // entry should not point to the "removed" one, so if the latter is current, redirect to
          // former.
          currentEditor = h;
        }
        h.next.remove();
      } else {
        h = h.next;
      }
    }
  }

  public T getCurrent() {
    return currentEditor.eRef;
  }

  public boolean canGoForward() {
    if (currentEditor == null || currentEditor.next == null) {
      return false;
    }
    return true;
  }

  public boolean canGoBack() {
    if (currentEditor == null || currentEditor.prev == null) {
      return false;
    }
    return true;
  }

  /**
   * selects the next element in history. It is a no-op if there is no forward history available.
   */
  public void forward() {
    if (!canGoForward()) {
      return;
    }
    currentEditor = currentEditor.next;
  }

  /** goes to previous element in history. No-op if there is no backward history available */
  public void back() {
    if (!canGoBack()) {
      return;
    }
    currentEditor = currentEditor.prev;
  }

  private static class HistoryEntry<T> {
    private HistoryEntry<T> prev;
    private HistoryEntry<T> next;
    private final T eRef;

    HistoryEntry(T f) {
      this.eRef = f;
    }

    /**
     * @return the neighbouring entry that takes this one's place. Null if the result is empty
     */
    HistoryEntry<T> remove() {
      // redirect to whatever previous element exists. If not available, than the next one, if
      // available, else null
      if (prev != null) {
        prev.next = next;
        if (next != null) {
          next.prev = prev;
        }
        return prev;
      } else if (next != null) {
        next.prev = null;
        return next;
      } else {
        return null;
      }
    }

    /**
     * Returns the oldest entry reachable through prev links.
     */
    HistoryEntry<T> getFirst() {
      HistoryEntry<T> first = this;
      while (first.prev != null) {
        first = first.prev;
      }
      return first;
    }
  }
}
