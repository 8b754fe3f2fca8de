/*
 * Keeps set semantics over an ArrayList: elements stay in insertion order, and duplicates are
 * rejected by a linear equals search.
 */
package lannolin;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListSet extends AbstractSet  {
  private final List items;

  public ListSet() {
    this(1);
  }

  public ListSet(int capacity) {
    this.items = new ArrayList(capacity);
  }

  public boolean add(Object element) {
    // The contains check keeps elements unique; adding an element already present returns false
    // and leaves the list unchanged.
    return this.items.contains(element) ? false : this.items.add(element);
  }

  /**
   * Since at most one equal copy is stored, removing the first match removes the element entirely.
   */
  public boolean remove(Object element) {
    return this.items.remove(element);
  }

  public final boolean contains(Object element) {
    return this.items.contains(element);
  }

  public final Object[] toArray() {
    return this.items.toArray();
  }

  public final Object[] toArray(Object[] a) {
    return this.items.toArray(a);
  }

  public final Iterator iterator() {
    return this.items.iterator();
  }

  public final int size() {
    return this.items.size();
  }

  public final boolean isEmpty() {
    return this.items.isEmpty();
  }

  public final boolean containsAll(Collection c) {
    return this.items.containsAll(c);
  }

  public String toString(){
    return items.toString();
  }
}
